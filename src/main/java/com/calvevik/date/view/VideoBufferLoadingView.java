/*
 * Draws a horizontal line that grows from the view's center toward both edges and fades as it
 * widens, looping while a load is in progress. start() builds the repeating animator on first use;
 * its value is the line's half-length, and each frame turns that value into a half-length and an
 * alpha, then redraws. stop() and detaching clear the line and cancel the animator, and the
 * stopped flag makes late animator frames return without repainting.
 */
package com.calvevik.date.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calvevik.common.log.Logger;

/**
 * des 视频加载状态 加载指示器(由中间向两边)
 */
public class VideoBufferLoadingView extends View {

    private int baseColor = 0;
    /**
     * True before start() and again after stop(); start() only starts the animator while this is
     * set, so repeated start() calls don't restart a cycle that is already running.
     */
    private boolean stopped = true;

    private ValueAnimator animator;
    private Paint paint;
    private float strokeWidth;
    private int color = 0;
    private float halfLength;

    private int width, centerX;

    public VideoBufferLoadingView(Context context) {
        this(context,null);
    }

    public VideoBufferLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoBufferLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(baseColor);
    }


    public void start() {

        if (animator == null) {
            // 取值范围为 0 到 view 宽度的一半
            animator = new ValueAnimator();
            // The range is read from width when the animator is first built. Later size changes
            // update it in onSizeChanged.
            animator.setFloatValues(0, width * 1f / 2);
            animator.setDuration(580);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // With infinite repeats and the default restart mode, each 580 ms cycle grows the line
            // from zero to full width, then jumps back to zero.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(this::updateColor);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    paint.setColor(baseColor);
                    invalidate();
                }
            });
        }

        Logger.log("startAnimate ExoPlayerDelegate endFlag===>" + stopped + "; valueAnimator.isRunning()==" + animator.isRunning());
        if (stopped) {
            stopped = false;
            animator.start();
        }

    }

    private void updateColor(ValueAnimator animator) {
        if (stopped) return;
        halfLength = (float) animator.getAnimatedValue();
        // Alpha falls from 225 at the center to about half at full width: with width 400 and
        // halfLength 100, 225 - 100/400 × 225 = 168.75, cast to 168.
        int alpha = (int) (225f - halfLength / width * 225f);
        color = alphaColor(alpha);
        postInvalidate();
    }

    public boolean isRunning() {
        return !stopped;
    }

    public void stop() {
        if (stopped) {
            return;
        }
        // Set before cancel so that update callbacks still arriving return early instead of
        // repainting the line.
        stopped = true;

        halfLength = 0;
        color = 0;
        invalidate();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        paint.setColor(color);
        // The line is centered on centerX and drawn at y equal to the view height, with the height
        // as stroke width.
        canvas.drawLine(centerX - halfLength, strokeWidth, centerX + halfLength, strokeWidth, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        centerX = w / 2;
        paint.setStrokeWidth(h);
        strokeWidth = h;
        if (animator != null) {
            animator.setFloatValues(0, w * 1f / 2);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }


    /**
     * Combines a fixed light color (RGB 248, 248, 255) with the given alpha for onDraw to use.
     */
    public int alphaColor(int alpha) {
        return Color.argb(alpha, 248, 248, 255);
    }

}
