/*
 * Sets grid item offsets by adapter position parity, with a special first row. When hideFirst is
 * false, positions 0 and 1 also get top spacing. When it is true, position 0 gets no offsets, and
 * the parity that gets spacing on both sides flips to odd positions.
 */
package com.calvevik.date.view.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MeHistoryItemDecoration extends RecyclerView.ItemDecoration{

    private final int spacing;
    private final boolean hideFirst;

    public MeHistoryItemDecoration(int spacing, boolean isHideFirst) {
        this.spacing = spacing;
        this.hideFirst = isHideFirst;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            int position = parent.getChildAdapterPosition(view);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            if (!spanSizeLookup.isSpanIndexCacheEnabled()) {
                spanSizeLookup.setSpanIndexCacheEnabled(true);
            }
            // With hideFirst false, positions 0 and 1 take the else branch. Position 0 gets
            // spacing on all four sides, and position 1 on every side except the left.
            if (hideFirst || (position != 0 && position != 1)) {
                if (hideFirst && position == 0) {
                    outRect.set(0, 0, 0, 0);
                } else if (position % 2 == (hideFirst ? 1 : 0)) {
                    outRect.set(spacing, 0, spacing, spacing);
                } else {
                    outRect.set(0, 0, spacing, spacing);
                }
            } else {
                if (position == 1) {
                    outRect.set(0, spacing, spacing, spacing);
                } else {
                    outRect.set(spacing, spacing, spacing, spacing);
                }
            }
        }
    }
}
