/*
 * Holds a list of themes. Each entry's select flag is the only field with a setter, so callers can
 * mark entries after parsing.
 */
package com.calvevik.date.main.live.bean;

import java.util.List;

public class StartLiveTopicBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private boolean select;
        private String theme;

        public boolean isSelect() {
            return select;
        }

        public String getTheme() {
            return theme;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
