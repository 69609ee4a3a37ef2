/*
 * Plain mutable holder for one audio clip: path, name, offset, start, end, real duration and
 * volume, with toString listing each field. Nothing here checks the values or their units.
 */
package com.calvevik.date.model;

/**
 * 音视频数据
 **/
public class AudioData {
    /**
     * 音频地址
     */
    public String audioPath;
    public String audioName;
    /**
     * 偏移？
     */
    public int offset;
    public int start;
    public int end;
    //实际时间
    public int realDuration;
    //音量调节大小
    public float volume;

    @Override
    public String toString() {
        return "AudioData{" +
                "audioPath='" + audioPath + '\'' +
                ", audioName='" + audioName + '\'' +
                ", offset=" + offset +
                ", start=" + start +
                ", end=" + end +
                ", realDuration=" + realDuration +
                ", volume=" + volume +
                '}';
    }
}
