/*
 * Pushes views clear of the system bars and sets the status-bar icon colour. Bar heights come from
 * the platform's own dimension resources. Top-padding calls record each view in FITTED and bottom
 * calls record it in NAV_FITTED, so repeating a call on the same view adds nothing more. The many
 * public aliases only forward to addTopPadding, fitStatusBarHeight, addBottomNavigationPadding or
 * setLightMode, so a change to those four reaches every caller.
 */
package com.calvevik.date.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Status bar helpers. Screens draw behind the status bar, so views at the top are pushed down by
 * its height (once per view: a second call on the same view changes nothing). "Light mode"/"dark
 * font" means dark status-bar icons.
 */
public final class StatusBarUtils {

    /**
     * Views already given status-bar top padding by addTopPadding or fitStatusBarHeight; the two
     * share it, so a view handled by one is skipped by the other. Weak keys drop an entry once its
     * view is garbage-collected.
     */
    private static final Map<View, Boolean> FITTED = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    /**
     * Same bookkeeping for bottom padding, kept apart so a view can get both top and bottom
     * padding once each.
     */
    private static final Map<View, Boolean> NAV_FITTED = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks the size up by name in the framework ("android") package; id 0 means no such
        // resource, and the height is then 0, so callers add no padding.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Returns true only on the first call for a non-null view and marks it, so null input is a
     * no-op for every caller.
     */
    private static boolean firstTime(View view) {
        if (view == null || FITTED.containsKey(view)) {
            return false;
        }
        FITTED.put(view, Boolean.TRUE);
        return true;
    }

    /** Adds the status bar height (plus extra px) to the view's top padding. */
    public static void addTopPadding(Context context, int extra, View view) {
        if (firstTime(view)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context) + extra,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Adds the status bar height to the view's top padding and, for a fixed height, to its height. */
    public static void fitStatusBarHeight(Context context, View view) {
        if (!firstTime(view)) {
            return;
        }
        int h = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height grows; MATCH_PARENT and WRAP_CONTENT are negative and 0 is
        // left alone. Example: 168 px with a 72 px bar becomes 240 px, and the extra 72 px of top
        // padding leaves the content its 168 px.
        if (lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Adds the navigation bar height to the bottom padding (used with the transparent bottom bar). */
    public static void addBottomNavigationPadding(Context context, View view) {
        // Map.put returns the previous value, so null means this view was not seen before;
        // checking and marking happen in one call.
        if (view != null && NAV_FITTED.put(view, Boolean.TRUE) == null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom() + getNavigationBarHeight(context));
        }
    }

    /**
     * The methods below are aliases: the top-padding ones forward to addTopPadding with no extra
     * or the given extra, and keep its once-per-view rule.
     */
    public static void fitStatusBar(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void fitStatusBar(Context context, int extra, View view) {
        addTopPadding(context, extra, view);
    }

    public static void fitStatusBarWithOffset(Context context, int extra, View view) {
        addTopPadding(context, extra, view);
    }

    public static void addStatusBarPadding(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void adjustContent(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void adjustForStatusBar(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void adjustForStatusBarPadding(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void adjustTopForStatusBar(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void applyStatusBarOffset(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void applyStatusBarPadding(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void applyTo(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void fitContentView(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void fitStatusBarPadding(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void setStatusBarPadding(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    public static void setTopPadding(Context context, View view) {
        addTopPadding(context, 0, view);
    }

    /**
     * These two forward to fitStatusBarHeight, which also grows a fixed height.
     */
    public static void adjustToolbar(Context context, View view) {
        fitStatusBarHeight(context, view);
    }

    public static void fitToolbar(Context context, View view) {
        fitStatusBarHeight(context, view);
    }

    /**
     * These three forward to addBottomNavigationPadding, once per view.
     */
    public static void applyTestModeStyle(Context context, View view) {
        addBottomNavigationPadding(context, view);
    }

    public static void applyTestModeOffset(Context context, View view) {
        addBottomNavigationPadding(context, view);
    }

    public static void applyTestEnvOffset(Context context, View view) {
        addBottomNavigationPadding(context, view);
    }

    /** dark true: dark icons on a light status bar. */
    public static void setLightMode(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so on older systems the call does
        // nothing.
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Only the light-status-bar bit is changed; other system UI flags already on the decor
        // view are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setDarkFont(Activity activity, boolean dark) {
        setLightMode(activity, dark);
    }

    public static void setStatusBarDark(Activity activity, boolean dark) {
        setLightMode(activity, dark);
    }

    public static void setStatusBarMode(Activity activity, boolean dark) {
        setLightMode(activity, dark);
    }
}
