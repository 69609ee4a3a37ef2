/*
 * Wraps a DataBean holding two ints, check_love and check_love_time. getData returns null when
 * there is no data object.
 */
package com.calvevik.date.main.bean;

public class LoveActivitiesBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int check_love_time;
        private int check_love;

        public int getCheck_love_time() {
            return check_love_time;
        }

        public int getCheck_love() {
            return check_love;
        }
    }
}
