/*
 * Combines three parts: a current record with avatar, rank, name and per-type detail rows, a
 * ranked list of users, and a list of act entries with top and coin values. The current record and
 * its details are read-only; act entries have setters for both fields, and list users can have
 * their follow flag changed.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class PersonalLiveHourListBean {

    /**
     * A single object, not a list; null when unset, so reading its fields needs a null check
     * first.
     */
    private CurBean cur;
    private List<ListBean> list;
    private List<ActBean> act;

    public CurBean getCur() {
        return cur;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<ActBean> getAct() {
        return act;
    }

    public static class CurBean {
        private String avatar;
        private int rank;
        private String name;
        private List<CurBean.DetailBean> detail;

        public String getAvatar() {
            return avatar;
        }

        public int getRank() {
            return rank;
        }

        public String getName() {
            return name;
        }

        public List<CurBean.DetailBean> getDetail() {
            return detail;
        }

        public static class DetailBean {
            private int type;
            private int rank;
            private String coin;

            public int getType() {
                return type;
            }

            public int getRank() {
                return rank;
            }

            public String getCoin() {
                return coin;
            }
        }
    }

    public static class ActBean {
        private int top;
        private int coin;

        public int getTop() {
            return top;
        }

        public int getCoin() {
            return coin;
        }

        /**
         * Both act fields can be set, so an act entry can be built or changed in code rather than
         * only read.
         */
        public void setTop(int top) {
            this.top = top;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }

    public static class ListBean {
        private String uid;
        private String coin;
        private String name;
        private int is_follow;
        private String avatar;
        /**
         * Room is an int here, while NetListBean keeps room as a long and SearchUserBean as a
         * string.
         */
        private int room;
        private int rank;

        public String getUid() {
            return uid;
        }

        public String getCoin() {
            return coin;
        }

        public String getName() {
            return name;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getRoom() {
            return room;
        }

        /**
         * Changes the follow flag on this user only.
         */
        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        public int getRank() {
            return rank;
        }
    }
}
