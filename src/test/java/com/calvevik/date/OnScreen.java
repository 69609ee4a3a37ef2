package com.calvevik.date;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

/**
 * What a finger and an eye need: the view shown on the screen with a visible area (scrolled into view where a
 * parent scrolls). The job tests' tap and read helpers go through here, so a job whose view is hidden, of zero size
 * or off the screen fails its test.
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** Scrolls the view into view, lets the window lay out, and fails unless it shows with a visible area. */
    public static <V extends View> V shown(V view) {
        assertNotNull("no such view", view);
        String name = name(view);
        layout();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        layout();
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is attached to no window", view.isAttachedToWindow());
        assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(),
                view.getWidth() > 0 && view.getHeight() > 0);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        Rect visible = new Rect();
        assertTrue(name + " is off the screen or covered by its parents' bounds",
                view.getGlobalVisibleRect(visible) && visible.intersect(0, 0, screen.widthPixels, screen.heightPixels));
        return view;
    }

    /** Taps the view as a finger does: only once it is shown with a visible area. */
    public static void tap(View view) {
        shown(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps as a finger does where the view shows (its centre): the touch goes to the window, so a view drawn over
     * that point takes it instead of the view.
     */
    public static void tapAt(View view) {
        shown(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touchAt(view, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's down and up at the point (x, y) of the window that holds the view. */
    public static void touchAt(View view, float x, float y) {
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger laid on the middle of the view and drawn {@code dy} pixels down (up where negative), in steps, then lifted. */
    public static void drag(View view, float dy) {
        shown(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + step * 16, action, x, y + dy * Math.min(step, 10) / 10, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a label that shows on the screen. */
    public static String read(TextView view) {
        return shown(view).getText().toString();
    }

    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
