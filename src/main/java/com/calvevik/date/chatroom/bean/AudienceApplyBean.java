/*
 * Holds one answer of audience applications: a list of applicants plus a total. There are no
 * setters, so the fields keep null or 0 unless written directly. total is stored on its own, and
 * nothing here checks it against the list size.
 */
package com.calvevik.date.chatroom.bean;

import java.util.List;

public class AudienceApplyBean {

    private List<ListBean> list;
    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /**
     * One applicant; each getter returns its field as stored, without conversion.
     */
    public static class ListBean {
        private int id;
        private int sex;
        private int is_shadow;
        private String avatar;
        private String name;
        private String province;
        private int age;
        private int height;
        private int status;
        private int level;
        private int nobleId;

        public int getId() {
            return id;
        }

        public int getSex() {
            return sex;
        }

        public int getIs_shadow() {
            return is_shadow;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getProvince() {
            return province;
        }

        public int getAge() {
            return age;
        }

        public int getHeight() {
            return height;
        }

        public int getStatus() {
            return status;
        }

        public int getLevel() {
            return level;
        }

        public int getNobleId() {
            return nobleId;
        }
    }
}
