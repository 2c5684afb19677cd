// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core;

/**
 * What a camera can be bound to: a preview, an analysis or a capture.
 */
public abstract class UseCase {
}
