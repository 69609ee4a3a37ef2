/*
 * An image view that draws as usual but swallows any exception raised while drawing.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MusicIconImageView extends AppCompatImageView {
    public MusicIconImageView(Context context) {
        super(context);
    }

    public MusicIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If drawing the image throws an Exception, that frame is left undrawn and the exception
        // does not propagate.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

}
