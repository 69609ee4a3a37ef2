/*
 * Text view that always reports itself as focused, so a marquee ellipsize keeps scrolling even
 * when another view holds focus.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AlwaysMarqueeTextView extends AppCompatTextView {
    @SuppressWarnings("UnusedDeclaration")
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every call returns true whatever the real focus state is, so TextView's marquee runs without
     * requestFocus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
