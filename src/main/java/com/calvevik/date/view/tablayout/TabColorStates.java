/*
 * Builds the ColorStateList used for tab text from a base ColorStateList. createTextColors lays
 * out the state specs in match order and fills each color by asking the base list through
 * getColorForStates, which on API 21 and later also doubles the alpha with withDoubledAlpha. On
 * API 21 and later the list has two entries; below it, ten. The state arrays and LOLLIPOP_OR_LATER
 * are fixed once in the static initializer, and the private constructor keeps the class from being
 * instantiated.
 */
package com.calvevik.date.view.tablayout;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public class TabColorStates {
    /**
     * True when the device runs API 21 or later; it chooses both the list shape in
     * createTextColors and whether alpha is doubled.
     */
    public static final boolean LOLLIPOP_OR_LATER;
    private static final int[] STATE_PRESSED;
    private static final int[] STATE_HOVERED_FOCUSED;
    private static final int[] STATE_FOCUSED;
    private static final int[] STATE_HOVERED;
    private static final int[] STATE_SELECTED_PRESSED;
    private static final int[] STATE_SELECTED_HOVERED_FOCUSED;
    private static final int[] STATE_SELECTED_FOCUSED;
    private static final int[] STATE_SELECTED_HOVERED;
    private static final int[] STATE_SELECTED;
    private static final int[] STATE_ENABLED_PRESSED;
    static final String TAG;

    private TabColorStates() {
    }

    /**
     * ColorStateList returns the color of the first spec that matches, so specific combinations
     * must come before broader ones; the local named defaultColor only counts positions as entries
     * are filled.
     */
    public static ColorStateList createTextColors(ColorStateList baseColor) {
        int[][] states;
        int[] colors;
        int defaultColor;
        if (LOLLIPOP_OR_LATER) {
            states = new int[2][];
            colors = new int[2];
            defaultColor = 0;
            // Selected tabs take the base list's selected-and-pressed color; StateSet.NOTHING
            // below matches any state, so it must stay last.
            states[defaultColor] = STATE_SELECTED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_SELECTED_PRESSED);
            ++defaultColor;
            states[defaultColor] = StateSet.NOTHING;
            colors[defaultColor] = getColorForStates(baseColor, STATE_PRESSED);
            return new ColorStateList(states, colors);
        } else {
            states = new int[10][];
            colors = new int[10];
            defaultColor = 0;
            states[defaultColor] = STATE_SELECTED_PRESSED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_SELECTED_PRESSED);
            ++defaultColor;
            states[defaultColor] = STATE_SELECTED_HOVERED_FOCUSED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_SELECTED_HOVERED_FOCUSED);
            ++defaultColor;
            states[defaultColor] = STATE_SELECTED_FOCUSED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_SELECTED_FOCUSED);
            ++defaultColor;
            states[defaultColor] = STATE_SELECTED_HOVERED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_SELECTED_HOVERED);
            ++defaultColor;
            // Plain selected, with none of the pressed, hovered or focused combinations above,
            // maps to 0, a fully transparent color, as does the final catch-all entry.
            states[defaultColor] = STATE_SELECTED;
            colors[defaultColor] = 0;
            ++defaultColor;
            states[defaultColor] = STATE_PRESSED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_PRESSED);
            ++defaultColor;
            states[defaultColor] = STATE_HOVERED_FOCUSED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_HOVERED_FOCUSED);
            ++defaultColor;
            states[defaultColor] = STATE_FOCUSED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_FOCUSED);
            ++defaultColor;
            states[defaultColor] = STATE_HOVERED;
            colors[defaultColor] = getColorForStates(baseColor, STATE_HOVERED);
            ++defaultColor;
            states[defaultColor] = StateSet.NOTHING;
            colors[defaultColor] = 0;
            return new ColorStateList(states, colors);
        }
    }

    private static int getColorForStates(ColorStateList colors, int[] states) {
        // A null base list yields 0; otherwise states that match nothing in the base list fall
        // back to its default color.
        int color = colors != null ? colors.getColorForState(states, colors.getDefaultColor()) : 0;
        return LOLLIPOP_OR_LATER ? withDoubledAlpha(color) : color;
    }

    private static int withDoubledAlpha(int color) {
        // Alpha is doubled and capped: 0x40 becomes 0x80, while 0xA0 would give 320 and is clamped
        // to 255; the RGB channels are kept.
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    static {
        LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= 21;
        STATE_PRESSED = new int[]{16842919};
        STATE_HOVERED_FOCUSED = new int[]{16843623, 16842908};
        STATE_FOCUSED = new int[]{16842908};
        STATE_HOVERED = new int[]{16843623};
        STATE_SELECTED_PRESSED = new int[]{16842913, 16842919};
        STATE_SELECTED_HOVERED_FOCUSED = new int[]{16842913, 16843623, 16842908};
        STATE_SELECTED_FOCUSED = new int[]{16842913, 16842908};
        STATE_SELECTED_HOVERED = new int[]{16842913, 16843623};
        STATE_SELECTED = new int[]{16842913};
        STATE_ENABLED_PRESSED = new int[]{16842910, 16842919};
        TAG = TabColorStates.class.getSimpleName();
    }
}
