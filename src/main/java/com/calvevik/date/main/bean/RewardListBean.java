/*
 * Holds a total and a list of rewarders, each with a from uid, place, age, sex, height, own total,
 * level, avatar, name, noble id and shadow flag, all read-only.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class RewardListBean {

    /**
     * The outer total and each entry's total are separate fields with no link in this class.
     */
    private int total;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int isShadow;
        private String from_uid;
        /**
         * Uses PlaceBean, whose getLocVal falls back to province and city text.
         */
        private PlaceBean place;
        private int age;
        private int sex;
        private int height;
        private int total;
        private int level;
        private String avatar;
        private String name;
        private int nobleId;

        public int getIsShadow() {
            return isShadow;
        }

        public String getFrom_uid() {
            return from_uid;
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

        public int getTotal() {
            return total;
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
    }
}
