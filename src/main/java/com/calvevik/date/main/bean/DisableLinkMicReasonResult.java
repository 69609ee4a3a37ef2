/*
 * Wraps a list of DisableLinkMicReasonBean entries; getList returns the stored list itself, null
 * until set.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class DisableLinkMicReasonResult {

    private List<DisableLinkMicReasonBean> list;

    public List<DisableLinkMicReasonBean> getList() {
        return list;
    }

    public void setList(List<DisableLinkMicReasonBean> list) {
        this.list = list;
    }

}
