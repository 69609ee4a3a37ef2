/*
 * Supplies shared sizing and placement defaults for the style variants: centered gravity, zero
 * offsets, 30 items of size and at most 5 items. Left and top padding come from the horizontal and
 * vertical padding that each subclass provides. It also converts dp and sp to pixels using the
 * given Context's display metrics.
 */
package com.calvevik.date.ui.style;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.calvevik.date.ui.StyleProvider;

public abstract class BaseStyle implements StyleProvider {

    private Context context;

    public BaseStyle(Context context) {
        this.context = context;
    }

    /**
     * The left and top paddings reuse the subclass's horizontal and vertical values, so one
     * override sets both.
     */
    @Override
    public int getPaddingLeft() {
        return getHorizontalPadding();
    }

    @Override
    public int getPaddingTop() {
        return getVerticalPadding();
    }

    /**
     * The cast truncates toward zero: at a density of 2.625, 5dp gives 13.125 and then 13px.
     */
    protected int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    protected int spToPx(float sp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                context.getResources().getDisplayMetrics()
        );
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    /**
     * These are raw values returned unconverted, unlike the dp-based paddings in subclasses.
     */
    @Override
    public int getItemSize() {
        return 30;
    }

    @Override
    public int getMaxCount() {
        return 5;
    }
}
