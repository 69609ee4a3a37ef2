/*
 * Gives smoothScrollToPosition a LinearSmoothScroller whose per-pixel time is 3 / densityDpi ms.
 * For example, at 480 dpi one pixel takes 0.00625 ms, so 1600 px of linear travel take 10 ms.
 */
package com.calvevik.date.view;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLayoutManager extends LinearLayoutManager {

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                //返回滑动每个像素所需的毫秒数
                return 3f /displayMetrics.densityDpi;
            }
        };
        //设置滚动目标位置
        smoothScroller.setTargetPosition(position);
        //触发滚动
        startSmoothScroll(smoothScroller);

    }

    protected SmoothScrollLayoutManager() {
        super(null);
    }
}
