/*
 * Nests three levels: a holder with a list of entries, each entry with a list of pk_info records.
 * Each record holds id, avatar, user name, user number, status, winner flag and coin, all
 * read-only through getters.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class PKListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * One entry groups several records; its getter returns this list itself, and null when
         * unset.
         */
        private List<PkInfoBean> pk_info;

        public List<PkInfoBean> getPk_info() {
            return pk_info;
        }

        public static class PkInfoBean {
            private int id;
            private String avatar;
            private String user_name;
            private int user_num;
            private String status;
            private int is_winner;
            private String coin;

            public int getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getUser_name() {
                return user_name;
            }

            public int getUser_num() {
                return user_num;
            }

            public String getStatus() {
                return status;
            }

            public int getIs_winner() {
                return is_winner;
            }

            public String getCoin() {
                return coin;
            }
        }
    }
}
