/*
 * A ViewPager whose swiping can be switched on or off. While it is off, it neither intercepts nor
 * handles touches, so paging happens only through setCurrentItem. While it is on, it claims
 * clearly horizontal drags.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    public boolean scrollEnabled;
    private int downX = 0;
    private int downY = 0;
    private final int touchSlop;

    public NoScrollViewPager(Context context) {
        this(context, null);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is half the system touch slop, so a drag is claimed sooner than by
        // default.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()/2;

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setEnabledScroll(boolean enabledScroll) {
        this.scrollEnabled = enabledScroll;
    }

    /**
     * 去除页面切换时的滑动翻页效果
     *
     * @param item current item
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) (ev.getX() - downX);
                    int moveY = (int) (ev.getY() - downY);
                    // The drag is claimed when it is horizontal-dominant and past the threshold;
                    // with a threshold of 8, a move of dx 12 and dy 5 is claimed, while dx 6 is
                    // left to ViewPager's own check.
                    if (Math.abs(moveX) > touchSlop && Math.abs(moveX) > Math.abs(moveY)) {
                        //左右滑动，拦截事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    } else {
                        return super.onInterceptTouchEvent(ev);
                    }

            }
            return super.onInterceptTouchEvent(ev);
        }
        // With scrolling off, touches pass on to the children and onTouchEvent returns false.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
