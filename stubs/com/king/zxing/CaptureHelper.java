// Stand-in for zxing-lite v1 CaptureHelper: follows the activity lifecycle around a CameraManager and hands
// decoded text to the OnCaptureCallback (onResult); no camera frames exist here to decode.
package com.king.zxing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.king.zxing.camera.CameraManager;

public class CaptureHelper {
    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final View ivTorch;
    private CameraManager cameraManager;
    private OnCaptureCallback onCaptureCallback;
    private boolean continuousScan;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.ivTorch = ivTorch;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        onCaptureCallback = callback;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public void onCreate() {
        cameraManager = new CameraManager(activity);
    }

    public void onResume() {
        cameraManager.openDriver();
    }

    public void onPause() {
        cameraManager.closeDriver();
    }

    public void onDestroy() {
        cameraManager.closeDriver();
        onCaptureCallback = null;
    }

    // Pinch-zoom would go to the camera; there is none, so touches are not consumed
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    // A decoded result: the callback may take it; otherwise a one-shot scan finishes with it
    public void onResult(String result) {
        boolean handled = onCaptureCallback != null && onCaptureCallback.onResultCallback(result);
        if (!handled && !continuousScan) {
            activity.setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", result));
            activity.finish();
        }
    }
}
