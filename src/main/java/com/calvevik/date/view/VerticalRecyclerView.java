/*
 * Keeps a RecyclerView's parent from intercepting touches except on clearly horizontal moves.
 * Those are released so that a horizontal container around it can take them. This runs in
 * dispatchTouchEvent, so it sees every event of a gesture even when a child consumes them. The
 * threshold comes from the scaled edge slop at construction and from setScrollingTouchSlop
 * afterwards.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalRecyclerView extends RecyclerView {

    private int downX;
    private int downY;
    private int touchSlop;
    /**
     * Kept so setScrollingTouchSlop can look up ViewConfiguration again later.
     */
    private final Context context;

    public VerticalRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The edge slop is used until setScrollingTouchSlop picks a different constant.
        touchSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    //根据滑动灵敏度类型更新触摸阈值
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Any other constant leaves the current threshold unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT: {
                touchSlop = configuration.getScaledTouchSlop();
            }
            break;
            case TOUCH_SLOP_PAGING: {
                touchSlop = configuration.getScaledPagingTouchSlop();
            }
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int dx = Math.abs(x - downX);
                int dy = Math.abs(y - downY);
                // Horizontal travel must beat both the slop and the vertical travel. With a slop
                // of 16, dx 30 and dy 10 let the parent intercept, while dx 30 and dy 40 keep it
                // blocked.
                if (dx > touchSlop && dx > dy) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both UP and CANCEL restore parent interception for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) ev.getX();
                this.downY = (int) ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


}
