/*
 * Adds spacing to the left and bottom of every item, but drops the left gap for positions 0, 3, 6
 * and so on.
 */
package com.calvevik.date.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing;
        outRect.bottom = spacing;

        // Uses the layout position, so the gap pattern follows what is on screen during adapter
        // changes.
        if (parent.getChildLayoutPosition(view) % 3 == 0) {
            outRect.left = 0;
        }
    }
}
