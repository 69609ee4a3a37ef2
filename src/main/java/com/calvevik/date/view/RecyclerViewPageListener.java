/*
 * Reports a page index to a listener when the scroll state changes and the midpoint of the visible
 * range differs from the last reported one. It needs a LinearLayoutManager and throws if none is
 * set.
 */
package com.calvevik.date.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class RecyclerViewPageListener extends RecyclerView.OnScrollListener {

    /**
     * 当前页
     */
    private int currentPage;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 获取可见项的位置
        int firstVisibleItem = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // 计算当前页
        int newCurrentPage = (firstVisibleItem + lastVisibleItem) / 2;
        if (currentPage != newCurrentPage) {
            currentPage = newCurrentPage;
            // 页面发生变化，通知监听器
            if (listener != null) {
                listener.onPageChanged(currentPage);
            }
        }
    }

    public interface PageChangeListener {
        void onPageChanged(int currentItem);
    }

    private PageChangeListener listener;

    public void setPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }
}
