/*
 * Lays a centred, hidden filter-name label over its area and feeds every touch to a
 * GestureDetector. A mostly horizontal fling calls scrollFilter, which steps filterIndex through
 * the FilterController's names with wrap-around, selects that filter, shows its name and schedules
 * hideName to hide it a second later. A tap passes its coordinates to setFocusPoint.
 * setFilterIndex only moves the index, so the next fling steps from there.
 */
package com.tencent.qcloud.ugckit.module.record;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.ugckit.custom.filter.FilterController;

/**
 * Touch layer over the camera preview: a horizontal fling switches to the next / previous filter of the
 * filter controller (and shows its name), a tap asks the listener to focus there.
 */
public class ScrollFilterView extends FrameLayout {

    public interface OnRecordFilterListener {
        void setFocusPoint(float x, float y);
    }

    private OnRecordFilterListener listener;
    private FilterController filterHandle;
    private int filterIndex;
    private final TextView nameView;
    private final GestureDetector detector;

    public ScrollFilterView(Context context) {
        this(context, null);
    }

    public ScrollFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(22);
        nameView.setVisibility(GONE);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector receive the rest of the
                // gesture, so taps and flings are seen at all.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.setFocusPoint(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling without its start event, or with more vertical than horizontal speed, is
                // left unhandled; e.g. velocityX -300 with velocityY 900 changes nothing.
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // Fling to the left shows the next filter, to the right the previous one.
                scrollFilter(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setOnRecordFilterListener(OnRecordFilterListener listener) {
        this.listener = listener;
    }

    public void setFilerHandle(FilterController filterHandle) {
        this.filterHandle = filterHandle;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    /** Follows a filter chosen elsewhere (no name shown). */
    public void setFilterIndex(int index) {
        filterIndex = index;
    }

    /** Moves by step through the filters, wrapping around; returns the new index. */
    public int scrollFilter(int step) {
        // With no controller or no name list the count is 0, and the index stays as it is with
        // nothing selected or shown.
        int count = filterHandle == null || filterHandle.getFilterNames() == null ? 0 : filterHandle.getFilterNames().length;
        if (count == 0) {
            return filterIndex;
        }
        // The double modulo keeps the result in 0..count-1 for negative steps too: with count 5,
        // index 0 and step -1, (-1 % 5 + 5) % 5 is 4, the last filter.
        filterIndex = ((filterIndex + step) % count + count) % count;
        filterHandle.selectFilter(filterIndex);
        nameView.setText(filterHandle.getFilterNames()[filterIndex]);
        nameView.setVisibility(VISIBLE);
        // Dropping the pending hide first keeps the label up for a full second after the last of
        // several quick flings.
        removeCallbacks(hideName);
        postDelayed(hideName, 1000);
        return filterIndex;
    }

    private final Runnable hideName = new Runnable() {
        @Override
        public void run() {
            nameView.setVisibility(GONE);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
