// Stand-in for zxing-lite v1 ViewfinderView: dims the preview outside a centred square frame.
package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    /**
     * This stub reads no styleable attributes from attrs, unlike the zxing-lite view, which takes
     * its mask, frame and laser colours from them and animates a laser line.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x60000000);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    public Rect getFrame() {
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        frame.set(left, top, left + size, top + size);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFrame();
        canvas.drawRect(0, 0, getWidth(), f.top, maskPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, maskPaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, maskPaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(f, framePaint);
    }
}
