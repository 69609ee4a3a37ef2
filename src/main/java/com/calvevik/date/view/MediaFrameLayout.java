/*
 * A frame that sizes itself and its children to a width/height ratio, 1 by default. When the
 * height has no bound, or the ignoreAspect attribute is set, the height comes from the full width.
 * Otherwise it uses the largest box with that ratio that fits inside both bounds.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvevik.date.R;

public class MediaFrameLayout extends FrameLayout {

    private float aspectRatio = 1f;
    private boolean ignoreAspect = false;

    public MediaFrameLayout(Context context) {
        this(context, null);
    }

    public MediaFrameLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MediaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaFrameLayout);
        try {
            // Index 0 of the MediaFrameLayout styleable.
            ignoreAspect = a.getBoolean(0, false);
        } finally {
            //释放资源回收内存
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED height, as inside a vertical scroll, gives width × width / ratio.
        if (ignoreAspect || (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.AT_MOST)) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY));
            return;
        }

        // Fits inside both bounds: with ratio 1.5, width 300 and height 150, 150 < 200, so the
        // size is 225 × 150; with height 400 it is 300 × 200.
        if (height < width / aspectRatio) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (height * aspectRatio), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Rejects zero and negative ratios, which the divisions in onMeasure cannot use, and skips the
     * relayout when the value is unchanged.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio > 0 && this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
