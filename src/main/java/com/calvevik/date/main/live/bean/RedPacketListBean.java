/*
 * Holds a list of RedPacketData entries with a separate total count, which nothing here ties to
 * the list's size.
 */
package com.calvevik.date.main.live.bean;

import java.util.List;

public class RedPacketListBean {

    /**
     * total : 1
     */

    public List<RedPacketData> list;
    public int total;

    @Override
    public String toString() {
        return "RedPacketListBean{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
