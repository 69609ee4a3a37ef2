/*
 * Shows a fixed-length time range as a view on the timeline. init clamps the range into the video
 * and lays it out through the controller's conversion from ms to px. Touch drags turn pixel moves
 * into ms deltas for moveBy, which clamps the start, moves the view and tells the listener. init
 * must run with a controller first; until then touches fall through to FrameLayout and layout does
 * nothing.
 */
package com.tencent.qcloud.ugckit.component.timeline;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A range of fixed length on the timeline: dragging it moves the range within the video, and on
 * release the listener gets the new start and end (ms).
 */
public class RangeSliderViewContainer extends FrameLayout {

    public interface OnDurationChangeListener {
        void onDurationChange(long startTime, long endTime);
    }

    private VideoProgressController controller;
    private OnDurationChangeListener durationChangeListener;
    private long startTimeMs;
    private long durationMs;
    private long maxDurationMs;
    /**
     * Holds the raw screen x where the last applied move ended, so each move measures the drag
     * from there.
     */
    private float lastX;

    public RangeSliderViewContainer(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
    }

    public void setDurationChangeListener(OnDurationChangeListener listener) {
        this.durationChangeListener = listener;
    }

    /** Places a range of durationMs at startTimeMs within a video of maxDurationMs. */
    public void init(VideoProgressController controller, long startTimeMs, long durationMs, long maxDurationMs) {
        this.controller = controller;
        this.maxDurationMs = maxDurationMs;
        // The duration is clamped into 0 to maxDurationMs before the start is clamped, because
        // clampStart depends on it.
        this.durationMs = Math.max(0, Math.min(durationMs, maxDurationMs));
        this.startTimeMs = clampStart(startTimeMs);
        // init does not call the listener; only moveBy reports changes.
        updateLayout();
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getEndTimeMs() {
        return startTimeMs + durationMs;
    }

    /** Moves the range by deltaMs, kept inside the video; the listener hears the new range. */
    public void moveBy(long deltaMs) {
        long newStart = clampStart(startTimeMs + deltaMs);
        // An unchanged start, for example when dragging against an edge, returns early, so the
        // listener is not called.
        if (newStart == startTimeMs) {
            return;
        }
        startTimeMs = newStart;
        updateLayout();
        if (durationChangeListener != null) {
            durationChangeListener.onDurationChange(getStartTimeMs(), getEndTimeMs());
        }
    }

    private long clampStart(long start) {
        // The start stays between 0 and maxDurationMs - durationMs. With max 10000 and duration
        // 3000, a start of 8000 becomes 7000 and -500 becomes 0.
        return Math.max(0, Math.min(start, maxDurationMs - durationMs));
    }

    private void updateLayout() {
        // Without a controller the stored times still change, but the view keeps its old layout.
        if (controller == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                controller.durationToPx(durationMs), ViewGroup.LayoutParams.MATCH_PARENT);
        // The left margin puts the view at the start time's pixel offset, and its width is the
        // duration in px.
        lp.leftMargin = controller.durationToPx(startTimeMs);
        setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // lastX moves on only when the pixel distance gives a nonzero delta, so small
                // moves that each give 0 ms add up until they cross one ms.
                long delta = controller.pxToDuration(event.getRawX() - lastX);
                if (delta != 0) {
                    lastX = event.getRawX();
                    moveBy(delta);
                }
                return true;
            default:
                // Other actions are also consumed, so the parent does not take over the gesture.
                return true;
        }
    }
}
