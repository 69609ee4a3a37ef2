/*
 * Holds one post picture's URL and its width and height as ints; the sizes read 0 when unset, so a
 * caller deriving an aspect ratio from them must guard against dividing by zero.
 */
package com.calvevik.date.main.http.dynamic.model;

import java.io.Serializable;

/** A picture of a post. */
public class ImageBean implements Serializable {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "ImageBean{url=" + url + ", width=" + width + ", height=" + height + '}';
    }
}
