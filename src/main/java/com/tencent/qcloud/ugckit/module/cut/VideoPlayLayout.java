/*
 * A frame whose only child is a TXCloudVideoView made in code and stretched to fill it, so the
 * view exists as soon as any constructor returns and callers reach it through getVideoView to
 * render into. The click listener sits on the layout itself, so a tap anywhere over the preview
 * goes to PlayerManager.
 */
package com.tencent.qcloud.ugckit.module.cut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qcloud.ugckit.module.PlayerManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The preview of the video being edited: a video view filling the layout; a tap plays or pauses the
 * preview through the PlayerManager.
 */
public class VideoPlayLayout extends FrameLayout {

    private final TXCloudVideoView videoView;

    public VideoPlayLayout(Context context) {
        // Both shorter constructors chain down to the three-argument one, so a layout inflated
        // from XML and one made in code get the same child and the same tap handling.
        this(context, null);
    }

    public VideoPlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new TXCloudVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.getInstance().togglePlay(false);
            }
        });
    }

    public TXCloudVideoView getVideoView() {
        return videoView;
    }
}
