// Stand-in for the Agora capture framework io.agora.capture.framework.modules.consumers.TextureViewConsumer: tracks
// whether the preview texture exists (no frames are drawn here).
package io.agora.capture.framework.modules.consumers;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class TextureViewConsumer implements TextureView.SurfaceTextureListener {
    private SurfaceTexture texture;
    private int width;
    private int height;

    public boolean isSurfaceReady() {
        return texture != null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        texture = surface;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        texture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
