// Stand-in for the Agora capture framework io.agora.capture.framework.modules.consumers.SurfaceViewConsumer: tracks
// whether the preview surface exists (no frames are drawn here).
package io.agora.capture.framework.modules.consumers;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewConsumer implements SurfaceHolder.Callback {
    private final SurfaceView view;
    private boolean surfaceReady;
    private int width;
    private int height;

    public SurfaceViewConsumer(SurfaceView view) {
        this.view = view;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
