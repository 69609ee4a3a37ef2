/*
 * Holds a list of entries, each with id, place, name and avatar, plus level, age and sex kept as
 * strings.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class SearchLeaderBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        /**
         * Level, age and sex are strings here, unlike the int fields in similar list types, so
         * numeric use needs parsing.
         */
        private String level;
        private PlaceBean place;
        private String name;
        private String avatar;
        private String age;
        private String sex;

        public String getId() {
            return id;
        }

        public String getLevel() {
            return level;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAge() {
            return age;
        }

        public String getSex() {
            return sex;
        }
    }
}
