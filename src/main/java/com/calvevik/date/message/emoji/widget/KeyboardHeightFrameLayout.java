/*
 * Panel shown in the keyboard's place: show sets its height to the given pixels and makes it
 * visible, hide takes it out of layout with GONE, and isShowing reports whether it is visible.
 */
package com.calvevik.date.message.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel (emoji, more options) that takes the keyboard's height when shown.
 */
public class KeyboardHeightFrameLayout extends FrameLayout implements InputAwareLayout.InputView {
    public KeyboardHeightFrameLayout(Context context) {
        super(context);
    }

    public KeyboardHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show(int height, boolean immediate) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params (not yet added to a parent) only the visibility changes; the
        // immediate flag is not used here.
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide(boolean immediate) {
        setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
