// Stand-in for the Agora capture framework io.agora.capture.video.camera.CameraVideoManager: opens the device camera
// when there is one (android.hardware.Camera reports none here unless a test adds one); without a camera,
// startCapture reports ERROR_NO_CAMERA to the state listener. With a camera, the first frame goes through the
// preprocessor on the channel thread and onFirstCapturedFrame reports its size.
package io.agora.capture.video.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;

import io.agora.capture.framework.modules.processors.IPreprocessor;

public class CameraVideoManager {
    public static final int FACING_FRONT = 0;
    public static final int FACING_BACK = 1;

    private final Context context;
    private final IPreprocessor preprocessor;
    private CameraVideoChannel mCameraChannel;
    private VideoCapture.VideoCaptureStateListener stateListener;
    private int width = 1280;
    private int height = 720;
    private int frameRate = 24;
    private int facing = FACING_FRONT;
    private int mirrorMode;
    private boolean torch;
    private Object localPreview;
    private volatile boolean capturing;

    public CameraVideoManager(Context context) {
        this(context, null);
    }

    public CameraVideoManager(Context context, IPreprocessor preprocessor) {
        this.context = context;
        this.preprocessor = preprocessor;
        mCameraChannel = new CameraVideoChannel();
        if (preprocessor != null) {
            mCameraChannel.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    CameraVideoManager.this.preprocessor.initPreprocessor();
                }
            });
        }
    }

    public IPreprocessor getPreprocessor() {
        return preprocessor;
    }

    public void setCameraStateListener(VideoCapture.VideoCaptureStateListener listener) {
        stateListener = listener;
    }

    public void setPictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setLocalPreviewMirror(int mode) {
        mirrorMode = mode;
    }

    public void setLocalPreview(TextureView view) {
        localPreview = view;
    }

    public void setLocalPreview(SurfaceView view) {
        localPreview = view;
    }

    public boolean setTorch(boolean on) {
        if (!capturing || facing != FACING_BACK) {
            return false;
        }
        torch = on;
        return true;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void startCapture() {
        if (capturing) {
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            if (stateListener != null) {
                stateListener.onCameraCaptureError(VideoCapture.ERROR_NO_CAMERA, "no camera on this device");
            }
            return;
        }
        capturing = true;
        final VideoCaptureFrame frame = new VideoCaptureFrame(width, height, facing == FACING_FRONT ? 270 : 90,
                facing == FACING_FRONT && mirrorMode == 0, System.nanoTime());
        // Only this one synthetic frame ever goes through the preprocessor, and no camera is
        // opened. The library's capture keeps feeding camera frames at the set rate, whereas here
        // the frame rate and local preview are stored but never used.
        mCameraChannel.getHandler().post(new Runnable() {
            @Override
            public void run() {
                VideoCaptureFrame out = preprocessor == null ? frame
                        : preprocessor.onPreProcessFrame(frame, mCameraChannel.getChannelContext());
                if (capturing && stateListener != null && out != null) {
                    stateListener.onFirstCapturedFrame(out.width, out.height);
                }
            }
        });
    }

    public void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        torch = false;
        if (stateListener != null) {
            stateListener.onCameraClosed();
        }
    }

    public void switchCamera() {
        facing = facing == FACING_FRONT ? FACING_BACK : FACING_FRONT;
        if (capturing) {
            stopCapture();
            startCapture();
        }
    }
}
