/*
 * Holds a member's avatar, user name and total money text with a list of entries, each pairing a
 * money text with a ctime text.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class TeamMemberDetailBean {

    private List<ListBean> list;
    private String avatar;
    private String total_attribute_money;
    private String user_name;

    public List<ListBean> getList() {
        return list;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTotal_attribute_money() {
        return total_attribute_money;
    }

    public String getUser_name() {
        return user_name;
    }

    public static class ListBean {
        /**
         * Money and time are both strings, so sums or sorting need parsing first.
         */
        private String money;
        private String ctime;

        public String getMoney() {
            return money;
        }

        public String getCtime() {
            return ctime;
        }
    }
}
