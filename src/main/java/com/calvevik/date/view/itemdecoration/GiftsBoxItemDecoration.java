/*
 * Spaces grid items evenly. Under a GridLayoutManager, each cell gets half the gap on each side
 * and a full gap below, so two neighbouring cells together show one full gap.
 */
package com.calvevik.date.view.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GiftsBoxItemDecoration extends RecyclerView.ItemDecoration{

    private final int spacing;
    private final int halfSpacing;

    public GiftsBoxItemDecoration(int spacing) {
        this.spacing = spacing;
        // Integer division: a spacing of 7 gives 3, so odd spacings lose one pixel between cells.
        halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            outRect.set(halfSpacing, 0, halfSpacing, spacing);
        }
    }
}
