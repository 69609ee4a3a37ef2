/*
 * Gives every item the same right and bottom gap under any layout manager, so the last column and
 * last row also keep trailing space.
 */
package com.calvevik.date.view.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VideoPickerItemDecoration extends RecyclerView.ItemDecoration{
    private int spacing;

    public VideoPickerItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, spacing, spacing);
    }
}
