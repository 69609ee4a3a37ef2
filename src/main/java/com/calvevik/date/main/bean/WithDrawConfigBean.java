/*
 * Holds withdrawal configuration plus a timestamp, with every value kept as a string. WithdrawBean
 * has a regular group of withdrawal settings and a parallel group prefixed activity_. Each regular
 * setting has an activity_ counterpart except withdraw_price_to_manual. Nothing here parses,
 * validates or chooses between the groups, so callers must convert the strings to numbers and pick
 * the group to apply. A missing key reads as null.
 */
package com.calvevik.date.main.bean;

public class WithDrawConfigBean {

    /**
     * Stored as text with no parsing, so any time comparison needs an explicit conversion first.
     */
    private String timestamp;
    private WithdrawBean withdraw;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public WithdrawBean getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(WithdrawBean withdraw) {
        this.withdraw = withdraw;
    }

    /**
     * All thirteen settings are strings. Comparing them as text gives wrong results; for example,
     * "100".compareTo("20") is negative even though 100 > 20.
     */
    public static class WithdrawBean {
        /**
         * This is the regular-group setting paired with activity_withdraw_rude; the two are stored
         * independently.
         */
        private String withdraw_rude;
        /**
         * The min and max are not checked against each other, so a min above the max is stored
         * unchanged.
         */
        private String withdraw_price_min;
        private String withdraw_price_max;
        private String withdraw_times_in_day;
        private String withdraw_rate;
        /**
         * The only regular setting with no activity_ counterpart; code that switches to the
         * activity group has no matching value to read here.
         */
        private String withdraw_price_to_manual;
        private String activity_withdraw_price_min;
        private String activity_withdraw_price_max;
        private String activity_withdraw_times_in_day;
        /**
         * The first-withdrawal minimum is a separate value from withdraw_price_min, and nothing
         * keeps them consistent.
         */
        private String withdraw_price_first_min;
        /**
         * The activity_ fields mirror the regular ones by name but are set separately; filling one
         * group leaves the other null.
         */
        private String activity_withdraw_rude;
        private String activity_withdraw_rate;
        private String activity_withdraw_price_first_min;

        public String getWithdraw_rude() {
            return withdraw_rude;
        }

        public void setWithdraw_rude(String withdraw_rude) {
            this.withdraw_rude = withdraw_rude;
        }

        public String getWithdraw_price_min() {
            return withdraw_price_min;
        }

        public void setWithdraw_price_min(String withdraw_price_min) {
            this.withdraw_price_min = withdraw_price_min;
        }

        public String getWithdraw_times_in_day() {
            return withdraw_times_in_day;
        }

        public void setWithdraw_times_in_day(String withdraw_times_in_day) {
            this.withdraw_times_in_day = withdraw_times_in_day;
        }

        public String getWithdraw_rate() {
            return withdraw_rate;
        }

        public void setWithdraw_rate(String withdraw_rate) {
            this.withdraw_rate = withdraw_rate;
        }

        public String getWithdraw_price_to_manual() {
            return withdraw_price_to_manual;
        }

        public void setWithdraw_price_to_manual(String withdraw_price_to_manual) {
            this.withdraw_price_to_manual = withdraw_price_to_manual;
        }

        public String getActivity_withdraw_price_min() {
            return activity_withdraw_price_min;
        }

        public void setActivity_withdraw_price_min(String activity_withdraw_price_min) {
            this.activity_withdraw_price_min = activity_withdraw_price_min;
        }

        public String getActivity_withdraw_price_max() {
            return activity_withdraw_price_max;
        }

        public void setActivity_withdraw_price_max(String activity_withdraw_price_max) {
            this.activity_withdraw_price_max = activity_withdraw_price_max;
        }

        public String getActivity_withdraw_times_in_day() {
            return activity_withdraw_times_in_day;
        }

        public void setActivity_withdraw_times_in_day(String activity_withdraw_times_in_day) {
            this.activity_withdraw_times_in_day = activity_withdraw_times_in_day;
        }

        public String getActivity_withdraw_rate() {
            return activity_withdraw_rate;
        }

        public void setActivity_withdraw_rate(String activity_withdraw_rate) {
            this.activity_withdraw_rate = activity_withdraw_rate;
        }

        public String getWithdraw_price_first_min() {
            return withdraw_price_first_min;
        }

        public void setWithdraw_price_first_min(String withdraw_price_first_min) {
            this.withdraw_price_first_min = withdraw_price_first_min;
        }

        public String getActivity_withdraw_rude() {
            return activity_withdraw_rude;
        }

        public void setActivity_withdraw_rude(String activity_withdraw_rude) {
            this.activity_withdraw_rude = activity_withdraw_rude;
        }

        public String getActivity_withdraw_price_first_min() {
            return activity_withdraw_price_first_min;
        }

        public void setActivity_withdraw_price_first_min(String activity_withdraw_price_first_min) {
            this.activity_withdraw_price_first_min = activity_withdraw_price_first_min;
        }

        public String getWithdraw_price_max() {
            return withdraw_price_max;
        }

        public void setWithdraw_price_max(String withdraw_price_max) {
            this.withdraw_price_max = withdraw_price_max;
        }
    }
}
