/*
 * Adapts RecyclerView scroll callbacks to the AbsListView listener interface so that a list-style
 * preloader can be driven by a RecyclerView. State changes map one-to-one onto the list-view
 * constants. Scroll positions are read from a LinearLayoutManager and forwarded only when the
 * first visible position, visible count or total count differs from the values last forwarded.
 * Both forwarded calls pass null in place of the list view.
 */
package com.calvevik.date.preload;

import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

/**
 * RecyclerView 的 scroll 监听器转换成 listView 的 scroll 监听
 */
public final class RecyclerToListViewScrollListener extends RecyclerView.OnScrollListener {

    private final AbsListView.OnScrollListener listener;
    /**
     * Seeded with -1, which the visible count and item count can never equal because both are zero
     * or more, so the first onScrolled always forwards.
     */
    private int lastFirstVisible = -1;
    private int lastVisibleCount = -1;
    private int lastItemCount = -1;

    RecyclerToListViewScrollListener(AbsListView.OnScrollListener onScrollListener) {
        listener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int scrollState;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
            default:
                // Any other state is passed on as Integer.MIN_VALUE, which equals none of the
                // list-view state constants.
                scrollState = Integer.MIN_VALUE;
        }
        listener.onScrollStateChanged(null, scrollState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast assumes a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException here.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            return;
        }

        final int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        // Worked example: positions 3 through 7 visible give abs(3 - 7) = 4.
        final int visibleItemCount = Math.abs((firstVisibleItem - lastVisibleItem));
        // Throws NullPointerException if no adapter is attached to the RecyclerView.
        final int totalItemCount = Objects.requireNonNull(recyclerView.getAdapter()).getItemCount();
        if (firstVisibleItem != lastFirstVisible
                || visibleItemCount != lastVisibleCount
                || totalItemCount != lastItemCount) {
            listener.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
            lastFirstVisible = firstVisibleItem;
            lastVisibleCount = visibleItemCount;
            lastItemCount = totalItemCount;
        }
    }
}
