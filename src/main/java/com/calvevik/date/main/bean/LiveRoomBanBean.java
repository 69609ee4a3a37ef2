/*
 * Bundles a count with two option lists, ban reasons and text items, each row carrying a select
 * flag. The select flags are the only mutable state: setters let a screen mark rows while ids and
 * texts stay as received.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class LiveRoomBanBean {

    private int out_count;
    private List<BanReasonListBean> ban_reason_list;
    private List<ListBean> list;

    public int getOut_count() {
        return out_count;
    }

    public List<BanReasonListBean> getBan_reason_list() {
        return ban_reason_list;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class BanReasonListBean {
        /**
         * select starts false. Setting it on one row leaves every other row unchanged, so a
         * single-choice rule has to be kept by the caller.
         */
        private boolean select;
        private int id;
        private String reason;

        public void setSelect(boolean select) {
            this.select = select;
        }

        public int getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }

        public boolean isSelect() {
            return select;
        }
    }

    public static class ListBean {
        private boolean select;
        /**
         * id is a String here, unlike the int id of BanReasonListBean, so code handling both lists
         * can't share one id type.
         */
        private String id;
        private String text;

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public boolean isSelect() {
            return select;
        }
    }
}
