/*
 * Gives typed references to the children of the tool_card_item layout: a GridLayout, three Buttons
 * and a nested ToolCardPreviewBinding. Instances come only from bind, either directly or through
 * inflate. bind checks each required id in a fixed order. It throws with the resource name of the
 * first one missing; otherwise it builds the binding through the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  /**
   * Nested binding over the view found under R.id.data; its own fields give that included layout's
   * views.
   */
  @NonNull
  public final ToolCardPreviewBinding data;

  @NonNull
  public final Button delete;

  @NonNull
  public final Button edit;

  @NonNull
  public final Button locate;

  /**
   * The three Button parameters share a type, so delete, edit and locate must be passed in this
   * exact order or the wrong button is wired without a compile error.
   */
  private ToolCardItemBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull ToolCardPreviewBinding data, @NonNull Button delete, @NonNull Button edit,
      @NonNull Button locate) {
    this.rootView = rootView;
    this.action = action;
    this.data = data;
    this.delete = delete;
    this.edit = edit;
    this.locate = locate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the view is attached by addView and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.tool_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.data;
      // Found as a plain View and handed to ToolCardPreviewBinding.bind; an exception from that
      // nested bind ends this method before delete, edit and locate are looked up.
      View data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }
      ToolCardPreviewBinding binding_data = ToolCardPreviewBinding.bind(data);

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      Button edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.locate;
      Button locate = ViewBindings.findChildViewById(rootView, id);
      if (locate == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so binding a view tree whose top element is another type
      // throws ClassCastException.
      return new ToolCardItemBinding((LinearLayout) rootView, action, binding_data, delete, edit,
          locate);
    }
    // id holds whichever lookup broke out of the block, so the message names the first missing
    // view in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
