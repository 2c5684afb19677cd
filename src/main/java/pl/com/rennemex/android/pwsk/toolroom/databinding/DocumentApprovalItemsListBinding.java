/*
 * Binds the document_approval_items_list layout, a LinearLayout root with a barcode field and its
 * wrapper, edit and reset buttons, an empty-state text and a RecyclerView. inflate creates the
 * tree and delegates to bind. bind checks the six children in order and either returns a binding
 * with every field set or throws naming the first missing one.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentApprovalItemsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText barcodeInput;

  @NonNull
  public final TextInputLayout barcodeInputLayout;

  @NonNull
  public final Button buttonEdit;

  @NonNull
  public final Button buttonReset;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView recycler;

  private DocumentApprovalItemsListBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText barcodeInput, @NonNull TextInputLayout barcodeInputLayout,
      @NonNull Button buttonEdit, @NonNull Button buttonReset, @NonNull TextView empty,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.barcodeInput = barcodeInput;
    this.barcodeInputLayout = barcodeInputLayout;
    this.buttonEdit = buttonEdit;
    this.buttonReset = buttonReset;
    this.empty = empty;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentApprovalItemsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot supply layout params, so the root's layout_ attributes
    // are dropped until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentApprovalItemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the new root, which bind needs. The later addView requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.document_approval_items_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentApprovalItemsListBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Each step sets id before searching, so a break leaves id at the failing lookup. If only
    // recycler is absent, five lookups pass and recycler is named.
    missingId: {
      id = R.id.barcode_input;
      TextInputEditText barcodeInput = ViewBindings.findChildViewById(rootView, id);
      if (barcodeInput == null) {
        break missingId;
      }

      id = R.id.barcode_input_layout;
      TextInputLayout barcodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeInputLayout == null) {
        break missingId;
      }

      id = R.id.button_edit;
      Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.button_reset;
      Button buttonReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonReset == null) {
        break missingId;
      }

      // The search stays inside rootView's children, so another layout's view with the same empty
      // or recycler ID is never matched here.
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Reached only when all six views were found; the cast fails if rootView is not a
      // LinearLayout.
      return new DocumentApprovalItemsListBinding((LinearLayout) rootView, barcodeInput,
          barcodeInputLayout, buttonEdit, buttonReset, empty, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
