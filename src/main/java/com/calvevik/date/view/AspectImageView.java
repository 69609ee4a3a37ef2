/*
 * Image view whose measured height is its width times a ratio set in code. With the ratio left at
 * 0, it measures like a normal image view.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 长宽比对应的ImageView，高度=宽度×长宽比
 */
public class AspectImageView extends AppCompatImageView {
    /**
     * 长宽比
     */
    private float aspectRatio;

    public AspectImageView(Context context) {
        this(context, null);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (aspectRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Width comes straight from the spec; for example, width 300 and ratio 0.75 give
            // height 225. If the width is 0, the spec height is used instead.
            setMeasuredDimension(width, width > 0 ? (int) (width * aspectRatio) : height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 设置图片的宽高比
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
