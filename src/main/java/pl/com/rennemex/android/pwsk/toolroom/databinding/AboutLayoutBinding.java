/*
 * Gives typed access to the four text views of the about_layout layout, whose root is a
 * LinearLayout. Both inflate overloads build the view tree and pass its root to bind. bind
 * resolves every child by ID and returns an instance only when all of them exist, so no field of a
 * returned binding is null.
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

public final class AboutLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutApiVersion;

  @NonNull
  public final TextView aboutApkId;

  @NonNull
  public final TextView aboutVersion;

  @NonNull
  public final TextView appTitle;

  private AboutLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutApiVersion,
      @NonNull TextView aboutApkId, @NonNull TextView aboutVersion,
      @NonNull TextView appTitle) {
    this.rootView = rootView;
    this.aboutApiVersion = aboutApiVersion;
    this.aboutApkId = aboutApkId;
    this.aboutVersion = aboutVersion;
    this.appTitle = appTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so root stays the inflated LinearLayout rather than
    // parent. Attaching is done by hand below, which fails with a NullPointerException if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.about_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // id keeps the ID of the last lookup tried, so after a break the message names the first
    // missing child; with only app_title absent, three lookups pass and app_title is reported.
    missingId: {
      id = R.id.about_api_version;
      TextView aboutApiVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutApiVersion == null) {
        break missingId;
      }

      id = R.id.about_apk_id;
      TextView aboutApkId = ViewBindings.findChildViewById(rootView, id);
      if (aboutApkId == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.app_title;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      return new AboutLayoutBinding((LinearLayout) rootView, aboutApiVersion, aboutApkId,
          aboutVersion, appTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
