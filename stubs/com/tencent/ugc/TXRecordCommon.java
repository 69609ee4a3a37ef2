// Stand-in for Tencent UGC com.tencent.ugc.TXRecordCommon: recorder settings, result codes and listener.
package com.tencent.ugc;

public class TXRecordCommon {
    public static final int START_RECORD_OK = 0;
    public static final int START_RECORD_ERR_IS_IN_RECORDING = -1;
    public static final int START_RECORD_ERR_VIDEO_PATH_IS_EMPTY = -2;
    public static final int START_RECORD_ERR_NOT_INIT = -4;
    public static final int RECORD_RESULT_OK = 0;
    public static final int RECORD_RESULT_FAILED = -1;
    public static final int RECORD_SPEED_SLOWEST = 0;
    public static final int RECORD_SPEED_SLOW = 1;
    public static final int RECORD_SPEED_NORMAL = 2;
    public static final int RECORD_SPEED_FAST = 3;
    public static final int RECORD_SPEED_FASTEST = 4;

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public static class TXUGCSimpleConfig {
        public int videoQuality = 1;
        public boolean isFront = true;
        public int minDuration = 2000;
        public int maxDuration = 60000;
    }

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, android.os.Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }
}
