/*
 * Gives typed, ready-made references to the child views of the tool_card_edit_header layout, so
 * callers can read and fill its inputs without repeated lookups. Instances are built only by bind.
 * bind is called either directly on an existing view tree or through inflate, which inflates the
 * layout first. bind looks up each required id in a fixed order and stops at the first one it
 * cannot find, throwing with that id's resource name. Otherwise it hands every reference to the
 * private constructor. Most editable fields, whether TextInputEditText or
 * AppCompatAutoCompleteTextView, have a TextInputLayout field with a matching "Layout" name,
 * alongside a GridLayout and a Button.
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

public final class ToolCardEditHeaderBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the root to LinearLayout, so the
   * layout's top element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and set once by the constructor, and bind only calls the
   * constructor after a non-null check on each, so none is null on a returned instance.
   */
  @NonNull
  public final GridLayout action;

  @NonNull
  public final TextInputEditText catalog;

  @NonNull
  public final TextInputLayout catalogLayout;

  @NonNull
  public final TextInputEditText description;

  @NonNull
  public final TextInputLayout descriptionLayout;

  /**
   * group, manufacturer, name, type, whsGroup and whsSize are AppCompatAutoCompleteTextView rather
   * than TextInputEditText, so code that fills them must use that class's API.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView group;

  @NonNull
  public final TextInputLayout groupLayout;

  @NonNull
  public final TextInputEditText index;

  @NonNull
  public final TextInputEditText indexExtra;

  /**
   * Fields, constructor parameters and bind's lookups all follow alphabetical order by field name,
   * which is why indexExtraLayout comes before indexLayout; a new view must be slotted into the
   * same position in all three.
   */
  @NonNull
  public final TextInputLayout indexExtraLayout;

  @NonNull
  public final TextInputLayout indexLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView manufacturer;

  @NonNull
  public final TextInputLayout manufacturerLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView name;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final Button save;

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
   * Only bind calls this, so arguments must line up with parameters by position. With eleven
   * TextInputLayout parameters and five TextInputEditText ones, swapping two of the same type
   * still compiles and silently wires the wrong view.
   */
  private ToolCardEditHeaderBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull TextInputEditText catalog, @NonNull TextInputLayout catalogLayout,
      @NonNull TextInputEditText description, @NonNull TextInputLayout descriptionLayout,
      @NonNull AppCompatAutoCompleteTextView group, @NonNull TextInputLayout groupLayout,
      @NonNull TextInputEditText index, @NonNull TextInputEditText indexExtra,
      @NonNull TextInputLayout indexExtraLayout, @NonNull TextInputLayout indexLayout,
      @NonNull AppCompatAutoCompleteTextView manufacturer,
      @NonNull TextInputLayout manufacturerLayout, @NonNull AppCompatAutoCompleteTextView name,
      @NonNull TextInputLayout nameLayout, @NonNull Button save,
      @NonNull AppCompatAutoCompleteTextView type, @NonNull TextInputLayout typeLayout,
      @NonNull TextInputEditText unitMeasure, @NonNull TextInputLayout unitMeasureLayout,
      @NonNull AppCompatAutoCompleteTextView whsGroup, @NonNull TextInputLayout whsGroupLayout,
      @NonNull AppCompatAutoCompleteTextView whsSize, @NonNull TextInputLayout whsSizeLayout) {
    this.rootView = rootView;
    this.action = action;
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
    this.manufacturer = manufacturer;
    this.manufacturerLayout = manufacturerLayout;
    this.name = name;
    this.nameLayout = nameLayout;
    this.save = save;
    this.type = type;
    this.typeLayout = typeLayout;
    this.unitMeasure = unitMeasure;
    this.unitMeasureLayout = unitMeasureLayout;
    this.whsGroup = whsGroup;
    this.whsGroupLayout = whsGroupLayout;
    this.whsSize = whsSize;
    this.whsSizeLayout = whsSizeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardEditHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater does not apply the root element's layout_ attributes, and the
    // view is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardEditHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the returned root is the layout's own top
    // view, which bind needs. The parent, when given, only supplies layout params. When
    // attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.tool_card_edit_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A failed lookup in bind surfaces here as a NullPointerException naming the missing id.
    return bind(root);
  }

  @NonNull
  public static ToolCardEditHeaderBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the id being looked up when a break happens still
    // holds it afterwards and can name the missing view.
    int id;
    // Any break leaves the block straight to the error path below, and a return happens only when
    // all 24 lookups succeed. For example, if index is absent, id equals R.id.index at the break
    // and the thrown message ends with that id's resource name.
    missingId: {
      id = R.id.action;
      // findChildViewById searches below rootView, not rootView itself. Its result is cast to the
      // declared type at this assignment, so a view with this id but another class throws
      // ClassCastException instead of the missing-view error.
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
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

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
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

      // The cast throws ClassCastException if the root handed to bind is not a LinearLayout, even
      // when every child was found.
      return new ToolCardEditHeaderBinding((LinearLayout) rootView, action, catalog, catalogLayout,
          description, descriptionLayout, group, groupLayout, index, indexExtra, indexExtraLayout,
          indexLayout, manufacturer, manufacturerLayout, name, nameLayout, save, type, typeLayout,
          unitMeasure, unitMeasureLayout, whsGroup, whsGroupLayout, whsSize, whsSizeLayout);
    }
    // getResourceName returns the full package:type/entry name, so the message names the view by
    // its layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown for a missing view, so callers cannot tell it from an
    // ordinary null dereference by type alone, only by the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
