/*
 * Adds spacing around items of a GridLayoutManager by position parity. Even positions get a left
 * gap on top of the right and bottom gaps that every item gets.
 */
package com.calvevik.date.view.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedMatchGridLayoutItemDecoration extends RecyclerView.ItemDecoration{

    private final int spacing;

    public SpeedMatchGridLayoutItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            int position = parent.getChildAdapterPosition(view);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            // Turns on span-index caching on the manager's lookup, and the setting stays on for
            // later layout passes.
            if (!spanSizeLookup.isSpanIndexCacheEnabled()) {
                spanSizeLookup.setSpanIndexCacheEnabled(true);
            }
            // 偶数位置的item左右都留间距，奇数位置只留右侧间距
            if (position % 2 == 0) {
                outRect.set(spacing, 0, spacing, spacing);
            } else {
                outRect.set(0, 0, spacing, spacing);
            }
        }
    }
}
