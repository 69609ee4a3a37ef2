/*
 * Scroll listener that calls onReachBottom on each forward scroll while the last item is in view.
 * It works out the first visible position for linear and staggered grid layout managers.
 */
package com.calvevik.common.baseadapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class OnScrollBelowItemsListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //dy > 0 表示向下滑动
        if (dy > 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = 0;

                if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] items = ((StaggeredGridLayoutManager) layoutManager)
                            .findFirstVisibleItemPositions(null);
                    if (items != null && items.length > 0) {
                        // Only the first span's position is used.
                        firstVisibleItem = items[0];
                    }
                }
                // Example: 5 children, first visible 15, 20 items gives 20 >= 20, so it fires, and
                // again on every further forward scroll. For other layout managers the first
                // position stays 0, so it fires only when the child count reaches the item count.
                if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                    onReachBottom(recyclerView);
                }
            }
        }
    }

    public abstract void onReachBottom(RecyclerView recyclerView);

}
