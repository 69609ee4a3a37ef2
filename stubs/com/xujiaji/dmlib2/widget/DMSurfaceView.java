// Stand-in for DanmuLib (dmlib2) DMSurfaceView: a transparent SurfaceView whose Controller draws danmaku
// once the surface exists.
package com.xujiaji.dmlib2.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xujiaji.dmlib2.Direction;
import com.xujiaji.dmlib2.Util;
import com.xujiaji.dmlib2.callback.OnDMAddListener;
import com.xujiaji.dmlib2.controller.Controller;
import com.xujiaji.dmlib2.controller.SurfaceProxy;

public class DMSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Controller controller;
    private OnDMAddListener onDMAddListener;

    public DMSurfaceView(Context context) {
        this(context, null);
    }

    public DMSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        controller = new Controller.Builder()
                .setDirection(Direction.RIGHT_LEFT)
                .setSpan(Util.dp2px(getContext(), 2))
                .setHSpace(Util.dp2px(getContext(), 10))
                .setVSpace(Util.dp2px(getContext(), 10))
                .setSurfaceProxy(new SurfaceProxy(holder))
                .setWidth(getWidth())
                .setHeight(getHeight())
                .build();
        controller.setOnDMAddListener(onDMAddListener);
        controller.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (controller != null) {
            controller.resize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (controller != null) {
            controller.destroy();
        }
    }

    public void setOnDMAddListener(OnDMAddListener listener) {
        onDMAddListener = listener;
        if (controller != null) {
            controller.setOnDMAddListener(listener);
        }
    }

    // Null until the surface has been created
    public Controller getController() {
        return controller;
    }
}
