/*
 * Resolves the eleven child views of the articles_list layout into public final fields of one
 * immutable object rooted at a LinearLayout. The views include filter inputs and buttons, a
 * spinner, a checkbox, an empty-state text and a RecyclerView. Instances come only from bind: the
 * inflate overloads produce the tree and delegate to it, and the private constructor runs once
 * every lookup has returned a view.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ArticlesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox allWarehouses;

  @NonNull
  public final Button create;

  @NonNull
  public final TextView empty;

  @NonNull
  public final Button filterByInput;

  @NonNull
  public final Button filterByScanner;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * A LinearLayout child found by the ID list; it is separate from rootView, which only getRoot
   * exposes, even though both have the same class.
   */
  @NonNull
  public final LinearLayout list;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final LinearLayout spinnerLayout;

  private ArticlesListBinding(@NonNull LinearLayout rootView, @NonNull CheckBox allWarehouses,
      @NonNull Button create, @NonNull TextView empty, @NonNull Button filterByInput,
      @NonNull Button filterByScanner, @NonNull TextInputEditText input,
      @NonNull TextInputLayout inputLayout, @NonNull LinearLayout list,
      @NonNull RecyclerView recycler, @NonNull Spinner spinner,
      @NonNull LinearLayout spinnerLayout) {
    this.rootView = rootView;
    this.allWarehouses = allWarehouses;
    this.create = create;
    this.empty = empty;
    this.filterByInput = filterByInput;
    this.filterByScanner = filterByScanner;
    this.input = input;
    this.inputLayout = inputLayout;
    this.list = list;
    this.recycler = recycler;
    this.spinner = spinner;
    this.spinnerLayout = spinnerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticlesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached view with no parent, so the root gets no layout params from a
    // container until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticlesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so inflate returns the new root instead of parent, which bind needs as its
    // rootView. The manual addView then attaches it, and fails if parent is null while
    // attachToParent is true.
    View root = inflater.inflate(R.layout.articles_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticlesListBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Lookups run in alphabetical order of ID name. If both input and spinner are missing, the
    // break after input leaves id at R.id.input, so only input is reported and spinner is never
    // searched.
    missingId: {
      id = R.id.all_warehouses;
      CheckBox allWarehouses = ViewBindings.findChildViewById(rootView, id);
      if (allWarehouses == null) {
        break missingId;
      }

      id = R.id.create;
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      // The search is limited to the children of rootView. IDs such as empty and recycler, which
      // other bindings also use, therefore resolve only to views inside this layout.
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

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinner_layout;
      LinearLayout spinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLayout == null) {
        break missingId;
      }

      // All eleven references are non-null at this point; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ArticlesListBinding((LinearLayout) rootView, allWarehouses, create, empty,
          filterByInput, filterByScanner, input, inputLayout, list, recycler, spinner,
          spinnerLayout);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the message is
    // readable. Every missing view fails with the same NullPointerException type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
