/*
 * Binds the views of R.layout.tool_card_edit_details to typed fields: a smaller set of inputs than
 * the data form, plus a GridLayout under action, a save Button and an included item name view.
 * inflate inflates the layout, optionally attaches it and calls bind. bind finds each required
 * child by id in alphabetical order of field names, wraps the goods_card_label include in
 * ToolItemNameBinding, and builds an instance only when all are present. The first missing id ends
 * binding with a NullPointerException naming it, and the root must be a LinearLayout.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardEditDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound as a GridLayout, so a different view type under R.id.action fails with a
   * ClassCastException in bind.
   */
  @NonNull
  public final GridLayout action;

  @NonNull
  public final TextInputEditText barcode;

  @NonNull
  public final TextInputLayout barcodeLayout;

  /**
   * Nested binding for the include under R.id.goods_card_label. The field name follows that id,
   * not the ToolItemNameBinding type.
   */
  @NonNull
  public final ToolItemNameBinding goodsCardLabel;

  @NonNull
  public final TextInputEditText inventoryId;

  @NonNull
  public final TextInputLayout inventoryIdLayout;

  /**
   * As in the data form, notes has no matching layout field and no layout lookup.
   */
  @NonNull
  public final TextInputEditText notes;

  @NonNull
  public final TextInputEditText rfid;

  @NonNull
  public final TextInputLayout rfidLayout;

  /**
   * Plain Button. The binding only holds the reference, so click handling has to be attached by
   * whoever owns the binding.
   */
  @NonNull
  public final Button save;

  @NonNull
  public final TextInputEditText serialNo;

  @NonNull
  public final TextInputLayout serialNoLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView status;

  @NonNull
  public final TextInputLayout statusLayout;

  /**
   * Private, and bind is its only caller. Arguments must follow the parameter list exactly, since
   * many share a type and a swap would still compile.
   */
  private ToolCardEditDetailsBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull TextInputEditText barcode, @NonNull TextInputLayout barcodeLayout,
      @NonNull ToolItemNameBinding goodsCardLabel, @NonNull TextInputEditText inventoryId,
      @NonNull TextInputLayout inventoryIdLayout, @NonNull TextInputEditText notes,
      @NonNull TextInputEditText rfid, @NonNull TextInputLayout rfidLayout, @NonNull Button save,
      @NonNull TextInputEditText serialNo, @NonNull TextInputLayout serialNoLayout,
      @NonNull AppCompatAutoCompleteTextView status, @NonNull TextInputLayout statusLayout) {
    this.rootView = rootView;
    this.action = action;
    this.barcode = barcode;
    this.barcodeLayout = barcodeLayout;
    this.goodsCardLabel = goodsCardLabel;
    this.inventoryId = inventoryId;
    this.inventoryIdLayout = inventoryIdLayout;
    this.notes = notes;
    this.rfid = rfid;
    this.rfidLayout = rfidLayout;
    this.save = save;
    this.serialNo = serialNo;
    this.serialNoLayout = serialNoLayout;
    this.status = status;
    this.statusLayout = statusLayout;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root's layout_ attributes are not applied and nothing is attached.
   */
  @NonNull
  public static ToolCardEditDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardEditDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the inflated root, which bind needs. Attaching, when
    // requested, is done on the next lines.
    View root = inflater.inflate(R.layout.tool_card_edit_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in alphabetical order of field names. For example, a layout missing both save and
   * status reports save, because its check runs first.
   */
  @NonNull
  public static ToolCardEditDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.barcode;
      TextInputEditText barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_layout;
      TextInputLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_label;
      View goodsCardLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardLabel == null) {
        break missingId;
      }
      // The include is wrapped right after its null check and before inventoryId is searched for,
      // so the nested binding's work runs at that point in the order.
      ToolItemNameBinding binding_goodsCardLabel = ToolItemNameBinding.bind(goodsCardLabel);

      id = R.id.inventory_id;
      TextInputEditText inventoryId = ViewBindings.findChildViewById(rootView, id);
      if (inventoryId == null) {
        break missingId;
      }

      id = R.id.inventory_id_layout;
      TextInputLayout inventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (inventoryIdLayout == null) {
        break missingId;
      }

      id = R.id.notes;
      TextInputEditText notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.rfid;
      TextInputEditText rfid = ViewBindings.findChildViewById(rootView, id);
      if (rfid == null) {
        break missingId;
      }

      id = R.id.rfid_layout;
      TextInputLayout rfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (rfidLayout == null) {
        break missingId;
      }

      id = R.id.save;
      // A view under R.id.save that is not a Button fails with a ClassCastException at this
      // assignment.
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.serial_no;
      TextInputEditText serialNo = ViewBindings.findChildViewById(rootView, id);
      if (serialNo == null) {
        break missingId;
      }

      id = R.id.serial_no_layout;
      TextInputLayout serialNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (serialNoLayout == null) {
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

      // Every lookup succeeded. The cast of rootView to LinearLayout happens only here.
      return new ToolCardEditDetailsBinding((LinearLayout) rootView, action, barcode, barcodeLayout,
          binding_goodsCardLabel, inventoryId, inventoryIdLayout, notes, rfid, rfidLayout, save,
          serialNo, serialNoLayout, status, statusLayout);
    }
    // id holds the last assigned resource id, which is the one whose lookup failed, so the message
    // names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
