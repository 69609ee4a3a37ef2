package com.tencent.qcloud.ugckit.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Reads values of the current theme.
 */
public class ThemeUtils {

    /** The colour the theme gives attr, or the colour resource defColorRes when the theme has none. */
    public static int resolveColor(Context context, int attr, int defColorRes) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
        }
        return ContextCompat.getColor(context, defColorRes);
    }
}
