/*
 * Binds the views of the R.layout.tool_card_edit_data layout to typed fields, so callers reach
 * each input without repeated lookups. Callers use inflate, which inflates the layout, optionally
 * attaches it and then calls bind, or call bind directly on a root that is already inflated. bind
 * looks up each required child by id in a fixed order and wraps the included attribute view in its
 * own binding. When all are found, it passes them to the private constructor. The first lookup
 * that returns null stops binding with a NullPointerException naming that id, so no instance ever
 * holds a null field, and the root must be a LinearLayout.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

/**
 * Holds one reference per required view. Each field is assigned once in the constructor and never
 * changes, so a binding stays tied to the single view tree it was built from.
 */
public final class ToolCardEditDataBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind casts the view it is given to LinearLayout
   * before it reaches this field.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included view found under R.id.attribute. The views inside that include
   * are reached through its own fields rather than through this class.
   */
  @NonNull
  public final ToolCardAttributesBinding attribute;

  /**
   * Text input paired with barcodeLayout below. Each field ending in Layout is the TextInputLayout
   * found under the matching _layout id, the wrapper that carries the hint and error display for
   * its edit field.
   */
  @NonNull
  public final TextInputEditText barcode;

  @NonNull
  public final TextInputLayout barcodeLayout;

  @NonNull
  public final TextInputEditText catalog;

  @NonNull
  public final TextInputLayout catalogLayout;

  @NonNull
  public final TextInputEditText description;

  @NonNull
  public final TextInputLayout descriptionLayout;

  /**
   * Seven fields (group, manufacturer, name, status, type, whsGroup and whsSize) are
   * AppCompatAutoCompleteTextView rather than TextInputEditText, so they can offer suggestions
   * from an adapter supplied by the caller.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView group;

  @NonNull
  public final TextInputLayout groupLayout;

  /**
   * Fields follow alphabetical order of their names, which is why indexExtraLayout comes before
   * indexLayout. The constructor parameters and the call in bind use that same order, so moving a
   * field means changing all three places together.
   */
  @NonNull
  public final TextInputEditText index;

  @NonNull
  public final TextInputEditText indexExtra;

  @NonNull
  public final TextInputLayout indexExtraLayout;

  @NonNull
  public final TextInputLayout indexLayout;

  @NonNull
  public final TextInputEditText inventoryId;

  @NonNull
  public final TextInputLayout inventoryIdLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView manufacturer;

  @NonNull
  public final TextInputLayout manufacturerLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView name;

  @NonNull
  public final TextInputLayout nameLayout;

  /**
   * Unlike the other text inputs, notes has no TextInputLayout field, and bind does not look up
   * any notes_layout id.
   */
  @NonNull
  public final TextInputEditText notes;

  @NonNull
  public final TextInputEditText rfid;

  @NonNull
  public final TextInputLayout rfidLayout;

  @NonNull
  public final TextInputEditText serialNo;

  @NonNull
  public final TextInputLayout serialNoLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView status;

  @NonNull
  public final TextInputLayout statusLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView type;

  @NonNull
  public final TextInputLayout typeLayout;

  @NonNull
  public final TextInputEditText unitMeasure;

  @NonNull
  public final TextInputLayout unitMeasureLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView whsGroup;

  @NonNull
  public final TextInputLayout whsGroupLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView whsSize;

  @NonNull
  public final TextInputLayout whsSizeLayout;

  /**
   * Private, so instances come only from bind, which supplies a checked non-null view for every
   * parameter. Arguments are positional and many share a type, so swapping two TextInputLayout
   * arguments would still compile but bind the wrong views.
   */
  private ToolCardEditDataBinding(@NonNull LinearLayout rootView,
      @NonNull ToolCardAttributesBinding attribute, @NonNull TextInputEditText barcode,
      @NonNull TextInputLayout barcodeLayout, @NonNull TextInputEditText catalog,
      @NonNull TextInputLayout catalogLayout, @NonNull TextInputEditText description,
      @NonNull TextInputLayout descriptionLayout,
      @NonNull AppCompatAutoCompleteTextView group, @NonNull TextInputLayout groupLayout,
      @NonNull TextInputEditText index, @NonNull TextInputEditText indexExtra,
      @NonNull TextInputLayout indexExtraLayout, @NonNull TextInputLayout indexLayout,
      @NonNull TextInputEditText inventoryId, @NonNull TextInputLayout inventoryIdLayout,
      @NonNull AppCompatAutoCompleteTextView manufacturer,
      @NonNull TextInputLayout manufacturerLayout, @NonNull AppCompatAutoCompleteTextView name,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputEditText notes,
      @NonNull TextInputEditText rfid, @NonNull TextInputLayout rfidLayout,
      @NonNull TextInputEditText serialNo, @NonNull TextInputLayout serialNoLayout,
      @NonNull AppCompatAutoCompleteTextView status, @NonNull TextInputLayout statusLayout,
      @NonNull AppCompatAutoCompleteTextView type, @NonNull TextInputLayout typeLayout,
      @NonNull TextInputEditText unitMeasure, @NonNull TextInputLayout unitMeasureLayout,
      @NonNull AppCompatAutoCompleteTextView whsGroup, @NonNull TextInputLayout whsGroupLayout,
      @NonNull AppCompatAutoCompleteTextView whsSize, @NonNull TextInputLayout whsSizeLayout) {
    this.rootView = rootView;
    this.attribute = attribute;
    this.barcode = barcode;
    this.barcodeLayout = barcodeLayout;
    this.catalog = catalog;
    this.catalogLayout = catalogLayout;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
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
    this.name = name;
    this.nameLayout = nameLayout;
    this.notes = notes;
    this.rfid = rfid;
    this.rfidLayout = rfidLayout;
    this.serialNo = serialNo;
    this.serialNoLayout = serialNoLayout;
    this.status = status;
    this.statusLayout = statusLayout;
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
   * Returns the narrower LinearLayout type allowed by the ViewBinding contract, so callers need no
   * cast when using the root, for example in setContentView.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so layout_ attributes on the root element are not resolved against a
   * parent, and the result is left unattached.
   */
  @NonNull
  public static ToolCardEditDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attaching goes through
   * parent.addView.
   */
  @NonNull
  public static ToolCardEditDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching. With true, the inflater would return parent instead of the
    // inflated root, and bind needs the root. parent is still passed so the root's layout
    // parameters are generated for that container type.
    View root = inflater.inflate(R.layout.tool_card_edit_data, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, after the layout parameters from the inflate
      // step are already in place.
      parent.addView(root);
    }
    // An inflated layout goes through the same id checks as a view passed to bind directly, so a
    // layout file lacking any required id fails here.
    return bind(root);
  }

  /**
   * Reports only the first missing id in lookup order. For example, if both barcode and rfid were
   * absent, the message names barcode because its check runs earlier. If every view is found but
   * rootView is not a LinearLayout, the cast at construction throws a ClassCastException instead.
   */
  @NonNull
  public static ToolCardEditDataBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The include is located before it is wrapped, so a missing include is reported under
      // R.id.attribute before ToolCardAttributesBinding.bind is reached.
      id = R.id.attribute;
      View attribute = ViewBindings.findChildViewById(rootView, id);
      if (attribute == null) {
        break missingId;
      }
      // Wrapping happens before the remaining lookups, so the nested binding's own work runs
      // before barcode is searched for.
      ToolCardAttributesBinding binding_attribute = ToolCardAttributesBinding.bind(attribute);

      id = R.id.barcode;
      // findChildViewById is generic, so its result is assigned directly to the declared type. A
      // view with this id but a different class would fail with a ClassCastException at this
      // assignment, not at the null check.
      TextInputEditText barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_layout;
      TextInputLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.catalog;
      TextInputEditText catalog = ViewBindings.findChildViewById(rootView, id);
      if (catalog == null) {
        break missingId;
      }

      id = R.id.catalog_layout;
      TextInputLayout catalogLayout = ViewBindings.findChildViewById(rootView, id);
      if (catalogLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextInputEditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_layout;
      TextInputLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.group;
      AppCompatAutoCompleteTextView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.group_layout;
      TextInputLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.index;
      TextInputEditText index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.index_extra;
      TextInputEditText indexExtra = ViewBindings.findChildViewById(rootView, id);
      if (indexExtra == null) {
        break missingId;
      }

      id = R.id.index_extra_layout;
      TextInputLayout indexExtraLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexExtraLayout == null) {
        break missingId;
      }

      id = R.id.index_layout;
      TextInputLayout indexLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexLayout == null) {
        break missingId;
      }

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

      id = R.id.manufacturer;
      AppCompatAutoCompleteTextView manufacturer = ViewBindings.findChildViewById(rootView, id);
      if (manufacturer == null) {
        break missingId;
      }

      id = R.id.manufacturer_layout;
      TextInputLayout manufacturerLayout = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerLayout == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatAutoCompleteTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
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

      id = R.id.type;
      AppCompatAutoCompleteTextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.type_layout;
      TextInputLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.unit_measure;
      TextInputEditText unitMeasure = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasure == null) {
        break missingId;
      }

      id = R.id.unit_measure_layout;
      TextInputLayout unitMeasureLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasureLayout == null) {
        break missingId;
      }

      id = R.id.whs_group;
      AppCompatAutoCompleteTextView whsGroup = ViewBindings.findChildViewById(rootView, id);
      if (whsGroup == null) {
        break missingId;
      }

      id = R.id.whs_group_layout;
      TextInputLayout whsGroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (whsGroupLayout == null) {
        break missingId;
      }

      id = R.id.whs_size;
      AppCompatAutoCompleteTextView whsSize = ViewBindings.findChildViewById(rootView, id);
      if (whsSize == null) {
        break missingId;
      }

      id = R.id.whs_size_layout;
      TextInputLayout whsSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (whsSizeLayout == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The LinearLayout cast is the only check
      // made on the root's own type.
      return new ToolCardEditDataBinding((LinearLayout) rootView, binding_attribute, barcode,
          barcodeLayout, catalog, catalogLayout, description, descriptionLayout, group, groupLayout,
          index, indexExtra, indexExtraLayout, indexLayout, inventoryId, inventoryIdLayout,
          manufacturer, manufacturerLayout, name, nameLayout, notes, rfid, rfidLayout, serialNo,
          serialNoLayout, status, statusLayout, type, typeLayout, unitMeasure, unitMeasureLayout,
          whsGroup, whsGroupLayout, whsSize, whsSizeLayout);
    }
    // id still holds the resource id of the failing lookup, so getResourceName gives its full
    // package:type/entry name. For example, the name ends in id/barcode_layout when that view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning means bind never yields a partly filled binding. The message
    // is the fixed prefix followed by the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
