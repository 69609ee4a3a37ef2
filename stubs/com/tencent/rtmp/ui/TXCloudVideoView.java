// Stand-in for Tencent LiteAV com.tencent.rtmp.ui.TXCloudVideoView: the view a preview renders into (a plain
// FrameLayout holding a TextureView here; no frames are drawn).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private final TextureView videoView;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new TextureView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getVideoView() {
        return videoView;
    }

    public void onDestroy() {
        removeAllViews();
    }
}
