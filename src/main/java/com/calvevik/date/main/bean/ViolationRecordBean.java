/*
 * Read-only list of records, each with a title and a ctime string. The time stays a string and is
 * not parsed here.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class ViolationRecordBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String title;
        private String ctime;

        public String getTitle() {
            return title;
        }

        public String getCtime() {
            return ctime;
        }
    }
}
