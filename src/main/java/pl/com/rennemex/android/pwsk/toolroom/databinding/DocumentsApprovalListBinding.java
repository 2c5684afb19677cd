/*
 * Binds the documents_approval_list layout's two buttons, its empty-state text and its ListView to
 * typed fields. bind looks each up in order and throws naming the first missing id. Otherwise it
 * casts the root to LinearLayout and returns a binding whose fields are all non-null.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentsApprovalListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonApprove;

  @NonNull
  public final Button buttonItems;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView list;

  private DocumentsApprovalListBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonApprove, @NonNull Button buttonItems, @NonNull TextView empty,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.buttonApprove = buttonApprove;
    this.buttonItems = buttonItems;
    this.empty = empty;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsApprovalListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsApprovalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.documents_approval_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentsApprovalListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_approve;
      Button buttonApprove = ViewBindings.findChildViewById(rootView, id);
      if (buttonApprove == null) {
        break missingId;
      }

      id = R.id.button_items;
      Button buttonItems = ViewBindings.findChildViewById(rootView, id);
      if (buttonItems == null) {
        break missingId;
      }

      // This and the next id come from the platform's android.R rather than the app's own ids, so
      // the layout must declare them with the @android:id/ prefix.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even though all four
      // lookups passed.
      return new DocumentsApprovalListBinding((LinearLayout) rootView, buttonApprove, buttonItems,
          empty, list);
    }
    // For a missing platform id, the resource name carries the android package, for example
    // android:id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
