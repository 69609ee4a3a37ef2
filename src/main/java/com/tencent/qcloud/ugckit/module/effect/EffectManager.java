package com.tencent.qcloud.ugckit.module.effect;

import android.content.Context;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.util.List;

/**
 * Holds the video editor of the edit pages (one at a time): the source video, the reverse flag and the
 * effects applied so far. init creates the editor, release drops it.
 */
public class EffectManager {

    private static EffectManager instance;

    private TXVideoEditer editer;
    private String videoPath;
    private boolean reverse;
    private Context appContext;
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    private long cutStart;
    private long cutEnd;

    public static synchronized EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    /** Creates the editor; an editor already there is released first. */
    public void init(Context context) {
        if (editer != null) {
            editer.release();
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        editer = new TXVideoEditer(appContext);
        videoPath = null;
        videoInfo = null;
        reverse = false;
    }

    public boolean isInitialized() {
        return editer != null;
    }

    /** The editor, or null before init / after release. */
    public TXVideoEditer getEditer() {
        return editer;
    }

    /** Sets the source video; false when there is no editor or the file is missing. */
    public boolean setVideoPath(String path) {
        if (editer == null || editer.setVideoPath(path) != 0) {
            return false;
        }
        videoPath = path;
        videoInfo = readVideoInfo(path);
        cutStart = 0;
        cutEnd = videoInfo == null ? 0 : videoInfo.duration;
        return true;
    }

    /** Size, duration and frame size of a video file; null when it is missing. */
    public TXVideoEditConstants.TXVideoInfo readVideoInfo(String path) {
        return TXVideoInfoReader.getInstance(appContext).getVideoFileInfo(path);
    }

    /** The info of the source video, or null before setVideoPath. */
    public TXVideoEditConstants.TXVideoInfo getVideoInfo() {
        return videoInfo;
    }

    /** Duration of the source video in ms, 0 before setVideoPath. */
    public long getVideoDuration() {
        return videoInfo == null ? 0 : videoInfo.duration;
    }

    public int getVideoWidth() {
        return videoInfo == null ? 0 : videoInfo.width;
    }

    public int getVideoHeight() {
        return videoInfo == null ? 0 : videoInfo.height;
    }

    /** The part of the source kept when generating, in ms. */
    public void setCutRange(long start, long end) {
        cutStart = start;
        cutEnd = end;
        if (editer != null) {
            editer.setCutFromTime(start, end);
        }
    }

    public long getCutStart() {
        return cutStart;
    }

    public long getCutEnd() {
        return cutEnd;
    }

    /** Frames of the source at the given times (ms), scaled to width x height. */
    public void getThumbnails(TXVideoEditer.TXThumbnailListener listener, List<Long> times, int width, int height) {
        if (editer != null) {
            editer.getThumbnail(times, width, height, false, listener);
        }
    }

    /** Stops a running thumbnail or generate job. */
    public void cancel() {
        if (editer != null) {
            editer.cancel();
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        if (editer != null) {
            editer.setReverse(reverse);
        }
    }

    public boolean isReverse() {
        return reverse;
    }

    /** Drops every effect, speed and repeat segment and the reverse flag; the source stays. */
    public void reset() {
        reverse = false;
        if (editer != null) {
            editer.deleteAllEffect();
            editer.setSpeedList(null);
            editer.setRepeatPlay(null);
            editer.setReverse(false);
        }
    }

    public void release() {
        if (editer != null) {
            editer.release();
        }
        editer = null;
        videoPath = null;
        videoInfo = null;
        reverse = false;
    }
}
