/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it has moved sideways more than the
 * touch slop, leaving horizontal drags to its children; all other events go through the normal
 * pull-to-refresh interception.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float lastX;
    /**
     * Latches true for the rest of the gesture once sideways movement passes the slop, and resets
     * on each ACTION_DOWN.
     */
    private boolean dragging;

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = MotionEvent.obtain(ev).getX();
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float dx = Math.abs(x - lastX);

                // Only horizontal distance from the down point is checked. With a slop of 16 px, a
                // move 20 px sideways ends interception for the rest of the gesture, as long as
                // the superclass has not already claimed it.
                if (dragging || dx > touchSlop) {
                    dragging = true;
                    return false;
                }

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
