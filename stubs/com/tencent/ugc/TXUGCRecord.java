// Stand-in for Tencent UGC com.tencent.ugc.TXUGCRecord: there is no camera or encoder here, so a recording is a
// file (under the app's cache dir, or the path given) whose content states the recorded span; each start/stop
// adds a part to the parts manager, and stopRecord reports the result to the listener.
package com.tencent.ugc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TXUGCRecord {
    private static TXUGCRecord instance;

    private final Context context;
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXCloudVideoView previewView;
    private String videoPath;
    private String coverPath;
    private String bgmPath;
    private long partStart;
    private boolean recording;
    private boolean frontCamera = true;
    private boolean torchOn;
    private float focusX;
    private float focusY;
    private int recordSpeed = TXRecordCommon.RECORD_SPEED_NORMAL;
    private android.graphics.Bitmap filter;
    private float filterRatio;

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        previewView = view;
        frontCamera = config == null || config.isFront;
        return 0;
    }

    public void stopCameraPreview() {
        previewView = null;
        torchOn = false;
    }

    /** Picks the front or back camera of the running preview, the torch going off; false with no preview. */
    public boolean switchCamera(boolean isFront) {
        if (previewView == null) {
            return false;
        }
        frontCamera = isFront;
        torchOn = false;
        return true;
    }

    /** Turns the torch on or off; only the back camera of a running preview has one. */
    public boolean toggleTorch(boolean enable) {
        if (enable && (frontCamera || previewView == null)) {
            return false;
        }
        torchOn = enable;
        return true;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public int setBGM(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        bgmPath = path;
        return 0;
    }

    /** Speed level of the next parts (TXRecordCommon.RECORD_SPEED_*); written into each part. */
    /** The filter image applied to recorded frames (kept; no frames are processed here). */
    public void setFilter(android.graphics.Bitmap filterImage) {
        filter = filterImage;
    }

    public void setSpecialRatio(float ratio) {
        filterRatio = ratio;
    }

    public void setRecordSpeed(int speed) {
        recordSpeed = speed;
    }

    public void setFocusPosition(float x, float y) {
        focusX = x;
        focusY = y;
    }

    public int startRecord() {
        File dir = new File(context.getCacheDir(), "txugc");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        return startRecord(new File(dir, "record_" + now + ".mp4").getPath(),
                new File(dir, "record_" + now + ".jpg").getPath());
    }

    public int startRecord(String videoPath, String coverPath) {
        if (recording) {
            return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
        }
        if (videoPath == null || videoPath.isEmpty()) {
            return TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
        }
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        partStart = System.currentTimeMillis();
        recording = true;
        return TXRecordCommon.START_RECORD_OK;
    }

    public boolean isRecording() {
        return recording;
    }

    public int pauseRecord() {
        if (!recording) {
            return -1;
        }
        closePart();
        return 0;
    }

    public int resumeRecord() {
        if (recording || videoPath == null) {
            return -1;
        }
        partStart = System.currentTimeMillis();
        recording = true;
        return 0;
    }

    /** Writes the video file and reports it to the listener. */
    public int stopRecord() {
        if (recording) {
            closePart();
        }
        if (videoPath == null) {
            return -1;
        }
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = videoPath;
        result.coverPath = coverPath;
        try {
            write(new File(videoPath), "TXUGC video\nduration_ms=" + partsManager.getDuration() + "\nparts="
                    + partsManager.getPartsPathList() + "\nbgm=" + (bgmPath == null ? "" : bgmPath) + "\n");
            result.retCode = TXRecordCommon.RECORD_RESULT_OK;
            result.descMsg = "ok";
        } catch (IOException e) {
            result.retCode = TXRecordCommon.RECORD_RESULT_FAILED;
            result.descMsg = e.getMessage();
        }
        videoPath = null;
        if (listener != null) {
            listener.onRecordComplete(result);
        }
        return 0;
    }

    public void release() {
        recording = false;
        previewView = null;
        listener = null;
    }

    private void closePart() {
        recording = false;
        int duration = (int) (System.currentTimeMillis() - partStart);
        File part = new File(context.getCacheDir(), "txugc/part_" + System.nanoTime() + ".mp4");
        try {
            write(part, "TXUGC part\nduration_ms=" + duration + "\nspeed=" + recordSpeed + "\n");
            partsManager.addPart(part.getPath(), duration);
        } catch (IOException ignored) {
            // a part that can't be written is not kept
        }
        if (listener != null) {
            listener.onRecordProgress(partsManager.getDuration());
        }
    }

    private static void write(File f, String content) throws IOException {
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
