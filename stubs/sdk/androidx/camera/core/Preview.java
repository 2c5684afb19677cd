// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core;

/**
 * Nothing is drawn: the preview only keeps its surface provider.
 */
public final class Preview extends UseCase {

    /**
     * This provider interface declares no method, unlike CameraX, whose SurfaceProvider must
     * implement onSurfaceRequested to supply the surface that frames are drawn on.
     */
    public interface SurfaceProvider {
    }

    private final int targetRotation;
    private SurfaceProvider surfaceProvider;

    private Preview(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        private int targetRotation;

        public Builder setTargetRotation(int targetRotation) {
            this.targetRotation = targetRotation;
            return this;
        }

        public Preview build() {
            return new Preview(targetRotation);
        }
    }
}
