// Stand-in for CameraX Camera: a bound camera (its id and lens facing).
package androidx.camera.core;

public interface Camera {
    String getCameraId();

    int getLensFacing();
}
