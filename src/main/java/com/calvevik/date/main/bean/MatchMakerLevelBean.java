/*
 * Holds one response made of a MyInfoBean with a single person's name, level and figure fields,
 * and a list of LevelInfoBean entries, each naming a level and carrying a DetailBean of per-level
 * figures. Every value is kept as a String, including counts, times, incomes and rates. The
 * accessors only store and return references, so callers must parse numbers and handle null or
 * malformed text themselves. The nested classes are static, so they can be built without an outer
 * instance.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class MatchMakerLevelBean {

    /**
     * Null until setMy_info is called or something fills it. getMy_info returns it as is, so check
     * for null before reading nested fields.
     */
    private MyInfoBean my_info;
    /**
     * The setter keeps the caller's list reference without copying, so later changes to that list
     * show up here, and changes made through getLevel_info alter this bean. The list may be null
     * or empty, and nothing orders its entries by level.
     */
    private List<LevelInfoBean> level_info;

    public MyInfoBean getMy_info() {
        return my_info;
    }

    /**
     * Replaces the whole object reference; earlier field values are not merged into the new one.
     */
    public void setMy_info(MyInfoBean my_info) {
        this.my_info = my_info;
    }

    public List<LevelInfoBean> getLevel_info() {
        return level_info;
    }

    public void setLevel_info(List<LevelInfoBean> level_info) {
        this.level_info = level_info;
    }

    /**
     * Static nested holder of one person's level state. All eleven fields are Strings that default
     * to null.
     */
    public static class MyInfoBean {

        private String name;
        private String avatar;
        /**
         * Kept as text, so compare levels with equals or after parsing, e.g. "3".equals(level).
         * Using == on Strings compares references and can be false even for equal text.
         */
        private String level;
        private String level_name;
        /**
         * Counts and times here are Strings. Integer.parseInt(invite_user_num) throws
         * NumberFormatException on null or on non-numeric text such as "abc", so guard before
         * parsing.
         */
        private String invite_user_num;
        private String three_connect_time;
        private String max_live_income;
        private String female_condition;
        private String live_time;
        private String income;
        /**
         * Like the other time fields, this is text whose format and unit this class does not fix.
         */
        private String audit_time;

        public String getAudit_time() {
            return audit_time;
        }

        public void setAudit_time(String audit_time) {
            this.audit_time = audit_time;
        }

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getLive_time() {
            return live_time;
        }

        public void setLive_time(String live_time) {
            this.live_time = live_time;
        }

        public String getFemale_condition() {
            return female_condition;
        }

        public void setFemale_condition(String female_condition) {
            this.female_condition = female_condition;
        }

        public String getMax_live_income() {
            return max_live_income;
        }

        public void setMax_live_income(String max_live_income) {
            this.max_live_income = max_live_income;
        }

        public String getThree_connect_time() {
            return three_connect_time;
        }

        public void setThree_connect_time(String three_connect_time) {
            this.three_connect_time = three_connect_time;
        }

        public String getInvite_user_num() {
            return invite_user_num;
        }

        public void setInvite_user_num(String invite_user_num) {
            this.invite_user_num = invite_user_num;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getLevel_name() {
            return level_name;
        }

        public void setLevel_name(String level_name) {
            this.level_name = level_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One entry of level_info: a level code and a name as Strings, plus a DetailBean that is null
     * when not supplied.
     */
    public static class LevelInfoBean {

        private String level;
        private String name;
        /**
         * May be null, so getDetail().getTips() would throw NullPointerException; check it before
         * chaining calls.
         */
        private DetailBean detail;

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public DetailBean getDetail() {
            return detail;
        }

        public void setDetail(DetailBean detail) {
            this.detail = detail;
        }

        /**
         * Sixteen String fields of per-level figures, rates and text. No field is parsed,
         * validated or given a default.
         */
        public static class DetailBean {

            /**
             * Several names repeat MyInfoBean field names with an up_ or keep_ prefix, e.g.
             * up_invite_user_num and invite_user_num, or keep_income and income. Both sides are
             * Strings, so relating them means parsing each one and handling null.
             */
            private String up_invite_user_num;
            private String up_three_connect_time;
            private String up_female_condition_num;
            private String up_female_condition_time;
            private String keep_live_time;
            private String keep_income;
            private String up_single_live_income;
            /**
             * The percentage is kept as text. This class does not decide whether it carries a sign
             * or is a fraction, so check the content before calling Double.parseDouble.
             */
            private String time_division_percentage;
            /**
             * The four auth_reward_rule_ rates are independent Strings. Nothing makes them add up
             * to a total or share one format.
             */
            private String auth_reward_rule_people_gift_matchmaker_reward_rate;
            private String auth_reward_rule_people_gift_reward_rate;
            private String auth_reward_rule_matchmaker_gift_reward_rate;
            private String auth_reward_rule_private_room_gift_reward_rate;
            /**
             * Free text that is stored and returned unchanged.
             */
            private String tips;
            private String auth_attribute;
            /**
             * Hours and money are two independent Strings. Nothing here links them or checks that
             * both are present.
             */
            private String auth_subsidy_hour;
            private String auth_subsidy_money;

            public String getAuth_subsidy_hour() {
                return auth_subsidy_hour;
            }

            public void setAuth_subsidy_hour(String auth_subsidy_hour) {
                this.auth_subsidy_hour = auth_subsidy_hour;
            }

            public String getAuth_subsidy_money() {
                return auth_subsidy_money;
            }

            public void setAuth_subsidy_money(String auth_subsidy_money) {
                this.auth_subsidy_money = auth_subsidy_money;
            }

            public String getAuth_attribute() {
                return auth_attribute;
            }

            public void setAuth_attribute(String auth_attribute) {
                this.auth_attribute = auth_attribute;
            }

            public String getAuth_reward_rule_matchmaker_gift_reward_rate() {
                return auth_reward_rule_matchmaker_gift_reward_rate;
            }

            public void setAuth_reward_rule_matchmaker_gift_reward_rate(String auth_reward_rule_matchmaker_gift_reward_rate) {
                this.auth_reward_rule_matchmaker_gift_reward_rate = auth_reward_rule_matchmaker_gift_reward_rate;
            }

            public String getAuth_reward_rule_people_gift_matchmaker_reward_rate() {
                return auth_reward_rule_people_gift_matchmaker_reward_rate;
            }

            public void setAuth_reward_rule_people_gift_matchmaker_reward_rate(String auth_reward_rule_people_gift_matchmaker_reward_rate) {
                this.auth_reward_rule_people_gift_matchmaker_reward_rate = auth_reward_rule_people_gift_matchmaker_reward_rate;
            }

            public String getAuth_reward_rule_people_gift_reward_rate() {
                return auth_reward_rule_people_gift_reward_rate;
            }

            public void setAuth_reward_rule_people_gift_reward_rate(String auth_reward_rule_people_gift_reward_rate) {
                this.auth_reward_rule_people_gift_reward_rate = auth_reward_rule_people_gift_reward_rate;
            }

            public String getAuth_reward_rule_private_room_gift_reward_rate() {
                return auth_reward_rule_private_room_gift_reward_rate;
            }

            public void setAuth_reward_rule_private_room_gift_reward_rate(String auth_reward_rule_private_room_gift_reward_rate) {
                this.auth_reward_rule_private_room_gift_reward_rate = auth_reward_rule_private_room_gift_reward_rate;
            }

            public String getKeep_income() {
                return keep_income;
            }

            public void setKeep_income(String keep_income) {
                this.keep_income = keep_income;
            }

            public String getKeep_live_time() {
                return keep_live_time;
            }

            public void setKeep_live_time(String keep_live_time) {
                this.keep_live_time = keep_live_time;
            }

            public String getUp_female_condition_num() {
                return up_female_condition_num;
            }

            public void setUp_female_condition_num(String up_female_condition_num) {
                this.up_female_condition_num = up_female_condition_num;
            }

            public String getUp_female_condition_time() {
                return up_female_condition_time;
            }

            public void setUp_female_condition_time(String up_female_condition_time) {
                this.up_female_condition_time = up_female_condition_time;
            }

            public String getUp_single_live_income() {
                return up_single_live_income;
            }

            public void setUp_single_live_income(String up_single_live_income) {
                this.up_single_live_income = up_single_live_income;
            }

            public String getUp_three_connect_time() {
                return up_three_connect_time;
            }

            public void setUp_three_connect_time(String up_three_connect_time) {
                this.up_three_connect_time = up_three_connect_time;
            }

            public String getUp_invite_user_num() {
                return up_invite_user_num;
            }

            public void setUp_invite_user_num(String up_invite_user_num) {
                this.up_invite_user_num = up_invite_user_num;
            }

            public String getTime_division_percentage() {
                return time_division_percentage;
            }

            public void setTime_division_percentage(String time_division_percentage) {
                this.time_division_percentage = time_division_percentage;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }
        }
    }
}
