/*
 * Holds typed references to the views of the login layout. These include a title bar with two
 * image views and a title, four buttons, a scrollable area with a grid of buttons, and an update
 * section with its own button and two progress bars. All sit under a LinearLayout root. inflate
 * builds the tree and delegates to bind, which resolves the thirteen child ids in a fixed
 * sequence. The first id not found stops the sequence and raises a NullPointerException carrying
 * that id's resource name, so a binding is never returned half-filled. The references are final
 * and set once in the private constructor.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class LoginBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the LinearLayout at the top of the layout and is distinct from the
   * inner ScrollView held in mainLoginLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionAbout;

  @NonNull
  public final ImageView actionBarSettings;

  @NonNull
  public final TextView actionBarTitle;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final Button loginByBarcode;

  @NonNull
  public final Button loginByNfc;

  @NonNull
  public final Button loginByRfid;

  /**
   * A ScrollView nested inside the root, so scrolling applies to its contents and not to the whole
   * screen.
   */
  @NonNull
  public final ScrollView mainLoginLayout;

  @NonNull
  public final GridLayout mainMenuButtons;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final LinearLayout updateLayout;

  /**
   * The two progress bars are separate views with separate ids; both must be present for bind to
   * succeed.
   */
  @NonNull
  public final ProgressBar updateProgressBelt;

  @NonNull
  public final ProgressBar updateProgressLoop;

  /**
   * Argument order here must match the call in bind exactly. Many parameters share a type (six
   * Buttons, two ImageViews, two ProgressBars), so a swap would compile and bind the wrong views.
   */
  private LoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionAbout,
      @NonNull ImageView actionBarSettings, @NonNull TextView actionBarTitle,
      @NonNull Button loginButton, @NonNull Button loginByBarcode, @NonNull Button loginByNfc,
      @NonNull Button loginByRfid, @NonNull ScrollView mainLoginLayout,
      @NonNull GridLayout mainMenuButtons, @NonNull Button updateButton,
      @NonNull LinearLayout updateLayout, @NonNull ProgressBar updateProgressBelt,
      @NonNull ProgressBar updateProgressLoop) {
    this.rootView = rootView;
    this.actionAbout = actionAbout;
    this.actionBarSettings = actionBarSettings;
    this.actionBarTitle = actionBarTitle;
    this.loginButton = loginButton;
    this.loginByBarcode = loginByBarcode;
    this.loginByNfc = loginByNfc;
    this.loginByRfid = loginByRfid;
    this.mainLoginLayout = mainLoginLayout;
    this.mainMenuButtons = mainMenuButtons;
    this.updateButton = updateButton;
    this.updateLayout = updateLayout;
    this.updateProgressBelt = updateProgressBelt;
    this.updateProgressLoop = updateProgressLoop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, giving a detached root without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; attachment is done below only when asked, and asking with a null
    // parent fails on addView.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // id is overwritten before every lookup so that, after a break, it holds the id whose view was
    // absent.
    int id;
    missingId: {
      // Lookups follow field order. If login_button and update_button are both missing, the
      // message names login_button, because the sequence stops there before update_button is
      // checked.
      id = R.id.action_about;
      ImageView actionAbout = ViewBindings.findChildViewById(rootView, id);
      if (actionAbout == null) {
        break missingId;
      }

      id = R.id.action_bar_settings;
      ImageView actionBarSettings = ViewBindings.findChildViewById(rootView, id);
      if (actionBarSettings == null) {
        break missingId;
      }

      id = R.id.action_bar_title;
      TextView actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_by_barcode;
      Button loginByBarcode = ViewBindings.findChildViewById(rootView, id);
      if (loginByBarcode == null) {
        break missingId;
      }

      id = R.id.login_by_nfc;
      Button loginByNfc = ViewBindings.findChildViewById(rootView, id);
      if (loginByNfc == null) {
        break missingId;
      }

      id = R.id.login_by_rfid;
      Button loginByRfid = ViewBindings.findChildViewById(rootView, id);
      if (loginByRfid == null) {
        break missingId;
      }

      // Each lookup searches the views beneath rootView, so a nested view like this ScrollView is
      // found even though it is not the root.
      id = R.id.main_login_layout;
      ScrollView mainLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLoginLayout == null) {
        break missingId;
      }

      id = R.id.main_menu_buttons;
      GridLayout mainMenuButtons = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuButtons == null) {
        break missingId;
      }

      id = R.id.update_button;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.update_layout;
      LinearLayout updateLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateLayout == null) {
        break missingId;
      }

      id = R.id.update_progress_belt;
      ProgressBar updateProgressBelt = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBelt == null) {
        break missingId;
      }

      id = R.id.update_progress_loop;
      ProgressBar updateProgressLoop = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressLoop == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other type throws
      // ClassCastException.
      return new LoginBinding((LinearLayout) rootView, actionAbout, actionBarSettings,
          actionBarTitle, loginButton, loginByBarcode, loginByNfc, loginByRfid, mainLoginLayout,
          mainMenuButtons, updateButton, updateLayout, updateProgressBelt, updateProgressLoop);
    }
    // Only reachable through a break; getResourceName converts the failing id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
