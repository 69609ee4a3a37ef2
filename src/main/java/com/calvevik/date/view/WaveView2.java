/*
 * View that draws expanding, fading circles, adding one every speed milliseconds while attached to
 * a window. A posted Runnable spawns Wave objects, each stamped with its start time. onDraw
 * computes each wave's radius and alpha from the elapsed time, drops waves older than duration,
 * and redraws every 10 ms while any remain. Radius grows from initialRadius to maxRadius through
 * the interpolator. maxRadius defaults to a fraction of the smaller side unless it is set
 * explicitly.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView2 extends View {

    private float                  maxRadius;
    /**
     * Once setMaxRadius has been called, size changes no longer overwrite maxRadius.
     */
    private boolean                maxRadiusSet;
    private long duration = 2000;
    /**
     * Milliseconds between spawns, used both as the repost delay and as the minimum gap checked in
     * spawnWave.
     */
    private int                    speed             = 500;
    private float                  maxRadiusRate     = 0.85f;
    private List<WaveView2.Wave> waves             = new ArrayList<>();
    private boolean                running;
    private long                   lastSpawnTime;
    private float                  initialRadius;
    private Paint                  paint             = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reposts itself only while running, so detaching ends the cycle.
     */
    private Runnable               spawnTask         = new Runnable() {

        @Override
        public void run() {
            if (running) {
                spawnWave();
                postDelayed(spawnTask, speed);
            }
        }
    };
    private Interpolator           interpolator      = new LinearInterpolator();

    public WaveView2(Context context) {
        super(context);
    }

    public WaveView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Waves spread while the view is on screen; the first one appears right away.
        running = true;
        post(spawnTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        // Removing the callback drops any spawn already queued, so no wave is added after detach.
        removeCallbacks(spawnTask);
    }

    /**
     * 设置画笔样式
     */
    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // For example, 400 by 300 with rate 0.85 gives 300 * 0.85 / 2 = 127.5.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2.0f;
        }
    }
    public void setMaxRadiusRate(float maxRadiusRate) {
        // Read only in onSizeChanged, so a new rate takes effect at the next size change.
        this.maxRadiusRate = maxRadiusRate;
    }
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<WaveView2.Wave> iterator = waves.iterator();
        while (iterator.hasNext()) {
            WaveView2.Wave wave = iterator.next();
            float radius = wave.getRadius();
            // Expired waves are removed through the iterator so the list is not changed underneath
            // the loop.
            if (System.currentTimeMillis() - wave.startTime < duration) {
                // Adding 20 keeps a wave near its end visible at about alpha 20 instead of fading
                // to nothing.
                paint.setAlpha(wave.getAlpha()+20);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2 + 300.0f, radius, paint);// 圆心在视图中心下方300像素
            } else {
                iterator.remove();
            }
        }

        // The redraw loop runs only while waves exist; spawnWave's invalidate starts it again.
        if (waves.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        initialRadius = radius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float radius) {
        maxRadius = radius;
        maxRadiusSet = true;
    }

    public void setSpeed(int millisecond) {
        speed = millisecond;
    }

    private void spawnWave() {
        long currentTime = System.currentTimeMillis();
        // Together with the repost delay, this limits creation to one wave per speed ms even if
        // the task runs more often.
        if (currentTime - lastSpawnTime < speed) {
            return;
        }

        WaveView2.Wave wave = new WaveView2.Wave();
        waves.add(wave);
        invalidate();
        lastSpawnTime = currentTime;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;

        // A null interpolator falls back to linear, so Wave always has one to call.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    private class Wave {

        private long startTime;

        Wave() {
            startTime = System.currentTimeMillis();
        }

        int getAlpha() {
            // Alpha comes from the radius; with a linear interpolator, initial 0, max 100 and
            // radius 25 give fraction 0.25 and alpha 255 - 63.75 = 191.
            float fraction = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255 - (255 * interpolator.getInterpolation(fraction)));
        }

        float getRadius() {

            // This is the fraction of duration elapsed: 0 at creation and 1 when onDraw drops the
            // wave; 500 ms into 2000 gives 0.25.
            float fraction = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(fraction) * (maxRadius - initialRadius);
        }
    }
}
