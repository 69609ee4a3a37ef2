/*
 * TextureView that hands its SurfaceTexture to the Agora capture framework. Each of the two
 * constructors calls super and then installs a TextureViewConsumer as the surface texture
 * listener.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import io.agora.capture.framework.modules.consumers.TextureViewConsumer;

/**
 * Agora 自定义摄像头 TextureView
 */
public class CameraTextureView extends TextureView {
    public CameraTextureView(Context context) {
        super(context);
        this.setupListener();
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupListener();
    }

    /**
     * 设置 SurfaceTexture 监听器
     */
    private void setupListener() {
        // One listener slot only: a later setSurfaceTextureListener call would replace this
        // consumer.
        this.setSurfaceTextureListener(new TextureViewConsumer());
    }
}
