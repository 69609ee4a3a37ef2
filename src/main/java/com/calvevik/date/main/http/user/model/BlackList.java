/*
 * Holds one page of blacklist entries, the payload that BlacklistApi.getBlacklist wraps in
 * HttpResp.
 */
package com.calvevik.date.main.http.user.model;

import java.util.List;

/**
 * @desc: 黑名单的model
 */

public class BlackList {
    /**
     * Null until set or filled, and toString then prints list=null.
     */
    private List<BlackListItem> list;

    public List<BlackListItem> getList() {
        return list;
    }

    public void setList(List<BlackListItem> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "BlackList{" +
                "list=" + list +
                '}';
    }
}
