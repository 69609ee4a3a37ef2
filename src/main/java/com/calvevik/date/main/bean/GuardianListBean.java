/*
 * Wraps a list of entries with a user_id, name, avatar, int sex, is_honor flag, total, and a
 * gift_detail list. Each gift_detail item pairs a gift_icon with a count. All values are read-only
 * through getters.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class GuardianListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int is_honor;
        private String user_id;
        private String avatar;
        /**
         * Null until filled, and it may be empty, so callers check before iterating.
         */
        private List<GiftDetailBean> gift_detail;
        private String name;
        private int sex;
        /**
         * Kept as received. Nothing here checks that it equals the sum of the gift_detail counts.
         */
        private int total;

        public int getIs_honor() {
            return is_honor;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public List<GiftDetailBean> getGift_detail() {
            return gift_detail;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public int getTotal() {
            return total;
        }

        public static class GiftDetailBean {
            private String gift_icon;
            private int count;

            public String getGift_icon() {
                return gift_icon;
            }

            public int getCount() {
                return count;
            }
        }
    }
}
