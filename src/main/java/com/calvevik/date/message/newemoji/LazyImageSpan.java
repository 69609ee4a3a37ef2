/*
 * Draws an emoji drawable sized to the text line instead of its own size. getSize and draw both
 * get the drawable through getCachedDrawable, which sizes it to the paint's line spacing. getSize
 * gives the line the paint's own font metrics, so the emoji does not change the line height. An
 * ellipsis character that ends up in the span's range is drawn as text instead.
 */
package com.calvevik.date.message.newemoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class LazyImageSpan extends ImageSpan {

    /**
     * Held weakly, so the drawable may be garbage collected between calls. getCachedDrawable then
     * builds a fresh one and sizes it again.
     */
    private WeakReference<Drawable> cachedDrawable;

    private static final char[] ellipsisChars = { '\u2026' };
    private static final char[] twoDotLeaderChars = { '\u2025' };


    public LazyImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * Width comes from the cached drawable's bounds: a square as wide as the paint's line spacing.
     * Copying the paint's ascent, descent, top and bottom keeps the line as tall as plain text.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Drawable d = getCachedDrawable(paint);
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(metrics);
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        String s = text.toString().substring(start, end);

        // 省略号字符按文字绘制，其余绘制表情图片
        if (ellipsisChars[0] == s.charAt(0) || twoDotLeaderChars[0] == s.charAt(0)) {
            canvas.save();
            canvas.drawText(s, x, y, paint);
            canvas.restore();
        }else{
            Drawable bit = getCachedDrawable(paint);
            canvas.save();
            Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(metrics);
            // Moves the origin from the baseline y up by the ascent, which is negative, so the
            // square's top edge sits at the top of the glyphs.
            canvas.translate(x, (int) y + metrics.ascent);
            bit.draw(canvas);
            canvas.restore();
        }

    }

    private Drawable getCachedDrawable(Paint paint) {
        Drawable d = null;

        WeakReference<Drawable> ref = cachedDrawable;
        if (ref != null) {
            d = ref.get();
        }

        if (d == null) {
            d = getDrawable();
            // The square's side is the recommended line spacing of the paint passed on this call.
            // A cached drawable keeps that size even if a later paint has a different text size.
            Rect bounds = new Rect(0, 0, paint.getFontMetricsInt(null), paint.getFontMetricsInt(null));
            d.setBounds(bounds);
            cachedDrawable = new WeakReference<Drawable>(d);
        }

        return d;
    }


}
