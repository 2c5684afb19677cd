// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core.resolutionselector;

/**
 * Strategy and mode are kept, but unlike CameraX there are no getters, so nothing reads them back.
 */
public final class ResolutionSelector {
    private final ResolutionStrategy resolutionStrategy;
    private final int allowedResolutionMode;

    private ResolutionSelector(ResolutionStrategy resolutionStrategy, int allowedResolutionMode) {
        this.resolutionStrategy = resolutionStrategy;
        this.allowedResolutionMode = allowedResolutionMode;
    }

    public static final class Builder {
        private ResolutionStrategy resolutionStrategy;
        private int allowedResolutionMode;

        public Builder setResolutionStrategy(ResolutionStrategy resolutionStrategy) {
            this.resolutionStrategy = resolutionStrategy;
            return this;
        }

        public Builder setAllowedResolutionMode(int allowedResolutionMode) {
            this.allowedResolutionMode = allowedResolutionMode;
            return this;
        }

        public ResolutionSelector build() {
            return new ResolutionSelector(resolutionStrategy, allowedResolutionMode);
        }
    }
}
