/*
 * Binds the document_item_chooser layout: a LinearLayout root holding barcode_input and
 * location_input fields with their TextInputLayout wrappers, a RecyclerView and a TextView named
 * empty. inflate turns the layout into views and hands the root to bind, which looks up all six
 * children in a fixed order and stops at the first one absent. A binding object exists only when
 * every lookup succeeded, so callers can use each public field without null checks.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentItemChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText barcodeInput;

  @NonNull
  public final TextInputLayout barcodeLayout;

  @NonNull
  public final TextView empty;

  /**
   * An AppCompatAutoCompleteTextView, so it can take an adapter and show matching choices as text
   * is typed.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView locationInput;

  @NonNull
  public final TextInputLayout locationLayout;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private so that only bind can build instances, which keeps every field non-null.
   */
  private DocumentItemChooserBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText barcodeInput, @NonNull TextInputLayout barcodeLayout,
      @NonNull TextView empty, @NonNull AppCompatAutoCompleteTextView locationInput,
      @NonNull TextInputLayout locationLayout, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.barcodeInput = barcodeInput;
    this.barcodeLayout = barcodeLayout;
    this.empty = empty;
    this.locationInput = locationInput;
    this.locationLayout = locationLayout;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentItemChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.document_item_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemChooserBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups run in the order barcode_input, barcode_layout, empty, location_input,
    // location_layout, recycler; id is updated before each one so the error after the block names
    // the view that was missing.
    missingId: {
      id = R.id.barcode_input;
      TextInputEditText barcodeInput = ViewBindings.findChildViewById(rootView, id);
      if (barcodeInput == null) {
        break missingId;
      }

      id = R.id.barcode_layout;
      TextInputLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.location_input;
      AppCompatAutoCompleteTextView locationInput = ViewBindings.findChildViewById(rootView, id);
      if (locationInput == null) {
        break missingId;
      }

      id = R.id.location_layout;
      TextInputLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      return new DocumentItemChooserBinding((LinearLayout) rootView, barcodeInput, barcodeLayout,
          empty, locationInput, locationLayout, recycler);
    }
    // A binding is never partially built: any missing child ends here with a NullPointerException
    // whose message carries the resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
