/*
 * A RecyclerView that ignores touch gestures unless setScrollEnabled(true) has been called; the
 * flag starts false. While disabled it neither intercepts nor consumes touch events, so child
 * views still get taps and unconsumed events return to the parent. Scrolling started from code is
 * unaffected, since only touch handling is overridden.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class NoScrollRecyclerView extends RecyclerView {
    private boolean scrollEnabled;
    public NoScrollRecyclerView(Context context) {
        super(context);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollEnabled(boolean flag){
        scrollEnabled=flag;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false leaves the gesture with the child views.
        if (!scrollEnabled){
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!scrollEnabled){
            return false;
        }
        return super.onTouchEvent(e);
    }
}
