/*
 * Wraps a list of entries, each with a ctime, a type, a remark, a times string and a name. Year,
 * month, day and an isMenu flag have setters. Nothing here derives year, month or day from ctime,
 * so they hold only what a caller sets and stay 0 until then.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class ChatUpCardDetailBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private long ctime;
        private int type;
        private String remark;
        private String times;
        private String name;
        private int year;
        private int month;
        private int day;
        /**
         * Public and also exposed through isMenu and setMenu, so it can be changed either directly
         * or through the setter.
         */
        public boolean isMenu;

        public long getCtime() {
            return ctime;
        }

        public int getType() {
            return type;
        }

        public String getRemark() {
            return remark;
        }

        public String getTimes() {
            return times;
        }

        public String getName() {
            return name;
        }

        public boolean isMenu() {
            return isMenu;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        /**
         * Year, month and day are stored exactly as given, without range checks. For example,
         * setMonth(13) keeps 13.
         */
        public void setYear(int year) {
            this.year = year;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setMenu(boolean isMenu) {
            this.isMenu = isMenu;
        }
    }
}
