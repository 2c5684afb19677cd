/*
 * Binds the dashboard layout, a LinearLayout root holding an action bar area with a title and a
 * settings image, a GridLayout of menu buttons and nine Button fields. Callers obtain an instance
 * through inflate or bind. bind resolves all thirteen children before the private constructor
 * runs, so a binding either exists with every field set or is never created. The fields are final
 * and public, so each keeps pointing at the views found at bind time for the life of the object.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout action;

  @NonNull
  public final ImageView actionBarSettings;

  @NonNull
  public final TextView actionBarTitle;

  @NonNull
  public final Button appMenuDocument;

  @NonNull
  public final Button appMenuDocumentsApprovalList;

  @NonNull
  public final Button appMenuDocumentsList;

  @NonNull
  public final Button appMenuEmployees;

  @NonNull
  public final Button appMenuGoodCards;

  @NonNull
  public final Button appMenuLogout;

  @NonNull
  public final Button appMenuSynchronization;

  @NonNull
  public final Button appMenuSynchronizationProblems;

  @NonNull
  public final Button appMenuWarehouse;

  @NonNull
  public final GridLayout mainMenuButtons;

  private DashboardBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout action,
      @NonNull ImageView actionBarSettings, @NonNull TextView actionBarTitle,
      @NonNull Button appMenuDocument, @NonNull Button appMenuDocumentsApprovalList,
      @NonNull Button appMenuDocumentsList, @NonNull Button appMenuEmployees,
      @NonNull Button appMenuGoodCards, @NonNull Button appMenuLogout,
      @NonNull Button appMenuSynchronization, @NonNull Button appMenuSynchronizationProblems,
      @NonNull Button appMenuWarehouse, @NonNull GridLayout mainMenuButtons) {
    this.rootView = rootView;
    this.action = action;
    this.actionBarSettings = actionBarSettings;
    this.actionBarTitle = actionBarTitle;
    this.appMenuDocument = appMenuDocument;
    this.appMenuDocumentsApprovalList = appMenuDocumentsApprovalList;
    this.appMenuDocumentsList = appMenuDocumentsList;
    this.appMenuEmployees = appMenuEmployees;
    this.appMenuGoodCards = appMenuGoodCards;
    this.appMenuLogout = appMenuLogout;
    this.appMenuSynchronization = appMenuSynchronization;
    this.appMenuSynchronizationProblems = appMenuSynchronizationProblems;
    this.appMenuWarehouse = appMenuWarehouse;
    this.mainMenuButtons = mainMenuButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the root then lacks layout params from a
    // container until some caller adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the call returns the dashboard root itself. With true it would
    // return parent, and bind would then search the wrong view and cast a non-LinearLayout.
    View root = inflater.inflate(R.layout.dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // There are thirteen sequential lookups, and each failure breaks out with id set to the
    // failing ID. For example, if app_menu_logout is absent, the eight lookups before it succeed
    // and the exception names app_menu_logout. Reordering these steps changes only which ID is
    // reported when several are missing.
    missingId: {
      id = R.id.action;
      LinearLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.action_bar_settings;
      // Typed as ImageView, so a view with this ID that is not an ImageView fails with
      // ClassCastException at this assignment instead of breaking out.
      ImageView actionBarSettings = ViewBindings.findChildViewById(rootView, id);
      if (actionBarSettings == null) {
        break missingId;
      }

      id = R.id.action_bar_title;
      TextView actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = R.id.app_menu_document;
      Button appMenuDocument = ViewBindings.findChildViewById(rootView, id);
      if (appMenuDocument == null) {
        break missingId;
      }

      id = R.id.app_menu_documents_approval_list;
      Button appMenuDocumentsApprovalList = ViewBindings.findChildViewById(rootView, id);
      if (appMenuDocumentsApprovalList == null) {
        break missingId;
      }

      id = R.id.app_menu_documents_list;
      Button appMenuDocumentsList = ViewBindings.findChildViewById(rootView, id);
      if (appMenuDocumentsList == null) {
        break missingId;
      }

      id = R.id.app_menu_employees;
      Button appMenuEmployees = ViewBindings.findChildViewById(rootView, id);
      if (appMenuEmployees == null) {
        break missingId;
      }

      id = R.id.app_menu_good_cards;
      Button appMenuGoodCards = ViewBindings.findChildViewById(rootView, id);
      if (appMenuGoodCards == null) {
        break missingId;
      }

      id = R.id.app_menu_logout;
      Button appMenuLogout = ViewBindings.findChildViewById(rootView, id);
      if (appMenuLogout == null) {
        break missingId;
      }

      id = R.id.app_menu_synchronization;
      Button appMenuSynchronization = ViewBindings.findChildViewById(rootView, id);
      if (appMenuSynchronization == null) {
        break missingId;
      }

      id = R.id.app_menu_synchronization_problems;
      Button appMenuSynchronizationProblems = ViewBindings.findChildViewById(rootView, id);
      if (appMenuSynchronizationProblems == null) {
        break missingId;
      }

      id = R.id.app_menu_warehouse;
      Button appMenuWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (appMenuWarehouse == null) {
        break missingId;
      }

      id = R.id.main_menu_buttons;
      // The last check; the GridLayout is looked up by ID like the buttons, and whether the
      // buttons sit inside it does not affect their lookups.
      GridLayout mainMenuButtons = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuButtons == null) {
        break missingId;
      }

      // Only reached after every lookup returned non-null, which is what lets the constructor
      // parameters stay @NonNull; the root cast assumes a LinearLayout.
      return new DashboardBinding((LinearLayout) rootView, action, actionBarSettings, actionBarTitle,
          appMenuDocument, appMenuDocumentsApprovalList, appMenuDocumentsList, appMenuEmployees,
          appMenuGoodCards, appMenuLogout, appMenuSynchronization, appMenuSynchronizationProblems,
          appMenuWarehouse, mainMenuButtons);
    }
    // id still holds the failing ID here, because the assignment before each lookup runs even when
    // that lookup returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
