/*
 * Describes one local media file through several path fields (path, compressed, cut, Android Q and
 * original), plus name, MIME type, width and height. Apart from toString the class holds no logic.
 */
package com.calvevik.date.model;

public class LocalMediaBean {
    /**
     * 媒体文件地址
     */
    public String path;
    public String fileName;
    /**
     * 压缩地址 如果压缩地址存在那么就是使用压缩后的地址
     */
    public String compressPath;
    //裁切后的地址
    public String cutPath;
    public String mimeType;
    public int width;
    public int height;
    //androidQ path路径
    public String androidQPath;
    /**
     * 原图地址
     */
    public String originPath;

    @Override
    public String toString() {
        return "LocalMediaBean{" +
                "path='" + path + '\'' +
                ", fileName='" + fileName + '\'' +
                ", compressPath='" + compressPath + '\'' +
                ", cutPath='" + cutPath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", androidQPath='" + androidQPath + '\'' +
                ", originPath='" + originPath + '\'' +
                '}';
    }
}
