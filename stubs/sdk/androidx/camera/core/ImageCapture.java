// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core;

import android.net.Uri;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

/**
 * A capture copies the picture named by the system property stub.camera.picture (a file path)
 * to the output file. With no picture given it reports an error.
 */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    /**
     * Capture mode, flash mode, rotation and resolution selector are stored but never read, so the
     * copied picture is the same whatever they hold, unlike CameraX, which applies them when it
     * takes the picture.
     */
    private final int captureMode;
    private final int flashMode;
    private final int targetRotation;
    private final ResolutionSelector resolutionSelector;

    private ImageCapture(Builder builder) {
        this.captureMode = builder.captureMode;
        this.flashMode = builder.flashMode;
        this.targetRotation = builder.targetRotation;
        this.resolutionSelector = builder.resolutionSelector;
    }

    /**
     * The copy is made at once; the callback runs on the executor.
     */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        String picture = System.getProperty("stub.camera.picture");
        if (picture == null || picture.isEmpty()) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ERROR_CAPTURE_FAILED, "No picture to capture", null)));
            return;
        }
        File file = outputFileOptions.file;
        try {
            Files.copy(Paths.get(picture), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            executor.execute(() -> callback.onImageSaved(new OutputFileResults(Uri.fromFile(file))));
        } catch (IOException e) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ERROR_FILE_IO, "Cannot save the picture: " + e.getMessage(), e)));
        }
    }

    public static final class Builder {
        private int captureMode = CAPTURE_MODE_MAXIMIZE_QUALITY;
        private int flashMode = FLASH_MODE_AUTO;
        private int targetRotation;
        private ResolutionSelector resolutionSelector;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetRotation(int targetRotation) {
            this.targetRotation = targetRotation;
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
            this.resolutionSelector = resolutionSelector;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
