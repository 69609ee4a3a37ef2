/*
 * Describes a video by its path together with offset, start, end, rotation, width and height, all
 * plain ints; toString prints every field.
 */
package com.calvevik.date.model;

public class VideoData {

    public String videoPath;

    public int offset;

    public int  start;

    public int end;

    public int rotation;

    public int width;

    public int height;

    @Override
    public String toString() {
        return "VideoData{" +
                "videoPath='" + videoPath + '\'' +
                ", offset=" + offset +
                ", start=" + start +
                ", end=" + end +
                ", rotation=" + rotation +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
