/*
 * Draws a pulsing ring over the avatar children while playAnim is set. One repeating ValueAnimator
 * moves progress from 0 to 1 every PULSE_MILLIS and redraws on each step; dispatchDraw turns
 * progress into the ring's radius and fading alpha. stopPlayAnim, and detaching from the window,
 * cancel and drop the animator, so after re-attaching, startPlayAnim must run again.
 */
package com.calvevik.date.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Frame around an avatar that shows the user is live: while playing, a ring pulses out from the
 * avatar. setPlayAnim says whether the user is live; startPlayAnim/stopPlayAnim follow the item's
 * visibility.
 */
public class LiveStatusAvatarView extends FrameLayout {

    static final long PULSE_MILLIS = 1200L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playAnim;
    private float progress;
    private ValueAnimator animator;

    public LiveStatusAvatarView(Context context) {
        this(context, null);
    }

    public LiveStatusAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#FF008A"));
        // Stroke is 3 dp in pixels, e.g. 9 px at density 3.
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** True: the user is live, the ring shows and pulses when started. */
    public void setPlayAnim(boolean playAnim) {
        this.playAnim = playAnim;
        if (playAnim) {
            startPlayAnim();
        } else {
            stopPlayAnim();
        }
        invalidate();
    }

    public boolean isPlayAnim() {
        return playAnim;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void startPlayAnim() {
        // Does nothing when the user is not live or a pulse is already running, so repeated calls
        // never stack animators.
        if (!playAnim || isAnimating()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopPlayAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resets so a later start begins from the smallest ring at full opacity; a live avatar
        // that is not animating shows that still, opaque inner ring.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlayAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the ring lies on top of the avatar.
        if (!playAnim) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 100 px square view with a 9 px stroke gives base 41 and inner 34.85; at
        // progress 0.5 the radius is about 37.9 and the alpha 127, fading to transparent as the
        // ring reaches base.
        float base = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        float inner = base * 0.85f;
        ringPaint.setAlpha((int) (255 * (1f - progress)));
        canvas.drawCircle(cx, cy, inner + (base - inner) * progress, ringPaint);
    }
}
