package com.tencent.qcloud.ugckit.module.effect;

import android.content.Context;

import com.tencent.ugc.TXVideoEditer;

/**
 * Holds the video editor of the edit pages (one at a time): the source video, the reverse flag and the
 * effects applied so far. init creates the editor, release drops it.
 */
public class EffectManager {

    private static EffectManager instance;

    private TXVideoEditer editer;
    private String videoPath;
    private boolean reverse;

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
        editer = new TXVideoEditer(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        videoPath = null;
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
        return true;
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
        reverse = false;
    }
}
