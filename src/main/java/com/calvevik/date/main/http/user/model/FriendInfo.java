/*
 * Holds one page of FriendBean entries together with a separately set total.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;
import java.util.List;

/** A page of friends. */
public class FriendInfo implements Serializable {
    private List<FriendBean> list;
    private int total;

    public List<FriendBean> getList() {
        return list;
    }

    public void setList(List<FriendBean> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Counts the loaded entries and returns 0 when the list is null; total is set on its own and
     * can differ, e.g. 20 loaded of 57.
     */
    public int size() {
        return list == null ? 0 : list.size();
    }

    @Override
    public String toString() {
        return "FriendInfo{list=" + list + ", total=" + total + '}';
    }
}
