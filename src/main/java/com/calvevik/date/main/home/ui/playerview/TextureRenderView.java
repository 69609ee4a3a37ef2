/*
 * TextureView that shows a player's video, sizes itself through a VideoSizeCalculator and keeps
 * its SurfaceTexture across detach and reattach. The first onSurfaceTextureAvailable stores the
 * texture, wraps it in a Surface and gives this view to the player's video component. Later calls
 * put the stored texture back instead. release frees both the Surface and the texture.
 */
package com.calvevik.date.main.home.ui.playerview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener, RenderView {

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Weak so the view never keeps the player alive; a collected player is simply not bound.
     */
    private WeakReference<SimpleExoPlayer> player;

    private VideoSizeCalculator sizeCalculator;

    public TextureRenderView(Context context) {
        super(context);

        sizeCalculator = new VideoSizeCalculator();
        setSurfaceTextureListener(this);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = new WeakReference<>(player);
    }

    @Override
    public void setVideoRotation(int videoRotation) {
        sizeCalculator.setRotation(videoRotation);
        setRotation(videoRotation);
    }

    public void setScaleType(int scaleType) {
        sizeCalculator.setScaleType(scaleType);
        requestLayout();
    }

    public void release() {
        if (null != surface) {
            surface.release();
        }
        if (null != surfaceTexture) {
            surfaceTexture.release();
        }
    }

    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpecs = sizeCalculator.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSpecs[0], measureSpecs[1]);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture _surfaceTexture, int width, int height) {
        // A texture is already stored from an earlier call, so it is put back on the view in place
        // of the newly offered one.
        if (null != surfaceTexture) {
            setSurfaceTexture(surfaceTexture);
        } else {
            surfaceTexture = _surfaceTexture;
            surface = new Surface(_surfaceTexture);
            if(null != player){
                SimpleExoPlayer _player = player.get();
                if(null != _player){
                    // requireNonNull throws a NullPointerException when the player has no video
                    // component.
                    Objects.requireNonNull(_player.getVideoComponent()).setVideoTextureView(this);
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells the TextureView not to release the texture, so it stays valid for
        // reuse; release() frees it instead.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
