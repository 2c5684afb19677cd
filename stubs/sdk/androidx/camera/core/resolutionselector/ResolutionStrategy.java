// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core.resolutionselector;

import android.util.Size;

/**
 * Unlike CameraX, there are no getters or fallback-rule constants here, so the bound size and rule
 * are never read.
 */
public final class ResolutionStrategy {
    private final Size boundSize;
    private final int fallbackRule;

    public ResolutionStrategy(Size boundSize, int fallbackRule) {
        this.boundSize = boundSize;
        this.fallbackRule = fallbackRule;
    }
}
