package com.calvevik.date.camera;

import android.content.Context;

import com.faceunity.nama.FURenderer;

import io.agora.capture.framework.modules.channels.VideoChannel;
import io.agora.capture.framework.modules.processors.IPreprocessor;
import io.agora.capture.video.camera.VideoCaptureFrame;

/**
 * Beauty step of the camera channel: runs each captured frame through the FaceUnity renderer
 * while beauty is on and FaceUnity is licensed; otherwise frames pass unchanged.
 */
public class BeautyPreprocessor implements IPreprocessor {

    private final FURenderer renderer;
    private volatile boolean enabled;
    /** Set while the camera switches; the first frame after it is passed unprocessed. */
    private volatile boolean switching;

    public BeautyPreprocessor(Context context) {
        renderer = new FURenderer(context.getApplicationContext());
    }

    @Override
    public VideoCaptureFrame onPreProcessFrame(VideoCaptureFrame outFrame, VideoChannel.ChannelContext context) {
        if (switching) {
            switching = false;
            return outFrame;
        }
        if (isFaceUnityEnabled()) {
            outFrame.textureId = renderer.onDrawFrameSingleInput(outFrame.textureId, outFrame.width, outFrame.height);
        }
        return outFrame;
    }

    @Override
    public void initPreprocessor() {
        renderer.onSurfaceCreated();
    }

    @Override
    public void enablePreProcess(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void releasePreprocessor(VideoChannel.ChannelContext context) {
        renderer.onSurfaceDestroyed();
    }

    public void onCameraSwitching() {
        switching = true;
    }

    /** Beauty is applied only when it is switched on and the FaceUnity licence check passed. */
    public boolean isFaceUnityEnabled() {
        return enabled && FURenderer.isAuthorized();
    }

    public FURenderer getFaceUnity() {
        return renderer;
    }

    public FURenderer getRenderer() {
        return renderer;
    }

    /** Loads the current model and graphics bundles again on the renderer's thread. */
    public void reload() {
        renderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setBundlePaths(FURenderer.getBundlePaths());
            }
        });
    }
}
