/*
 * Binds the tool_cards_list layout: a create button, an empty text and a RecyclerView under a
 * LinearLayout root. inflate builds the layout and passes its root to bind. bind looks up the
 * three children in order and throws a NullPointerException naming the first one that is absent.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button create;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView recycler;

  private ToolCardsListBinding(@NonNull LinearLayout rootView, @NonNull Button create,
      @NonNull TextView empty, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.create = create;
    this.empty = empty;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself. The optional parent only lends layout params,
    // and attaching happens below.
    View root = inflater.inflate(R.layout.tool_cards_list, parent, false);
    if (attachToParent) {
      // This throws a NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The return inside is reached only when create, empty and recycler are all found. Each break
    // lands on the throw after the block.
    missingId: {
      id = R.id.create;
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a LinearLayout.
      return new ToolCardsListBinding((LinearLayout) rootView, create, empty, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
