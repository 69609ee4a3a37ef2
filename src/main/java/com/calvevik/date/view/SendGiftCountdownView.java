/*
 * Circular countdown button: a filled white circle with a ring that starts full and empties,
 * counter-clockwise from twelve o'clock, while a ValueAnimator drives sweepAngle from 359.9 down
 * to 0. A click starts a 3000 ms countdown. When the countdown ends normally, the CompleteListener
 * is notified. Geometry and the arc paint are rebuilt in onSizeChanged. Cancelling, either
 * directly or on detach, discards the animator, so the next start builds a new one.
 */
package com.calvevik.date.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import androidx.core.content.ContextCompat;

public class SendGiftCountdownView extends View {

    private int width, height;
    private float radius;
    /**
     * Starts at the full-ring value, so the ring is drawn complete before any countdown runs.
     */
    private float sweepAngle = 359.9F;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CompleteListener completeListener;

    public void setComplete(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    private Paint arcPaint;
    private RectF arcBounds;

    private ValueAnimator countdownAnimator;

    public SendGiftCountdownView(Context context) {
        this(context, null);
    }

    public SendGiftCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendGiftCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        circlePaint.setColor(ContextCompat.getColor(context, R.color.white));
        setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                startCountdown(3000);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.drawCircle(width / 2F, height / 2F, radius, circlePaint);
        canvas.restore();

        canvas.save();
        // The arc starts at -90°, the top of the circle. The negative sweep draws it
        // counter-clockwise, and the ring shrinks as sweepAngle falls.
        canvas.drawArc(arcBounds, -90, -sweepAngle, false, arcPaint);
        canvas.restore();
    }

    /**
     * Calls made while the countdown is running are ignored. The animator is built once, and again
     * after a cancel; later calls only change its duration.
     */
    public void startCountdown(long duration) {
        if (countdownAnimator != null && countdownAnimator.isRunning()) {
            return;
        }

        if (countdownAnimator == null) {
            countdownAnimator = ValueAnimator.ofFloat(359.9F, 0F);
            countdownAnimator.setDuration(duration);
            countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    // Reads the value through the field rather than the callback argument, then
                    // schedules a redraw on the next animation frame.
                    sweepAngle = (float) countdownAnimator.getAnimatedValue();
                    ViewCompat.postInvalidateOnAnimation(SendGiftCountdownView.this);
                }
            });
            countdownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
            countdownAnimator.setInterpolator(new LinearInterpolator());
        } else {
            countdownAnimator.setDuration(duration);
        }

        countdownAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.info("onDetachedFromWindow===>");
        cancelCountdown();
        completeListener = null;
        super.onDetachedFromWindow();
    }

    public void cancelCountdown() {
        if (countdownAnimator != null) {
            // Listeners are removed before cancel(), because cancel() otherwise ends the animation
            // and would fire onAnimationEnd and the completion callback.
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
            // Setting the field to null makes the next startCountdown build a fresh animator with
            // new listeners.
            countdownAnimator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        int borderWidth = AppUtils.dpToPx(getContext(), 3);
        radius = width / 2F - borderWidth;

        // The arc stroke is centred on the circle's edge: for a 100×100 view with a 9 px border,
        // the radius is 41 and the bounds run from 9 to 91, matching a circle centred at 50.
        arcBounds = new RectF(width - (radius * 2) - borderWidth, height - (radius * 2) - borderWidth, width - borderWidth, height - borderWidth);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Both gradient stops use the same colour, so the stroke is a single uniform colour.
        int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.color_FF008A), ContextCompat.getColor(getContext(), R.color.color_FF008A)};
        LinearGradient linearGradient = new LinearGradient(0, height / 2F, width, height / 2F, colors, null, Shader.TileMode.CLAMP);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setShader(linearGradient);
        arcPaint.setStrokeWidth(borderWidth);
    }

    public interface CompleteListener {
        void onComplete();
    }
}
