/*
 * Holds a list of group members, each with profile fields, a place and an owner flag. The select
 * flag is the only field callers can change, which lets them mark rows in the list.
 */
package com.calvevik.date.main.message.bean;

import com.calvevik.date.main.bean.PlaceBean;
import java.util.List;

public class GroupMemberBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String user_id;
        /**
         * Starts false on a new instance; setSelect is the only method here that changes it.
         */
        private boolean select;
        private String name;
        private String avatar;
        private int age;
        private int sex;
        /**
         * Left null if never filled, so callers check it before reading the place.
         */
        private PlaceBean place;
        private int height;
        /**
         * is_owner is an int flag, not a boolean.
         */
        private int is_owner;

        public String getUser_id() {
            return user_id;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public int getHeight() {
            return height;
        }

        public int getIs_owner() {
            return is_owner;
        }
    }
}
