/*
 * Binds the views of the document_items_list layout to typed public fields, so callers reach them
 * without repeated lookups. Creation runs inflate, then bind, then the private constructor.
 * inflate builds the view tree, and bind looks up fourteen required descendants by id in a fixed
 * order and casts the root to LinearLayout. A missing view makes bind throw rather than return a
 * partial binding, so every field of a returned instance is non-null. The instance only holds the
 * references and never changes the views.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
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

public final class DocumentItemsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox allWarehouses;

  @NonNull
  public final Button buttonOne;

  @NonNull
  public final Button buttonThree;

  @NonNull
  public final Button buttonTwo;

  @NonNull
  public final GridLayout buttons;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final TextInputLayout codeInputLayout;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout find;

  @NonNull
  public final Spinner findBySpinner;

  @NonNull
  public final LinearLayout findBySpinnerLayout;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button scanner;

  @NonNull
  public final Button statistics;

  /**
   * Parameters are positional and five of them are Buttons, so swapping two at the call in bind
   * still compiles but wires the wrong views; keep this order and that call in step.
   */
  private DocumentItemsListBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox allWarehouses, @NonNull Button buttonOne, @NonNull Button buttonThree,
      @NonNull Button buttonTwo, @NonNull GridLayout buttons, @NonNull TextInputEditText codeInput,
      @NonNull TextInputLayout codeInputLayout, @NonNull TextView empty,
      @NonNull LinearLayout find, @NonNull Spinner findBySpinner,
      @NonNull LinearLayout findBySpinnerLayout, @NonNull RecyclerView recycler,
      @NonNull Button scanner, @NonNull Button statistics) {
    this.rootView = rootView;
    this.allWarehouses = allWarehouses;
    this.buttonOne = buttonOne;
    this.buttonThree = buttonThree;
    this.buttonTwo = buttonTwo;
    this.buttons = buttons;
    this.codeInput = codeInput;
    this.codeInputLayout = codeInputLayout;
    this.empty = empty;
    this.find = find;
    this.findBySpinner = findBySpinner;
    this.findBySpinnerLayout = findBySpinnerLayout;
    this.recycler = recycler;
    this.scanner = scanner;
    this.statistics = statistics;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentItemsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the inflater uses parent only to build the root's
    // layout params, and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.document_items_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemsListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported: with both button_three and
      // statistics missing, the break happens at button_three, so the message names it.
      id = R.id.all_warehouses;
      // findChildViewById is generic, so if the view under this id is not a CheckBox the
      // assignment throws ClassCastException instead of breaking out.
      CheckBox allWarehouses = ViewBindings.findChildViewById(rootView, id);
      if (allWarehouses == null) {
        break missingId;
      }

      id = R.id.button_one;
      Button buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.button_three;
      Button buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.button_two;
      Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.buttons;
      GridLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.code_input;
      TextInputEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.code_input_layout;
      TextInputLayout codeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeInputLayout == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.find;
      LinearLayout find = ViewBindings.findChildViewById(rootView, id);
      if (find == null) {
        break missingId;
      }

      id = R.id.find_by_spinner;
      Spinner findBySpinner = ViewBindings.findChildViewById(rootView, id);
      if (findBySpinner == null) {
        break missingId;
      }

      id = R.id.find_by_spinner_layout;
      LinearLayout findBySpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (findBySpinnerLayout == null) {
        break missingId;
      }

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

      id = R.id.statistics;
      Button statistics = ViewBindings.findChildViewById(rootView, id);
      if (statistics == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view, which is what makes the non-null
      // field annotations hold.
      return new DocumentItemsListBinding((LinearLayout) rootView, allWarehouses, buttonOne,
          buttonThree, buttonTwo, buttons, codeInput, codeInputLayout, empty, find, findBySpinner,
          findBySpinnerLayout, recycler, scanner, statistics);
    }
    // id still holds the failed lookup; getResourceName gives its full package:type/entry name for
    // the message and itself throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
