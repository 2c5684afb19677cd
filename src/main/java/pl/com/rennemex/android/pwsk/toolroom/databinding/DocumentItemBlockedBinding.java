/*
 * Wraps the document_item_blocked layout, whose root is a ScrollView, and exposes its single
 * required TextView child blockageDescription. inflate creates the views and delegates to bind,
 * which either finds that child and returns a binding or throws naming the missing id.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class DocumentItemBlockedBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView blockageDescription;

  private DocumentItemBlockedBinding(@NonNull ScrollView rootView,
      @NonNull TextView blockageDescription) {
    this.rootView = rootView;
    this.blockageDescription = blockageDescription;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentItemBlockedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemBlockedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching, when requested, happens through
    // addView, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.document_item_blocked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemBlockedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.blockage_description;
      TextView blockageDescription = ViewBindings.findChildViewById(rootView, id);
      if (blockageDescription == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ScrollView; any other root type throws
      // ClassCastException here.
      return new DocumentItemBlockedBinding((ScrollView) rootView, blockageDescription);
    }
    // Reached only through the break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
