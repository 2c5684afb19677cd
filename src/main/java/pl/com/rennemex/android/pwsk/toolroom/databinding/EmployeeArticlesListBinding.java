/*
 * Holds typed references to the views of the employee_articles_list layout: a LinearLayout root,
 * two check boxes, an empty-state text, an inner list layout and a RecyclerView. Inflating builds
 * the view tree and passes it to bind. bind resolves each required id under the root in a fixed
 * order. It either returns a binding holding all five child references or throws a
 * NullPointerException naming the first id it could not find. Apart from these final references
 * the class keeps no state.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class EmployeeArticlesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox allWarehouses;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final CheckBox splitByWarehouse;

  /**
   * Private, so instances exist only after bind has found every view non-null.
   */
  private EmployeeArticlesListBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox allWarehouses, @NonNull TextView empty, @NonNull LinearLayout list,
      @NonNull RecyclerView recycler, @NonNull CheckBox splitByWarehouse) {
    this.rootView = rootView;
    this.allWarehouses = allWarehouses;
    this.empty = empty;
    this.list = list;
    this.recycler = recycler;
    this.splitByWarehouse = splitByWarehouse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmployeeArticlesListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container; use the three-argument
    // form when the view will sit in a known parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmployeeArticlesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added to parent only when attachToParent is true; passing true with a
    // null parent fails on addView.
    View root = inflater.inflate(R.layout.employee_articles_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmployeeArticlesListBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that, after a break, it names exactly the view that
    // was missing.
    int id;
    missingId: {
      // Checks run in this order. If both all_warehouses and recycler are absent, the exception
      // names all_warehouses because it is tried first.
      id = R.id.all_warehouses;
      CheckBox allWarehouses = ViewBindings.findChildViewById(rootView, id);
      if (allWarehouses == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.list;
      LinearLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.split_by_warehouse;
      CheckBox splitByWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (splitByWarehouse == null) {
        break missingId;
      }

      // The cast requires a LinearLayout as the layout's top view; another type throws
      // ClassCastException.
      return new EmployeeArticlesListBinding((LinearLayout) rootView, allWarehouses, empty, list,
          recycler, splitByWarehouse);
    }
    // getResourceName turns the numeric id into its full resource name so the message identifies
    // the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
