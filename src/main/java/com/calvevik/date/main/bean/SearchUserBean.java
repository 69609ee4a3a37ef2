/*
 * Holds a list of users, each with avatar, name, age, place, sex, height, room, user id and an
 * is_super value, all read-only.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class SearchUserBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String avatar;
        private String name;
        private int age;
        /**
         * A PlaceBean; its getLocVal gives display text even when no text was stored.
         */
        private PlaceBean place;
        private int sex;
        private int height;
        /**
         * Room is a string here, while NetListBean keeps it as a long.
         */
        private String room;
        private String user_id;
        private int is_super;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getAge() {
            return age;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public int getSex() {
            return sex;
        }

        public int getHeight() {
            return height;
        }

        public String getRoom() {
            return room;
        }

        public String getUser_id() {
            return user_id;
        }

        public int getIs_super() {
            return is_super;
        }
    }
}
