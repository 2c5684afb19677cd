/*
 * Holds typed references to the views of the sync_progress layout: a cancel button, a message text
 * and a progress bar under a LinearLayout root. inflate builds the tree and calls bind. bind
 * resolves the three ids in order and either returns a filled binding or throws, naming the first
 * id it could not find.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class SyncProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionCancel;

  @NonNull
  public final TextView syncMessage;

  @NonNull
  public final ProgressBar syncProgress;

  /**
   * Private, so instances come only from bind after all three views were found.
   */
  private SyncProgressBinding(@NonNull LinearLayout rootView, @NonNull Button actionCancel,
      @NonNull TextView syncMessage, @NonNull ProgressBar syncProgress) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.syncMessage = syncMessage;
    this.syncProgress = syncProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false; the root is returned detached and without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters during inflation; if attachToParent is true it must
    // be non-null for the addView call.
    View root = inflater.inflate(R.layout.sync_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncProgressBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the throw, while id keeps the value that failed.
    missingId: {
      // Checked first, so if action_cancel and sync_progress are both missing, only action_cancel
      // is reported.
      id = R.id.action_cancel;
      Button actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.sync_message;
      TextView syncMessage = ViewBindings.findChildViewById(rootView, id);
      if (syncMessage == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      // The cast needs a LinearLayout as the layout's top view; otherwise ClassCastException is
      // thrown.
      return new SyncProgressBinding((LinearLayout) rootView, actionCancel, syncMessage,
          syncProgress);
    }
    // getResourceName maps the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
