/*
 * Wraps SwipeRefreshLayout with fixed colours and a pull distance of 45dp plus the status bar
 * height. It gives up the gesture once the finger moves sideways beyond the touch slop or more
 * vertically than horizontally, and the child handles the move. setMyOnRefreshEvent registers the
 * layout as its own refresh listener, and onRefresh forwards to the supplied callback.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvevik.date.R;
import com.calvevik.date.utils.StatusBarUtils;

/**
 * 手指移动后不再拦截触摸事件，交由子View处理
 */

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private RefreshCallback refreshCallback;
    private float downX, downY;
    private boolean intercepted;
    private int touchSlop;

    public interface RefreshCallback {
        void onCustomRefresh();
    }

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //设置进度条颜色切换
        setColorSchemeColors(getResources().getColor(R.color.black));
        //设置刷新背景颜色
        setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
        //设置下拉刷新距离可用距离
        setProgressViewEndTarget(true,
                (int) (45 * getResources().getDisplayMetrics().density + 0.5f) + StatusBarUtils.getStatusBarHeight(getContext()));
        // The system distance a finger must travel before a move counts as a drag, in pixels.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMyOnRefreshEvent(RefreshCallback callback) {
        refreshCallback = callback;
        // The layout listens to itself so refreshes reach the callback through onRefresh.
        setOnRefreshListener(this);
    }

    /**
     * 设置刷新背景颜色
     */
    public void setBackgroundColorSchemeColor(int backColor) {
        setProgressBackgroundColorSchemeColor(backColor);
    }


    public void setSchemeColors(int... colors) {
        setColorSchemeColors(colors);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each new touch starts not yet given up.
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(ev.getX() - downX);
                final float dy = Math.abs(ev.getY() - downY);
                // E.g. dx=3, dy=5 gives 5-3>0, so this move is left to the child. Once intercepted
                // is set, every later move in the same gesture also returns false until the next
                // ACTION_DOWN.
                if (intercepted || dx > touchSlop || (dy - dx > 0)) {
                    intercepted = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onRefresh() {
        if (refreshCallback != null) {
            // Nothing happens if no callback was registered.
            refreshCallback.onCustomRefresh();
        }
    }
}
