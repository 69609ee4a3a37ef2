/*
 * Summarises a team as a list of member rows plus rate, count, income and tips, all held as
 * strings. Every member value except place is a String too, including age, level and counts. Any
 * numeric sort or sum must therefore parse first and handle text that is not a number. Nothing has
 * a setter, and the list and place may be null.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class MyTeamBean {

    private List<ListBean> list;
    /**
     * attribute_rate is kept as text. A value such as "0.5" needs Double.parseDouble before any
     * arithmetic.
     */
    private String attribute_rate;
    /**
     * count is a String and is not tied to the list's size.
     */
    private String count;
    private String total_income;
    private String yesterday_income;
    private String tips;

    public List<ListBean> getList() {
        return list;
    }

    public String getAttribute_rate() {
        return attribute_rate;
    }

    public String getCount() {
        return count;
    }

    public String getTotal_income() {
        return total_income;
    }

    public String getYesterday_income() {
        return yesterday_income;
    }

    public String getTips() {
        return tips;
    }

    public static class ListBean {
        private String uid;
        private String avatar;
        private String level;
        private String name;
        private String age;
        /**
         * place is the one structured member field, a PlaceBean, and may be null for a member
         * without one.
         */
        private PlaceBean place;
        private String total_attribute;
        private String today_live_time;
        private String out_count;
        private String yesterday_attribute;

        public String getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public String getTotal_attribute() {
            return total_attribute;
        }

        public String getToday_live_time() {
            return today_live_time;
        }

        public String getOut_count() {
            return out_count;
        }

        public String getYesterday_attribute() {
            return yesterday_attribute;
        }
    }
}
