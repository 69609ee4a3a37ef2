package com.calvevik.date.ui;

/**
 * Look of the app's toasts: position, paddings, text and background (see ui.style.*).
 */
public interface StyleProvider {

    int getGravity();

    int getOffsetX();

    int getOffsetY();

    int getHorizontalPadding();

    int getVerticalPadding();

    int getPaddingLeft();

    int getPaddingTop();

    float getTextSize();

    int getTextColor();

    int getBackgroundColor();

    /** Space between stacked toasts, in pixels. */
    int getItemSpacing();

    /** Corner radius of the toast background, in dp. */
    int getItemSize();

    /** Most toasts shown at once. */
    int getMaxCount();
}
