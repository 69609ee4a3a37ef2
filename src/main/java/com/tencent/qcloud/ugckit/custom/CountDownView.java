/*
 * Counts down whole seconds on the main thread by posting one Runnable every 1000 ms that
 * decrements remaining, shows the new number and reposts itself until the count reaches zero.
 * start arms the count and shows the first number at once, and stop cancels the pending tick.
 * counting records whether a count is live, so only a running count reports a stop. With start(3)
 * the listener hears ticks 3, 2 and 1 a second apart, then onCountDownFinished one second after 1,
 * and the view hides.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a count down in whole seconds (3, 2, 1) before recording; the listener hears each tick, the end
 * and a stop before the end. Hidden while not counting.
 */
public class CountDownView extends AppCompatTextView {

    public interface CountDownStatusListener {
        void onCountDownFinished();

        void onCountDownTick(int time);

        void onCountDownStopped();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownStatusListener listener;
    private int remaining;
    private boolean counting;

    /**
     * Each run comes one second after the last; when the decrement reaches zero the view hides and
     * finishes instead of showing 0.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                counting = false;
                setVisibility(GONE);
                if (listener != null) {
                    listener.onCountDownFinished();
                }
                return;
            }
            show();
            handler.postDelayed(this, 1000);
        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setCountDownStatusListener(CountDownStatusListener listener) {
        this.listener = listener;
    }

    /** Counts down from seconds; a count already running starts over. */
    public void start(int seconds) {
        // Removing any pending tick first is what makes a second start begin again, rather than
        // leave two ticks running and counting twice as fast.
        handler.removeCallbacks(tick);
        // Zero or negative seconds finish at once, with no tick reported.
        if (seconds <= 0) {
            counting = false;
            setVisibility(GONE);
            if (listener != null) {
                listener.onCountDownFinished();
            }
            return;
        }
        remaining = seconds;
        counting = true;
        setVisibility(VISIBLE);
        show();
        handler.postDelayed(tick, 1000);
    }

    /** Stops a running count; the listener hears onCountDownStopped. */
    public void stop() {
        handler.removeCallbacks(tick);
        setVisibility(GONE);
        // A stop while nothing is counting still hides the view but reports nothing.
        if (counting) {
            counting = false;
            if (listener != null) {
                listener.onCountDownStopped();
            }
        }
    }

    public boolean isCounting() {
        return counting;
    }

    private void show() {
        setText(String.valueOf(remaining));
        if (listener != null) {
            listener.onCountDownTick(remaining);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so it never runs against a view that has left the window.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
