/*
 * Draws a divider under each item of a RecyclerView except the last one, and reserves matching
 * space below those items. The constructor picks the divider drawable, falling back to the theme's
 * list divider when none is passed. getItemOffsets reserves the divider's intrinsic height as a
 * bottom offset, and onDraw paints the drawable into that strip behind the items.
 */
package com.calvevik.date.view.itemdecoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration{

    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Can still be null if the theme supplies no list divider; then nothing is drawn and no space
     * is reserved.
     */
    private Drawable divider;
    private final Rect bounds = new Rect();

    /**
     * Pixels trimmed from both the left and right ends of each divider.
     */
    private int dividerInset = 0;

    public VerticalDividerItemDecoration(Context context, Drawable drawable, int dividerInset) {
        if (drawable == null) {
            // Get default divider
            TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
            divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        } else {
            divider = drawable;
        }
        this.dividerInset = dividerInset;
    }

    public VerticalDividerItemDecoration(Context context, Drawable drawable) {
        this(context, drawable, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }

        drawDividers(c, parent);
    }

    private void drawDividers(Canvas canvas, RecyclerView rv) {
        canvas.save();
        int left;
        int right;
        // With clipToPadding on, dividers span only the content area and are clipped out of the
        // padding; otherwise they run the full width.
        if (rv.getClipToPadding()) {
            left = rv.getPaddingLeft();
            right = rv.getWidth() - rv.getPaddingRight();
            canvas.clipRect(left, rv.getPaddingTop(), right,
                    rv.getHeight() - rv.getPaddingBottom());
        } else {
            left = 0;
            right = rv.getWidth();
        }
        int childCount = rv.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = rv.getChildAt(i);
            rv.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the translation keeps the divider attached to items that are animating.
            // Example: a decorated bottom of 300, translationY 0 and intrinsic height 2 draw the
            // divider from 298 to 300.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            if (rv.getChildAdapterPosition(child) != Objects.requireNonNull(rv.getLayoutManager()).getItemCount() - 1) {
                divider.setBounds(left + dividerInset, top, right - dividerInset, bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (parent.getChildAdapterPosition(view) != Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

}
