/*
 * Describes a first-recharge offer: type, flower and money amounts as strings, two gift entries, a
 * join flag, and start and end times as ints. Both this class and GiftOneBean implement
 * Serializable, so an instance can be serialized whole together with its gifts.
 */
package com.calvevik.date.main.bean;

import java.io.Serializable;

public class FirstRechargeActivitiesBean implements Serializable {
    private String type;//活动类型
    private String flower;
    /**
     * Both gifts use GiftOneBean, and either may be null if never set.
     */
    private GiftOneBean gift_one;
    private GiftOneBean gift_two;
    private String send_money;
    private String money;
    private int is_join;//是否参加活动
    /**
     * The start and end times are plain ints, with no unit or ordering between them enforced here.
     */
    private int start_time;
    private int end_time;

    public int getIs_join() {
        return is_join;
    }

    public void setIs_join(int is_join) {
        this.is_join = is_join;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public String getFlower() {
        return flower;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public GiftOneBean getGift_one() {
        return gift_one;
    }

    public void setGift_one(GiftOneBean gift_one) {
        this.gift_one = gift_one;
    }

    public GiftOneBean getGift_two() {
        return gift_two;
    }

    public void setGift_two(GiftOneBean gift_two) {
        this.gift_two = gift_two;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSend_money() {
        return send_money;
    }

    public void setSend_money(String send_money) {
        this.send_money = send_money;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * One gift, with icon, name and num all as strings. It must stay Serializable because the
     * outer Serializable class holds it in fields; otherwise serializing the outer object throws
     * NotSerializableException.
     */
    public static class GiftOneBean implements Serializable {

        private String icon;
        private String name;
        private String num;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
