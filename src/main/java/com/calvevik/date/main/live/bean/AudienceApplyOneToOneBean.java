/*
 * Holds a list of applicant entries and a total count, both read-only. With no setters, the
 * private fields can only be filled through reflection, as a JSON parser does, and they stay null
 * or 0 when a value is missing.
 */
package com.calvevik.date.main.live.bean;

import java.util.List;

public class AudienceApplyOneToOneBean {

    private List<ListBean> list;
    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public static class ListBean {
        private int id;
        private int rid;
        private String province;
        private int age;
        private int sex;
        private int level;
        /**
         * is_shadow is an int here but a String in ApplyOneToOneResultBean.
         */
        private int is_shadow;
        private String avatar;
        private String name;
        private int noble_id;

        public int getId() {
            return id;
        }

        public int getRid() {
            return rid;
        }

        public String getProvince() {
            return province;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public int getLevel() {
            return level;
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

        public int getNoble_id() {
            return noble_id;
        }
    }
}
