/*
 * Draws a two-gradient voting bar split at progress, with each side's score and a fixed label near
 * its end. setScores recomputes the split at once. Before the first draw it only stores the
 * position; after that the bar slides there through an ObjectAnimator that calls setProgress on
 * every frame. The first onDraw computes the split again, because width and height are only known
 * by then.
 */
package com.calvevik.date.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calvevik.date.R;

/**
 * @Description 投票进度条控件
 */
public class VotingView extends View {
    private int leftStartColor;
    private int leftEndColor;

    private int rightStartColor;
    private int rightEndColor;

    private int textColor;
    private int textSize;

    private int leftScore;
    private int rightScore;

    private Paint paint;
    private float progress;

    private Rect textBounds;
    private ObjectAnimator animator;
    private float animatedProgress = 0f; // 当前动画进度

    /**
     * Split position derived from the scores; getLeftLength also writes it straight into progress.
     */
    private float targetProgress;
    /**
     * Stays true until the first onDraw. While it is true, setScores does not animate and
     * getLeftLength aligns animatedProgress with the target.
     */
    private boolean firstDraw = true;

    public VotingView(Context context) {
        this(context, null);
        initPaint();
    }

    public VotingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public VotingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VotingView, defStyleAttr, 0);
        int n = R.styleable.VotingView.length;

        for (int i = 0; i < n; i++) {
            int attr = i;
            switch (attr) {
                case 3:
                    // Every index is visited, so an absent attribute takes the default given
                    // here.
                    leftStartColor = array.getColor(attr, Color.parseColor("#FF6D1DFA"));
                    break;
                case 1:
                    leftEndColor = array.getColor(attr, Color.parseColor("#FF1293FF"));
                    break;
                case 6:
                    rightStartColor = array.getColor(attr, Color.parseColor("#FFFFD041"));
                    break;
                case 4:
                    rightEndColor = array.getColor(attr, Color.parseColor("#FFFE9707"));
                    break;
                case 7:
                    textColor = array.getColor(attr, Color.WHITE);
                    break;
                case 8:
                    textSize = array.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    break;
                case 2:
                    leftScore = array.getInteger(attr, 0);
                    break;
                case 5:
                    rightScore = array.getInteger(attr, 0);
                    break;
            }
        }
        // The TypedArray is returned to its pool and must not be read after this.
        array.recycle();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        textBounds = new Rect();

        animator = new ObjectAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records the last animated value as the starting point for the next animation.
                animatedProgress = (float) animation.getAnimatedValue();
            }
        });

        // The animator sets the progress property by calling setProgress(float) through
        // reflection, so renaming that method would stop the bar from moving.
        animator.setPropertyName("progress");
        animator.setTarget(this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else {
            // Without an exact size, the view uses its size from the previous layout plus padding.
            width = getPaddingLeft() + getWidth() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else {
            height = getPaddingTop() + getHeight() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (firstDraw) { //首次绘制需等待宽高计算完毕
            getLeftLength();
            firstDraw = false;
        }

        // The left gradient stops 10 pixels short of the split and is clamped past it; the
        // zero-radius round rects below are plain rectangles.
        LinearGradient leftGradient = new LinearGradient(0, 0,
                progress - 10, 0, leftStartColor, leftEndColor, Shader.TileMode.CLAMP);
        paint.setShader(leftGradient);
        canvas.drawRoundRect(new RectF(0, 0, progress, getHeight()), 0, 0, paint);
        paint.setShader(null);

        //right
        LinearGradient rightGradient = new LinearGradient(progress, getHeight(),
                getWidth(), getHeight(), rightStartColor, rightEndColor, Shader.TileMode.CLAMP);
        paint.setShader(rightGradient);
        canvas.drawRoundRect(new RectF(progress, 0, getWidth(), getHeight()), 0, 0, paint);
        paint.setShader(null);

        //text
        String leftText = String.valueOf(leftScore);
        String rightText = String.valueOf(rightScore);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.getTextBounds(leftText, 0, leftText.length(), textBounds);
        // The left score starts 80 pixels to the right of the half-height inset, and the label
        // after it starts 10 pixels to its left, still left-aligned. Both baselines use the
        // score's text height to center the text vertically.
        canvas.drawText(leftText, getHeight() / 2 + 80,
                getHeight() / 2 + textBounds.height() / 2, paint);

        // "我方"
        canvas.drawText("我方", getHeight() / 2 - 10,
                getHeight() / 2 + textBounds.height() / 2, paint);

        // 右侧内容
        paint.setColor(textColor);
        paint.getTextBounds(rightText, 0, rightText.length(), textBounds);
        // From here on, right alignment makes each x the end of its text: the right score ends 80
        // pixels inside the half-height inset, and its label ends 10 pixels outside it.
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(rightText, getWidth() - getHeight() / 2 - 80,
                getHeight() / 2 + textBounds.height() / 2, paint);

        // 对方
        canvas.drawText("对方", getWidth() - getHeight() / 2 + 10,
                getHeight() / 2  + textBounds.height() / 2, paint);

    }

    public void setScores(int leftScore, int rightScore) {
        this.leftScore = leftScore;
        this.rightScore = rightScore;
        // getLeftLength moves progress to the new target at once; the animator then drives it from
        // animatedProgress back to that target.
        getLeftLength();
        invalidate();
        // Before the first draw the bar is only repositioned, because width and height may still
        // be zero.
        if (!firstDraw) startAnimation();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void getLeftLength() {
        // Each end keeps a gap of the height plus 100 pixels. With width 500 and height 30 the gap
        // is 130: scores 1 and 3 give 1/4 × (500 − 260) + 130 = 190. A zero left score gives 130,
        // a zero right score gives 370, and two zeros give 250.
        float marginValue = getHeight() + 100;

        if (leftScore == 0 || rightScore == 0) {
            if (leftScore == 0) {
                if (rightScore == 0) {
                    targetProgress = getWidth() / 2;
                } else {
                    targetProgress = marginValue;
                }
            } else {
                targetProgress = getWidth() - marginValue;
            }
        } else {
            targetProgress = (float) leftScore / (leftScore + rightScore) * (getWidth() - marginValue * 2) +
                    marginValue;
        }
        setProgress(targetProgress);
        if (firstDraw) animatedProgress = targetProgress;
    }

    public void startAnimation() {
        // Slides over 1000 ms from the last animated position to the new progress.
        animator.setFloatValues(animatedProgress, progress);
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator from calling setProgress after the view leaves the window.
        if (animator != null) animator.cancel();
    }
}
