// Stand-in for DanmuLib (dmlib2) SurfaceProxy: locks and posts a canvas of a Surface or SurfaceHolder.
package com.xujiaji.dmlib2.controller;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;

public class SurfaceProxy {
    private final Surface surface;
    private final SurfaceHolder holder;

    public SurfaceProxy(Surface surface) {
        this.surface = surface;
        this.holder = null;
    }

    public SurfaceProxy(SurfaceHolder holder) {
        this.surface = null;
        this.holder = holder;
    }

    public Canvas lockCanvas() {
        try {
            return holder != null ? holder.lockCanvas() : surface.lockCanvas(null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void unlockCanvasAndPost(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            if (holder != null) {
                holder.unlockCanvasAndPost(canvas);
            } else {
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException ignored) {
        }
    }
}
