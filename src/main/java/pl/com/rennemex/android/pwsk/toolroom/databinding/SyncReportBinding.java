/*
 * Wraps the sync_report layout, a LinearLayout holding a text view and a button, and exposes both
 * as typed fields. Callers either inflate the layout through inflate, which always ends in bind,
 * or hand an existing root to bind. bind resolves both children by ID before the constructor runs,
 * so an instance only exists with every field filled.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class SyncReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView reportContent;

  @NonNull
  public final Button reportCopy;

  private SyncReportBinding(@NonNull LinearLayout rootView, @NonNull TextView reportContent,
      @NonNull Button reportCopy) {
    this.rootView = rootView;
    this.reportContent = reportContent;
    this.reportCopy = reportCopy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater apply the parent's layout parameters, while attachToRoot
    // false defers attaching. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.sync_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncReportBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before checking, so breaking out leaves id naming the first
    // missing view. getResourceName then turns that ID into a readable name for the exception
    // message.
    missingId: {
      id = R.id.report_content;
      TextView reportContent = ViewBindings.findChildViewById(rootView, id);
      if (reportContent == null) {
        break missingId;
      }

      id = R.id.report_copy;
      Button reportCopy = ViewBindings.findChildViewById(rootView, id);
      if (reportCopy == null) {
        break missingId;
      }

      return new SyncReportBinding((LinearLayout) rootView, reportContent, reportCopy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
