/*
 * A transparent TextureView that drives a Controller drawing onto its surface. The constructor
 * reads layout attributes into a Controller.Builder. When the surface texture becomes available,
 * that texture is wrapped in a Surface, and the builder is completed with it and the current size,
 * built and started. Size changes reach resize, window focus switches between resume and pause,
 * and destruction releases the Surface before destroying the controller. getController returns
 * null until the first surface texture is available.
 */
package com.xujiaji.dmlib2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.calvevik.common.R;
import com.xujiaji.dmlib2.Direction;
import com.xujiaji.dmlib2.Util;
import com.xujiaji.dmlib2.controller.Controller;
import com.xujiaji.dmlib2.controller.SurfaceProxy;

/**
 * 自定义view
 */
public class DMTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private Surface renderSurface;
    private Controller controller;

    private final Controller.Builder builder;

    public DMTextureView(Context context) {
        this(context, null);
    }

    public DMTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DMTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        // Non-opaque, so whatever lies behind the view shows through where the controller does not
        // draw.
        setOpaque(false);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DMTextureView, defStyleAttr, 0);

        // Attributes that are absent fall back to RIGHT_LEFT, a 2dp span, sleep and span time 0,
        // and 10dp spacing, with the dp values converted to pixels.
        Direction direction = Direction.fromValue(ta.getInt(R.styleable.DMTextureView_dm_direction, Direction.RIGHT_LEFT.value));
        int span = ta.getDimensionPixelOffset(R.styleable.DMTextureView_dm_span, Util.dp2px(context, 2));
        int sleep = ta.getInteger(R.styleable.DMTextureView_dm_sleep, 0);
        int spanTime = ta.getInteger(R.styleable.DMTextureView_dm_span_time, 0);
        int vSpace = ta.getDimensionPixelOffset(R.styleable.DMTextureView_dm_v_space, Util.dp2px(context, 10));
        int hSpace = ta.getDimensionPixelOffset(R.styleable.DMTextureView_dm_h_space, Util.dp2px(context, 10));

        builder = new Controller.Builder()
                .setDirection(direction)
                .setSpan(span)
                .setSleep(sleep)
                .setSpanTime(spanTime)
                .setHSpace(hSpace)
                .setVSpace(vSpace);
        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        ta.recycle();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        renderSurface = new Surface(surface);
        // The same builder is reused, so each new surface texture produces a fresh controller with
        // the settings from the constructor and the new size.
        controller = builder.setSurfaceProxy(new SurfaceProxy(renderSurface))
                .setWidth(width)
                .setHeight(height)
                .build();
        controller.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Relies on the controller that onSurfaceTextureAvailable built.
        controller.resize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderSurface != null) {
            renderSurface.release();
        }
        // The null Surface serves as the marker that onWindowFocusChanged checks before using the
        // controller.
        renderSurface = null;
        controller.destroy();
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus changes before the first surface or after destruction are ignored, because no
        // controller is running then.
        if (renderSurface == null) {
            return;
        }
        if (hasWindowFocus) {
            controller.resume();
        } else {
            controller.pause();
        }
    }
    public Controller getController() {
        return controller;
    }
}
