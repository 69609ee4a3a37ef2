/*
 * Holds a read-only list of entries, each with a link, an icon and an int view, filled only by
 * reflection; the list is null when absent.
 */
package com.calvevik.date.main.live.bean;

import java.util.List;

public class LiveActivitiesBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String link;
        private int view;
        private String icon;

        public String getLink() {
            return link;
        }

        public int getView() {
            return view;
        }

        public String getIcon() {
            return icon;
        }
    }
}
