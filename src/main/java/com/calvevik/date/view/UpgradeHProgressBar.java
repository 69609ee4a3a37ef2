/*
 * Draws a pill-shaped progress bar: a light grey rounded rectangle inset 2 px, and a fill inset 3
 * px whose right edge scales with currentCount / maxCount. onMeasure stores the view size in
 * fields that onDraw reads, so drawing depends on a prior measure. When the height is not fixed,
 * it defaults to 20 dp.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class UpgradeHProgressBar extends View {

    //view控件宽高
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private float currentCount, maxCount;

    public UpgradeHProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UpgradeHProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpgradeHProgressBar(Context context) {
        super(context);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public double getMaxCount() {
        return maxCount;
    }

    /**
     * 设置当前进度
     */
    public void setCurrentCount(float currentCount) {
        // Only values above the maximum are clamped; lower values are stored as given.
        if (currentCount > maxCount) {
            currentCount = maxCount;
        }
        this.currentCount = currentCount;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 创建画笔
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(Color.BLACK);
        // A corner radius of half the height makes both ends fully round.
        int rx = viewHeight / 2;
        int ry = viewHeight / 2;
        // 圆角矩形背景颜色
        paint.setColor(Color.parseColor("#EEEEEE"));

        RectF rectf2 = new RectF(2, 2,
                viewWidth - 2, viewHeight - 2); // 背景矩形

        canvas.drawRoundRect(rectf2, rx, ry, paint);// 第二个参数是x半径，第三个参数是y半径
        // 圆角矩形进度颜色
        float radio = (currentCount / maxCount);
        // The fill's right edge is (viewWidth - 3) * ratio. With width 400, count 30 and max 60,
        // it is 198.5.
        RectF rectf3 = new RectF(3, 3,
                (viewWidth - 3) * radio, viewHeight - 3); // 按进度比例计算的进度矩形

        // A zero ratio paints the fill transparent, so an empty bar shows only the grey
        // background.
        if (radio != 0) {
            paint.setColor(Color.parseColor("#FB446F"));
        } else {
            paint.setColor(Color.TRANSPARENT);
        }

        canvas.drawRoundRect(rectf3, rx, ry, paint);// 第二个参数是x半径，第三个参数是y半径
    }

    /**
     * 将dp转换为px
     */
    private int dpToPx(int dp) {
        // Adds 0.5 with the sign of dp before truncating, which rounds to the nearest pixel. For
        // example, 20 dp at density 1.5 gives 30.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int hSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // With an UNSPECIFIED width, the view measures 0 wide.
        if (wMode == View.MeasureSpec.EXACTLY || wMode == View.MeasureSpec.AT_MOST) {
            // match_parent , accurate
            viewWidth = wSize;
        } else {
            viewWidth = 0;
        }

        if (hMode == View.MeasureSpec.AT_MOST || hMode == View.MeasureSpec.UNSPECIFIED) {
            viewHeight = dpToPx(20);
        } else {
            viewHeight = hSize;
        }

        // 设置控件大小
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
