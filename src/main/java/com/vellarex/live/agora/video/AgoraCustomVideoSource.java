package com.vellarex.live.agora.video;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

/**
 * The engine's video source when the app captures the camera itself: frames pushed with
 * {@link #pushFrame} go to the engine's consumer while the source is started.
 */
public class AgoraCustomVideoSource implements IVideoSource {

    private volatile IVideoFrameConsumer consumer;
    private volatile boolean started;

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        started = true;
        return true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public void onDispose() {
        started = false;
        consumer = null;
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    public boolean isStarted() {
        return started && consumer != null;
    }

    /** Returns false when the engine is not taking frames. */
    public boolean pushFrame(int textureId, int width, int height, int rotation, long timestampMs, float[] matrix) {
        IVideoFrameConsumer c = consumer;
        if (!started || c == null) {
            return false;
        }
        c.consumeTextureFrame(textureId, MediaIO.PixelFormat.TEXTURE_OES.intValue(), width, height, rotation,
                timestampMs, matrix);
        return true;
    }
}
