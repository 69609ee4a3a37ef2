/*
 * Plain data holder for one recorded video and its upload job: local and uploaded file paths,
 * size, duration, location, title and flags, plus an upload state that starts at VIDEO_NO_UPLOAD
 * and takes one of the four constants declared in the class. Latitude and longitude start as NaN
 * to mark that no location is set. Test them with Double.isNaN, because a comparison with == is
 * false even when both values are NaN.
 */
package com.calvevik.date.db.entity;

/**
 * 视频数据实体类
 */
public class VideoEntity {

    // 主键ID
    public int mId;

    // 视频本地路径
    public String mVideoPath;

    // 视频封面本地路径
    public String mVideoCoverPath;

    /**
     * 是否要同步到动态
     * 该条同步控制视频是否要显示在动态界面。
     */
    public int mSyncDynamicState;
    /**
     * 是否要打招呼视频给选中的异性<br/>
     * 选中打招呼的异性，上传视频成功后系统将要发送通知给选中的异性
     */
    public int mSayHelloState;

    // 视频地址
    public String mAddress;

    // 纬度
    public double mLat = Double.NaN;

    // 经度
    public double mLng = Double.NaN;

    // 标题
    public String mTitle;

    // 是否保存到相册
    public int mSaveToAlbum;

    // 视频上传状态，0：表示未上传 -1 表示上传失败 1 表示上传中 2表示已上传
    public int mUploadState = VIDEO_NO_UPLOAD;

    // 视频宽度
    public int mVideoWidth;
    // 视频高度
    public int mVideoHeight;
    // 视频时长
    public long mVideoDuration;
    // 视频服务唯一ID
    public String mVideoServiceId;
    // 已上传视频的路径
    public String uploadedVideoPath;

    // 已上传视频封面的路径
    public String uploadedVideoCoverPath;

    // 相册视频本地地址
    public String albumVideoPath;

    // Ugc签名
    public String mUgcSignature;

    // 该视频对应的用户ID
    public String mUserId;

    /**
     * 视频未上传
     */
    public static final int VIDEO_NO_UPLOAD = 0;

    /**
     * 视频上传失败
     */
    public static final int VIDEO_UPLOAD_FAIL = -1;

    /**
     * 视频上传中
     */
    public static final int VIDEO_UPLOADING = 1;

    /**
     * 视频已上传
     */
    public static final int VIDEO_UPLOADED = 2;

    /**
     * Builds the text by plain string concatenation, so a null reference field appears as the word
     * null.
     */
    @Override
    public String toString() {
        // Coordinates that were never set print as NaN, and the upload state prints as its raw
        // number, for example -1 after a failed upload.
        return "VideoEntity{" +
                "mId=" + mId +
                ", mVideoPath='" + mVideoPath + '\'' +
                ", mVideoCoverPath='" + mVideoCoverPath + '\'' +
                ", mSyncDynamicState=" + mSyncDynamicState +
                ", mSayHelloState=" + mSayHelloState +
                ", mAddress='" + mAddress + '\'' +
                ", mLat=" + mLat +
                ", mLng=" + mLng +
                ", mTitle='" + mTitle + '\'' +
                ", mSaveToAlbum=" + mSaveToAlbum +
                ", mUploadState=" + mUploadState +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mVideoDuration=" + mVideoDuration +
                ", uploadedVideoPath='" + uploadedVideoPath + '\'' +
                ", uploadedVideoCoverPath='" + uploadedVideoCoverPath + '\'' +
                ", albumVideoPath='" + albumVideoPath + '\'' +
                ", mUgcSignature='" + mUgcSignature + '\'' +
                '}';
    }
}
