/*
 * Holds typed references to the views of the employee_article_preview layout: a ScrollView root
 * and one child whose own views are reached through a nested ToolCardPreviewBinding. Both inflate
 * overloads build the view tree and hand it to bind, so every instance comes from bind.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class EmployeeArticlePreviewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ToolCardPreviewBinding data;

  private EmployeeArticlePreviewBinding(@NonNull ScrollView rootView,
      @NonNull ToolCardPreviewBinding data) {
    this.rootView = rootView;
    this.data = data;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmployeeArticlePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmployeeArticlePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, with parent used only for layout parameters;
    // attachToParent true therefore needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.employee_article_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmployeeArticlePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.data;
      View data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }
      ToolCardPreviewBinding dataBinding = ToolCardPreviewBinding.bind(data);

      // The cast requires the layout's top view to be a ScrollView; any other type fails here with
      // ClassCastException.
      return new EmployeeArticlePreviewBinding((ScrollView) rootView, dataBinding);
    }
    // Reached only through the break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
