/*
 * Mutable payload for short-video upload and management events: type holds one of the codes 1 to 6
 * and starts at -1, so an unset event matches none of them. The success flag, local id,
 * ShortVideoInfo, cover, upload progress and service id sit in public fields with no checks; every
 * field not set keeps its default.
 */
package com.calvevik.date.eventbus;

import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;

/**
 * 短视频操作事件
 */
public class VideoOperationEvent {
    public static final int VIDEO_PRE_UPLOAD_EVENT = 1;//预上传成功(通过审批)
    public static final int VIDEO_UPLOADING_EVENT = 2;//资源上传成功，但NOS回调没有调用，视频等待处理(审批未完成)
    public static final int VIDEO_UPLOAD_COMPLETE_EVENT = 3;//上传完成,短视频已处理(审批通过)
    public static final int VIDEO_DEL_EVENT = 4;//删除短视频
    public static final int VIDEO_DISLIKE_EVENT = 5;//隐藏短视频(不喜欢这个视频)
    public static final int VIDEO_SET_TO_TOP_EVENT = 6;//置顶短视频

    public int type = -1;
    public boolean success;
    public int mLocalVideoId;
    public ShortVideoInfo mVideoInfo;
    public String videoCover;
    public int uploadProgress;
    public String videoServiceId;

    /**
     * The printed label reads VideoUploadEvent rather than this class name, so a log search for
     * these events needs that text.
     */
    @Override
    public String toString() {
        return "VideoUploadEvent{" +
                "type=" + type +
                ", success=" + success +
                ", mLocalVideoId=" + mLocalVideoId +
                ", mVideoInfo=" + mVideoInfo +
                ", videoCover='" + videoCover + '\'' +
                ", uploadProgress=" + uploadProgress +
                ", videoServiceId=" + videoServiceId +
                '}';
    }
}
