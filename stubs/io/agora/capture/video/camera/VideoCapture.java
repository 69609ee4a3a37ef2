// Stand-in for the Agora capture framework io.agora.capture.video.camera.VideoCapture: capture state callbacks.
package io.agora.capture.video.camera;

public abstract class VideoCapture {
    public static final int ERROR_NO_CAMERA = 1;
    public static final int ERROR_CAMERA_OPEN_FAILED = 2;

    public interface VideoCaptureStateListener {
        void onFirstCapturedFrame(int width, int height);

        void onCameraCaptureError(int error, String message);

        void onCameraClosed();
    }
}
