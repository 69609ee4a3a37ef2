/*
 * Centers the target item of a linear RecyclerView when smoothScrollToPosition is called. It swaps
 * the default smooth scroller for one that lines up the middle of the target with the middle of
 * the list and moves at a fixed speed.
 */
package com.tencent.qcloud.ugckit.custom.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 居中滑动，无论点击那个ItemView，都能保证显示在中间位置
 *
 * 用recyclerView.smoothScrollToPosition(position)来缓慢滑行到要到达的位置
 */
public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //平滑滑动到指定位置并居中显示
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        //计算使目标居中所需的滑动距离
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the box center minus the view center and ignores snapPreference. Example:
            // box 0..1000 and view 700..900 give 500 - 800 = -300, so the view moves 300 pixels
            // toward the start.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        //滑动速度
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, the same on every screen density, so 1000 pixels take about
            // 200 ms.
            return 0.2f;
        }
    }

}
