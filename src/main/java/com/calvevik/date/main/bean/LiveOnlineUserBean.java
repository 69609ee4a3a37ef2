/*
 * Wraps a total count and a list of per-user rows with avatar, coin, noble and level values. total
 * is stored on its own, so it need not equal the list's size, and getList may return null.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class LiveOnlineUserBean {

    private int total;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int is_shadow;
        private String avatar;
        private int coin;
        private int noble_id;
        private int level;
        private String user_id;
        /**
         * This field is separate from is_shadow. The two are filled and read independently, so
         * getIs_shadow and getIsShadow can return different values.
         */
        private int isShadow;

        public int getIs_shadow() {
            return is_shadow;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getCoin() {
            return coin;
        }

        public int getNoble_id() {
            return noble_id;
        }

        public int getLevel() {
            return level;
        }

        public String getUser_id() {
            return user_id;
        }

        public int getIsShadow() {
            return isShadow;
        }
    }
}
