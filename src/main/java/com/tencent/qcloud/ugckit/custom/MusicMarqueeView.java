/*
 * Paints one line of text itself, either centered or as an endless horizontal marquee. setText
 * measures the text and the spacing between copies, and size changes supply the view dimensions.
 * updateMetrics turns both into a baseline and a copy count. A linear 0-to-1 animator drives the
 * scroll offset through onAnimationUpdate, which redraws. Scrolling is used only when the text is
 * wider than the view.
 */
package com.tencent.qcloud.ugckit.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.qcloud.ugckit.R;

public class MusicMarqueeView extends AppCompatTextView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Spacing between repeated copies: the measured text width plus gapWidth.
     */
    private float repeatDistance;
    /**
     * Scroll fraction from 0 to 1; the copies are shifted left by this fraction of repeatDistance.
     */
    private float animatedValue;
    private Paint paint;
    private int baselineY;
    private Rect textBounds;
    private float textLength;
    private boolean scrolling;
    private String text;
    private int viewWidth;
    private int repeatCount;
    private int viewHeight;
    private float gapWidth;
    private ValueAnimator animator;

    public MusicMarqueeView(Context context) {
        super(context);
        init(context);
    }

    public MusicMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textBounds = new Rect();
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeWidth(2f);
        paint.setShadowLayer(6, 0, 0, getResources().getColor(R.color.capture_record_music_shadow_color));
        paint.setTextSize(UiUtils.dipToPx(getContext(), 12));
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(100);
        animator.setDuration(5000);
        gapWidth = UiUtils.dipToPx(getContext(), 18);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (isSizeReady()) {
            updateMetrics();
        }
        // startScroll leaves scrolling set but does not start when the width was still 0, so the
        // first real size starts it here.
        if (scrolling && !animator.isRunning()) {
            startScroll();
        }
    }

    private void updateMetrics() {
        if (text == null || text.trim().length() == 0 || repeatDistance == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the text vertically; for example, height 60, top -16 and bottom 4 give (60 - 4 -
        // 16) / 2 + 16 = 36.
        baselineY = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Two extra copies cover the width while shifting by up to one spacing; for example, width
        // 300 and spacing 120 give (int) 4.5 = 4.
        repeatCount = (int) (viewWidth / repeatDistance + 2);
    }

    private boolean isSizeReady() {
        // Missing dimensions are filled from the measured size; the method returns false while
        // either is still 0.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
        }
        if (viewWidth == 0) {
            return false;
        }
        if (viewHeight == 0) {
            viewHeight = getMeasuredHeight();
        }
        return viewHeight != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null || text.trim().length() == 0 || textBounds == null) { // 如果文本内容无效，不进行绘制
            return;
        }
        if (repeatDistance == 0) {
            return;
        }
        if (repeatCount < 2) {
            return;
        }

        if (!isSizeReady()) {
            return;
        }
        if (baselineY == 0) {
            return;
        }

        // The select-music prompt and any non-scrolling text are drawn once, centered in the
        // current width.
        if (getResources().getString(R.string.record_video_select_music).equals(text) || !scrolling) {
            float textLength = paint.measureText(text);
            float startX = ((getWidth() - textLength) / 2);
            canvas.drawText(text, startX, baselineY, paint);
        } else {
            // Copies sit one spacing apart, so one full cycle moves each copy onto the next and
            // the loop wraps seamlessly; at fraction 0.5 and spacing 120 they start at -60, 60,
            // 180 and so on.
            for (int i = 0; i < repeatCount; i++) { // 根据滚动百分比，进行滚动绘制
                canvas.drawText(text, -(animatedValue * repeatDistance) + (i * repeatDistance), baselineY, paint);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedValue = (float) animation.getAnimatedValue(); // 重绘，调整滚动的百分比
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (animator != null) {
            // The update listener is added only in onAttachedToWindow, so animation frames reach
            // this view only while it is attached.
            animator.removeUpdateListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            animator.addUpdateListener(this);
        }
    }

    public void stopScroll() {
        scrolling = false;
        // If the animator is not running, the offset is not reset and no redraw is requested.
        if (!animator.isRunning()) {
            return;
        }
        animator.cancel();
        animatedValue = 0; // 不滚动时，重置位移
        invalidate();
    }

    public void startScroll() {
        animatedValue = 0; // 重置位移
        // Text no wider than the view does not scroll; with a width of 0 the flag can stay true
        // and scrolling starts later from onSizeChanged.
        scrolling = textLength > viewWidth;
        if (!scrolling || viewWidth == 0) {
            animator.cancel();
            invalidate();
            return;
        }
        if (animator.isRunning()) {
            return;
        }
        animator.start();
    }

    /**
     * This overload keeps the text in its own field for drawing; the same text again is ignored,
     * which keeps the current offset.
     */
    public void setText(String text) {
        if (TextUtils.equals(this.text, text)) {
            return;
        }
        this.text = text;
        repeatDistance = paint.measureText(text) + gapWidth;
        textLength = paint.measureText(text);
        updateMetrics();
        animatedValue = 0; // 重置位移
        paint.getTextBounds(text, 0, text.length(), textBounds);
        invalidate();
    }

    public void setTextSize(int textSize) {
        // The size is given in dp and converted to pixels.
        paint.setTextSize(UiUtils.dipToPx(getContext(), textSize));
    }

    public void setPaintColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }

    }
}
