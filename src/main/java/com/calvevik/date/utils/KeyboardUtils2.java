/*
 * Hides the soft keyboard when any non-text view is touched, by walking a view tree recursively
 * and attaching a touch listener to each view. Also fades a view's alpha in or out with a fixed
 * 150 ms animation.
 */
package com.calvevik.date.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils2 {
    public static void setupHideKeyboardOnTouch(View view, Activity activity) {
        // EditText views get no listener, so touching a text field does not close the keyboard it
        // opened.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so the view's own handling
                    // still runs after the keyboard is hidden.
                    return false;
                }
            });
        }

        // Recurses into every child, so nested layouts are covered. Views added to the tree later
        // get no listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupHideKeyboardOnTouch(innerView, activity);
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if (activity.getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Defaults to changing visibility when the fade completes.
     */
    public static void fadeView(boolean fadeOut, int duration,
                                final View view) {
        fadeView(fadeOut, duration, view, true);
    }

    public static void fadeView(boolean fadeOut, int duration,
                                final View view, final boolean hideAfterFade) {
        if (view == null) {
            return;
        }
        // Fading out sets INVISIBLE at the end, so the view keeps its layout space. Fading in sets
        // VISIBLE at the start, so the animation can be seen. hideAfterFade turns off both
        // visibility changes.
        if (fadeOut) {
            view.animate().setDuration(150).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (hideAfterFade) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }).alpha(0).start();
        } else {
            view.animate().setDuration(150).setListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    if (hideAfterFade) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }).alpha(1).start();
        }
    }
}
