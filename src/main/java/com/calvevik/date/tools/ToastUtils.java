/*
 * Every show path reduces its input to either text or a View and runs the display step on the main
 * thread. There the toast still showing is replaced by a new one. Static state shared by all calls
 * holds the context, the style, an optional position override, the current toast and the last text
 * asked for. display reads this state when it runs, not when show was called.
 */
package com.calvevik.date.tools;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevik.date.ui.StyleProvider;

/**
 * The app's toasts. init(app, style) once; show(...) accepts text, a string resource id or a custom
 * view, from any thread. Empty text shows nothing.
 */
public final class ToastUtils {

    private static Context appContext;
    private static StyleProvider style;
    /**
     * Null means no override; once setGravity sets it, nothing here clears it, so the style's
     * position stops applying.
     */
    private static Integer gravity;
    private static int xOffset;
    private static int yOffset;
    private static Toast current;
    private static CharSequence lastText;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Application application, StyleProvider styleProvider) {
        appContext = application.getApplicationContext();
        style = styleProvider;
    }

    public static void init(Context context, StyleProvider styleProvider) {
        appContext = context.getApplicationContext();
        style = styleProvider;
    }

    /** Overrides the style's position for the toasts that follow. */
    public static void setGravity(int newGravity, int x, int y) {
        gravity = newGravity;
        xOffset = x;
        yOffset = y;
    }

    /** The text of the last toast asked for (null before any). */
    public static CharSequence getLastText() {
        return lastText;
    }

    /**
     * Falls back to the BaseApplication instance when init was never called; if that is null too,
     * every show call returns without showing anything.
     */
    private static Context context() {
        if (appContext == null) {
            appContext = com.calvevik.base.BaseApplication.getInstance();
        }
        return appContext;
    }

    public static void show(Object content) {
        // An Integer is taken as a string resource id, not as a number. Any other non-null object
        // is shown through String.valueOf, and null shows nothing.
        if (content instanceof View) {
            show((View) content);
        } else if (content instanceof Integer) {
            show(((Integer) content).intValue());
        } else if (content != null) {
            show(String.valueOf(content));
        }
    }

    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text) || context() == null) {
            return;
        }
        // Stored on the caller's thread before posting, so getLastText reflects the request even
        // before the toast appears.
        lastText = text;
        post(() -> display(text, null));
    }

    public static void show(int resId) {
        Context c = context();
        if (c == null) {
            return;
        }
        try {
            show(c.getText(resId));
        } catch (RuntimeException e) {
            // not a resource id: show the number itself
            show(String.valueOf(resId));
        }
    }

    public static void show(View view) {
        if (view == null || context() == null) {
            return;
        }
        post(() -> display(null, view));
    }

    public static void showToast(Object content) {
        show(content);
    }

    public static void showMessage(Object content) {
        show(content);
    }

    public static void showText(Object content) {
        show(content);
    }

    public static void showObject(Object content) {
        show(content);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void toast(Object content) {
        show(content);
    }

    private static void post(Runnable r) {
        // On the main thread the toast is built at once; from any other thread it is queued on the
        // main looper, where views and toasts are made.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    private static void display(CharSequence text, View custom) {
        Context c = context();
        // Cancelling the previous toast keeps at most one on screen; a quick second call replaces
        // the first.
        if (current != null) {
            current.cancel();
        }
        Toast toast;
        if (custom != null) {
            toast = new Toast(c);
            toast.setView(custom);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else if (style != null) {
            toast = new Toast(c);
            toast.setView(styledView(c, text));
            // Longer text stays up longer: 21 characters gives LENGTH_LONG, while 20 gives
            // LENGTH_SHORT.
            toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(c, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        // A setGravity override beats the style's position; with neither, the platform's default
        // position is kept.
        if (gravity != null) {
            toast.setGravity(gravity, xOffset, yOffset);
        } else if (style != null) {
            toast.setGravity(style.getGravity(), style.getOffsetX(), style.getOffsetY());
        }
        current = toast;
        toast.show();
    }

    private static View styledView(Context c, CharSequence text) {
        TextView tv = new TextView(c);
        tv.setText(text);
        tv.setTextColor(style.getTextColor());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
        // Padding order is left, top, right, bottom, so the style's horizontal padding sets only
        // the right side and its vertical padding only the bottom.
        tv.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getHorizontalPadding(),
                style.getVerticalPadding());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(style.getBackgroundColor());
        // getItemSize is a radius in dp and is converted to pixels here, whereas the text size
        // above is already in pixels.
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, style.getItemSize(),
                c.getResources().getDisplayMetrics()));
        tv.setBackground(bg);
        return tv;
    }
}
