/*
 * Shows or hides the soft keyboard for a given view through the input method service, doing
 * nothing when that service is unavailable.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    // 拉起软键盘
    public static void showKeyboard(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // showSoftInput only acts when the view has input focus, so focus it before calling.
            imm.showSoftInput(editText, 0);
        }
    }

    // 隐藏软键盘
    public static void hideKeyboard(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so the view must be attached to a window.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
