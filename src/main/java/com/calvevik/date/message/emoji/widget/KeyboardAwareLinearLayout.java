/*
 * Checks the window's visible frame before each measure pass and treats the part of the root view
 * below it as the keyboard when that part is more than a quarter of the root's height. Shown and
 * hidden listeners are notified only when the state changes. The last covered height is kept for
 * panels that take the keyboard's place.
 */
package com.calvevik.date.message.emoji.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A LinearLayout that tells when the soft keyboard shows or hides, judging by how much of the
 * window it covers (more than a quarter of the root's height).
 */
public class KeyboardAwareLinearLayout extends LinearLayout {
    /**
     * Copy-on-write lists let a listener add or remove listeners while being notified.
     */
    private final List<OnKeyboardShownListener> shownListeners = new CopyOnWriteArrayList<>();
    private final List<OnKeyboardHiddenListener> hiddenListeners = new CopyOnWriteArrayList<>();
    private final Rect visible = new Rect();
    private boolean keyboardOpen;
    private int keyboardHeight;

    public interface OnKeyboardShownListener {
        void onKeyboardShown();
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }

    public KeyboardAwareLinearLayout(Context context) {
        super(context);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The state is refreshed first, so listeners run and the height is updated before this
        // pass measures the children.
        updateKeyboardState();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateKeyboardState() {
        int rootHeight = getRootView().getHeight();
        // Before the first layout the root has no height, so no decision is made.
        if (rootHeight <= 0) return;
        getWindowVisibleDisplayFrame(visible);
        int covered = rootHeight - visible.bottom;
        // Example: a root of 2000 px with a visible bottom of 1200 gives 800 px covered, which is
        // over 500, so the keyboard counts as open with height 800. A bottom of 1900 leaves 100
        // covered and counts as closed.
        if (covered > rootHeight / 4) {
            // The height is updated on every measure while the keyboard is open, not only the
            // first, so a keyboard that changes height is followed. It is not reset on hide.
            keyboardHeight = covered;
            if (!keyboardOpen) {
                keyboardOpen = true;
                for (OnKeyboardShownListener l : shownListeners) l.onKeyboardShown();
            }
        } else if (keyboardOpen) {
            keyboardOpen = false;
            for (OnKeyboardHiddenListener l : hiddenListeners) l.onKeyboardHidden();
        }
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /** The last keyboard height seen, or a default of 260dp. */
    public int getKeyboardHeight() {
        // At density 3 the default is 780 px.
        return keyboardHeight > 0 ? keyboardHeight : (int) (260 * getResources().getDisplayMetrics().density);
    }

    public void addOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.add(listener);
    }

    public void removeOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.remove(listener);
    }

    public void addOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.add(listener);
    }

    public void removeOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.remove(listener);
    }
}
