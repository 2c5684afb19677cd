/*
 * Binds the tool_card_edit layout: a GridLayout, a save button, and a nested data section whose
 * own binding is built from the view found under ID data. bind resolves action, then data, then
 * save, and returns an instance only when all three exist. inflate always routes through bind.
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

public final class ToolCardEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  /**
   * Holds a binding object rather than a view; the nested section's children are reached through
   * this field.
   */
  @NonNull
  public final ToolCardEditDataBinding data;

  @NonNull
  public final Button save;

  private ToolCardEditBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull ToolCardEditDataBinding data, @NonNull Button save) {
    this.rootView = rootView;
    this.action = action;
    this.data = data;
    this.save = save;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tool_card_edit, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.data;
      View data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }
      // The nested bind runs before save is looked up. Any exception it throws leaves this method
      // immediately and never reaches the missing-ID handler here.
      ToolCardEditDataBinding binding_data = ToolCardEditDataBinding.bind(data);

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      return new ToolCardEditBinding((LinearLayout) rootView, action, binding_data, save);
    }
    // id is the first of action, data or save that was not found. For example, a layout lacking
    // save reports the save ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
