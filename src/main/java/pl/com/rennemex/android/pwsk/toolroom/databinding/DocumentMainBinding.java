/*
 * Binds the document_main layout's twenty-five required views to typed public fields, so a screen
 * can read and fill them without its own lookups. inflate builds the view tree and passes its root
 * to bind. bind looks up each view by id in a fixed order, stops at the first absent one and
 * throws; otherwise it casts the root to LinearLayout and calls the private constructor. A
 * returned instance therefore has every field set and non-null. Input views and the
 * TextInputLayout views paired with them by name are looked up under separate ids, so each must
 * exist on its own.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final Button authorizeAndSave;

  @NonNull
  public final Button buttonItems;

  /**
   * Typed as AppCompatAutoCompleteTextView rather than a plain EditText, so the layout must
   * declare a view of this class or a subclass under contractor_input.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView contractorInput;

  @NonNull
  public final TextInputLayout contractorLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView costCenterInput;

  @NonNull
  public final TextInputLayout costCenterLayout;

  @NonNull
  public final LinearLayout data;

  @NonNull
  public final TextView docNumber;

  @NonNull
  public final TextInputEditText extraDateTimeInput;

  @NonNull
  public final TextInputLayout extraDateTimeLayout;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView orderInput;

  @NonNull
  public final TextInputLayout orderLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView placeInput;

  @NonNull
  public final TextInputLayout placeLayout;

  @NonNull
  public final TextInputEditText sourceDateInput;

  @NonNull
  public final TextInputLayout sourceDateLayout;

  @NonNull
  public final TextInputEditText sourceIdInput;

  @NonNull
  public final TextInputLayout sourceIdLayout;

  @NonNull
  public final LinearLayout sourceLayout;

  @NonNull
  public final Button uhfNfcToggle;

  @NonNull
  public final AppCompatAutoCompleteTextView warehouseToInput;

  @NonNull
  public final TextInputLayout warehouseToLayout;

  /**
   * There are twenty-six positional parameters, many sharing a type: nine TextInputLayout, five
   * AppCompatAutoCompleteTextView and four TextInputEditText. Swapping two of the same type in the
   * call from bind compiles but wires the wrong views, so keep this order and that call in step.
   */
  private DocumentMainBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull Button authorizeAndSave, @NonNull Button buttonItems,
      @NonNull AppCompatAutoCompleteTextView contractorInput,
      @NonNull TextInputLayout contractorLayout,
      @NonNull AppCompatAutoCompleteTextView costCenterInput,
      @NonNull TextInputLayout costCenterLayout, @NonNull LinearLayout data,
      @NonNull TextView docNumber, @NonNull TextInputEditText extraDateTimeInput,
      @NonNull TextInputLayout extraDateTimeLayout, @NonNull TextInputEditText notesInput,
      @NonNull TextInputLayout notesLayout, @NonNull AppCompatAutoCompleteTextView orderInput,
      @NonNull TextInputLayout orderLayout, @NonNull AppCompatAutoCompleteTextView placeInput,
      @NonNull TextInputLayout placeLayout, @NonNull TextInputEditText sourceDateInput,
      @NonNull TextInputLayout sourceDateLayout, @NonNull TextInputEditText sourceIdInput,
      @NonNull TextInputLayout sourceIdLayout, @NonNull LinearLayout sourceLayout,
      @NonNull Button uhfNfcToggle, @NonNull AppCompatAutoCompleteTextView warehouseToInput,
      @NonNull TextInputLayout warehouseToLayout) {
    // Assignments only; the constructor does no checks, relying on bind to have rejected missing
    // views before calling it.
    this.rootView = rootView;
    this.action = action;
    this.authorizeAndSave = authorizeAndSave;
    this.buttonItems = buttonItems;
    this.contractorInput = contractorInput;
    this.contractorLayout = contractorLayout;
    this.costCenterInput = costCenterInput;
    this.costCenterLayout = costCenterLayout;
    this.data = data;
    this.docNumber = docNumber;
    this.extraDateTimeInput = extraDateTimeInput;
    this.extraDateTimeLayout = extraDateTimeLayout;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.orderInput = orderInput;
    this.orderLayout = orderLayout;
    this.placeInput = placeInput;
    this.placeLayout = placeLayout;
    this.sourceDateInput = sourceDateInput;
    this.sourceDateLayout = sourceDateLayout;
    this.sourceIdInput = sourceIdInput;
    this.sourceIdLayout = sourceIdLayout;
    this.sourceLayout = sourceLayout;
    this.uhfNfcToggle = uhfNfcToggle;
    this.warehouseToInput = warehouseToInput;
    this.warehouseToLayout = warehouseToLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; parent serves only to build layout params
    // here, and the addView below attaches when asked.
    View root = inflater.inflate(R.layout.document_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing, the root is already in parent when the
    // exception is thrown.
    return bind(root);
  }

  @NonNull
  public static DocumentMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Order matters only for error reporting: with both notes_input and warehouse_to_layout
      // missing, the break happens at notes_input and the message names it.
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.authorize_and_save;
      Button authorizeAndSave = ViewBindings.findChildViewById(rootView, id);
      if (authorizeAndSave == null) {
        break missingId;
      }

      id = R.id.button_items;
      Button buttonItems = ViewBindings.findChildViewById(rootView, id);
      if (buttonItems == null) {
        break missingId;
      }

      id = R.id.contractor_input;
      // findChildViewById is generic, so a view under this id that is not an
      // AppCompatAutoCompleteTextView fails here with ClassCastException rather than breaking out.
      AppCompatAutoCompleteTextView contractorInput = ViewBindings.findChildViewById(rootView, id);
      if (contractorInput == null) {
        break missingId;
      }

      id = R.id.contractor_layout;
      TextInputLayout contractorLayout = ViewBindings.findChildViewById(rootView, id);
      if (contractorLayout == null) {
        break missingId;
      }

      id = R.id.cost_center_input;
      AppCompatAutoCompleteTextView costCenterInput = ViewBindings.findChildViewById(rootView, id);
      if (costCenterInput == null) {
        break missingId;
      }

      id = R.id.cost_center_layout;
      TextInputLayout costCenterLayout = ViewBindings.findChildViewById(rootView, id);
      if (costCenterLayout == null) {
        break missingId;
      }

      id = R.id.data;
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.doc_number;
      TextView docNumber = ViewBindings.findChildViewById(rootView, id);
      if (docNumber == null) {
        break missingId;
      }

      id = R.id.extra_date_time_input;
      TextInputEditText extraDateTimeInput = ViewBindings.findChildViewById(rootView, id);
      if (extraDateTimeInput == null) {
        break missingId;
      }

      id = R.id.extra_date_time_layout;
      TextInputLayout extraDateTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraDateTimeLayout == null) {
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

      id = R.id.order_input;
      AppCompatAutoCompleteTextView orderInput = ViewBindings.findChildViewById(rootView, id);
      if (orderInput == null) {
        break missingId;
      }

      id = R.id.order_layout;
      TextInputLayout orderLayout = ViewBindings.findChildViewById(rootView, id);
      if (orderLayout == null) {
        break missingId;
      }

      id = R.id.place_input;
      AppCompatAutoCompleteTextView placeInput = ViewBindings.findChildViewById(rootView, id);
      if (placeInput == null) {
        break missingId;
      }

      id = R.id.place_layout;
      TextInputLayout placeLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeLayout == null) {
        break missingId;
      }

      // Each break skips the rest of the block, including the return, and lands at the throw with
      // id set to the id just tried.
      id = R.id.source_date_input;
      TextInputEditText sourceDateInput = ViewBindings.findChildViewById(rootView, id);
      if (sourceDateInput == null) {
        break missingId;
      }

      id = R.id.source_date_layout;
      TextInputLayout sourceDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceDateLayout == null) {
        break missingId;
      }

      id = R.id.source_id_input;
      TextInputEditText sourceIdInput = ViewBindings.findChildViewById(rootView, id);
      if (sourceIdInput == null) {
        break missingId;
      }

      id = R.id.source_id_layout;
      TextInputLayout sourceIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceIdLayout == null) {
        break missingId;
      }

      id = R.id.source_layout;
      LinearLayout sourceLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceLayout == null) {
        break missingId;
      }

      id = R.id.uhf_nfc_toggle;
      Button uhfNfcToggle = ViewBindings.findChildViewById(rootView, id);
      if (uhfNfcToggle == null) {
        break missingId;
      }

      id = R.id.warehouse_to_input;
      AppCompatAutoCompleteTextView warehouseToInput = ViewBindings.findChildViewById(rootView, id);
      if (warehouseToInput == null) {
        break missingId;
      }

      // This is the last lookup, so a failure here means the other twenty-four views were all
      // found.
      id = R.id.warehouse_to_layout;
      TextInputLayout warehouseToLayout = ViewBindings.findChildViewById(rootView, id);
      if (warehouseToLayout == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups returned views, which keeps the non-null
      // annotations on the fields true.
      return new DocumentMainBinding((LinearLayout) rootView, action, authorizeAndSave,
          buttonItems, contractorInput, contractorLayout, costCenterInput, costCenterLayout, data,
          docNumber, extraDateTimeInput, extraDateTimeLayout, notesInput, notesLayout, orderInput,
          orderLayout, placeInput, placeLayout, sourceDateInput, sourceDateLayout, sourceIdInput,
          sourceIdLayout, sourceLayout, uhfNfcToggle, warehouseToInput, warehouseToLayout);
    }
    // getResourceName turns the failed id into a full package:type/entry name for the message, and
    // throws Resources.NotFoundException itself if the id is not in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
