/*
 * Item type returned in the ResultList of ShortVideoApi.getCommWordsTypes, a plain public-field
 * holder with a readable toString.
 */
package com.calvevik.date.main.http.shortvideo.model;

public class VideoCommWordsType {
    public int id;
    public String name;
    public long ctime;
    public long mtime;
    public int status;
    public int sort;

    @Override
    public String toString() {
        return "VideoCommWordsType{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", status=" + status +
                ", sort=" + sort +
                '}';
    }
}
