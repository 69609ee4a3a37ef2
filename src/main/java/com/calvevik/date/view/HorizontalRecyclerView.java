/*
 * Claims each gesture from the parent on touch-down, and gives it back once the finger has moved
 * past the touch slop and farther vertically than horizontally, or when the gesture ends. The work
 * is done in dispatchTouchEvent, so it runs before this list's own touch handling.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list nested in a vertical scroller: a horizontal drag keeps the touch from the parent,
 * a mostly vertical drag hands it back so the page scrolls.
 */
public class HorizontalRecyclerView extends RecyclerView {

    private final int touchSlop;
    private float downX;
    private float downY;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The parent may not intercept from the first event, so a horizontal drag is not
                // taken by the vertical scroller.
                disallowParent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Example: slop 16 px, dx 5, dy 20 releases the parent; dx 30, dy 20 keeps it.
                // Once released, the parent stays free until the next DOWN.
                if (dy > touchSlop && dy > dx) {
                    disallowParent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallowParent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void disallowParent(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
