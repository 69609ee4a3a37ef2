/*
 * A ViewPager whose one-argument setCurrentItem always jumps without animation and whose swiping
 * stays off until setEnabledScroll(true). While disabled it neither intercepts nor handles touches
 * and reports that it cannot scroll sideways. While enabled it takes over a gesture once
 * horizontal movement passes half the system touch slop and outweighs vertical movement.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class NoAnimationViewPager extends ViewPager {
    // 是否可以滑动
    public boolean scrollEnabled;
    private int downX=0;
    private int downY=0;
    private final int touchSlop;

    public NoAnimationViewPager(Context context) {
        this(context, null);
    }

    public NoAnimationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half the scaled slop, so for example a slop of 8 px becomes 4.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()/2 ;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setEnabledScroll(boolean enabled){
        this.scrollEnabled=enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (scrollEnabled) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) ev.getX();
                        downY = (int) ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Signed distances from ACTION_DOWN. With touchSlop 4, a move of 6 px
                        // across and 3 px down intercepts, while 3 px across does not.
                        int absDeltaX = (int) (ev.getX() - downX);
                        int absDeltaY = (int) (ev.getY() - downY);
                        if (Math.abs(absDeltaX)>touchSlop&&Math.abs(absDeltaX)>Math.abs(absDeltaY)){
                            // Stops ancestors from taking over the rest of this gesture.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }

                        break;
                }
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {

        }
        // Reached when scrolling is disabled or the superclass threw; either way the event is not
        // intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (scrollEnabled) {
                return super.onTouchEvent(ev);
            }
        } catch (Exception e) {

        }
        // Unhandled when disabled or on an exception, so the event goes back up to the parent.
        return false;
    }

    /**
     * Reports the flag for both directions and every page, so callers asking about horizontal
     * scrolling see none while disabled.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return scrollEnabled;
    }
}
