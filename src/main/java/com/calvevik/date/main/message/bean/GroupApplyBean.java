/*
 * Holds requests to join groups. Each entry names the applying user, the team id and name, a
 * message, and a creation time.
 */
package com.calvevik.date.main.message.bean;

import java.util.List;

public class GroupApplyBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private FromBean from;
        private String team_id;
        private int id;
        /**
         * Kept as a long, unlike the int id, so values beyond int range fit.
         */
        private long ctime;
        private String team_name;
        private String msg;

        public FromBean getFrom() {
            return from;
        }

        public String getTeam_id() {
            return team_id;
        }

        public int getId() {
            return id;
        }

        public long getCtime() {
            return ctime;
        }

        public String getTeam_name() {
            return team_name;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * The applicant's id, avatar and name as a separate object; getFrom returns null when it
         * was never filled.
         */
        public static class FromBean {
            private String user_id;
            private String avatar;
            private String name;

            public String getUser_id() {
                return user_id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }
        }
    }
}
