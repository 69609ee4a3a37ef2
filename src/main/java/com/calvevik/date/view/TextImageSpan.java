/*
 * Image span that draws a drawable with a short text label painted over it. The label uses its own
 * paint with the given colour and size, 29 unless stated, and its width is measured once in the
 * constructor. draw either centres the drawable on the line's text middle or applies only the
 * horizontal offset. The label is then placed relative to the drawable's intrinsic size.
 */
package com.calvevik.date.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class TextImageSpan extends ImageSpan {

    private final Paint                 textPaint;
    private final String                text;
    private final float                 textWidth;
    /**
     * Held weakly, so a collected drawable is fetched again by getCachedDrawable.
     */
    private       WeakReference<Drawable> cachedDrawable;
    private       boolean                 centerVertically;

    public TextImageSpan(Drawable d, String text, int textColor) {
        this(d, text, textColor, 29, true);
    }

    public TextImageSpan(Drawable d, String text, int textColor, boolean centerVertically) {
        this(d, text, textColor, 29, centerVertically);
    }

    public TextImageSpan(Drawable d, String text, int textColor, int textSize, boolean centerVertically) {
        super(d);
        this.centerVertically = centerVertically;
        this.text = text;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        // Measured once, since the label and its paint are fixed for the life of the span.
        textWidth = textPaint.measureText(this.text);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // This is the midpoint of ascent and descent around baseline y, minus half the drawable's
        // bottom bound. For example, y 100, ascent -40 and descent 10 give 85, and a drawable 40
        // high starts at 65.
        int transY = (y + fm.descent + y + fm.ascent) / 2
                - b.getBounds().bottom / 2;
        canvas.save();
        // 计算y方向的位移
        if (centerVertically) {
            // When false, only the horizontal offset is applied.
            canvas.translate(x, transY);
        } else {
            canvas.translate(x, 0);
        }
        b.draw(canvas);
        if (!TextUtils.isEmpty(this.text)) {
            int drawableH = b.getIntrinsicHeight();
            int drawableW = b.getIntrinsicWidth();
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // The baseline is measured from the drawable's origin: a 60-pixel drawable and a
            // 20-pixel font box give (60 + 10) / 2 = 35.
            float textY = (drawableH + (fontMetrics.bottom - fontMetrics.top) / 2) / 2f;
            float drawX = drawableW / 2f;
            // The label's left edge starts at the drawable's middle. A label narrower than a
            // quarter of the drawable's width moves further right by half its own width; width 80
            // with a 16-pixel label gives x 48.
            if (textWidth < drawX * 0.5f) {
                drawX = drawableW / 2f + textWidth / 2f;
            }
            canvas.drawText(this.text, drawX, textY, textPaint);
        }
        canvas.restore();
    }

    /**
     * Returns the cached drawable and calls getDrawable only when nothing is cached or the
     * reference was cleared.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }

        return d;
    }
}
