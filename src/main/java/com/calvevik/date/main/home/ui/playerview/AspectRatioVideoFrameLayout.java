/*
 * Frame layout that, after a normal measure, reshapes itself to a target width-to-height ratio set
 * through setAspectRatio, using the resize-mode constants of ExoPlayer's AspectRatioFrameLayout.
 * setAspectRatio and setResizeMode each request a layout only when the value really changes.
 * onMeasure does the reshaping by measuring twice, the second time with exact sizes. A ratio of
 * zero or below, which is the initial value, leaves the normal measure untouched.
 */
package com.calvevik.date.main.home.ui.playerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioVideoFrameLayout extends FrameLayout {
    /**
     * Relative tolerance: when the target ratio is within 1% of the measured one, no second
     * measure is done.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_PERCENT = 0.01f;

    private float aspectRatio;
    private int resizeMode;

    public AspectRatioVideoFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioVideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fit is the default mode, so content shrinks to fit inside the space unless another mode
        // is set.
        resizeMode = com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT;
    }

    public void setAspectRatio(float aspectRatio){
        if(this.aspectRatio != aspectRatio){
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /**
     * Requests a layout when the mode changes, so the new mode takes effect on the next measure.
     */
    public void setResizeMode(int resizeMode){
        if(this.resizeMode != resizeMode){
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    /**
     * Example: a ratio of 16/9 (1.778) in a 1080x1080 measure gives a deformation of 0.778. Fit
     * then sets height to 1080 / 1.778 = 607, and zoom sets width to 1080 * 1.778 = 1920. Both
     * results are forced with EXACTLY specs. An unknown mode keeps the first sizes but still
     * measures again with them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
            return;
        }
        switch (resizeMode) {
            case com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                height = (int) (width / aspectRatio);
                break;
            case com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * aspectRatio);
                break;
            case com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT:
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            case com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                if (aspectDeformation > 0) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
            default:
                break;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
