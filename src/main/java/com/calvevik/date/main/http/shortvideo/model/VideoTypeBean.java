/*
 * Plain public-field holder for a labelled type entry, whose two-argument constructor sets only id
 * and label.
 */
package com.calvevik.date.main.http.shortvideo.model;

public class VideoTypeBean {
    public String id;
    public String label;
    public int sort;
    public long ctime;
    public String mtime;

    public VideoTypeBean() {
    }

    public VideoTypeBean(String id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String toString() {
        // The label field is printed under the key "name".
        return "VideoTypeBean{" +
                "id='" + id + '\'' +
                ", name='" + label + '\'' +
                ", sort=" + sort +
                ", ctime=" + ctime +
                ", mtime='" + mtime + '\'' +
                '}';
    }
}
