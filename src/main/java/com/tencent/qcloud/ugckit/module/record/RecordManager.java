package com.tencent.qcloud.ugckit.module.record;

import android.content.Context;
import android.os.Bundle;

import com.tencent.liteav.beauty.BeautyParams;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCPartsManager;
import com.tencent.ugc.TXUGCRecord;

/**
 * Drives the UGC recorder for the record page: preview, record/pause/resume/stop in parts, speed, beauty, and
 * reports progress. State: idle (no camera preview, nothing can be recorded), paused (preview running, not
 * recording; parts kept), recording.
 */
public class RecordManager implements TXRecordCommon.ITXVideoRecordListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;

    /** Recorded time in ms: the running total, then a check against the minimum after each part. */
    public interface ProgressListener {
        void onProgressChanged(long currentProgress);

        void onDurationChecked(long currentDuration);
    }

    /** Told where the user tapped to focus (preview coordinates). */
    public interface FocusListener {
        void setFocusPoint(float x, float y);
    }

    private static RecordManager instance;

    private TXUGCRecord record;
    private RecordConfig config = RecordConfig.getInstance();
    private BeautyParams beautyProcessor;
    private ProgressListener progressListener;
    private FocusListener focusListener;
    private TXRecordCommon.TXRecordResult lastResult;
    private int state = STATE_IDLE;
    private boolean previewing;
    /** A recording is open in the recorder (started, not yet stopped or discarded). */
    private boolean opened;
    private long lastProgress;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** A fresh recording session: nothing recording, config from RecordConfig. */
    public void init() {
        state = previewing ? STATE_PAUSED : STATE_IDLE;
        opened = false;
        config = RecordConfig.getInstance();
        if (record != null) {
            record.setVideoRecordListener(this);
        }
    }

    /** Takes the recorder for this context and picks the camera. */
    public void initCamera(Context context, boolean frontCamera) {
        record = TXUGCRecord.getInstance(context);
        record.setVideoRecordListener(this);
        config.frontCamera = frontCamera;
    }

    public TXUGCRecord getRecord() {
        return record;
    }

    public TXUGCPartsManager getPartsManager() {
        return record == null ? null : record.getPartsManager();
    }

    public RecordConfig getConfig() {
        return config;
    }

    public void applyConfig(RecordConfig recordConfig) {
        if (recordConfig != null) {
            config = recordConfig;
        }
        setRecordSpeed(config.recordSpeed);
    }

    /** Takes the durations and speed of another config into the current one. */
    public void updateConfig(RecordConfig recordConfig) {
        if (recordConfig == null) {
            return;
        }
        config.minDuration = recordConfig.minDuration;
        config.maxDuration = recordConfig.maxDuration;
        config.recordSpeed = recordConfig.recordSpeed;
        config.editVideo = recordConfig.editVideo;
        setRecordSpeed(config.recordSpeed);
    }

    public void setBeautyProcessor(BeautyParams params) {
        beautyProcessor = params;
        config.beautyProcessor = params;
    }

    public BeautyParams getBeautyProcessor() {
        return beautyProcessor;
    }

    public void setRecordSpeed(int speed) {
        config.recordSpeed = speed;
        if (record != null) {
            record.setRecordSpeed(speed);
        }
    }

    public void startPreview(TXCloudVideoView view) {
        if (record == null) {
            return;
        }
        TXRecordCommon.TXUGCSimpleConfig simple = new TXRecordCommon.TXUGCSimpleConfig();
        simple.videoQuality = config.quality;
        simple.isFront = config.frontCamera;
        simple.minDuration = config.minDuration;
        simple.maxDuration = config.maxDuration;
        record.startCameraSimplePreview(simple, view);
        previewing = true;
        if (state == STATE_IDLE) {
            state = STATE_PAUSED;
        }
    }

    /** Stops the camera; an open part is closed first. */
    public void stopPreview() {
        pauseRecording();
        if (record != null) {
            record.stopCameraPreview();
        }
        previewing = false;
        state = STATE_IDLE;
    }

    /**
     * Records a new part: opens the recording on the first call, else resumes it. Needs a running
     * preview (not idle). Returns the recorder's code, 0 when recording.
     */
    public int resumeRecord() {
        if (record == null) {
            return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        }
        if (state == STATE_RECORDING) {
            return 0;
        }
        if (state == STATE_IDLE) {
            return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        }
        int code = opened ? record.resumeRecord() : record.startRecord();
        if (code == 0) {
            opened = true;
            state = STATE_RECORDING;
        }
        return code;
    }

    /** Closes the current part; the recording stays open. */
    public void pauseRecording() {
        if (record != null && state == STATE_RECORDING) {
            state = STATE_PAUSED;
            record.pauseRecord();
            if (progressListener != null) {
                progressListener.onDurationChecked(lastProgress);
            }
        }
    }

    /** Finishes the recording and writes the video; false when nothing was open or writing failed. */
    public boolean stopRecord() {
        if (record == null || !opened) {
            return false;
        }
        lastResult = null;
        int code = record.stopRecord();
        opened = false;
        state = previewing ? STATE_PAUSED : STATE_IDLE;
        return code == 0 && lastResult != null && lastResult.retCode == TXRecordCommon.RECORD_RESULT_OK;
    }

    /** Drops the last finished part (an open part is closed first); back to a fresh start when none is left. */
    public void deleteLastPart() {
        pauseRecording();
        TXUGCPartsManager parts = getPartsManager();
        if (parts != null) {
            parts.deleteLastPart();
            if (parts.getPartsPathList().isEmpty()) {
                opened = false;
                state = previewing ? STATE_PAUSED : STATE_IDLE;
            }
        }
    }

    /** Drops every recorded part and the open recording. */
    public void discardAll() {
        if (record != null && state == STATE_RECORDING) {
            record.pauseRecord();
        }
        TXUGCPartsManager parts = getPartsManager();
        if (parts != null) {
            parts.deleteAllParts();
        }
        opened = false;
        state = previewing ? STATE_PAUSED : STATE_IDLE;
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    public int getRecordState() {
        return state;
    }

    /** The result of the last stopRecord (video and cover paths), or null. */
    public TXRecordCommon.TXRecordResult getLastResult() {
        return lastResult;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setFocusListener(FocusListener listener) {
        focusListener = listener;
    }

    /** A tap on the preview: tells the focus listener, which moves the camera focus. */
    public void focus(float x, float y) {
        if (focusListener != null) {
            focusListener.setFocusPoint(x, y);
        }
    }

    public void release() {
        discardAll();
        stopPreview();
        if (record != null) {
            record.release();
        }
        record = null;
        progressListener = null;
        focusListener = null;
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        lastProgress = milliSecond;
        if (progressListener != null) {
            progressListener.onProgressChanged(milliSecond);
        }
        RecordEventHub.getInstance().onProgress(milliSecond);
        // The maximum reached: the part closes.
        if (state == STATE_RECORDING && milliSecond >= config.maxDuration) {
            pauseRecording();
        }
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        lastResult = result;
    }
}
