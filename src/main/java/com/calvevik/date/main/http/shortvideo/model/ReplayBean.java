/*
 * Holds one comment in detail and a page of its replies in list, both as VideoComment, with total
 * as a separate count.
 */
package com.calvevik.date.main.http.shortvideo.model;

import java.io.Serializable;
import java.util.List;

/** A page of replies to one comment, with that comment. */
public class ReplayBean implements Serializable {
    private VideoComment detail;
    private List<VideoComment> list;
    /**
     * total is kept apart from list, so list.size() can be smaller when only one page is held;
     * nothing here keeps the two in step.
     */
    private int total;

    public VideoComment getDetail() {
        return detail;
    }

    public void setDetail(VideoComment detail) {
        this.detail = detail;
    }

    public List<VideoComment> getList() {
        return list;
    }

    public void setList(List<VideoComment> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ReplayBean{detail=" + detail + ", list=" + list + ", total=" + total + '}';
    }
}
