/*
 * Frame layout that hosts one render view for the current player and shapes itself to the video
 * through the inherited aspect-ratio logic. setPlayer detaches the previous player's outputs. For
 * a new player it builds a fresh render view, texture- or surface-based according to the
 * userTextureView flag; for a null player it releases the render view. setVideoSize then sets the
 * aspect ratio and rotation. For a TextureView it also rotates the content with a matrix, which is
 * applied again on every layout change of that view while the rotation is nonzero.
 */
package com.calvevik.date.main.home.ui.playerview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;

import com.calvevik.common.log.Logger;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

public class VideoPlayerView extends AspectRatioVideoFrameLayout implements View.OnLayoutChangeListener {
    private SimpleExoPlayer player;
    private RenderView renderView;

    private int videoRotation;
    /**
     * Read only when a render view is built, so a change takes effect at the next player attach.
     */
    private boolean userTextureView = true;
    /**
     * Set on every setPlayer call, even when the player is unchanged; here it and
     * attachPlayPosition appear only in the listener's log.
     */
    private int currPlayPosition = -1;

    private int attachPlayPosition = -1;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public void setUserTextureView(boolean userTextureView){
        this.userTextureView = userTextureView;
    }

    public boolean isUserTextureView() {
        return userTextureView;
    }

    private void createRenderView(){
        if(userTextureView){
            TextureRenderView renderView = new TextureRenderView(getContext());
            this.renderView = new RenderViewWrapper(renderView);
        }else{
            SurfaceRenderView renderView = new SurfaceRenderView(getContext());
            this.renderView = renderView;
        }
    }

    public void setAttachPlayPosition(int attachPlayPosition) {
        this.attachPlayPosition = attachPlayPosition;
    }

    public void setPlayer(SimpleExoPlayer player, int position) {
        currPlayPosition = position;

        // Same player: only the position is updated, and the existing render view is kept.
        if(this.player == player){
            return;
        }
        if(null != this.player){
            // All three kinds of output are cleared, since the old player may have been bound to
            // either view type.
            this.player.clearVideoSurface();
            this.player.clearVideoTextureView(null);
            this.player.clearVideoSurfaceHolder(null);
        }
        this.player = player;
        if(null != player){
            this.attachPlayer(player);
        }else{
            releaseRenderView();
        }
    }

    /**
     * Logs each reported size together with both positions and the calling thread's name; the
     * other callbacks do nothing.
     */
    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Logger.log("onVideoSizeChanged width=" + width + "; height==" + height + "; unappliedRotationDegrees=" + unappliedRotationDegrees + "; pixelWidthHeightRatio=" + pixelWidthHeightRatio + "; attachPlayPosition=" + attachPlayPosition + "; currPlayPosition=" + currPlayPosition + ": =" + Thread.currentThread().getName());
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    };

    /**
     * Example: 1920x1080 with a pixel ratio of 1 gives 1.778; on a TextureView a rotation of 90 or
     * 270 inverts it to 0.5625. A zero width or height falls back to a ratio of 1. Nothing happens
     * without a render view.
     */
    public void setVideoSize(int width, int height, int videoRotation, float pixelWidthHeightRatio){
        if(null == renderView){
            return;
        }

        float aspectRatio = 1f;
        if (height != 0 && width != 0) {
            aspectRatio = (width * pixelWidthHeightRatio) / height;
        }

        if(renderView.getView() instanceof TextureView){
            if(videoRotation == 90 || videoRotation == 270){
                aspectRatio = 1 / aspectRatio;
            }
            // Removing before adding again keeps at most one listener registration; it is
            // registered only while the rotation is nonzero.
            if(this.videoRotation != 0){
                renderView.getView().removeOnLayoutChangeListener(this);
            }
            this.videoRotation = videoRotation;
            if(this.videoRotation != 0){
                renderView.getView().addOnLayoutChangeListener(this);
            }
            applyTransform((TextureView)renderView.getView(), this.videoRotation);

        }

        // Every rotation, including zero, is passed on to the render view.
        if(null != renderView){
            renderView.setVideoRotation(videoRotation);
        }

        setAspectRatio(aspectRatio);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        applyTransform((TextureView)view, videoRotation);
    }

    /**
     * Rotates about the view centre, maps the bounds to find the rotated box, then scales back so
     * the content fills the view. Example: 1080x607 at 90 degrees gives a 607x1080 box, so scaleX
     * = 1080/607 ≈ 1.78 and scaleY = 607/1080 ≈ 0.56. A zero size or zero rotation resets the
     * transform to identity.
     */
    private static void applyTransform(TextureView textureView, int videoRotation){
        float width = textureView.getWidth();
        float height = textureView.getHeight();
        if(width == 0 || height == 0 || videoRotation == 0){
            textureView.setTransform(null);
        }else{
            Matrix matrix = new Matrix();
            float px = width / 2;
            float py = height /2;
            matrix.postRotate(videoRotation, px, py);
            RectF srcRectF = new RectF(0 , 0, width, height);
            RectF dstRectF = new RectF();
            matrix.mapRect(dstRectF, srcRectF);
            float scaleX = width / dstRectF.width();
            float scaleY = height / dstRectF.height();
            matrix.postScale(scaleX, scaleY, px, py);
            textureView.setTransform(matrix);
        }
    }

    private void attachPlayer(SimpleExoPlayer player){
        // releaseRenderView sets player to null, so the player is assigned again afterwards.
        releaseRenderView();
        this.player = player;

        this.createRenderView();
        renderView.setPlayer(player);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Index 0 puts the video beneath any other children.
        addView(renderView.getView(), 0, layoutParams);
    }

    public void releaseRenderView(){
        if(null != renderView){
            if(renderView.getView() instanceof TextureView){
                renderView.getView().removeOnLayoutChangeListener(this);
            }
            // Only this reference is dropped; the player's own outputs are cleared in setPlayer.
            this.player = null;
            removeView(renderView.getView());
            renderView.release();
            renderView = null;
        }
    }
}
