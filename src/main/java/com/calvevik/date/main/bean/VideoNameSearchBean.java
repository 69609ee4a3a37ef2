/*
 * Search results grouped by user. Each ListBeanX carries a room number, id, avatar, name, total
 * and a list of ShortVideoInfo. Only room has a setter, so it is the one field callers can change
 * after the object is filled.
 */
package com.calvevik.date.main.bean;

import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;

import java.util.List;

public class VideoNameSearchBean {

    private List<ListBeanX> list;

    public List<ListBeanX> getList() {
        return list;
    }

    public static class ListBeanX {
        private long room;
        private String id;
        private String avatar;
        private String name;
        private int total;
        // The user's videos matching the search
        private List<ShortVideoInfo> list;

        public long getRoom() {
            return room;
        }

        public String getId() {
            return id;
        }

        /**
         * This is the only mutator here; the other fields keep whatever values they were filled
         * with.
         */
        public void setRoom(long room) {
            this.room = room;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getTotal() {
            return total;
        }

        public List<ShortVideoInfo> getList() {
            return list;
        }
    }
}
