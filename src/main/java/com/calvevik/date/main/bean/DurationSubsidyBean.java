/*
 * Holds subsidy summary totals together with a per-tier list. Money, counts and times are all kept
 * as strings, so they must be parsed before comparing or summing. Each SubsidyListBean pairs
 * need_live_time and need_valid_connect_time with live_time and valid_connect_time, plus
 * get_status and money.
 */
package com.calvevik.date.main.bean;

import java.util.List;

/**
 * 时长补贴信息
 */

public class DurationSubsidyBean {

    private String total_subsidy_money;       //  补贴总收益

    private String subsidy_num;              //  累计补贴次         数

    /**
     * Another text value, handled like the totals, with nothing here linking it to the tiers.
     */
    private String up_reward;

    private String total_valid_connect_time;    //有效连线时长

    /**
     * A string like total_valid_connect_time, so a value such as "90" needs parsing before it can
     * be compared with a tier's need_live_time.
     */
    private String total_live_time;
    /**
     * Null until set; the getter returns this list itself, so edits made through it change this
     * bean.
     */
    private List<SubsidyListBean> subsidy_list;

    public String getTotal_subsidy_money() {
        return total_subsidy_money;
    }

    public void setTotal_subsidy_money(String total_subsidy_money) {
        this.total_subsidy_money = total_subsidy_money;
    }

    public String getSubsidy_num() {
        return subsidy_num;
    }

    public void setSubsidy_num(String subsidy_num) {
        this.subsidy_num = subsidy_num;
    }

    public String getUp_reward() {
        return up_reward;
    }

    public void setUp_reward(String up_reward) {
        this.up_reward = up_reward;
    }

    public String getTotal_valid_connect_time() {
        return total_valid_connect_time;
    }

    public void setTotal_valid_connect_time(String total_valid_connect_time) {
        this.total_valid_connect_time = total_valid_connect_time;
    }

    public String getTotal_live_time() {
        return total_live_time;
    }

    public void setTotal_live_time(String total_live_time) {
        this.total_live_time = total_live_time;
    }

    public List<SubsidyListBean> getSubsidy_list() {
        return subsidy_list;
    }

    public void setSubsidy_list(List<SubsidyListBean> subsidy_list) {
        this.subsidy_list = subsidy_list;
    }

    /**
     * One tier entry in which each need_ field has a matching achieved field: need_live_time with
     * live_time, and need_valid_connect_time with valid_connect_time. All are strings, and no
     * comparison happens in this class.
     */
    public static class SubsidyListBean {

        private String need_live_time;
        private String live_time;
        /**
         * The status is kept as a String, so checks on it compare text.
         */
        private String get_status;

        private String need_valid_connect_time;

        private String valid_connect_time;

        /**
         * The tier amount, kept as text and separate from the summary's total_subsidy_money.
         */
        private String money;

        public String getNeed_live_time() {
            return need_live_time;
        }

        public void setNeed_live_time(String need_live_time) {
            this.need_live_time = need_live_time;
        }

        public String getLive_time() {
            return live_time;
        }

        public void setLive_time(String live_time) {
            this.live_time = live_time;
        }

        public String getGet_status() {
            return get_status;
        }

        public void setGet_status(String get_status) {
            this.get_status = get_status;
        }

        public String getNeed_valid_connect_time() {
            return need_valid_connect_time;
        }

        public void setNeed_valid_connect_time(String need_valid_connect_time) {
            this.need_valid_connect_time = need_valid_connect_time;
        }

        public String getValid_connect_time() {
            return valid_connect_time;
        }

        public void setValid_connect_time(String valid_connect_time) {
            this.valid_connect_time = valid_connect_time;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
