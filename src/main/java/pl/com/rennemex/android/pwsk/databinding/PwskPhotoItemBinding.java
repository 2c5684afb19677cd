/*
 * View binding for the pwsk_photo_item layout: a LinearLayout root wrapping a single ImageView,
 * exposed as photoItem. inflate inflates the layout and passes its root to bind. bind resolves the
 * image by ID and throws, naming the resource, when it is absent.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.R;

public final class PwskPhotoItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView photoItem;

  private PwskPhotoItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView photoItem) {
    this.rootView = rootView;
    this.photoItem = photoItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskPhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwskPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view to the parent by hand only when asked, so a null parent
    // is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.pwsk_photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskPhotoItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If photo_item is not found, control leaves this block with id still holding that ID, which
    // the error message then uses.
    missingId: {
      id = R.id.photo_item;
      ImageView photoItem = ViewBindings.findChildViewById(rootView, id);
      if (photoItem == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PwskPhotoItemBinding((LinearLayout) rootView, photoItem);
    }
    // Resolves the failing ID to its resource name, so the exception says which view is missing
    // from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
