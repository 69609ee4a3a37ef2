package com.calvevik.date.main.live.bean;

public class StartLiveTopicBean {

    private String list;

    public String getList() {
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
