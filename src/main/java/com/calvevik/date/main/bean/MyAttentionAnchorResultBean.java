/*
 * Carries the followed anchors: a count for all of them and for those live, an is_follow flag, and
 * a list of rows with status, ids, avatar, name and last live time. count and live_count are
 * stored apart from the list, so they need not match its size or the number of rows with a live
 * status.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class MyAttentionAnchorResultBean {

    private int is_follow;
    private int live_count;
    private int count;
    private List<ListBean> list;

    public int getIs_follow() {
        return is_follow;
    }

    public int getLive_count() {
        return live_count;
    }

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int status;
        /**
         * uid is a String and id an int; they are separate keys and are not converted into each
         * other.
         */
        private String uid;
        private int id;
        private String avatar;
        private String user_name;
        private int last_live_time;

        public int getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUser_name() {
            return user_name;
        }

        public int getLast_live_time() {
            return last_live_time;
        }
    }
}
