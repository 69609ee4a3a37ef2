// Stand-in for Tencent UGC com.tencent.ugc.TXVideoEditConstants: the edit-list types and result codes.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXVideoEditConstants {
    public static final int GENERATE_RESULT_OK = 0;
    public static final int GENERATE_RESULT_FAILED = -1;
    public static final int VIDEO_COMPRESSED_540P = 2;
    public static final int VIDEO_COMPRESSED_720P = 3;

    public static final int SPEED_LEVEL_SLOWEST = 0;
    public static final int SPEED_LEVEL_SLOW = 1;
    public static final int SPEED_LEVEL_NORMAL = 2;
    public static final int SPEED_LEVEL_FAST = 3;
    public static final int SPEED_LEVEL_FASTEST = 4;

    public static class TXSpeed {
        public int speedLevel = SPEED_LEVEL_NORMAL;
        public long startTime;
        public long endTime;
    }

    public static class TXRepeat {
        public long startTime;
        public long endTime;
        public int repeatTimes;
    }

    public static class TXVideoInfo {
        public Bitmap coverImage;
        public long duration;
        public long fileSize;
        public float fps;
        public int bitrate;
        public int width;
        public int height;
        public int audioSampleRate;
    }

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }
}
