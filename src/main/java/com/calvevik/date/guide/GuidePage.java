package com.calvevik.date.guide;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One piece of a guide overlay, placed next to the highlighted target.
 */
public interface GuidePage {

    /** Sides of the target (getColumnCount). */
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    /** Alignment along that side (getTopMargin). */
    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View createView(LayoutInflater inflater);

    /** Side of the target the view goes to: one of ANCHOR_*. */
    int getColumnCount();

    /** Alignment along that side: one of FIT_*. */
    int getTopMargin();

    /** Extra horizontal shift, in dp. */
    int getHorizontalOffset();

    /** Extra vertical shift, in dp. */
    int getSlideOffset();
}
