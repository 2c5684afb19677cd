/*
 * Binds one row of the document_row layout: four TextViews found by id, plus the root itself typed
 * as LinearLayout. bind looks up the four texts in order and throws on the first one missing;
 * otherwise it builds the binding with every field non-null.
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

public final class DocumentRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView documentContractor;

  @NonNull
  public final TextView documentNumber;

  @NonNull
  public final TextView documentPlace;

  @NonNull
  public final TextView documentProblem;

  @NonNull
  public final LinearLayout documentView;

  /**
   * rootView and documentView receive the same object from bind, so the row's root is reachable
   * under both names.
   */
  private DocumentRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView documentContractor, @NonNull TextView documentNumber,
      @NonNull TextView documentPlace, @NonNull TextView documentProblem,
      @NonNull LinearLayout documentView) {
    this.rootView = rootView;
    this.documentContractor = documentContractor;
    this.documentNumber = documentNumber;
    this.documentPlace = documentPlace;
    this.documentProblem = documentProblem;
    this.documentView = documentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root. The root is attached through addView below,
    // and only when attachToParent is true, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.document_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.document_contractor;
      TextView documentContractor = ViewBindings.findChildViewById(rootView, id);
      if (documentContractor == null) {
        break missingId;
      }

      id = R.id.document_number;
      TextView documentNumber = ViewBindings.findChildViewById(rootView, id);
      if (documentNumber == null) {
        break missingId;
      }

      id = R.id.document_place;
      TextView documentPlace = ViewBindings.findChildViewById(rootView, id);
      if (documentPlace == null) {
        break missingId;
      }

      id = R.id.document_problem;
      TextView documentProblem = ViewBindings.findChildViewById(rootView, id);
      if (documentProblem == null) {
        break missingId;
      }

      // documentView is taken from the root by cast rather than looked up, so it has no missing-id
      // check, and getRoot returns this same view.
      LinearLayout documentView = (LinearLayout) rootView;

      return new DocumentRowBinding((LinearLayout) rootView, documentContractor, documentNumber,
          documentPlace, documentProblem, documentView);
    }
    // The failed id is turned into its full package:type/entry name for the message; an id unknown
    // to these resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
