/*
 * Binds the tool_grouping layout, which pairs each of five AppCompatAutoCompleteTextView inputs
 * with a TextInputLayout and adds ok and cancel buttons. Either inflate method inflates the layout
 * and passes its root to bind. bind looks up twelve children in a fixed order and builds the
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * missing id. Callers then read the public final fields, and the root is reachable only through
 * getRoot.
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

import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolGroupingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  /**
   * Each input has its own TextInputLayout field. The two are looked up by separate ids, so
   * holding one gives no reference to the other.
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
  public final Button ok;

  @NonNull
  public final AppCompatAutoCompleteTextView orderInput;

  @NonNull
  public final TextInputLayout orderLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView placeInput;

  @NonNull
  public final TextInputLayout placeLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView warehouseToInput;

  @NonNull
  public final TextInputLayout warehouseToLayout;

  /**
   * Private, so it is reachable only from bind. The five input parameters share one type and the
   * five layout parameters another, so misordered arguments would compile yet fill the wrong
   * fields.
   */
  private ToolGroupingBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull AppCompatAutoCompleteTextView contractorInput,
      @NonNull TextInputLayout contractorLayout,
      @NonNull AppCompatAutoCompleteTextView costCenterInput,
      @NonNull TextInputLayout costCenterLayout, @NonNull Button ok,
      @NonNull AppCompatAutoCompleteTextView orderInput, @NonNull TextInputLayout orderLayout,
      @NonNull AppCompatAutoCompleteTextView placeInput, @NonNull TextInputLayout placeLayout,
      @NonNull AppCompatAutoCompleteTextView warehouseToInput,
      @NonNull TextInputLayout warehouseToLayout) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.contractorInput = contractorInput;
    this.contractorLayout = contractorLayout;
    this.costCenterInput = costCenterInput;
    this.costCenterLayout = costCenterLayout;
    this.ok = ok;
    this.orderInput = orderInput;
    this.orderLayout = orderLayout;
    this.placeInput = placeInput;
    this.placeLayout = placeLayout;
    this.warehouseToInput = warehouseToInput;
    this.warehouseToLayout = warehouseToLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received.
    return rootView;
  }

  @NonNull
  public static ToolGroupingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolGroupingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root rather than the parent, so bind gets
    // the right view. A non-null parent still supplies that root's layout params.
    View root = inflater.inflate(R.layout.tool_grouping, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or addView on null throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolGroupingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups follow field names alphabetically. If both cancel and ok are absent, the message
    // names cancel.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.contractor_input;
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

      // ok is checked after the cost center pair because of that alphabetical order. A missing ok
      // is reported only if every view before it exists.
      id = R.id.ok;
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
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

      id = R.id.warehouse_to_input;
      // Only after this lookup and the warehouse_to_layout one succeed does control reach the
      // return.
      AppCompatAutoCompleteTextView warehouseToInput = ViewBindings.findChildViewById(rootView, id);
      if (warehouseToInput == null) {
        break missingId;
      }

      id = R.id.warehouse_to_layout;
      TextInputLayout warehouseToLayout = ViewBindings.findChildViewById(rootView, id);
      if (warehouseToLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout. The arguments must
      // follow the constructor's parameter order.
      return new ToolGroupingBinding((LinearLayout) rootView, cancel, contractorInput,
          contractorLayout, costCenterInput, costCenterLayout, ok, orderInput, orderLayout,
          placeInput, placeLayout, warehouseToInput, warehouseToLayout);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, making the
    // exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
