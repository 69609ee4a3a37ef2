/*
 * A ViewPager whose swiping can be switched off. When it is disabled, it neither handles nor
 * intercepts touches, and it reports that it cannot scroll horizontally.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {
    private boolean scrollEnabled = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 设置是否允许滚动
     */
    public void setScrollEnabled(boolean enable) {
        this.scrollEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            // Exceptions thrown by the pager's own touch handling are caught here, and the event
            // is reported as unhandled.
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return scrollEnabled ? super.canScrollHorizontally(direction) : false;
    }

}
