/*
 * Shows a Fresco drawee image that a pinch zooms and a drag pans once zoomed. Each touch goes to a
 * ScaleGestureDetector and a GestureDetector. A pinch calls ZoomableController.zoom and a scroll
 * calls translate; after either, the view rebuilds its image matrix and notifies the scale
 * listener. The matrix is the drawable fitted and centred in the view, followed by the
 * controller's transform, so it is rebuilt whenever the drawable, the view size or the gesture
 * changes. Taps and long presses go to an optional listener. While zoomed, the view can also stop
 * its parent from intercepting touches.
 */
package com.calvevik.common.facebook.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee view that zooms with a pinch and pans while zoomed; the image is fitted to the view and the
 * zoom transform is applied on top.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

    /**
     * Receives the controller's own transform matrix, not a copy, so a listener that keeps it will
     * see later pinches and pans too.
     */
    public interface OnScaleChangeListener {
        void onScaleChange(Matrix matrix);
    }

    /**
     * Holds the zoom and pan state; updateDrawMatrix applies its transform after the fit-to-view
     * matrix.
     */
    private final ZoomableController zoomableController = new ZoomableController();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Reset and refilled on every update instead of allocating a new matrix for each gesture
     * event.
     */
    private final Matrix drawMatrix = new Matrix();
    private GestureDetector.SimpleOnGestureListener tapListener;
    private OnScaleChangeListener scaleChangeListener;
    /**
     * With the default true, parents stay free to intercept. With false, onTouchEvent asks the
     * parent not to intercept while the scale is above 1.
     */
    private boolean allowTouchInterceptionWhileZoomed = true;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed so the matrix set in updateDrawMatrix controls drawing,
        // instead of a built-in fit.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports the change since the previous event, e.g. 1.1. zoom
                // multiplies this into the current scale and clamps the result to [1, max], so
                // from 2.9 with max 3 the applied step is only 3/2.9.
                zoomableController.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                onTransformChanged();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Each tap callback returns false when no listener is set, so the detector treats
                // the tap as unhandled.
                return tapListener != null && tapListener.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener != null && tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener != null && tapListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the scroll is not consumed, so no pan happens and the event is left
                // unhandled.
                if (!isZoomed()) {
                    return false;
                }
                // The detector's distances are the old position minus the new one, so they are
                // negated to move the image with the finger. translate then clamps the offset so
                // the image keeps covering the view.
                zoomableController.translate(-distanceX, -distanceY, getWidth(), getHeight());
                onTransformChanged();
                return true;
            }
        });
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    /** True: parents may take the touch stream (e.g. a pager swipe) even while zoomed. */
    public void setAllowTouchInterceptionWhileZoomed(boolean allow) {
        this.allowTouchInterceptionWhileZoomed = allow;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.scaleChangeListener = listener;
    }

    private boolean isZoomed() {
        return zoomableController.getScaleFactor() > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        // Checked on every event, so the no-intercept request is made again on each move while
        // zoomed with interception turned off.
        if (parent != null && !allowTouchInterceptionWhileZoomed && isZoomed()) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event keeps the rest of the gesture coming to this view, which both
        // detectors need.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before the fields exist
        if (zoomableController != null) {
            // A new drawable starts unzoomed and is fitted to the view again.
            zoomableController.reset();
            updateDrawMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize rebuilds the matrix while keeping the
        // current zoom transform.
        updateDrawMatrix();
    }

    private void onTransformChanged() {
        updateDrawMatrix();
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChange(zoomableController.getTransform());
        }
    }

    /** Fits the drawable into the view (centred), then applies the zoom transform. */
    private void updateDrawMatrix() {
        Drawable d = getDrawable();
        drawMatrix.reset();
        // With no drawable, an unknown intrinsic size or a view not yet measured, only the zoom
        // transform is applied.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly so the whole drawable fits. For example, 1000x500 in a
            // 500x500 view gets scale 0.5 and a vertical offset of 125.
            drawMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // postConcat applies the zoom after the fit, so zoom focus points and pan offsets are in
        // view coordinates.
        drawMatrix.postConcat(zoomableController.getTransform());
        setImageMatrix(drawMatrix);
    }
}
