/*
 * Holds typed references to the views of the document_approval_row layout. inflate builds the view
 * tree and passes its root to bind, which looks up three TextView children by id and wraps them
 * with the root in an immutable object. The root must be a LinearLayout and doubles as
 * documentBufferView, so both fields point at one object. The static methods either return a fully
 * populated binding or throw.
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

public final class DocumentApprovalRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView documentBufferId;

  @NonNull
  public final TextView documentBufferItems;

  @NonNull
  public final TextView documentBufferSource;

  /**
   * Same object as the root view; bind takes it by casting rootView instead of searching among the
   * children.
   */
  @NonNull
  public final LinearLayout documentBufferView;

  private DocumentApprovalRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView documentBufferId, @NonNull TextView documentBufferItems,
      @NonNull TextView documentBufferSource, @NonNull LinearLayout documentBufferView) {
    this.rootView = rootView;
    this.documentBufferId = documentBufferId;
    this.documentBufferItems = documentBufferItems;
    this.documentBufferSource = documentBufferSource;
    this.documentBufferView = documentBufferView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentApprovalRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentApprovalRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent without attaching; attaching is done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.document_approval_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentApprovalRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first absent
    // view; e.g. if the first two lookups succeed and the third fails, the exception reports
    // document_buffer_source.
    missingId: {
      id = R.id.document_buffer_id;
      TextView documentBufferId = ViewBindings.findChildViewById(rootView, id);
      if (documentBufferId == null) {
        break missingId;
      }

      id = R.id.document_buffer_items;
      TextView documentBufferItems = ViewBindings.findChildViewById(rootView, id);
      if (documentBufferItems == null) {
        break missingId;
      }

      id = R.id.document_buffer_source;
      TextView documentBufferSource = ViewBindings.findChildViewById(rootView, id);
      if (documentBufferSource == null) {
        break missingId;
      }

      LinearLayout documentBufferView = (LinearLayout) rootView;

      return new DocumentApprovalRowBinding((LinearLayout) rootView, documentBufferId,
          documentBufferItems, documentBufferSource, documentBufferView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
