/*
 * Holds a page of live records, each with the other user's id and name and a ctime that
 * LiveRecordAdapter reads as seconds.
 */
package com.calvevik.date.main.message.bean;

import java.util.List;

public class LiveRecordBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String user_id;
        private String name;
        /**
         * A long, so LiveRecordAdapter's multiplication by 1000L stays in long range.
         */
        private long ctime;

        public String getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public long getCtime() {
            return ctime;
        }
    }
}
