/*
 * Binds the views of the tool_card_preview layout to typed fields, so callers can fill in a tool
 * card without looking up ids again. Either inflate method inflates the layout and hands its root
 * to bind. bind looks up each required child by id in a fixed order, wraps the goods_card_label
 * subtree in its own ToolItemNameBinding, and passes everything to the private constructor. A
 * lookup that returns null stops bind with a NullPointerException naming that id, so a binding
 * object exists only when every view was found. The root must be a LinearLayout, because bind
 * casts it before constructing.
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

/**
 * Holds one reference per required view. Every field is final and set once in the constructor, so
 * a binding stays tied to the view tree it was built from.
 */
public final class ToolCardPreviewBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot, which returns this same
   * object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Most TextView fields have a LinearLayout field with the same stem plus Layout. bind looks up
   * each of the pair by its own id, so neither is reached through the other.
   */
  @NonNull
  public final TextView barcode;

  @NonNull
  public final LinearLayout barcodeLayout;

  @NonNull
  public final TextView catalog;

  @NonNull
  public final LinearLayout catalogLayout;

  @NonNull
  public final LinearLayout contractorsAccessLayout;

  @NonNull
  public final TextView contractorsAccessList;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout descriptionLayout;

  /**
   * This is a nested binding over the goods_card_label subtree, not a View. Callers reach that
   * subtree's views through its own fields.
   */
  @NonNull
  public final ToolItemNameBinding goodsCardLabel;

  @NonNull
  public final TextView goodsMasterTypeLabel;

  @NonNull
  public final LinearLayout goodsMasterTypeLayout;

  @NonNull
  public final TextView group;

  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final TextView index;

  @NonNull
  public final TextView indexExtra;

  @NonNull
  public final LinearLayout indexExtraLayout;

  @NonNull
  public final LinearLayout indexLayout;

  @NonNull
  public final TextView inventoryId;

  @NonNull
  public final LinearLayout inventoryIdLayout;

  @NonNull
  public final TextView manufacturer;

  @NonNull
  public final LinearLayout manufacturerLayout;

  @NonNull
  public final TextView quantityInside;

  @NonNull
  public final LinearLayout quantityInsideLayout;

  @NonNull
  public final TextView quantityOutside;

  @NonNull
  public final LinearLayout quantityOutsideLayout;

  @NonNull
  public final TextView rfid;

  @NonNull
  public final LinearLayout rfidLayout;

  @NonNull
  public final TextView serialNo;

  @NonNull
  public final LinearLayout serialNoLayout;

  @NonNull
  public final TextView status;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final TextView termsList;

  @NonNull
  public final LinearLayout termsListLayout;

  @NonNull
  public final TextView type;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final TextView unitMeasure;

  @NonNull
  public final LinearLayout unitMeasureLayout;

  @NonNull
  public final TextView whsGroup;

  @NonNull
  public final LinearLayout whsGroupLayout;

  @NonNull
  public final TextView whsSize;

  @NonNull
  public final LinearLayout whsSizeLayout;

  /**
   * Private, so instances come only from bind. Arguments are stored one-to-one. Nearly all of them
   * share the types TextView or LinearLayout, so a swapped argument in bind's call would still
   * compile yet point a field at the wrong view.
   */
  private ToolCardPreviewBinding(@NonNull LinearLayout rootView, @NonNull TextView barcode,
      @NonNull LinearLayout barcodeLayout, @NonNull TextView catalog,
      @NonNull LinearLayout catalogLayout, @NonNull LinearLayout contractorsAccessLayout,
      @NonNull TextView contractorsAccessList, @NonNull TextView description,
      @NonNull LinearLayout descriptionLayout, @NonNull ToolItemNameBinding goodsCardLabel,
      @NonNull TextView goodsMasterTypeLabel, @NonNull LinearLayout goodsMasterTypeLayout,
      @NonNull TextView group, @NonNull LinearLayout groupLayout, @NonNull TextView index,
      @NonNull TextView indexExtra, @NonNull LinearLayout indexExtraLayout,
      @NonNull LinearLayout indexLayout, @NonNull TextView inventoryId,
      @NonNull LinearLayout inventoryIdLayout, @NonNull TextView manufacturer,
      @NonNull LinearLayout manufacturerLayout, @NonNull TextView quantityInside,
      @NonNull LinearLayout quantityInsideLayout, @NonNull TextView quantityOutside,
      @NonNull LinearLayout quantityOutsideLayout, @NonNull TextView rfid,
      @NonNull LinearLayout rfidLayout, @NonNull TextView serialNo,
      @NonNull LinearLayout serialNoLayout, @NonNull TextView status,
      @NonNull LinearLayout statusLayout, @NonNull TextView termsList,
      @NonNull LinearLayout termsListLayout, @NonNull TextView type,
      @NonNull LinearLayout typeLayout, @NonNull TextView unitMeasure,
      @NonNull LinearLayout unitMeasureLayout, @NonNull TextView whsGroup,
      @NonNull LinearLayout whsGroupLayout, @NonNull TextView whsSize,
      @NonNull LinearLayout whsSizeLayout) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.barcodeLayout = barcodeLayout;
    this.catalog = catalog;
    this.catalogLayout = catalogLayout;
    this.contractorsAccessLayout = contractorsAccessLayout;
    this.contractorsAccessList = contractorsAccessList;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    // Stores the nested binding, not the raw View that bind found for goods_card_label.
    this.goodsCardLabel = goodsCardLabel;
    this.goodsMasterTypeLabel = goodsMasterTypeLabel;
    this.goodsMasterTypeLayout = goodsMasterTypeLayout;
    this.group = group;
    this.groupLayout = groupLayout;
    this.index = index;
    this.indexExtra = indexExtra;
    this.indexExtraLayout = indexExtraLayout;
    this.indexLayout = indexLayout;
    this.inventoryId = inventoryId;
    this.inventoryIdLayout = inventoryIdLayout;
    this.manufacturer = manufacturer;
    this.manufacturerLayout = manufacturerLayout;
    this.quantityInside = quantityInside;
    this.quantityInsideLayout = quantityInsideLayout;
    this.quantityOutside = quantityOutside;
    this.quantityOutsideLayout = quantityOutsideLayout;
    this.rfid = rfid;
    this.rfidLayout = rfidLayout;
    this.serialNo = serialNo;
    this.serialNoLayout = serialNoLayout;
    this.status = status;
    this.statusLayout = statusLayout;
    this.termsList = termsList;
    this.termsListLayout = termsListLayout;
    this.type = type;
    this.typeLayout = typeLayout;
    this.unitMeasure = unitMeasure;
    this.unitMeasureLayout = unitMeasureLayout;
    this.whsGroup = whsGroup;
    this.whsGroupLayout = whsGroupLayout;
    this.whsSize = whsSize;
    this.whsSizeLayout = whsSizeLayout;
  }

  /**
   * Satisfies ViewBinding by returning the LinearLayout that bind received, not its parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and stays detached until the
   * caller adds it somewhere.
   */
  @NonNull
  public static ToolCardPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false. Otherwise addView is called on null
   * and throws a NullPointerException before any binding happens.
   */
  @NonNull
  public static ToolCardPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root rather than the parent, while a
    // non-null parent still supplies that root's layout params. Attaching by hand below means bind
    // always receives the inflated root, whichever way the flag is set.
    View root = inflater.inflate(R.layout.tool_card_preview, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child, already carrying params derived from that
      // parent.
      parent.addView(root);
    }
    // Any view missing from the inflated layout surfaces here as the exception thrown by bind.
    return bind(root);
  }

  /**
   * Accepts any view that already holds this layout's children. Lookups run in the order below and
   * stop at the first null, so if both barcode and rfid are absent the message names barcode only.
   * A root that is not a LinearLayout passes the lookups but fails the cast at the end.
   */
  @NonNull
  public static ToolCardPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Reaching the return inside this block is the only way bind succeeds. Every break skips that
    // return and lands on the throw after the block.
    missingId: {
      // id is assigned before each lookup so that, on a break, it already holds the id that
      // failed.
      id = R.id.barcode;
      // findChildViewById yields null when no child carries the id, which is the case every check
      // below tests for.
      TextView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_layout;
      LinearLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.catalog;
      TextView catalog = ViewBindings.findChildViewById(rootView, id);
      if (catalog == null) {
        break missingId;
      }

      id = R.id.catalog_layout;
      LinearLayout catalogLayout = ViewBindings.findChildViewById(rootView, id);
      if (catalogLayout == null) {
        break missingId;
      }

      // The lookup order follows field names alphabetically, which is why contractorsAccessLayout
      // comes before contractorsAccessList. That order decides which id a failure reports.
      id = R.id.contractors_access_layout;
      LinearLayout contractorsAccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (contractorsAccessLayout == null) {
        break missingId;
      }

      id = R.id.contractors_access_list;
      TextView contractorsAccessList = ViewBindings.findChildViewById(rootView, id);
      if (contractorsAccessList == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_layout;
      LinearLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_label;
      // Typed as a plain View because it serves only as the root handed to
      // ToolItemNameBinding.bind.
      View goodsCardLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardLabel == null) {
        break missingId;
      }
      // The nested bind runs on this subtree before the remaining lookups. Any exception it throws
      // propagates straight out of this method rather than reaching the throw below.
      ToolItemNameBinding binding_goodsCardLabel = ToolItemNameBinding.bind(goodsCardLabel);

      id = R.id.goods_master_type_label;
      TextView goodsMasterTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterTypeLabel == null) {
        break missingId;
      }

      id = R.id.goods_master_type_layout;
      LinearLayout goodsMasterTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterTypeLayout == null) {
        break missingId;
      }

      id = R.id.group;
      TextView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.group_layout;
      LinearLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.index;
      TextView index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.index_extra;
      TextView indexExtra = ViewBindings.findChildViewById(rootView, id);
      if (indexExtra == null) {
        break missingId;
      }

      id = R.id.index_extra_layout;
      LinearLayout indexExtraLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexExtraLayout == null) {
        break missingId;
      }

      // indexLayout follows indexExtraLayout for the same alphabetical reason. A layout missing
      // both would report index_extra_layout.
      id = R.id.index_layout;
      LinearLayout indexLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexLayout == null) {
        break missingId;
      }

      id = R.id.inventory_id;
      TextView inventoryId = ViewBindings.findChildViewById(rootView, id);
      if (inventoryId == null) {
        break missingId;
      }

      id = R.id.inventory_id_layout;
      LinearLayout inventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (inventoryIdLayout == null) {
        break missingId;
      }

      id = R.id.manufacturer;
      TextView manufacturer = ViewBindings.findChildViewById(rootView, id);
      if (manufacturer == null) {
        break missingId;
      }

      id = R.id.manufacturer_layout;
      LinearLayout manufacturerLayout = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerLayout == null) {
        break missingId;
      }

      id = R.id.quantity_inside;
      TextView quantityInside = ViewBindings.findChildViewById(rootView, id);
      if (quantityInside == null) {
        break missingId;
      }

      id = R.id.quantity_inside_layout;
      LinearLayout quantityInsideLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantityInsideLayout == null) {
        break missingId;
      }

      id = R.id.quantity_outside;
      TextView quantityOutside = ViewBindings.findChildViewById(rootView, id);
      if (quantityOutside == null) {
        break missingId;
      }

      id = R.id.quantity_outside_layout;
      LinearLayout quantityOutsideLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantityOutsideLayout == null) {
        break missingId;
      }

      id = R.id.rfid;
      TextView rfid = ViewBindings.findChildViewById(rootView, id);
      if (rfid == null) {
        break missingId;
      }

      id = R.id.rfid_layout;
      LinearLayout rfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (rfidLayout == null) {
        break missingId;
      }

      id = R.id.serial_no;
      TextView serialNo = ViewBindings.findChildViewById(rootView, id);
      if (serialNo == null) {
        break missingId;
      }

      id = R.id.serial_no_layout;
      LinearLayout serialNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (serialNoLayout == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.terms_list;
      TextView termsList = ViewBindings.findChildViewById(rootView, id);
      if (termsList == null) {
        break missingId;
      }

      id = R.id.terms_list_layout;
      LinearLayout termsListLayout = ViewBindings.findChildViewById(rootView, id);
      if (termsListLayout == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.type_layout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.unit_measure;
      TextView unitMeasure = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasure == null) {
        break missingId;
      }

      id = R.id.unit_measure_layout;
      LinearLayout unitMeasureLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasureLayout == null) {
        break missingId;
      }

      id = R.id.whs_group;
      TextView whsGroup = ViewBindings.findChildViewById(rootView, id);
      if (whsGroup == null) {
        break missingId;
      }

      id = R.id.whs_group_layout;
      LinearLayout whsGroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (whsGroupLayout == null) {
        break missingId;
      }

      id = R.id.whs_size;
      TextView whsSize = ViewBindings.findChildViewById(rootView, id);
      if (whsSize == null) {
        break missingId;
      }

      // This is the last lookup, so passing it means every required view exists.
      id = R.id.whs_size_layout;
      LinearLayout whsSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (whsSizeLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even after all
      // lookups succeeded. The arguments must keep the constructor's parameter order exactly.
      return new ToolCardPreviewBinding((LinearLayout) rootView, barcode, barcodeLayout, catalog,
          catalogLayout, contractorsAccessLayout, contractorsAccessList, description,
          descriptionLayout, binding_goodsCardLabel, goodsMasterTypeLabel, goodsMasterTypeLayout,
          group, groupLayout, index, indexExtra, indexExtraLayout, indexLayout, inventoryId,
          inventoryIdLayout, manufacturer, manufacturerLayout, quantityInside,
          quantityInsideLayout, quantityOutside, quantityOutsideLayout, rfid, rfidLayout, serialNo,
          serialNoLayout, status, statusLayout, termsList, termsListLayout, type, typeLayout,
          unitMeasure, unitMeasureLayout, whsGroup, whsGroupLayout, whsSize, whsSizeLayout);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, so
    // the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown once the first lookup fails. The views found before that point are discarded with the
    // half-finished pass.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
