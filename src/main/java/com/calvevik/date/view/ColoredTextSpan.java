/*
 * Replacement span that redraws its range with its own text size and colour and centres the result
 * vertically in the line's top-to-bottom box. getSize and draw both build their paint through
 * createTextPaint, so the measured width matches the drawn glyphs.
 */
package com.calvevik.date.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class ColoredTextSpan extends ReplacementSpan {
    private final int textSize;
    private final int textColor;

    public ColoredTextSpan(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence subText = text.subSequence(start, end);
        TextPaint tPaint = createTextPaint(paint);
        // Width is measured at the substituted size so the line makes room for the resized text;
        // the font metrics fm are left untouched.
        return (int) tPaint.measureText(subText.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        CharSequence subText = text.subSequence(start, end);
        TextPaint tPaint = createTextPaint(paint);
        Paint.FontMetricsInt metricsInt = tPaint.getFontMetricsInt();
        // For example, with y 100, ascent -30, descent 10, top 60 and bottom 110: (110 + 70 - 170)
        // / 2 = 5, so the text draws at 95.
        float transY = ((y + metricsInt.descent + y + metricsInt.ascent) - (bottom + top)) / 2.0f;
        canvas.drawText(subText.toString(), x, y - transY, tPaint);
    }

    private TextPaint createTextPaint(Paint oldPaint) {
        // The paint passed in is copied so typeface and flags carry over, and the caller's paint
        // keeps its own size and colour.
        TextPaint tPaint = new TextPaint(oldPaint);
        tPaint.setTextSize(textSize);
        tPaint.setColor(textColor);
        return tPaint;
    }
}
