/*
 * Reserves a gap of dividerSize pixels after each RecyclerView item and paints a divider band into
 * that gap in onDraw. The gap goes below each item when orientation equals
 * LinearLayoutManager.VERTICAL and to its right otherwise. getItemOffsets and onDraw branch on the
 * same orientation field, so the reserved gap and the painted band always sit on the same side.
 * The band is filled by the Drawable, the Paint, or both, whichever of them is non-null.
 */
package com.calvevik.date.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewTwoDivider extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Paint paint;
    private Drawable divider;
    /**
     * Thickness in pixels of both the reserved gap and the painted band.
     */
    private int dividerSize;
    /**
     * Inset applied at both ends of dividers in the vertical branch only; drawHorizontal does not
     * use it.
     */
    private int dividerPadding;

    /**
     * Compared only against LinearLayoutManager.VERTICAL; any other value, including the int
     * default 0 (LinearLayoutManager.HORIZONTAL), takes the horizontal branch.
     */
    private int orientation;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, the last one included, gets the gap below it.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The band spans the list's inner width, minus dividerPadding on each side.
        final int left = parent.getPaddingLeft() + dividerPadding;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - dividerPadding;
        final int childSize = parent.getChildCount();
        for (int index = 0; index < childSize; index++) {
            final View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts just past the child's bottom margin: a child ending at y=200 with
            // bottomMargin 8 and dividerSize 2 gets a band from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            // The Paint draws after the Drawable, so when both are set the rectangle is painted
            // over the Drawable.
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }

    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Unlike drawVertical, the band spans the full padded height with no dividerPadding inset.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int index = 0; index < childSize; index++) {
            final View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }

    }
}
