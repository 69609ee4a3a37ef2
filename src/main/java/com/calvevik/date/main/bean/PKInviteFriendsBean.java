/*
 * Holds a list of friends, each with an invite status, rid, avatar, user name, age and province.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class PKInviteFriendsBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * The only friend field with a setter, so a friend's invite status can be changed in place
         * while the other values stay fixed.
         */
        private int invite_status;
        private int rid;
        private String avatar;
        private String user_name;
        private int age;
        private String province;

        public int getInvite_status() {
            return invite_status;
        }

        public int getRid() {
            return rid;
        }

        public void setInvite_status(int invite_status) {
            this.invite_status = invite_status;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUser_name() {
            return user_name;
        }

        public int getAge() {
            return age;
        }

        public String getProvince() {
            return province;
        }
    }
}
