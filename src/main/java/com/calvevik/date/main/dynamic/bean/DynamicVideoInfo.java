/*
 * Describes a post's video twice: a local path and cover path with width and height, and a url and
 * cover for the remote copy. The fields are independent. Nothing here links the local paths to the
 * remote ones or checks that width and height were set.
 */
package com.calvevik.date.main.dynamic.bean;

public class DynamicVideoInfo {

    private String path;
    private String coverPath;
    private int width;
    private int height;
    private String url;
    private String cover;

    public String getPath() {
        return path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
