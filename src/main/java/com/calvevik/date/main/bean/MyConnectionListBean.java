/*
 * Gives a total as text and a list of rows, each with avatar, link level, time and money. total is
 * a String while each row's total_money is an int, so comparing them needs a parse, and the total
 * need not equal the rows' sum.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class MyConnectionListBean {

    private String total;
    private List<ListBean> list;

    public String getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String avatar;
        private int link_level;
        private String ctime;
        private int total_money;
        private String name;

        public String getAvatar() {
            return avatar;
        }

        public int getLink_level() {
            return link_level;
        }

        public String getCtime() {
            return ctime;
        }

        public int getTotal_money() {
            return total_money;
        }

        public String getName() {
            return name;
        }
    }
}
