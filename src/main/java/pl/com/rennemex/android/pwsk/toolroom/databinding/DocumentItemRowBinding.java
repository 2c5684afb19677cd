/*
 * Maps the document_item_row layout onto typed fields: a LinearLayout root and nine TextView
 * children such as itemName, itemLocation and itemProblem. inflate creates the row and hands the
 * root to bind, which checks the children one by one and throws for the first absent id. itemRow
 * is the root itself, taken by cast, so getRoot() and itemRow return the same object.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemData;

  @NonNull
  public final TextView itemDocData;

  @NonNull
  public final TextView itemKitName;

  @NonNull
  public final TextView itemLocation;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemParams;

  /**
   * Required like every other field: bind throws if the row lacks this view, whatever its name
   * suggests.
   */
  @NonNull
  public final TextView itemParamsOptional;

  @NonNull
  public final TextView itemProblem;

  /**
   * Alias of the root view rather than a separate child; changing it changes the whole row.
   */
  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final TextView itemTermOverrun;

  private DocumentItemRowBinding(@NonNull LinearLayout rootView, @NonNull TextView itemData,
      @NonNull TextView itemDocData, @NonNull TextView itemKitName,
      @NonNull TextView itemLocation, @NonNull TextView itemName, @NonNull TextView itemParams,
      @NonNull TextView itemParamsOptional, @NonNull TextView itemProblem,
      @NonNull LinearLayout itemRow, @NonNull TextView itemTermOverrun) {
    this.rootView = rootView;
    this.itemData = itemData;
    this.itemDocData = itemDocData;
    this.itemKitName = itemKitName;
    this.itemLocation = itemLocation;
    this.itemName = itemName;
    this.itemParams = itemParams;
    this.itemParamsOptional = itemParamsOptional;
    this.itemProblem = itemProblem;
    this.itemRow = itemRow;
    this.itemTermOverrun = itemTermOverrun;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the row's layout params match the container;
    // adding to the parent is left to the attachToParent branch.
    View root = inflater.inflate(R.layout.document_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemRowBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id holding the id it was searching for, e.g.
    // R.id.item_location if itemData, itemDocData and itemKitName were found but itemLocation was
    // not.
    missingId: {
      id = R.id.item_data;
      TextView itemData = ViewBindings.findChildViewById(rootView, id);
      if (itemData == null) {
        break missingId;
      }

      id = R.id.item_doc_data;
      TextView itemDocData = ViewBindings.findChildViewById(rootView, id);
      if (itemDocData == null) {
        break missingId;
      }

      id = R.id.item_kit_name;
      TextView itemKitName = ViewBindings.findChildViewById(rootView, id);
      if (itemKitName == null) {
        break missingId;
      }

      id = R.id.item_location;
      TextView itemLocation = ViewBindings.findChildViewById(rootView, id);
      if (itemLocation == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_params;
      TextView itemParams = ViewBindings.findChildViewById(rootView, id);
      if (itemParams == null) {
        break missingId;
      }

      id = R.id.item_params_optional;
      TextView itemParamsOptional = ViewBindings.findChildViewById(rootView, id);
      if (itemParamsOptional == null) {
        break missingId;
      }

      id = R.id.item_problem;
      TextView itemProblem = ViewBindings.findChildViewById(rootView, id);
      if (itemProblem == null) {
        break missingId;
      }

      // Taken by cast, not lookup, and placed between item_problem and item_term_overrun; it does
      // not touch id, so a failure reported afterwards still names the right view. A root that is
      // not a LinearLayout throws ClassCastException here, before item_term_overrun is searched.
      LinearLayout itemRow = (LinearLayout) rootView;

      id = R.id.item_term_overrun;
      TextView itemTermOverrun = ViewBindings.findChildViewById(rootView, id);
      if (itemTermOverrun == null) {
        break missingId;
      }

      return new DocumentItemRowBinding((LinearLayout) rootView, itemData, itemDocData, itemKitName,
          itemLocation, itemName, itemParams, itemParamsOptional, itemProblem, itemRow,
          itemTermOverrun);
    }
    // Only reached through a break; the resource name is appended to a fixed prefix and thrown as
    // a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
