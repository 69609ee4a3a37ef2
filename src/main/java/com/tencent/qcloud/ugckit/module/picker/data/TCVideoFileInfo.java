package com.tencent.qcloud.ugckit.module.picker.data;

import android.net.Uri;

/**
 * One local media file offered by the video picker: its path, content uri, duration and type.
 */
public class TCVideoFileInfo {

    public static final int FILE_TYPE_VIDEO = 0;
    public static final int FILE_TYPE_PICTURE = 1;

    private long fileId;
    private String filePath;
    private String fileName;
    private Uri fileUri;
    private long duration;
    private int fileType = FILE_TYPE_VIDEO;
    // Path of a local copy (Android Q+ cannot read other apps' files by path).
    private String androidQPath;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    /** Duration in ms. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getAndroidQPath() {
        return androidQPath;
    }

    public void setAndroidQPath(String androidQPath) {
        this.androidQPath = androidQPath;
    }
}
