/*
 * Binds the documents_list layout's create, delete and edit buttons, its empty-state text and its
 * ListView to typed fields. bind checks the five ids in order and throws on the first missing one,
 * so a returned binding has every field non-null. The root is cast to LinearLayout.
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

public final class DocumentsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button create;

  @NonNull
  public final Button delete;

  @NonNull
  public final Button edit;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView list;

  /**
   * Three Button parameters sit side by side, so swapping them in the call from bind would compile
   * but wire the wrong buttons.
   */
  private DocumentsListBinding(@NonNull LinearLayout rootView, @NonNull Button create,
      @NonNull Button delete, @NonNull Button edit, @NonNull TextView empty, @NonNull ListView list) {
    this.rootView = rootView;
    this.create = create;
    this.delete = delete;
    this.edit = edit;
    this.empty = empty;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params; attaching happens through addView below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.documents_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentsListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.create;
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      Button edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      // These are platform ids from android.R, so the layout must declare these two with the
      // @android:id/ prefix; an app-defined id named empty or list would not satisfy them.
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

      return new DocumentsListBinding((LinearLayout) rootView, create, delete, edit, empty, list);
    }
    // id still holds the failed lookup; the message shows its full resource name, and an id
    // unknown to these resources makes getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
