package com.calvevik.date.main.live.bean;

import java.util.List;

public class LiveRoomManagerBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String user;
        private String ctime;

        public String getUser() {
            return user;
        }

        public String getCtime() {
            return ctime;
        }
    }
}
