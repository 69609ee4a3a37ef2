// Stand-in for jaaksi pickerview DefaultCenterDecoration: lines and a fill around the selected row.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class DefaultCenterDecoration implements ICenterDecoration {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint();
    private final Rect mMargin = new Rect();
    private final float mDensity;
    private boolean mHasFill;

    public DefaultCenterDecoration(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(mDensity);
    }

    public DefaultCenterDecoration setLineColor(int color) {
        mLinePaint.setColor(color);
        return this;
    }

    public DefaultCenterDecoration setLineWidth(float lineWidthDp) {
        mLinePaint.setStrokeWidth(lineWidthDp * mDensity);
        return this;
    }

    public DefaultCenterDecoration setDrawable(int color) {
        mFillPaint.setColor(color);
        mHasFill = true;
        return this;
    }

    public DefaultCenterDecoration setMargin(int left, int top, int right, int bottom) {
        mMargin.set(left, top, right, bottom);
        return this;
    }

    public int getLineColor() {
        return mLinePaint.getColor();
    }

    @Override
    public void drawIndicator(PickerView pickerView, Canvas canvas, int left, int top, int right, int bottom) {
        int l = left + mMargin.left;
        int t = top + mMargin.top;
        int r = right - mMargin.right;
        int b = bottom - mMargin.bottom;
        if (mHasFill) {
            canvas.drawRect(l, t, r, b, mFillPaint);
        }
        if (mLinePaint.getStrokeWidth() > 0) {
            canvas.drawLine(l, t, r, t, mLinePaint);
            canvas.drawLine(l, b, r, b, mLinePaint);
        }
    }
}
