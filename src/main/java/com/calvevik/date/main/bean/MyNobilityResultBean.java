/*
 * Pairs a user's avatar, name and isShadow flag with a list of MyNobilityBean entries. isShadow is
 * the only value with a setter, so it can be changed in place while the rest stays as received.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class MyNobilityResultBean {

    private UserBean user;
    private List<MyNobilityBean> list;

    public UserBean getUser() {
        return user;
    }

    public List<MyNobilityBean> getList() {
        return list;
    }

    public static class UserBean {
        private String avatar;
        private String name;
        private int isShadow;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getIsShadow() {
            return isShadow;
        }

        public void setIsShadow(int isShadow) {
            this.isShadow = isShadow;
        }
    }
}
