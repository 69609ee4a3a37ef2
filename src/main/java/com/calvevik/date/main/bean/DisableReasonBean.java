/*
 * Wraps a list of reasons, each an int id with its text. The id here is an int, unlike the String
 * id in DisableLinkMicReasonBean.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class DisableReasonBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String reason;

        public int getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }
    }
}
