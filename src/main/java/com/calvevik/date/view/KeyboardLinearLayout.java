package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * LinearLayout that watches the soft keyboard: it compares the visible window frame with the root
 * view's height and reports KEYBOARD_HIDE (0) / KEYBOARD_SHOW (1) on change.
 */
public class KeyboardLinearLayout extends LinearLayout {

    public static final int KEYBOARD_HIDE = 0;
    public static final int KEYBOARD_SHOW = 1;

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    private KeyboardStateListener listener;
    private int keyboardState = KEYBOARD_HIDE;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getRootView();
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            int hidden = root.getHeight() - frame.bottom;
            // More than a quarter of the screen covered: the keyboard is up.
            onKeyboardHeight(hidden, root.getHeight());
        }
    };

    public KeyboardLinearLayout(Context context) {
        super(context);
    }

    public KeyboardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardStateListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    public boolean isKeyboardShowing() {
        return keyboardState == KEYBOARD_SHOW;
    }

    /** Records a state the caller caused (e.g. it hid the keyboard) and tells the listener. */
    public void setKeyboardState(int state) {
        if (state != keyboardState) {
            keyboardState = state;
            if (listener != null) {
                listener.onKeyboardStateChanged(state);
            }
        }
    }

    void onKeyboardHeight(int hiddenHeight, int rootHeight) {
        if (rootHeight <= 0) {
            return;
        }
        setKeyboardState(hiddenHeight > rootHeight / 4 ? KEYBOARD_SHOW : KEYBOARD_HIDE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
