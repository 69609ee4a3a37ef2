/*
 * Read-only page of short videos: a ShortVideoInfo list, an end_time long and a total count.
 * Nothing here fills the fields.
 */
package com.calvevik.date.main.bean;

import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import java.util.List;

public class UserDetailShortVideoBean {

    private List<ShortVideoInfo> list;
    private long end_time;
    private int total;

    public List<ShortVideoInfo> getList() {
        return list;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getTotal() {
        return total;
    }
}
