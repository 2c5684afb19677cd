/*
 * Gives typed references to the two buttons of the tool_card_item_selection_buttons layout, whose
 * root is a GridLayout rather than a LinearLayout. inflate inflates the layout and passes its root
 * to bind. bind looks up select and then selectAll, throws with the first missing id's resource
 * name, and otherwise builds the binding.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardItemSelectionButtonsBinding implements ViewBinding {
  /**
   * Typed GridLayout, so getRoot returns a GridLayout, and bind fails with ClassCastException if
   * handed any other root.
   */
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final Button select;

  @NonNull
  public final Button selectAll;

  private ToolCardItemSelectionButtonsBinding(@NonNull GridLayout rootView, @NonNull Button select,
      @NonNull Button selectAll) {
    this.rootView = rootView;
    this.select = select;
    this.selectAll = selectAll;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardItemSelectionButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardItemSelectionButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; attaching happens through addView and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.tool_card_item_selection_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardItemSelectionButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looked up first, so when both buttons are missing the message names select.
      id = R.id.select;
      Button select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.select_all;
      Button selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      // Both button arguments share a type, so their order here must match the constructor's or
      // they are silently swapped.
      return new ToolCardItemSelectionButtonsBinding((GridLayout) rootView, select, selectAll);
    }
    // id still holds the lookup that broke out, naming the missing button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
