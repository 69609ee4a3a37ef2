/*
 * Holds a user's avatar and link level alongside three reward and flow figures kept as strings.
 * Those figures must be parsed before any sum. getUser may return null.
 */
package com.calvevik.date.main.bean;

public class MyConnectionInfoBean {

    private UserBean user;
    private String day_reward;
    private String total_reward;
    private String month_flow;

    public UserBean getUser() {
        return user;
    }

    public String getDay_reward() {
        return day_reward;
    }

    public String getTotal_reward() {
        return total_reward;
    }

    public String getMonth_flow() {
        return month_flow;
    }

    public static class UserBean {
        private String avatar;
        private int link_level;

        public String getAvatar() {
            return avatar;
        }

        public int getLink_level() {
            return link_level;
        }
    }
}
