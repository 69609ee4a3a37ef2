/*
 * Draws the current progress as a percentage label above the seek bar so that it moves with the
 * thumb. Color and size come from XML attributes once, at construction. Each draw rebuilds the
 * label and its font metrics, then places it by the progress fraction plus a correction that
 * depends on the progress.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.tencent.qcloud.ugckit.R;

public class MoveTextSeekBar extends AppCompatSeekBar {

    private String text;
    private Paint paint;
    private int textColor;
    private float textSize;
    private float textWidth,textOffsetY;
    private boolean needText;
    private Context context;

    public MoveTextSeekBar(Context context) {
        this(context, null);
    }

    public MoveTextSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveTextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MoveTextSeekBar);
        // Defaults are opaque white and 15, a pixel value, because getDimension returns pixels.
        textColor = typedArray.getColor(R.styleable.MoveTextSeekBar_text_Color, 0xffffffff);
        textSize = typedArray.getDimension(R.styleable.MoveTextSeekBar_text_Size, 15);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        needText = true;
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        super.onDraw(c);
        // setIsNeedText only flips this flag, so the change appears at the next redraw.
        if (!needText) return;
        getTextLocation();
        // This is the progress point across the drawable's width; for example, width 500, progress
        // 50 and max 100 give 250.
        float _temp = getProgressDrawable().getBounds().width() * 1.0f * getProgress() / getMax();
        float _testoffSetY = textOffsetY+getResources().getDimension(R.dimen.ds40);
        float _testoffSetX;
        // Below 10 and above 98, a different dimension is subtracted than in the middle band;
        // progress 10 falls in the middle band and 99 in the end band.
        if (getProgress() < 10) {
            _testoffSetX = _temp + textWidth / 2 - getResources().getDimension(R.dimen.ds10);
        } else if (getProgress() > 98) {
            _testoffSetX = _temp + textWidth / 2 - getResources().getDimension(R.dimen.ds66);
        } else {
            _testoffSetX = _temp + textWidth / 2 - getResources().getDimension(R.dimen.ds30);
        }
        c.drawText(text, _testoffSetX, _testoffSetY, paint);
    }

    private void getTextLocation() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        text = getProgress() +"%";
        textWidth = paint.measureText(text);
        // Ascent is negative, so this is descent plus half the text height; for example, ascent
        // -14 and descent 4 give 4 + 9 = 13.
        textOffsetY = metrics.descent +(metrics.descent - metrics.ascent) /2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraw on every touch so the label follows the thumb while it is dragged.
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setIsNeedText(boolean needText){
        this.needText = needText;
    }
}
