package com.calvevik.date.main.dynamic.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One voice clip: a local recording (file path and length in ms) or a remote one (url, duration in ms).
 */
public class AudioInfo implements Serializable {

    private String audioFilePath;
    @Expose
    private long audioLength;
    @Expose
    private String url;
    private int duration;

    public AudioInfo() {
    }

    public AudioInfo(String audioFilePath, long audioLength) {
        this.audioFilePath = audioFilePath;
        this.audioLength = audioLength;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    /** Length in milliseconds. */
    public long getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    /** The remote url, or the local file path when the clip has not been uploaded. */
    public String getUrl() {
        return url != null ? url : audioFilePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Duration in milliseconds (the voice sign's and the post's readers divide it by 1000). */
    public int getDuration() {
        return duration > 0 ? duration : (int) audioLength;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
