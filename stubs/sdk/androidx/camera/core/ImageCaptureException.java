// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core;

/**
 * The error code is kept, but unlike CameraX this exception has no getImageCaptureError getter, so
 * callers cannot read it back.
 */
public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
