/*
 * Extends ViewPager to report a swipe that pushes past the first or the last page.
 * dispatchTouchEvent records where each gesture started. onTouchEvent then compares the release
 * point with that start, and the current page with the adapter's bounds, before normal paging
 * runs.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SideViewPager extends ViewPager {
    private SideSwipeListener sideListener;
    /**
     * Minimum horizontal distance in pixels between press and release for a side swipe; 200 by
     * default.
     */
    private int criticalValue = 200;

    public SideViewPager(Context context) {
        super(context, null);
    }

    public SideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int touchDownX;

    public void setOnSideListener(SideSwipeListener sideListener) {
        this.sideListener = sideListener;
    }

    public void setCriticalValue(int criticalValue) {
        this.criticalValue = criticalValue;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The press is recorded in dispatchTouchEvent because a child may consume ACTION_DOWN
        // before onTouchEvent would see it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            touchDownX = (int) ev.getX();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an adapter, the page count is unknown, so no side swipe is reported.
        if (getAdapter() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A leftward move on the last page: pressed at 600 and released at 350 gives 250,
            // which is over 200, so the end callback fires.
            if (touchDownX - ev.getX() > criticalValue && getCurrentItem() == getAdapter().getCount() - 1) {
                // end side
                if (sideListener != null)
                    sideListener.onEndSideSwiped();
            }
            // The mirrored case is a rightward move beyond the threshold while on page 0.
            if (ev.getX() - touchDownX > criticalValue && getCurrentItem() == 0) {
                // start side
                if (sideListener != null)
                    sideListener.onStartSideSwiped();
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface SideSwipeListener {

        void onStartSideSwiped();

        void onEndSideSwiped();

    }

}
