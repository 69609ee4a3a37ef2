/*
 * SurfaceView that hands its surface to the Agora capture framework. Every constructor calls super
 * first and then registers a SurfaceViewConsumer on the view's SurfaceHolder, so that consumer is
 * told when the surface is created, changed or destroyed.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.agora.capture.framework.modules.consumers.SurfaceViewConsumer;

/**
 * Agora 自定义摄像头 SurfaceView
 */
public class CameraSurfaceView extends SurfaceView {

    public CameraSurfaceView(Context context) {
        super(context);
        this.setupCallback();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupCallback();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupCallback();
    }

    /**
     * 设置 SurfaceViewConsumer 作为回调
     */
    private void setupCallback() {
        // The consumer is given this view and added as a holder callback, so surface lifecycle
        // events reach it without further wiring.
        this.getHolder().addCallback(new SurfaceViewConsumer(this));
    }
}
