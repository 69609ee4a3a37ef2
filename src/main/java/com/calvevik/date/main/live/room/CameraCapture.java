/*
 * Wraps one shared camera capture manager taken from the application, configures it once, and
 * tracks whether capture is running through a single `capturing` flag that both start/stop pairs
 * read and write. A beauty renderer is fetched lazily from the manager's preprocessor.
 * `startCameraCapture` and `stopCameraCapture` tie capture to that renderer's surface lifecycle.
 * When stopping with face beautification on, `onSurfaceDestroyed` always runs before
 * `stopCapture`, either posted to the camera channel thread or awaited through a latch. A state
 * listener on the manager fans the first captured frame out to registered listeners and clears the
 * flag on capture errors.
 */
package com.calvevik.date.main.live.room;

import android.os.Handler;
import android.view.TextureView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.camera.BeautyPreprocessor;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.IFURenderer;
import com.vellarex.live.agora.log.AgoraConfig;

import io.agora.capture.framework.modules.processors.IPreprocessor;
import io.agora.capture.video.camera.CameraVideoChannel;
import io.agora.capture.video.camera.CameraVideoManager;
import io.agora.capture.video.camera.VideoCapture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraCapture {

    /**
     * Eager singleton: the constructor runs `initCamera`, so the application and its live SDK
     * setup must be reachable the first time this class is loaded.
     */
    private final static CameraCapture instance = new CameraCapture();

    public static CameraCapture getInstance() {
        return instance;
    }

    /**
     * Copy-on-write, so the camera callback can iterate while listeners are added or removed on
     * other threads without a ConcurrentModificationException.
     */
    private final List<FirstFrameListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Kept separately from the manager's facing value: 1 is paired with `setFacing(0)` in
     * `startCameraCapture`, and `switchCamera` flips it, e.g. 1 -> 0 -> 1. It is the value handed
     * to the renderer's `onCameraChanged`.
     */
    private int facingMode = 1;
    /**
     * Filled by reflection the first time `stopCameraCapture` needs it. It stays null if the
     * lookup fails, and then the latch path is used instead.
     */
    private CameraVideoChannel cameraChannel;
    private FURenderer faceUnit;
    /**
     * Written by callers and by the capture error callback; volatile makes each write visible to
     * the other threads.
     */
    private volatile boolean capturing;
    private CameraVideoManager cameraManager;

    private CameraCapture(){
        initCamera();
    }

    /**
     * Plain start with no renderer setup. It shares `capturing` with `startCameraCapture`, so
     * after either start, both start methods do nothing until a stop clears the flag.
     */
    public void startCapture() {
        if (!capturing) {
            capturing = true;

            cameraManager.startCapture();
        }
    }

    public boolean isCapturing() {
        return capturing;
    }

    /**
     * Stops only when the flag is set and does not tear down the renderer surface.
     */
    public void stopCapture() {
        if (capturing) {
            capturing = false;

            cameraManager.stopCapture();
        }
    }

    /**
     * A null view is only logged, and the current preview is left as it was.
     */
    public void setLocalPreview(TextureView textureView) {
        if (null != textureView) {
            cameraManager.setLocalPreview(textureView);
        } else {
            Logger.debug("setLocalPreview textureView = null ====>");
        }
    }

    public void addListener(FirstFrameListener listener) {
        // Duplicates are judged by `equals` and skipped, so a listener is notified once per frame
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FirstFrameListener listener) {
        listeners.remove(listener);
    }

    public interface FirstFrameListener {

        /**
         * Receives the first captured frame's width and height, on whatever thread the capture
         * manager's callback runs.
         */
        void onFirstFrameCaptured(int width, int height);
    }

    /**
     * Configures the manager only while `cameraManager` is null, so later calls do nothing. If the
     * application has no manager yet, `initLiveSdk` is called and the manager is read again.
     */
    public void initCamera() {
        if (null == cameraManager) {
            MainApplication application = (MainApplication) MainApplication.getInstance();
            if (null == application.getCameraVideoManager()) {
                application.initLiveSdk();
            }
            cameraManager = application.getCameraVideoManager();
            cameraManager.setCameraStateListener(new VideoCapture.VideoCaptureStateListener() {
                @Override
                public void onFirstCapturedFrame(int width, int height) {
                    Logger.info("onFirstCapturedFrame");
                    for (FirstFrameListener listener : listeners) {
                        listener.onFirstFrameCaptured(width, height);
                    }
                }

                @Override
                public void onCameraCaptureError(int error, String msg) {
                    Logger.info("onCameraCaptureError");
                    //Camera error occurred, stop capture to stop preview and release resources.
                    if (cameraManager != null) {
                        cameraManager.stopCapture();
                        capturing = false;
                    }
                }

                @Override
                public void onCameraClosed() {
                }
            });

            // Size 1280x720 at 24 fps is set here, before any capture starts.
            cameraManager.setPictureSize(1280, 720);
            cameraManager.setFrameRate(24);
            //facing 默认前置摄像头，
            cameraManager.setFacing(0);
            //preview Mirror 默认前置摄像头使用镜像
            cameraManager.setLocalPreviewMirror(0);
        }
    }

    /**
     * Synchronized with the start/stop pair. The preprocessor is told before the switch, and
     * `facingMode` is flipped after it. The renderer is told only if it was already fetched,
     * because this method does not call `initFaceUnit`.
     */
    public synchronized void switchCamera() {
        IPreprocessor iPreprocessor = cameraManager.getPreprocessor();
        if (iPreprocessor instanceof BeautyPreprocessor) {
            ((BeautyPreprocessor) iPreprocessor).onCameraSwitching();
        }
        cameraManager.switchCamera();
        // toggles between 1 and 0
        facingMode = 1 - facingMode;
        if (null != faceUnit) {
            faceUnit.onCameraChanged(facingMode, com.faceunity.nama.utils.CameraUtils.getCameraOrientation(facingMode));
        }
    }

    /**
     * Does nothing while `AgoraConfig.enabled` is false. `initFaceUnit` runs first, so the
     * manager's preprocessor must be a `BeautyPreprocessor` here, or the cast in `initFaceUnit`
     * throws.
     */
    public synchronized void startCameraCapture() {
        if (!AgoraConfig.enabled) {
            return;
        }

        initFaceUnit();

        if (!capturing) {
            Logger.info("startCameraCapture");
            capturing = true;
            // Each fresh start returns to mode 1 with `setFacing(0)`, so a switch made before the
            // last stop does not carry over.
            if (facingMode != 1) {
                facingMode = 1;
                cameraManager.setFacing(0);
                if (null != faceUnit) {
                    faceUnit.onCameraChanged(facingMode, com.faceunity.nama.utils.CameraUtils.getCameraOrientation(facingMode));
                }
            }
            cameraManager.startCapture();
            IPreprocessor preprocessor = cameraManager.getPreprocessor();
            // The `instanceof` test guards the cast. `onSurfaceCreated` is queued onto the
            // renderer's own event queue rather than called on this thread.
            if (preprocessor instanceof BeautyPreprocessor && ((BeautyPreprocessor) preprocessor).isFaceUnityEnabled()) {
                faceUnit.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        faceUnit.onSurfaceCreated();
                    }
                });
            }
        }
    }

    /**
     * Acts only when the renderer has been fetched and `capturing` is true, so a capture begun
     * with `startCapture` before any renderer fetch is left running here.
     */
    public synchronized void stopCameraCapture() {
        if (!AgoraConfig.enabled) {
            return;
        }

        Logger.info("stopCameraCapture===>" + capturing);
        if (null != faceUnit && capturing) {
            capturing = false;
            IPreprocessor preprocessor = cameraManager.getPreprocessor();
            if (preprocessor instanceof BeautyPreprocessor && ((BeautyPreprocessor) preprocessor).isFaceUnityEnabled()) {
                // A released renderer has no surface to destroy, so capture is stopped directly.
                if (faceUnit.isReleased()) {
                    cameraManager.stopCapture();
                } else {
                    Handler cameraChannelHandler = null;
                    if (cameraChannel == null) {
                        // the camera channel is private in CameraVideoManager, read it by reflection
                        Class clazz = cameraManager.getClass();
                        Field field = null;
                        try {
                            field = clazz.getDeclaredField("mCameraChannel");
                            field.setAccessible(true);
                            cameraChannel = (CameraVideoChannel) field.get(cameraManager);
                        } catch (NoSuchFieldException | IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != cameraChannel) {
                        cameraChannelHandler = cameraChannel.getHandler();
                    }
                    // With a handler, the caller returns at once and `capturing` is already false
                    // before the camera actually stops.
                    if (null != cameraChannelHandler) {
                        Logger.info("stopCameraCapture cameraChannelHandler ===>");
                        // Runs faceUnit.onSurfaceDestroyed() and the stop in order on the camera channel thread,
                        // without blocking the caller.
                        cameraChannelHandler.post(() -> stopCaptureOnHandler());
                    } else {
                        Logger.info("stopCameraCapture CountDownLatch ===>");
                        // Fallback when no channel handler exists: the caller blocks until the
                        // queued `onSurfaceDestroyed` has run. If interrupted, the exception is
                        // only printed and the stop still happens.
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        faceUnit.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                faceUnit.onSurfaceDestroyed();
                                countDownLatch.countDown();
                            }
                        });
                        try {
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cameraManager.stopCapture();
                    }
                }
            } else {
                cameraManager.stopCapture();
            }
        }
    }

    /**
     * Runs on the camera channel handler, so the surface teardown and the stop happen there in
     * order.
     */
    private void stopCaptureOnHandler(){
        faceUnit.onSurfaceDestroyed();
        cameraManager.stopCapture();
    }

    /**
     * Fetches the renderer on first use, so it needs the same `BeautyPreprocessor` precondition as
     * `initFaceUnit`.
     */
    public IFURenderer getFaceUnit() {
        initFaceUnit();
        return faceUnit;
    }

    /**
     * Cached after the first fetch and never cleared here.
     */
    private void initFaceUnit(){
        if (null == faceUnit) {
            faceUnit = ((BeautyPreprocessor) cameraManager.getPreprocessor()).getFaceUnity();
        }
    }
}
