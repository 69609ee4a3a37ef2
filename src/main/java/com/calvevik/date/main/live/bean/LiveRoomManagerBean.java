/*
 * Holds a read-only list of entries, each pairing a nested user (id, avatar, name) with a ctime;
 * no field has a setter, so reflection fills them.
 */
package com.calvevik.date.main.live.bean;

import java.util.List;

public class LiveRoomManagerBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private UserBean user;
        /**
         * ctime is a String here, not the long used by the income models.
         */
        private String ctime;

        public UserBean getUser() {
            return user;
        }

        public String getCtime() {
            return ctime;
        }

        public static class UserBean {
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
