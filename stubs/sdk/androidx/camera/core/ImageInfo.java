// Plain stand-in for CameraX (androidx.camera), written from the app's calls, not the library's code.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
