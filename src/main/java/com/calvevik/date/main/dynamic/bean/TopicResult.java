/*
 * Read-only list of TopicInfo entries plus a total_post_count int, both filled from outside.
 */
package com.calvevik.date.main.dynamic.bean;

import java.util.List;

public class TopicResult {

    private List<TopicInfo> list;
    private int total_post_count;

    public List<TopicInfo> getList() {
        return list;
    }

    public int getTotal_post_count() {
        return total_post_count;
    }
}
