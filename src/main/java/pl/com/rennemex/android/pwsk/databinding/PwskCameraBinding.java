/*
 * View binding for the pwsk_camera layout. It exposes the root LinearLayout and three typed
 * children: the camera preview, the panel shown when the preview is unavailable, and the photo
 * button. Both inflate overloads lead into bind, which looks up each child by ID in a fixed order
 * and throws as soon as one is absent.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.R;

public final class PwskCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cameraPreviewUnavailable;

  @NonNull
  public final PreviewView pwskCameraPreview;

  @NonNull
  public final Button takePhoto;

  private PwskCameraBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cameraPreviewUnavailable, @NonNull PreviewView pwskCameraPreview,
      @NonNull Button takePhoto) {
    this.rootView = rootView;
    this.cameraPreviewUnavailable = cameraPreviewUnavailable;
    this.pwskCameraPreview = pwskCameraPreview;
    this.takePhoto = takePhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwskCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand afterwards, so bind always receives the layout's own
    // root rather than the parent; with attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.pwsk_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labelled block, leaving id set to the ID that could
    // not be found, so the error path below knows which view to name.
    missingId: {
      id = R.id.camera_preview_unavailable;
      LinearLayout cameraPreviewUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewUnavailable == null) {
        break missingId;
      }

      id = R.id.pwsk_camera_preview;
      PreviewView pwskCameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (pwskCameraPreview == null) {
        break missingId;
      }

      id = R.id.take_photo;
      Button takePhoto = ViewBindings.findChildViewById(rootView, id);
      if (takePhoto == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout, or it throws
      // ClassCastException.
      return new PwskCameraBinding((LinearLayout) rootView, cameraPreviewUnavailable,
          pwskCameraPreview, takePhoto);
    }
    // Turns the numeric ID into its resource name, so the exception message names the view that is
    // missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
