/*
 * Holds one income record in two groups of fields. Private fields with getters and setters (rid,
 * src, remark, ctime, from) form one group, and public fields read and written directly form the
 * other, including the month grouping values and the page's daily sums. The two nested types,
 * IncomeFromBean for the sender and GiftBean for the gift, are shared with IncomeInfoItem.
 * toString prints only the private group, so money, gift and the grouping fields are left out of
 * its text.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;

/** An income record; year/month/day/isMenu/totalNum/realTotalNum group the list by month. */
public class IncomeItem implements Serializable {
    public String money;
    public GiftBean gift;
    /**
     * gift_id is an int here, while Gift keeps its gift_id as a String.
     */
    public int gift_id;
    public boolean is_lock;
    public String label;
    /**
     * totalNum is a float and realTotalNum a String, so the two totals are kept in different
     * forms.
     */
    public float totalNum;
    public String realTotalNum;
    public int year;
    public int month;
    public int day;
    public boolean isMenu;
    /** Daily sums of the page; the list carries them on its first item. */
    public java.util.List<com.calvevik.date.main.bean.SumBean> mSumBeans;

    private String rid;
    private String src;
    private String remark;
    /**
     * ctime is a long here, whereas LiveRoomManagerBean keeps its ctime as a String.
     */
    private long ctime;
    private IncomeFromBean from;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public IncomeFromBean getFrom() {
        return from;
    }

    public void setFrom(IncomeFromBean from) {
        this.from = from;
    }

    /** Who the income came from. */
    public static class IncomeFromBean implements java.io.Serializable {
        /**
         * The sender's user_id is a String, unlike the int id that GiftBean uses.
         */
        private String user_id;
        private String name;
        private String avatar;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        @Override
        public String toString() {
            return "IncomeFromBean{user_id=" + user_id + ", name=" + name + ", avatar=" + avatar + '}';
        }
    }

    /** The gift an income came with. */
    public static class GiftBean implements java.io.Serializable {
        /**
         * id is an int, matching IncomeItem.gift_id rather than Gift's String gift_id.
         */
        private int id;
        private String name;
        private String icon;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            return "GiftBean{id=" + id + ", name=" + name + ", icon=" + icon + '}';
        }
    }

    @Override
    public String toString() {
        return "IncomeItem{rid=" + rid + ", src=" + src + ", remark=" + remark + ", ctime=" + ctime + ", from=" + from + '}';
    }
}
