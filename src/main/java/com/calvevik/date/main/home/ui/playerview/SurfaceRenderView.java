/*
 * SurfaceView that shows a player's video and sizes itself through a VideoSizeCalculator.
 * setPlayer only stores the player. The binding happens in surfaceChanged, which hands the holder
 * to the player each time the surface is created or resized. The player therefore has to be set
 * before the surface appears, or it is only bound at the next change.
 */
package com.calvevik.date.main.home.ui.playerview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.ref.WeakReference;

public class SurfaceRenderView extends SurfaceView implements SurfaceHolder.Callback, RenderView{
    private VideoSizeCalculator sizeCalculator;
    private Surface surface;
    /**
     * Held weakly so this view does not keep the player alive; a collected player is skipped in
     * surfaceChanged.
     */
    private WeakReference<SimpleExoPlayer> player;


    public SurfaceRenderView(Context context) {
        super(context);
        sizeCalculator = new VideoSizeCalculator();
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Each constructor repeats the same setup: register this view as the holder callback and
        // request a 32-bit RGBA surface.
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizeCalculator = new VideoSizeCalculator();
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sizeCalculator = new VideoSizeCalculator();
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void setPlayer(SimpleExoPlayer player) {
        this.player = new WeakReference<>(player);
    }

    @Override
    public void setVideoRotation(int videoRotation) {
        // The calculator swaps the measure specs for 90 and 270, while setRotation turns the view
        // itself.
        sizeCalculator.setRotation(videoRotation);
        setRotation(videoRotation);
    }

    public void setScaleType(int scaleType) {
        sizeCalculator.setScaleType(scaleType);
        requestLayout();
    }

    @Override
    public void release() {
        // Nulling the field makes a second call do nothing; a later surfaceChanged stores a new
        // surface.
        if (null != surface) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 is the width and index 1 the height; the parent's specs reach the view only
        // through the calculator.
        int[] measureSpecs = sizeCalculator.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSpecs[0], measureSpecs[1]);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surface = holder.getSurface();
        if(null != player){
            SimpleExoPlayer _player = player.get();
            if(null != _player){
                _player.setVideoSurfaceHolder(holder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
