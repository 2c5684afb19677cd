/*
 * Gives typed references to the children of the tool_card_identification layout: a GridLayout, a
 * TextView, a Button and a nested ToolCardPreviewBinding. inflate inflates the layout and passes
 * its root to bind. bind checks each id in order, throwing with the first missing id's resource
 * name. The nested binding is built from its own included view inside the same pass.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ToolCardIdentificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout collector;

  /**
   * A child binding rather than a view, so its inner views are reached as data's own fields, and
   * data.getRoot() gives the view found under R.id.data.
   */
  @NonNull
  public final ToolCardPreviewBinding data;

  @NonNull
  public final TextView info;

  @NonNull
  public final Button scanner;

  private ToolCardIdentificationBinding(@NonNull LinearLayout rootView,
      @NonNull GridLayout collector, @NonNull ToolCardPreviewBinding data, @NonNull TextView info,
      @NonNull Button scanner) {
    this.rootView = rootView;
    this.collector = collector;
    this.data = data;
    this.info = info;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolCardIdentificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolCardIdentificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so bind sees the layout's own root; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.tool_card_identification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolCardIdentificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.collector;
      GridLayout collector = ViewBindings.findChildViewById(rootView, id);
      if (collector == null) {
        break missingId;
      }

      id = R.id.data;
      // Fetched as a plain View because only its id is checked here; the typed work is left to
      // ToolCardPreviewBinding.bind.
      View data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }
      // Any exception from the nested bind leaves this method at once, before info and scanner are
      // checked, so a fault inside the preview is reported ahead of a missing view later in this
      // list.
      ToolCardPreviewBinding binding_data = ToolCardPreviewBinding.bind(data);

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.scanner;
      Button scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ToolCardIdentificationBinding((LinearLayout) rootView, collector, binding_data,
          info, scanner);
    }
    // Reached only by a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
