/*
 * Gives typed references to the children of the tool_card_item_selection layout: two TextViews, a
 * LinearLayout, a RecyclerView and two Buttons. Instances come only from bind, either directly or
 * through inflate. bind looks up each required id in a fixed order and throws with the resource
 * name of the first one missing. Otherwise it passes the references to the private constructor. No
 * child binding is nested here, so every field is a plain view.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardItemSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  /**
   * A LinearLayout held as a view only; its own children are not bound, so code inside it must be
   * reached through this container.
   */
  @NonNull
  public final LinearLayout info;

  @NonNull
  public final TextView progressMessage;

  /**
   * Only the RecyclerView itself is bound; its adapter, layout manager and item views are set up
   * elsewhere.
   */
  @NonNull
  public final RecyclerView recycler;

  /**
   * The same id names appear in ToolCardItemSelectionButtonsBinding, but here both buttons are
   * found directly by id anywhere below the root rather than through that binding.
   */
  @NonNull
  public final Button select;

  @NonNull
  public final Button selectAll;

  /**
   * empty and progressMessage are both TextView, and select and selectAll are both Button, so
   * swapping either pair in the call from bind would compile and miswire.
   */
  private ToolCardItemSelectionBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull LinearLayout info, @NonNull TextView progressMessage,
      @NonNull RecyclerView recycler, @NonNull Button select, @NonNull Button selectAll) {
    this.rootView = rootView;
    this.empty = empty;
    this.info = info;
    this.progressMessage = progressMessage;
    this.recycler = recycler;
    this.select = select;
    this.selectAll = selectAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardItemSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardItemSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so bind gets the layout's own root; the parent, when given, only
    // shapes layout params.
    View root = inflater.inflate(R.layout.tool_card_item_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardItemSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty;
      // A view with this id but another class would throw ClassCastException at this assignment
      // rather than reach the missing-id error.
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.info;
      LinearLayout info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.progress_message;
      TextView progressMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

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

      // The root must be a LinearLayout or this cast throws even after all six lookups succeed.
      return new ToolCardItemSelectionBinding((LinearLayout) rootView, empty, info,
          progressMessage, recycler, select, selectAll);
    }
    // Reached only by a break; id still holds the failed lookup, so its full resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
