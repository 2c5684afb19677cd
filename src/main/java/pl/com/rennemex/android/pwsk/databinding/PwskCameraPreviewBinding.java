/*
 * View binding for the pwsk_camera_preview layout, whose root is itself the PreviewView, so
 * rootView and pwskCameraPreview always refer to the same object.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.pwsk.R;

public final class PwskCameraPreviewBinding implements ViewBinding {
  @NonNull
  private final PreviewView rootView;

  @NonNull
  public final PreviewView pwskCameraPreview;

  private PwskCameraPreviewBinding(@NonNull PreviewView rootView,
      @NonNull PreviewView pwskCameraPreview) {
    this.rootView = rootView;
    this.pwskCameraPreview = pwskCameraPreview;
  }

  @Override
  @NonNull
  public PreviewView getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskCameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwskCameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added to the parent by hand only when attachToParent is set; a null
    // parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.pwsk_camera_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskCameraPreviewBinding bind(@NonNull View rootView) {
    // Checks for null explicitly because no child lookup runs that would fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both arguments are the same view, and the casts throw ClassCastException if the given root
    // is not a PreviewView.
    return new PwskCameraPreviewBinding((PreviewView) rootView, (PreviewView) rootView);
  }
}
