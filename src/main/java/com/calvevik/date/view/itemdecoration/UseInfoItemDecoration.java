/*
 * Puts only a bottom gap under each item of a GridLayoutManager. Columns sit flush, while rows,
 * including the last, are separated by the spacing.
 */
package com.calvevik.date.view.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class UseInfoItemDecoration extends RecyclerView.ItemDecoration{

    private final int spacing;

    public UseInfoItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            int position = parent.getChildAdapterPosition(view);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            // Enables span-index caching on the grid's lookup, and the change stays on the manager
            // after this call returns.
            if (!spanSizeLookup.isSpanIndexCacheEnabled()) {
                spanSizeLookup.setSpanIndexCacheEnabled(true);
            }
            outRect.set(0, 0, 0, spacing);
        }
    }
}
