/*
 * Models a list of entries, each with avatar, name, room number, win and lose texts, two levels, a
 * total, a uid and a follow flag. Only room and is_follow have setters, so only those two entry
 * fields can be changed after the entry is built.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class NetListBean {

    private List<ListBean> list;

    /**
     * Returns the stored reference, not a copy; null until the field is filled.
     */
    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String avatar;
        private String name;
        private long room;
        private String win;
        private String lose;
        private int live_level;
        private String total;
        private int level;
        private String uid;
        private int is_follow;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public long getRoom() {
            return room;
        }

        public String getWin() {
            return win;
        }

        public String getLose() {
            return lose;
        }

        public int getLive_level() {
            return live_level;
        }

        public String getTotal() {
            return total;
        }

        public int getLevel() {
            return level;
        }

        public String getUid() {
            return uid;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setRoom(long room) {
            this.room = room;
        }

        /**
         * Changes the flag on this entry object only; nothing else is notified.
         */
        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }
    }
}
