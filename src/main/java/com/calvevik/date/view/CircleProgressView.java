/*
 * Square progress ring that draws a faint full circle, a clockwise arc starting at the top for the
 * percentage, and optionally the whole-number percentage centred inside. Attributes are read once
 * into fields and the paints are built from them. onSizeChanged derives the radius and arc bounds,
 * and setCurrProgress updates the text and redraws.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;

public class CircleProgressView extends View {
    private float currProgress = 0;

    private int viewWidth;
    private int viewHeight;

    private int measuredSize;//测量大小
    private float radius;
    private int textSize;//文本大小
    private int textColor;//文本颜色
    private int progressColor;//进度颜色
    private int ringColor;//圆环颜色
    private int textHeight;//文本高度
    private int strokeWidth;//笔画宽度
    private boolean showText;//是否显示文字
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF arcRect;
    private String progressText;


    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int defaultValue = (int) getResources().getDimension(R.dimen.sw_dp_22);
        TypedArray ta = null;
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr,
                    0);
            // Styleable indices: 5 is the size (default sw_dp_22), 4 the text size (9dp), 3 the
            // text colour and 2 the progress colour (both white), 0 the ring colour, and 1 the
            // show-text flag (true).
            measuredSize = ta
                    .getDimensionPixelSize(5,
                            defaultValue);
            textSize = ta
                    .getDimensionPixelSize(4,
                            AppUtils.dpToPx(getContext(), 9f));
            textColor = ta
                    .getColor(3, Color.WHITE);
            progressColor = ta
                    .getColor(2, Color.WHITE);
            ringColor = ta
                    .getColor(0, Color.parseColor(
                            "#33ffffff"));
            showText = ta
                    .getBoolean(1, true);
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        initPaints();
    }

    private void initPaints() {
        strokeWidth = AppUtils.dpToPx(getContext(), 1.8f);
        //画圆环的画笔
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        //画进度的画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        //画文字的画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This is the full line height from ascent to descent, rounded up. onDraw adds a quarter
        // of it to the centre to place the baseline so the glyphs sit roughly centred.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Builds progressText before the first draw, since onDraw measures it when showText is on.
        setCurrProgress(currProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        float cx = viewWidth * 1.0f / 2;
        float cy = viewHeight * 1.0f / 2;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // 居中显示文本
        if (showText) {
            float textWidth = textPaint.measureText(progressText);
            float tx = cx - textWidth / 2;
            float ty = cy + textHeight * 1.0f / 4;
            canvas.drawText(progressText, tx, ty, textPaint);
        }
        // Progress is read as a percentage and is not clamped: 50 sweeps 179.95°, 100 sweeps
        // 359.9°, and 270° is the top of the circle.
        float sweepAngle = currProgress / 100 * 359.9f;
        canvas.drawArc(arcRect, 270, sweepAngle, false, progressPaint);
        canvas.restore();
    }

    /**
     * 设置当前的进度
     */
    public void setCurrProgress(float currProgress) {
        this.currProgress = currProgress;
        // The text drops the fraction, so 45.7 shows as 45%.
        setProgressText((int) currProgress);
        invalidate();
    }

    private void setProgressText(int currProgress) {
        progressText = currProgress + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec is ignored and the view is always measuredSize square, which the arc maths in
        // onSizeChanged relies on.
        setMeasuredDimension(measuredSize, measuredSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;

        // The radius leaves one stroke width inside each edge; for example, a 66 px view with a 5
        // px stroke gets radius 28.
        radius = (viewWidth * 1.0f) / 2 - strokeWidth;

        // Left = w − 2r − stroke = stroke, so the rect spans stroke..w − stroke, for example 5..61
        // for w 66, matching the circle centred at 33 with radius 28. The vertical bounds reuse
        // the width-based radius, so they match only when h equals w.
        arcRect = new RectF(w - (radius * 2) - strokeWidth, h - (radius * 2) - strokeWidth,
                w - strokeWidth,
                h - strokeWidth);
    }
}
