/*
 * Describes one publish entry: isAddItem marks an add placeholder, otherwise url points to media
 * and isVideo tells video from image.
 */
package com.calvevik.date.model;

public class PublishBean {

    public boolean isAddItem;

    public String url;

    public boolean isVideo;

    @Override
    public String toString() {
        return "PublishBean{" +
                "isAddItem=" + isAddItem +
                ", url='" + url + '\'' +
                ", isVideo=" + isVideo +
                '}';
    }
}
