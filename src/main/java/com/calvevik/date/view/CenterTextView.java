/*
 * Text view that, when a left compound drawable is set, shifts its drawing so the drawable,
 * padding and text sit centred as one block across the view width.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CenterTextView extends AppCompatTextView {
    @SuppressWarnings("UnusedDeclaration")
    public CenterTextView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables == null ? null : drawables[0];
        if (drawableLeft != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int padding = getCompoundDrawablePadding();
            float drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + padding;
            // The shift is half the free width: width 300, text 100, drawable 24 and padding 8
            // give a body of 132 and an 84 px shift. The whole text is measured as one line.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
