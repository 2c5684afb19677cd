// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Unlike CameraX's, not marked as requiring opt-in.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
