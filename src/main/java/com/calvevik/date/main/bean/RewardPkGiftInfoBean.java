/*
 * Splits gift data into two sides, current and other, each with a rank list and a total coin text.
 * The two sides use separate but identical rank types, RankListBean and RankListBeanX, each with
 * user id, shadow flag and avatar; a list of one type cannot be passed where the other is expected
 * without conversion.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class RewardPkGiftInfoBean {

    private CurrentBean current;
    private OtherBean other;

    public CurrentBean getCurrent() {
        return current;
    }

    public OtherBean getOther() {
        return other;
    }

    public static class CurrentBean {
        private List<RankListBean> rank_list;
        /**
         * A string, so any sum or comparison needs parsing first.
         */
        private String total_coin;

        public List<RankListBean> getRank_list() {
            return rank_list;
        }

        public String getTotal_coin() {
            return total_coin;
        }

        public static class RankListBean {
            private String user_id;
            private int is_shadow;
            private String avatar;

            public String getUser_id() {
                return user_id;
            }

            public int getIs_shadow() {
                return is_shadow;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }

    public static class OtherBean {
        private List<RankListBeanX> rank_list;
        private String total_coin;

        public List<RankListBeanX> getRank_list() {
            return rank_list;
        }

        public String getTotal_coin() {
            return total_coin;
        }

        /**
         * Same three fields as RankListBean, only declared in another order.
         */
        public static class RankListBeanX {
            private int is_shadow;
            private String avatar;
            private String user_id;

            public int getIs_shadow() {
                return is_shadow;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getUser_id() {
                return user_id;
            }
        }
    }
}
