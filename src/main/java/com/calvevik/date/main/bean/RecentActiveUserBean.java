/*
 * Holds a page of users with a total count; each user has ids, place, age, sex, height, level,
 * avatar, name, noble id and an invite flag. Place reuses PlaceBean, so its getLocVal builds
 * display text for these users too.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class RecentActiveUserBean {

    private List<ListBean> list;
    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public static class ListBean {
        private int isShadow;
        private String user_id;
        /**
         * May be null; code reaching into it needs a check.
         */
        private PlaceBean place;
        private int age;
        private int sex;
        private int height;
        private int level;
        private String avatar;
        private String name;
        private int nobleId;
        /**
         * Defaults to false and is the only user field with a setter, so it can be flipped in
         * place.
         */
        private boolean invite;

        public int getIsShadow() {
            return isShadow;
        }

        public String getUser_id() {
            return user_id;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public int getHeight() {
            return height;
        }

        public int getLevel() {
            return level;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getNobleId() {
            return nobleId;
        }

        public boolean isInvite() {
            return invite;
        }

        public void setInvite(boolean invite) {
            this.invite = invite;
        }
    }
}
