/*
 * Styles items as a translucent black box with slightly translucent white 14sp text and roomier
 * padding. It keeps BaseStyle's centered gravity and zero offsets.
 */
package com.calvevik.date.ui.style;

import android.content.Context;

public class SecondaryStyle extends BaseStyle {

    public SecondaryStyle(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalPadding() {
        return dpToPx(24f);
    }

    @Override
    public int getVerticalPadding() {
        return dpToPx(16f);
    }

    @Override
    public float getTextSize() {
        return spToPx(14f);
    }

    @Override
    public int getBackgroundColor() {
        // Alpha 0x88 is 136 of 255, so the black background is a little over half opaque.
        return 0x88000000;
    }

    @Override
    public int getTextColor() {
        return 0xeeffffff;
    }

    @Override
    public int getItemSpacing() {
        return dpToPx(8);
    }
}
