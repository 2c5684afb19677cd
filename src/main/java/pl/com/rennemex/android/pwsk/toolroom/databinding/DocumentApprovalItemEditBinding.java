/*
 * Binds the document_approval_item_edit layout, a LinearLayout root with save and cancel buttons,
 * a data container and three text inputs, each wrapped in its own TextInputLayout. Of these
 * inputs, two are auto-complete text views and one is a text field. inflate builds the tree and
 * hands it to bind. bind resolves all eleven children in a fixed order and builds the binding only
 * when none is missing, otherwise it throws naming the first gap.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentApprovalItemEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final LinearLayout data;

  /**
   * Resolved separately from destinationLocationLayout under its own ID, so either can be missing
   * alone and is then reported by its own name.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView destinationLocationInput;

  @NonNull
  public final TextInputLayout destinationLocationLayout;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesLayout;

  @NonNull
  public final TextInputEditText quantityInput;

  @NonNull
  public final TextInputLayout quantityLayout;

  @NonNull
  public final Button save;

  /**
   * The source pair mirrors the destination pair: an auto-complete input and a separate
   * TextInputLayout, each looked up by its own ID.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView sourceLocationInput;

  @NonNull
  public final TextInputLayout sourceLocationLayout;

  private DocumentApprovalItemEditBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull LinearLayout data, @NonNull AppCompatAutoCompleteTextView destinationLocationInput,
      @NonNull TextInputLayout destinationLocationLayout, @NonNull TextInputEditText notesInput,
      @NonNull TextInputLayout notesLayout, @NonNull TextInputEditText quantityInput,
      @NonNull TextInputLayout quantityLayout, @NonNull Button save,
      @NonNull AppCompatAutoCompleteTextView sourceLocationInput,
      @NonNull TextInputLayout sourceLocationLayout) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.data = data;
    this.destinationLocationInput = destinationLocationInput;
    this.destinationLocationLayout = destinationLocationLayout;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.quantityInput = quantityInput;
    this.quantityLayout = quantityLayout;
    this.save = save;
    this.sourceLocationInput = sourceLocationInput;
    this.sourceLocationLayout = sourceLocationLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentApprovalItemEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment, so the root's layout_
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentApprovalItemEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching by hand afterwards keeps root as the
    // inflated LinearLayout, and it requires parent to be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.document_approval_item_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentApprovalItemEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Lookups go in alphabetical order of ID name, from cancel to source_location_layout. If
    // notes_input and save are both absent, id is R.id.notes_input at the break, so save is never
    // searched and only notes_input appears in the message.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.data;
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.destination_location_input;
      // The result is cast to AppCompatAutoCompleteTextView on assignment, so a plain text view
      // under this ID throws ClassCastException rather than breaking out.
      AppCompatAutoCompleteTextView destinationLocationInput = ViewBindings.findChildViewById(rootView, id);
      if (destinationLocationInput == null) {
        break missingId;
      }

      id = R.id.destination_location_layout;
      TextInputLayout destinationLocationLayout = ViewBindings.findChildViewById(rootView, id);
      if (destinationLocationLayout == null) {
        break missingId;
      }

      id = R.id.notes_input;
      TextInputEditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.notes_layout;
      TextInputLayout notesLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesLayout == null) {
        break missingId;
      }

      id = R.id.quantity_input;
      TextInputEditText quantityInput = ViewBindings.findChildViewById(rootView, id);
      if (quantityInput == null) {
        break missingId;
      }

      id = R.id.quantity_layout;
      TextInputLayout quantityLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantityLayout == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.source_location_input;
      AppCompatAutoCompleteTextView sourceLocationInput = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationInput == null) {
        break missingId;
      }

      id = R.id.source_location_layout;
      TextInputLayout sourceLocationLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationLayout == null) {
        break missingId;
      }

      // Every one of the eleven lookups returned a view; the root cast requires rootView to be a
      // LinearLayout.
      return new DocumentApprovalItemEditBinding((LinearLayout) rootView, cancel, data,
          destinationLocationInput, destinationLocationLayout, notesInput, notesLayout,
          quantityInput, quantityLayout, save, sourceLocationInput, sourceLocationLayout);
    }
    // Converts the failing numeric ID to its resource name so the exception identifies the view by
    // name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
