/*
 * Draws three rounded bars standing on the bottom edge whose tops move between two sets of
 * heights, driven by one ObjectAnimator that loops forward and back. setPlaying stores a state (1
 * stopped, 2 playing, 3 paused), and once the view is attached updateState acts on it; for playing
 * it posts PlayRunnable, which starts or resumes the animator on the view's handler. On each frame
 * RectEvaluator builds a pooled RectPoint, and rectProperty copies it into the view's own
 * rectPoint and invalidates. onDraw then turns those three tops into rectangles. The rects,
 * rectPoint and animator exist only after onSizeChanged has run, and lifecycle pause and resume
 * events pause and resume the animator through setResumed when the view is registered as a
 * LifecycleObserver.
 */
package com.calvevik.date.view;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.util.Pools;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;

public class LiveStatusView extends View implements LifecycleObserver {


    /**
     * Laid out in onSizeChanged; bottoms stay at the view height and tops are overwritten from
     * rectPoint on every draw.
     */
    private RectF topRect, midRect, bottomRect;
    // 1 = stopped, 2 = playing, 3 = paused
    private int playState = 1;
    private Paint paint;
    /**
     * Set when a play request posts the start and cleared by stop, detach, PlayRunnable or an idle
     * pause; it keeps repeated play requests from posting twice.
     */
    private boolean started;
    private ObjectAnimator animator;
    /**
     * Starts true so a setPlaying call before attachment only records the state, and
     * onAttachedToWindow applies it later.
     */
    private boolean detached = true;
    /**
     * Mirrors the host lifecycle; pauseOrResume resumes the animator only while this is true, and
     * entering the playing state forces it back to true.
     */
    private boolean resumed = true;
    private int viewHeight;
    /**
     * Live tops of the left, middle and right bars, written in place by rectProperty and created
     * together with the animator.
     */
    private RectPoint rectPoint;
    private float rectWidth;

    public LiveStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray values = context
                .obtainStyledAttributes(attrs, R.styleable.LiveStatusView, defStyleAttr, 0);

        try {
            // Index 1 of the LiveStatusView styleable is the bar width, defaulting to 1.3 dp in
            // pixels; index 0 is the bar colour.
            rectWidth = values.getDimension(1, AppUtils
                    .dpToPx(getContext(), 1.3f));
            int rectColor = values.getColor(0, getResources()
                    .getColor(R.color.red_rose));

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
            paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
            paint.setColor(rectColor);
            runnable = new PlayRunnable();
            path = new Path();

        } finally {
            values.recycle();
        }
    }


    /**
     * Runs on the view's handler after postRunnable. If the state has left playing in the meantime
     * it only clears started; otherwise it starts or resumes the animator. Without a handler
     * (detached) it does nothing.
     */
    private final class PlayRunnable implements Runnable {

        @Override
        public void run() {
            if (getHandler() != null) {
                if (playState != 2) {
                    started = false;
                    return;
                }

                resumeOrStart();
            }
        }
    }

    public LiveStatusView(Context context) {
        this(context, null);
    }

    public LiveStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final Runnable runnable;

    private final Path path;

    public void setRectColor(int color) {

        if (paint != null) {
            paint.setColor(color);
        }
    }

    public void setRectWidth(float rectWidth) {
        this.rectWidth = rectWidth;
    }


    /**
     * Expects 1, 2 or 3; updateState has no case for other values, so they are stored but cause no
     * action. While detached only the value is kept.
     */
    public void setPlaying(int playing) {
        playState = playing;
        if (!detached) {
            updateState();
        }
    }


    /**
     * Lifecycle callbacks fire only for a Lifecycle this view has been added to as an observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        setResumed(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        setResumed(false);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        updateState();
    }


    /**
     * Example of a pause followed by a play: state 3 pauses a running animator. A paused animator
     * still reports isStarted, so started stays true. A later state 2 while attached then finds
     * the animator paused and resumes it, with no new post.
     */
    private void updateState() {
        switch (playState) {
            case 1: // stopped
                // Acts only after a start was requested, so a second stop in a row does nothing.
                if (started) {
                    started = false;
                    ObjectAnimator animator = this.animator;
                    if (animator != null && animator.isRunning()) {
                        animator.pause();
                    }

                    if (getHandler() != null) {
                        resetRectTops();
                        getHandler().removeCallbacks(runnable);
                    }
                }
                break;
            case 2: // playing
                // Playing overrides a lifecycle pause recorded earlier, so the resume check in
                // pauseOrResume can pass.
                resumed = true;
                if (started) {
                    // Started but detached: drop any pending start and cancel a running animator.
                    if (detached) {
                        if (getHandler() != null) {
                            getHandler().removeCallbacks(runnable);
                            ObjectAnimator animator = this.animator;
                            if (animator != null && animator.isRunning()) {
                                animator.cancel();
                            }
                        }
                    } else {
                        ObjectAnimator animator = this.animator;
                        if (animator != null && animator.isPaused()) {
                            pauseOrResume(true);
                        }
                    }
                } else {
                    // Marked before posting, so repeated setPlaying(2) calls before the runnable
                    // runs post it only once.
                    started = true;
                    postRunnable();
                }
                break;
            case 3: // paused
                if (getHandler() != null) {
                    getHandler().removeCallbacks(runnable);
                    ObjectAnimator animator = this.animator;
                    if (animator != null && animator.isRunning()) {
                        pauseOrResume(false);
                    }
                    // Clears started only when there is no started animator left to resume, so a
                    // later play request posts a fresh start.
                    if (animator == null || !animator.isStarted()) {
                        started = false;
                    }
                }
                break;
        }
    }

    private void resetRectTops() {
        if (topRect != null) {
            topRect.top = viewHeight;
            midRect.top = viewHeight;
            bottomRect.top = viewHeight;
            postInvalidate();
        }
    }

    /**
     * With started cleared and the animator cancelled, a playing state posts a fresh start when
     * onAttachedToWindow runs again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (animator != null) {
            started = false;
            animator.cancel();
        }
    }


    private void postRunnable() {
        if (getHandler() != null) {
            getHandler().post(runnable);
        }
    }

    /**
     * A paused animator continues from where it stopped, and an idle one starts from its first
     * keyframe. A running one is left alone, and nothing happens before onSizeChanged has created
     * the animator.
     */
    private void resumeOrStart() {
        ObjectAnimator animator = this.animator;
        if (animator != null) {
            if (animator.isPaused()) {
                Logger.log("pauseOrResume resume===>");
                animator.resume();
            } else if (!animator.isRunning()) {
                Logger.log("pauseOrResume start===>");
                animator.start();
            }
        }
    }

    /**
     * Uses the rects and rectPoint made in onSizeChanged. With h = 20 at the animator's halfway
     * point the tops are 9, 6 and 5.1, so the right bar is tallest and the left shortest.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        canvas.save();

        topRect.top = rectPoint.leftTop;
        midRect.top = rectPoint.midTop;
        bottomRect.top = rectPoint.rightTop;

        path.addRoundRect(topRect, 1.8f, 1.8f, Path.Direction.CW);
        path.addRoundRect(midRect, 1.8f, 1.8f, Path.Direction.CW);
        path.addRoundRect(bottomRect, 1.8f, 1.8f, Path.Direction.CW);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * The flag is stored first because pauseOrResume(true) checks it before resuming.
     */
    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        pauseOrResume(resumed);
    }

    /**
     * Does nothing unless a start was requested. Resuming needs a paused animator, an attached
     * view and the resumed flag; pausing needs a running animator.
     */
    public void pauseOrResume(boolean resumed) {
        if (started) {
            if (resumed) {
                ObjectAnimator animator = this.animator;
                if (animator != null && animator.isPaused() && !detached && this.resumed) {
                    animator.resume();
                }
            } else {
                ObjectAnimator animator = this.animator;
                if (animator != null && animator.isRunning()) {
                    Logger.log("pauseOrResume pause===>");
                    animator.pause();
                }
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for resetRectTops.
        viewHeight = h;
        float rectWith = rectWidth;
        // Spacing between bar left edges is the width minus four bar widths, split in three and
        // rounded. With w = 30 and rectWidth = 3, gap = round(18 / 3) = 6, so the bars start at 0,
        // 6 and 12.
        int gapValue = Math.round((w - (rectWith * 4)) / 3);

        topRect = new RectF();
        topRect.left = 0;
        // Top equals bottom, so the bar has zero height until rectPoint supplies a real top.
        topRect.top = h;
        topRect.right = rectWith;
        topRect.bottom = h;


        /**
         * 2
         */
        midRect = new RectF();
        midRect.left = topRect.left + gapValue;
        midRect.top = h;
        midRect.right = topRect.right + gapValue;
        midRect.bottom = h;


        /**
         * 3
         */

        bottomRect = new RectF();
        bottomRect.left = midRect.left + gapValue;
        bottomRect.top = h;
        bottomRect.right = midRect.right + gapValue;
        bottomRect.bottom = h;

        // Created only once: later size changes rebuild the rects but keep these keyframes, which
        // were scaled from the first height.
        if (animator == null) {

            // Every top starts at h, giving empty bars until the animator writes its first frame.
            rectPoint = new RectPoint(h, h, h);


            // Tops go from (0.3h, 0.6h, 0.01h) to (0.6h, 0, 0.5h). A top of 0 is a full-height
            // bar, so the left bar shrinks, the middle one grows to full height and the right one
            // drops to half.
            animator = ObjectAnimator.ofObject(this,
                    rectProperty,
                    new RectEvaluator(),
                    new RectPoint(0.3f * h, 0.6f * h, 0.01f * h),
                    new RectPoint(0.6f * h, 0, h * 0.5f));


            // Each 600 ms pass plays forward and then backward, forever, at constant speed.
            animator.setDuration(600);

            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setInterpolator(new LinearInterpolator());

        }

    }

    /**
     * get hands the animator the view's live rectPoint. set copies the evaluated tops into it,
     * returns the evaluated object to the pool and invalidates.
     */
    private final Property<LiveStatusView, RectPoint> rectProperty = new Property(RectPoint.class, "rect_point") {
        @Override
        public Object get(Object object) {
            return getRectPoint((LiveStatusView) object);
        }

        @Override
        public void set(Object object, Object value) {
            setRectPoint((LiveStatusView) object, (RectPoint) value);
        }

        public RectPoint getRectPoint(LiveStatusView statusView) {

            return statusView.rectPoint;
        }

        public void setRectPoint(LiveStatusView statusView, RectPoint value) {
            statusView.rectPoint.leftTop=value.leftTop;
            statusView.rectPoint.rightTop=value.rightTop;
            statusView.rectPoint.midTop=value.midTop;
            // The values are already copied, so the evaluated instance can go back to the pool for
            // the next evaluate call.
            value.recycle();
            statusView.invalidate();
        }

    };


    /**
     * Interpolates each top linearly as start + (end - start) * fraction; with fraction 0.25 and
     * leftTop going from 6 to 12 the result is 7.5.
     */
    private static final class RectEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {

            return interpolate(fraction, (RectPoint) startValue, (RectPoint) endValue);
        }

        public RectPoint interpolate(float fraction, RectPoint startValue, RectPoint endValue) {

            return RectPoint.obtain(startValue.leftTop + (endValue.leftTop - startValue.leftTop) * fraction, startValue.midTop + (endValue.midTop - startValue.midTop) * fraction, startValue.rightTop + fraction * (endValue.rightTop - startValue.rightTop));
        }
    }


    /**
     * Three bar tops. obtain draws from a one-slot pool, so the single object passed between
     * evaluate and rectProperty.set can be reused from frame to frame.
     */
    private static class RectPoint {

        float leftTop;

        float midTop;

        float rightTop;

        RectPoint(float leftTop, float midTop, float rightTop) {
            this.leftTop = leftTop;
            this.midTop = midTop;
            this.rightTop = rightTop;

        }

        /**
         * Holds at most one spare instance; acquire returns null when it is empty.
         */
        private static final Pools.SynchronizedPool<RectPoint> pool = new Pools.SynchronizedPool<>(1);

        public static RectPoint obtain(float leftTop, float midTop, float rightTop) {
            RectPoint result = pool.acquire();
            if (result == null) {
                return new RectPoint(leftTop, midTop, rightTop);
            } else {
                result.leftTop = leftTop;
                result.midTop = midTop;
                result.rightTop = rightTop;
                return result;
            }
        }

        public void recycle() {
            pool.release(this);
        }
    }
}
