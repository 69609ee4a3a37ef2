/*
 * Styles items as a dark grey, nearly opaque box with white 16sp text, placed at the bottom center
 * and raised 100dp from the bottom edge.
 */
package com.calvevik.date.ui.style;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

public class PrimaryStyle extends BaseStyle {

    public PrimaryStyle(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalPadding() {
        return dpToPx(16f);
    }

    @Override
    public int getVerticalPadding() {
        return dpToPx(10f);
    }

    @Override
    public float getTextSize() {
        // spToPx truncates to an int pixel count, which is then widened back to float.
        return spToPx(16f);
    }

    @Override
    public int getBackgroundColor() {
        // ARGB with alpha 0xee, about 93% opaque.
        return 0xee575757;
    }

    @Override
    public int getTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getItemSpacing() {
        return dpToPx(5);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getOffsetY() {
        // Combined with BOTTOM gravity, this lifts the item 100dp above the bottom edge.
        return dpToPx(100);
    }
}
