package com.calvevik.common.facebook.zoomable;

import android.graphics.Matrix;

/**
 * Zoom state of a ZoomableDraweeView: a transform of scale and translation on top of the fitted image,
 * the scale kept between 1 and the maximum.
 */
public class ZoomableController {
    private final Matrix transform = new Matrix();
    private final float[] values = new float[9];
    private float maxScaleFactor = 3f;

    public Matrix getTransform() {
        return transform;
    }

    public float getScaleFactor() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        this.maxScaleFactor = maxScaleFactor;
    }

    /** Scales by factor around (focusX, focusY), clamped so the total scale stays in [1, max]. */
    public void zoom(float factor, float focusX, float focusY) {
        float current = getScaleFactor();
        float target = Math.max(1f, Math.min(maxScaleFactor, current * factor));
        float applied = target / current;
        transform.postScale(applied, applied, focusX, focusY);
        if (target == 1f) {
            transform.reset();
        }
    }

    /** Moves the zoomed image, keeping it covering the view of the given size. */
    public void translate(float dx, float dy, float viewWidth, float viewHeight) {
        transform.postTranslate(dx, dy);
        transform.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float minX = viewWidth - viewWidth * scale;
        float minY = viewHeight - viewHeight * scale;
        float x = Math.max(minX, Math.min(0f, values[Matrix.MTRANS_X]));
        float y = Math.max(minY, Math.min(0f, values[Matrix.MTRANS_Y]));
        transform.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
    }

    public void reset() {
        transform.reset();
    }
}
