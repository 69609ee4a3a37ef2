/*
 * Wraps a list of advertising entries, each with a start_time, an end_time, a type, an icon, a sec
 * count and a url. Only getters are declared and the fields keep their snake_case names.
 */
package com.calvevik.date.login.bean;

import java.util.List;

public class AdvertisingBean {

    /**
     * Stays null until filled, so callers check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private long start_time;
        private long end_time;
        private int type;
        private String icon;
        private int sec;
        private String url;

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

        public int getSec() {
            return sec;
        }

        public String getUrl() {
            return url;
        }
    }
}
