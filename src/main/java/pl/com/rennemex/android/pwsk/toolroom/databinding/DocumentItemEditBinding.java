/*
 * Gives typed access to every view of the document_item_edit form: five TextInputEditText inputs,
 * four autocomplete fields, nine TextInputLayout wrappers, a liquidation checkbox, a data
 * container and save and cancel buttons. inflate creates the view tree and passes its root to
 * bind, which searches the children for twenty-two ids in turn and either builds the binding or
 * throws for the first id it cannot find. The root itself must be a LinearLayout, and all fields
 * are final, so a binding points at one fixed set of views for its whole life.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentItemEditBinding implements ViewBinding {
  /**
   * Outermost view of the form, returned by getRoot; distinct from data, which is a child found by
   * id.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * cancel and save are plain Buttons; this class attaches no listeners, so their behaviour comes
   * from whoever holds the binding.
   */
  @NonNull
  public final Button cancel;

  /**
   * The five TextInputEditText fields are counterInput, maturityOrReturnDateInput, notesInput,
   * priceInput and quantityInput; their matching Layout fields are separate objects, so setting a
   * hint or error on a wrapper is a different call from reading the input's text.
   */
  @NonNull
  public final TextInputEditText counterInput;

  @NonNull
  public final TextInputLayout counterLayout;

  /**
   * A LinearLayout found among the children, not the root; bind fails if no child carries the data
   * id.
   */
  @NonNull
  public final LinearLayout data;

  /**
   * The four AppCompatAutoCompleteTextView fields are destinationLocationInput, liquidationReason,
   * sourceLocationInput and status, each able to take an adapter of choices.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView destinationLocationInput;

  @NonNull
  public final TextInputLayout destinationLocationLayout;

  /**
   * A MaterialCheckBox, so its state is read with isChecked and changes can be observed through an
   * OnCheckedChangeListener.
   */
  @NonNull
  public final MaterialCheckBox liquidationCheckbox;

  /**
   * Unlike the location fields its name has no Input suffix; the same holds for status, whose
   * wrapper is statusLayout.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView liquidationReason;

  @NonNull
  public final TextInputLayout liquidationReasonLayout;

  @NonNull
  public final TextInputEditText maturityOrReturnDateInput;

  @NonNull
  public final TextInputLayout maturityOrReturnDateLayout;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesLayout;

  @NonNull
  public final TextInputEditText priceInput;

  @NonNull
  public final TextInputLayout priceLayout;

  @NonNull
  public final TextInputEditText quantityInput;

  @NonNull
  public final TextInputLayout quantityLayout;

  @NonNull
  public final Button save;

  @NonNull
  public final AppCompatAutoCompleteTextView sourceLocationInput;

  @NonNull
  public final TextInputLayout sourceLocationLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView status;

  @NonNull
  public final TextInputLayout statusLayout;

  /**
   * Takes the root plus all twenty-two children in alphabetical order of id; bind is its only
   * caller, so no argument is ever null.
   */
  private DocumentItemEditBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull TextInputEditText counterInput, @NonNull TextInputLayout counterLayout,
      @NonNull LinearLayout data,
      @NonNull AppCompatAutoCompleteTextView destinationLocationInput,
      @NonNull TextInputLayout destinationLocationLayout,
      @NonNull MaterialCheckBox liquidationCheckbox,
      @NonNull AppCompatAutoCompleteTextView liquidationReason,
      @NonNull TextInputLayout liquidationReasonLayout,
      @NonNull TextInputEditText maturityOrReturnDateInput,
      @NonNull TextInputLayout maturityOrReturnDateLayout, @NonNull TextInputEditText notesInput,
      @NonNull TextInputLayout notesLayout, @NonNull TextInputEditText priceInput,
      @NonNull TextInputLayout priceLayout, @NonNull TextInputEditText quantityInput,
      @NonNull TextInputLayout quantityLayout, @NonNull Button save,
      @NonNull AppCompatAutoCompleteTextView sourceLocationInput,
      @NonNull TextInputLayout sourceLocationLayout,
      @NonNull AppCompatAutoCompleteTextView status, @NonNull TextInputLayout statusLayout) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.counterInput = counterInput;
    this.counterLayout = counterLayout;
    this.data = data;
    this.destinationLocationInput = destinationLocationInput;
    this.destinationLocationLayout = destinationLocationLayout;
    this.liquidationCheckbox = liquidationCheckbox;
    this.liquidationReason = liquidationReason;
    this.liquidationReasonLayout = liquidationReasonLayout;
    this.maturityOrReturnDateInput = maturityOrReturnDateInput;
    this.maturityOrReturnDateLayout = maturityOrReturnDateLayout;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.priceInput = priceInput;
    this.priceLayout = priceLayout;
    this.quantityInput = quantityInput;
    this.quantityLayout = quantityLayout;
    this.save = save;
    this.sourceLocationInput = sourceLocationInput;
    this.sourceLocationLayout = sourceLocationLayout;
    this.status = status;
    this.statusLayout = statusLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentItemEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the form with no parent, so the root has no container-derived layout params until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in the inflater call; attaching, if asked for, goes through
    // addView instead, so bind receives the form's root rather than the parent.
    View root = inflater.inflate(R.layout.document_item_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemEditBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: every lookup first stores its id, and a break jumps past the return to the
    // throw; e.g. if cancel through destination_location_layout are found but liquidation_checkbox
    // is not, id still equals R.id.liquidation_checkbox and the message names it.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.counter_input;
      TextInputEditText counterInput = ViewBindings.findChildViewById(rootView, id);
      if (counterInput == null) {
        break missingId;
      }

      id = R.id.counter_layout;
      TextInputLayout counterLayout = ViewBindings.findChildViewById(rootView, id);
      if (counterLayout == null) {
        break missingId;
      }

      // data is checked like any other child, so a layout without this container throws even if
      // every input exists.
      id = R.id.data;
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.destination_location_input;
      AppCompatAutoCompleteTextView destinationLocationInput =
          ViewBindings.findChildViewById(rootView, id);
      if (destinationLocationInput == null) {
        break missingId;
      }

      id = R.id.destination_location_layout;
      TextInputLayout destinationLocationLayout = ViewBindings.findChildViewById(rootView, id);
      if (destinationLocationLayout == null) {
        break missingId;
      }

      id = R.id.liquidation_checkbox;
      MaterialCheckBox liquidationCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (liquidationCheckbox == null) {
        break missingId;
      }

      id = R.id.liquidation_reason;
      AppCompatAutoCompleteTextView liquidationReason =
          ViewBindings.findChildViewById(rootView, id);
      if (liquidationReason == null) {
        break missingId;
      }

      id = R.id.liquidation_reason_layout;
      TextInputLayout liquidationReasonLayout = ViewBindings.findChildViewById(rootView, id);
      if (liquidationReasonLayout == null) {
        break missingId;
      }

      id = R.id.maturity_or_return_date_input;
      TextInputEditText maturityOrReturnDateInput = ViewBindings.findChildViewById(rootView, id);
      if (maturityOrReturnDateInput == null) {
        break missingId;
      }

      id = R.id.maturity_or_return_date_layout;
      TextInputLayout maturityOrReturnDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (maturityOrReturnDateLayout == null) {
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

      id = R.id.price_input;
      TextInputEditText priceInput = ViewBindings.findChildViewById(rootView, id);
      if (priceInput == null) {
        break missingId;
      }

      id = R.id.price_layout;
      TextInputLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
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

      // Lookups run in alphabetical id order, not screen order, so when several views are missing
      // only the first in that order is reported, e.g. save before status.
      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.source_location_input;
      AppCompatAutoCompleteTextView sourceLocationInput =
          ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationInput == null) {
        break missingId;
      }

      id = R.id.source_location_layout;
      TextInputLayout sourceLocationLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationLayout == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatAutoCompleteTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_layout;
      TextInputLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; by this point all twenty-two children were found,
      // so the constructor gets no null.
      return new DocumentItemEditBinding((LinearLayout) rootView, cancel, counterInput,
          counterLayout, data, destinationLocationInput, destinationLocationLayout,
          liquidationCheckbox, liquidationReason, liquidationReasonLayout, maturityOrReturnDateInput,
          maturityOrReturnDateLayout, notesInput, notesLayout, priceInput, priceLayout,
          quantityInput, quantityLayout, save, sourceLocationInput, sourceLocationLayout, status,
          statusLayout);
    }
    // getResourceName yields the full package:type/entry form, so the message identifies both the
    // package and the id entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
