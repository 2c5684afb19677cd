/*
 * Gives typed references to the children of the tool_card_items_list layout: a GridLayout, a
 * SearchView, two Buttons, a TextView, a RecyclerView and a nested ToolItemNameBinding. Instances
 * come only from bind, which inflate calls after inflating the layout. bind checks each id in a
 * fixed order, building the nested binding as soon as its view is found. It throws with the
 * resource name of the first id it cannot find. Otherwise it passes every reference to the private
 * constructor.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardItemsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  /**
   * An androidx.appcompat SearchView, not the framework one, so listeners and query calls must use
   * that class's API.
   */
  @NonNull
  public final SearchView barcode;

  @NonNull
  public final Button create;

  @NonNull
  public final TextView empty;

  /**
   * A child binding over the view found under R.id.goods_card_label; its own fields give that
   * included layout's views, and getRoot gives the view itself.
   */
  @NonNull
  public final ToolItemNameBinding goodsCardLabel;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button scanner;

  /**
   * create and scanner are both Button, so their positions in the call from bind must match these
   * parameters or the buttons are silently swapped.
   */
  private ToolCardItemsListBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull SearchView barcode, @NonNull Button create, @NonNull TextView empty,
      @NonNull ToolItemNameBinding goodsCardLabel, @NonNull RecyclerView recycler,
      @NonNull Button scanner) {
    this.rootView = rootView;
    this.action = action;
    this.barcode = barcode;
    this.create = create;
    this.empty = empty;
    this.goodsCardLabel = goodsCardLabel;
    this.recycler = recycler;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardItemsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardItemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so bind sees the layout's own root; when attachToParent is true
    // the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.tool_card_items_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardItemsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.barcode;
      SearchView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.create;
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.goods_card_label;
      // Checked only for presence as a plain View; its inner views are checked next by
      // ToolItemNameBinding.bind.
      View goodsCardLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardLabel == null) {
        break missingId;
      }
      // Any exception from this nested bind leaves the method at once, so recycler and scanner are
      // never looked up and a fault in the label is reported first.
      ToolItemNameBinding binding_goodsCardLabel = ToolItemNameBinding.bind(goodsCardLabel);

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.scanner;
      Button scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException even after every
      // lookup succeeds.
      return new ToolCardItemsListBinding((LinearLayout) rootView, action, barcode, create, empty,
          binding_goodsCardLabel, recycler, scanner);
    }
    // Reached only by a break; id still holds the lookup that failed, and its full resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
