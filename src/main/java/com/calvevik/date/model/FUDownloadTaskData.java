/*
 * Describes one file download: save directory, file name, full path, URL, an MD5 string, a type
 * code (1 or 2 here) and a success flag, with value equality over every field.
 */
package com.calvevik.date.model;

import java.io.File;
import java.util.Objects;

public class FUDownloadTaskData {

    //人脸识别bundle下载类型
    public static final int FACE_BEAUTY_MODEL_BUNDLE = 1;
    //美颜滤镜等bundle下载类型

    public static final int FACE_BEAUTY_GRAPHICS_BUNDLE = 2;
    public String savePath;
    public String fileName;
    public String filePath;
    public String downloadUrl;
    public boolean success;
    public String md5Sign;
    public int fileType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FUDownloadTaskData that = (FUDownloadTaskData) o;
        // All seven fields are compared, so setting success on one of two otherwise equal tasks
        // makes them unequal and changes its hash code.
        return success == that.success &&
                fileType == that.fileType &&
                Objects.equals(savePath, that.savePath) &&
                Objects.equals(fileName, that.fileName) &&
                Objects.equals(filePath, that.filePath) &&
                Objects.equals(downloadUrl, that.downloadUrl) &&
                Objects.equals(md5Sign, that.md5Sign);
    }

    @Override
    public int hashCode() {
        return Objects.hash(savePath, fileName, filePath, downloadUrl, success, md5Sign, fileType);
    }

    public FUDownloadTaskData(String savePath, String fileName, String downloadUrl, String md5Sign, int fileType) {
        this.savePath = savePath;
        this.fileName = fileName;
        // The full path is built only once, here; "dir" and "a.bundle" give "dir/a.bundle". Later
        // changes to savePath or fileName do not update it.
        this.filePath = savePath + File.separator + fileName;
        this.downloadUrl = downloadUrl;
        this.md5Sign = md5Sign;
        this.fileType = fileType;
    }
}
