/*
 * Inline image span that centres its drawable on the vertical middle of the surrounding font
 * instead of sitting on the baseline. getSize widens the line's font metrics so the drawable fits
 * around that middle. draw translates the canvas so the drawable's top edge lands at that middle
 * minus half the drawable's height.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int drawableResId) {
        super(context, drawableResId);
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = this.getDrawable();
        Rect rect = drawable.getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt initFontMetricsInt = paint.getFontMetricsInt();
            int pFontHeight = initFontMetricsInt.descent - initFontMetricsInt.ascent;
            int drHeight = rect.bottom - rect.top;
            // Ascent is negative, so ascent -40 and descent 10 give a font height of 50 and a
            // middle at -15 from the baseline; a 30-pixel image then spans -30 to 0.
            int centerY = initFontMetricsInt.ascent + pFontHeight / 2;
            fontMetricsInt.ascent = centerY - drHeight / 2;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = centerY + drHeight / 2;
            fontMetricsInt.descent = fontMetricsInt.bottom;
        }
        // The reported width is the drawable's right bound, so its bounds are expected to start at
        // x 0.
        return rect.right;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        CharSequence substring = text.subSequence(start, end);
        Drawable drawable = this.getDrawable();
        canvas.save();
        Rect rect = drawable.getBounds();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int paddingRect = fontMetricsInt.descent - fontMetricsInt.ascent;
        int drHeight = rect.bottom - rect.top;
        // This is the same centring as getSize, measured from baseline y: y + descent - height/2
        // is the font's middle, and subtracting half the drawable height gives the drawable's top
        // edge.
        float transY = y + fontMetricsInt.descent - paddingRect / 2 - drHeight / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
