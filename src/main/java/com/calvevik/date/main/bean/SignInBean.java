/*
 * Holds a sign-in result: a success value, level, gift name and icon, coin, day, prize and next
 * day, all read-only through getters.
 */
package com.calvevik.date.main.bean;

public class SignInBean {

    /**
     * An int rather than a boolean, so checks compare numbers.
     */
    private int is_success;
    private int level;
    private String gift_name;
    private String gift_icon;
    private int coin;
    private int day;
    private int prize;
    private int next_day;

    public int getIs_success() {
        return is_success;
    }

    public int getLevel() {
        return level;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getGift_icon() {
        return gift_icon;
    }

    public int getCoin() {
        return coin;
    }

    public int getDay() {
        return day;
    }

    public int getPrize() {
        return prize;
    }

    public int getNext_day() {
        return next_day;
    }
}
