/*
 * Binds the tool_card_detail layout, which pairs each of six detail values (barcode, inspection
 * date, inventory ID, RFID, serial number, status) with an enclosing LinearLayout, plus a separate
 * problem text view. Callers obtain an instance from inflate, which inflates the layout and
 * delegates to bind, or from bind on a view they already hold. bind resolves all thirteen children
 * in a fixed order and calls the private constructor only when every one is found, so the public
 * fields are never null on a constructed binding.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardDetailBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind obtains it by casting the view it was
   * given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView goodsCardDetailBarcode;

  /**
   * Each value has its own wrapping layout field, so the row containing a value and the value's
   * text view can be reached independently.
   */
  @NonNull
  public final LinearLayout goodsCardDetailBarcodeLayout;

  @NonNull
  public final TextView goodsCardDetailInspectionDate;

  @NonNull
  public final LinearLayout goodsCardDetailInspectionDateLayout;

  @NonNull
  public final TextView goodsCardDetailInventoryId;

  @NonNull
  public final LinearLayout goodsCardDetailInventoryIdLayout;

  @NonNull
  public final TextView goodsCardDetailRfid;

  @NonNull
  public final LinearLayout goodsCardDetailRfidLayout;

  @NonNull
  public final TextView goodsCardDetailSerialNo;

  @NonNull
  public final LinearLayout goodsCardDetailSerialNoLayout;

  @NonNull
  public final TextView goodsCardDetailStatus;

  @NonNull
  public final LinearLayout goodsCardDetailStatusLayout;

  /**
   * Unlike the six values, this text view has no paired layout field.
   */
  @NonNull
  public final TextView problem;

  private ToolCardDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView goodsCardDetailBarcode, @NonNull LinearLayout goodsCardDetailBarcodeLayout,
      @NonNull TextView goodsCardDetailInspectionDate,
      @NonNull LinearLayout goodsCardDetailInspectionDateLayout,
      @NonNull TextView goodsCardDetailInventoryId,
      @NonNull LinearLayout goodsCardDetailInventoryIdLayout,
      @NonNull TextView goodsCardDetailRfid, @NonNull LinearLayout goodsCardDetailRfidLayout,
      @NonNull TextView goodsCardDetailSerialNo,
      @NonNull LinearLayout goodsCardDetailSerialNoLayout,
      @NonNull TextView goodsCardDetailStatus, @NonNull LinearLayout goodsCardDetailStatusLayout,
      @NonNull TextView problem) {
    this.rootView = rootView;
    this.goodsCardDetailBarcode = goodsCardDetailBarcode;
    this.goodsCardDetailBarcodeLayout = goodsCardDetailBarcodeLayout;
    this.goodsCardDetailInspectionDate = goodsCardDetailInspectionDate;
    this.goodsCardDetailInspectionDateLayout = goodsCardDetailInspectionDateLayout;
    this.goodsCardDetailInventoryId = goodsCardDetailInventoryId;
    this.goodsCardDetailInventoryIdLayout = goodsCardDetailInventoryIdLayout;
    this.goodsCardDetailRfid = goodsCardDetailRfid;
    this.goodsCardDetailRfidLayout = goodsCardDetailRfidLayout;
    this.goodsCardDetailSerialNo = goodsCardDetailSerialNo;
    this.goodsCardDetailSerialNoLayout = goodsCardDetailSerialNoLayout;
    this.goodsCardDetailStatus = goodsCardDetailStatus;
    this.goodsCardDetailStatusLayout = goodsCardDetailStatusLayout;
    this.problem = problem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-derived layout parameters and is not
   * attached anywhere.
   */
  @NonNull
  public static ToolCardDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater use the parent for layout
    // parameters. The explicit addView then attaches only when requested, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.tool_card_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardDetailBinding bind(@NonNull View rootView) {
    // Tracks the ID of the view being looked up. Every step assigns it before searching, so the
    // exception path always reports the first view that was not found.
    int id;
    missingId: {
      // Lookups run in declaration order and stop at the first miss. Say the barcode is present
      // but goods_card_detail_inspection_date is absent: id still holds the inspection date ID at
      // the break, later views are never searched, and the message names only that one.
      id = R.id.goods_card_detail_barcode;
      TextView goodsCardDetailBarcode = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailBarcode == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_barcode_layout;
      LinearLayout goodsCardDetailBarcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailBarcodeLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inspection_date;
      TextView goodsCardDetailInspectionDate = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInspectionDate == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inspection_date_layout;
      LinearLayout goodsCardDetailInspectionDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInspectionDateLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inventory_id;
      TextView goodsCardDetailInventoryId = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInventoryId == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inventory_id_layout;
      LinearLayout goodsCardDetailInventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInventoryIdLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_rfid;
      TextView goodsCardDetailRfid = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailRfid == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_rfid_layout;
      LinearLayout goodsCardDetailRfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailRfidLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_serial_no;
      TextView goodsCardDetailSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailSerialNo == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_serial_no_layout;
      LinearLayout goodsCardDetailSerialNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailSerialNoLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_status;
      TextView goodsCardDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailStatus == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_status_layout;
      LinearLayout goodsCardDetailStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailStatusLayout == null) {
        break missingId;
      }

      // This is the last required view; reaching the constructor means all thirteen lookups
      // returned non-null.
      id = R.id.problem;
      TextView problem = ViewBindings.findChildViewById(rootView, id);
      if (problem == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout and throws ClassCastException otherwise, which
      // is separate from the missing-view path below.
      return new ToolCardDetailBinding((LinearLayout) rootView, goodsCardDetailBarcode,
          goodsCardDetailBarcodeLayout, goodsCardDetailInspectionDate,
          goodsCardDetailInspectionDateLayout, goodsCardDetailInventoryId,
          goodsCardDetailInventoryIdLayout, goodsCardDetailRfid, goodsCardDetailRfidLayout,
          goodsCardDetailSerialNo, goodsCardDetailSerialNoLayout, goodsCardDetailStatus,
          goodsCardDetailStatusLayout, problem);
    }
    // Converts the numeric ID into its full resource name so the NullPointerException text
    // identifies the missing view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
