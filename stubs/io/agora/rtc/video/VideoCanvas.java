// Stand-in for Agora RTC 3.x io.agora.rtc.video.VideoCanvas: which view shows which user's video.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public String channelId;
    public int uid;
    public int mirrorMode;

    public VideoCanvas(View view) {
        this(view, RENDER_MODE_HIDDEN, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }

    public VideoCanvas(View view, int renderMode, int uid, int mirrorMode) {
        this(view, renderMode, uid);
        this.mirrorMode = mirrorMode;
    }

    public VideoCanvas(View view, int renderMode, String channelId, int uid) {
        this(view, renderMode, uid);
        this.channelId = channelId;
    }
}
