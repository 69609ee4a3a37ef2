package com.calvevik.date.model;

/**
 * Write-only holder of a published picture's URL, width and height; it has no getters.
 */
public class PostPublishData {

    private String url;
    private int width;
    private int height;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
