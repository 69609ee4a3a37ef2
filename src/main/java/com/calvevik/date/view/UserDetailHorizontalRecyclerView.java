/*
 * Keeps a horizontal RecyclerView's parent from intercepting touches unless the finger moves
 * clearly vertically. That lets an enclosing vertical scroller take vertical gestures. The press
 * position is stored on ACTION_DOWN and compared on each move.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class UserDetailHorizontalRecyclerView extends RecyclerView {
    private int touchSlop;
    int downX;
    int downY;

    public UserDetailHorizontalRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public UserDetailHorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int y = (int) e.getY() - downY;
                int x = (int) e.getX() - downX;
                // The parent may intercept when vertical travel exceeds the slop and horizontal
                // travel stays under twice the slop. With a slop of 8, dy 20 and dx 10 release the
                // parent, while dx 16 keeps it blocked.
                if (Math.abs(y) > touchSlop && Math.abs(x) < touchSlop * 2) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) e.getX();
                this.downY = (int) e.getY();
                // Each gesture starts with the parent blocked, so the first moves stay with this
                // list.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
