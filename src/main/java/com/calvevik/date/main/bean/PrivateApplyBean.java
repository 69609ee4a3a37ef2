/*
 * Holds a list of applicants plus a total; each applicant carries id, sex, unique id, province,
 * age, level, shadow flag, avatar, name and noble id. Every applicant field is read-only, so the
 * whole structure only reflects what was put into it.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class PrivateApplyBean {

    private List<ListBean> list;
    /**
     * Stored apart from the list; nothing in this class keeps it equal to the list size.
     */
    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public static class ListBean {
        private int id;
        private int sex;
        private int unique_id;
        private String province;
        private int age;
        private int level;
        private int isShadow;
        private String avatar;
        private String name;
        private int nobleId;

        public int getId() {
            return id;
        }

        public int getSex() {
            return sex;
        }

        public int getUnique_id() {
            return unique_id;
        }

        public String getProvince() {
            return province;
        }

        public int getAge() {
            return age;
        }

        public int getLevel() {
            return level;
        }

        public int getIsShadow() {
            return isShadow;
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
