/*
 * Holds typed references to the views of the employees_list layout: a text field with its
 * TextInputLayout wrapper, two buttons, an empty-state text, an inner list layout and a
 * RecyclerView, all under a LinearLayout root. Callers obtain an instance through inflate, which
 * inflates the layout and delegates to bind, or call bind directly on an existing tree. bind
 * checks seven ids in a fixed sequence and stops at the first absent one, throwing with its
 * resource name. The order of checks only decides which missing id is reported.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class EmployeesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final Button filterByInput;

  @NonNull
  public final Button filterByScanner;

  /**
   * The edit text and its wrapper are separate views with separate ids, so each is looked up and
   * stored on its own.
   */
  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Parameter order matches the single call in bind; reordering either side silently swaps
   * same-typed views such as the two buttons.
   */
  private EmployeesListBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull Button filterByInput, @NonNull Button filterByScanner,
      @NonNull TextInputEditText input, @NonNull TextInputLayout inputLayout,
      @NonNull LinearLayout list, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.empty = empty;
    this.filterByInput = filterByInput;
    this.filterByScanner = filterByScanner;
    this.input = input;
    this.inputLayout = inputLayout;
    this.list = list;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmployeesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no
    // container-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmployeesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied afterwards via addView rather than by the inflater, and true
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.employees_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmployeesListBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; when a break leaves the block it is the id reported
    // in the exception.
    int id;
    missingId: {
      // First check. If empty and input are both missing, the message names empty, since later
      // lookups never run.
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filter_by_input;
      Button filterByInput = ViewBindings.findChildViewById(rootView, id);
      if (filterByInput == null) {
        break missingId;
      }

      id = R.id.filter_by_scanner;
      Button filterByScanner = ViewBindings.findChildViewById(rootView, id);
      if (filterByScanner == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // The ids list and recycler also occur in the employee articles layout. The lookup is scoped
      // to this rootView, so each binding resolves views only within its own inflated tree.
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

      // Requires a LinearLayout as the layout's top view; a different type throws
      // ClassCastException.
      return new EmployeesListBinding((LinearLayout) rootView, empty, filterByInput, filterByScanner,
          input, inputLayout, list, recycler);
    }
    // Runs only after a break; getResourceName converts the failing id into a readable resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
