package com.tencent.qcloud.ugckit.module.record;

import com.tencent.liteav.beauty.BeautyParams;

/**
 * Settings of the short-video recorder (one shared instance): durations in ms, speed, camera, quality and beauty.
 */
public class RecordConfig {

    public static final int DEFAULT_MIN_DURATION = 2000;
    public static final int DEFAULT_MAX_DURATION = 60000;

    private static RecordConfig instance;

    public int minDuration = DEFAULT_MIN_DURATION;
    public int maxDuration = DEFAULT_MAX_DURATION;
    /** TXRecordCommon speed level; 2 is normal speed. */
    public int recordSpeed = 2;
    /** True: the recording goes to the editor when finished. */
    public boolean editVideo;
    public boolean frontCamera = true;
    public boolean beautyEnabled;
    /** Video quality level (TXUGCSimpleConfig.videoQuality). */
    public int quality = 1;
    public int resolution = 1;
    public int whiteBalance;
    public BeautyParams beautyProcessor;

    public static synchronized RecordConfig getInstance() {
        if (instance == null) {
            instance = new RecordConfig();
        }
        return instance;
    }

    /** Back to the defaults (the recorder page does this when it is released). */
    public void reset() {
        minDuration = DEFAULT_MIN_DURATION;
        maxDuration = DEFAULT_MAX_DURATION;
        recordSpeed = 2;
        editVideo = false;
        frontCamera = true;
        beautyEnabled = false;
        quality = 1;
        resolution = 1;
        whiteBalance = 0;
        beautyProcessor = null;
    }
}
