/*
 * Wraps a list of ShortVideoInfo results. The list is null until setList is called, and getList
 * returns that same reference.
 */
package com.calvevik.date.main.bean;

import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;

import java.util.List;

public class VideoTitleSearchBean {
    private List<ShortVideoInfo> list;

    public List<ShortVideoInfo> getList() {
        return list;
    }

    public void setList(List<ShortVideoInfo> list) {
        this.list = list;
    }
}
