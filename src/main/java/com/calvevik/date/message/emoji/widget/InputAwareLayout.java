package com.calvevik.date.message.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The chat screen's root: switches between the soft keyboard and an attached panel (emoji, more
 * options) of the keyboard's height, one at a time.
 */
public class InputAwareLayout extends KeyboardAwareLinearLayout implements KeyboardAwareLinearLayout.OnKeyboardShownListener {
    private InputView current;

    /** A panel shown in the keyboard's place. */
    public interface InputView {
        void show(int height, boolean immediate);

        void hide(boolean immediate);

        boolean isShowing();
    }

    public InputAwareLayout(Context context) {
        this(context, null);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnKeyboardShownListener(this);
    }

    @Override
    public void onKeyboardShown() {
        hideAttachedInput(true);
    }

    /** Hides the keyboard and shows the panel instead. */
    public void show(EditText imeTarget, InputView input) {
        if (current != null && current != input) current.hide(true);
        hideSoftKeyboard(imeTarget, null);
        input.show(getKeyboardHeight(), true);
        current = input;
    }

    public InputView getCurrentInput() {
        return current;
    }

    public void hideAttachedInput(boolean instant) {
        if (current != null) current.hide(instant);
        current = null;
    }

    public void hideCurrentInput(EditText imeTarget) {
        if (isKeyboardOpen()) {
            hideSoftKeyboard(imeTarget, null);
        } else {
            hideAttachedInput(false);
        }
    }

    public void showSoftKeyboard(EditText imeTarget) {
        hideAttachedInput(true);
        imeTarget.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(imeTarget, 0);
    }

    /** Hides the keyboard; then runs the action, if any. */
    public void hideSoftKeyboard(EditText imeTarget, Runnable runAfter) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(imeTarget.getWindowToken(), 0);
        if (runAfter != null) post(runAfter);
    }
}
