/*
 * Text view that reads a minimum text size (styleable index 0, default 10 px) and records its
 * starting text size. It overrides the size-change and text-change callbacks with empty bodies, so
 * the TextView versions of those hooks never run.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calvevik.date.R;

public class AutoScaleTextView extends AppCompatTextView {

    private Paint paint;
    private float baseTextSize;
    private float minTextSize;

    /**
     * This constructor goes straight to super, so paint stays null, baseTextSize stays 0, and
     * minTextSize stays 0 unless setMinTextSize is called.
     */
    public AutoScaleTextView(Context context) {
        super(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyleAttr, 0);
        minTextSize = typedArray.getDimension(0, 10f);
        typedArray.recycle();
        baseTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    // 不调用父类实现
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    // 不调用父类实现
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    }
}
