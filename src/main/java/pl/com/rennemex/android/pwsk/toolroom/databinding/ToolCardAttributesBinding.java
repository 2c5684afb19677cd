/*
 * Binds the tool_card_attributes layout: three check boxes, an inner linear layout and a label,
 * with the root LinearLayout itself also exposed as goodsMasterAttrLayout. Construction goes
 * through bind, reached directly or from inflate. bind only returns after all four child lookups
 * succeed, so every public field is non-null on any instance.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardAttributesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox attrDestroyable;

  @NonNull
  public final LinearLayout attrLayout;

  @NonNull
  public final CheckBox attrSerial;

  @NonNull
  public final CheckBox attrUnique;

  /**
   * Refers to the same object as the private rootView, since bind assigns it from the root rather
   * than looking up a child.
   */
  @NonNull
  public final LinearLayout goodsMasterAttrLayout;

  @NonNull
  public final TextView goodsMasterTypeLabel;

  private ToolCardAttributesBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox attrDestroyable, @NonNull LinearLayout attrLayout,
      @NonNull CheckBox attrSerial, @NonNull CheckBox attrUnique,
      @NonNull LinearLayout goodsMasterAttrLayout, @NonNull TextView goodsMasterTypeLabel) {
    this.rootView = rootView;
    this.attrDestroyable = attrDestroyable;
    this.attrLayout = attrLayout;
    this.attrSerial = attrSerial;
    this.attrUnique = attrUnique;
    this.goodsMasterAttrLayout = goodsMasterAttrLayout;
    this.goodsMasterTypeLabel = goodsMasterTypeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardAttributesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardAttributesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false and added afterwards by hand, so parent may
    // be null only when attachToParent is false. A true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.tool_card_attributes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardAttributesBinding bind(@NonNull View rootView) {
    // Holds the ID currently being resolved, so after a break it names the missing view. For
    // example, if attr_serial is absent, the message reports that ID's resource name and
    // attr_unique is never searched.
    int id;
    missingId: {
      id = R.id.attr_destroyable;
      CheckBox attrDestroyable = ViewBindings.findChildViewById(rootView, id);
      if (attrDestroyable == null) {
        break missingId;
      }

      id = R.id.attr_layout;
      LinearLayout attrLayout = ViewBindings.findChildViewById(rootView, id);
      if (attrLayout == null) {
        break missingId;
      }

      id = R.id.attr_serial;
      CheckBox attrSerial = ViewBindings.findChildViewById(rootView, id);
      if (attrSerial == null) {
        break missingId;
      }

      id = R.id.attr_unique;
      CheckBox attrUnique = ViewBindings.findChildViewById(rootView, id);
      if (attrUnique == null) {
        break missingId;
      }

      // No lookup here, because the root itself fills this role. The cast throws
      // ClassCastException, rather than the missing-view exception, if the root is not a
      // LinearLayout.
      LinearLayout goodsMasterAttrLayout = (LinearLayout) rootView;

      id = R.id.goods_master_type_label;
      TextView goodsMasterTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterTypeLabel == null) {
        break missingId;
      }

      return new ToolCardAttributesBinding((LinearLayout) rootView, attrDestroyable, attrLayout,
          attrSerial, attrUnique, goodsMasterAttrLayout, goodsMasterTypeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
