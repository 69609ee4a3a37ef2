/*
 * Plain holder for a VIP tier: numeric id, month and money, plus text for duration, title and the
 * original, current and difference prices.
 */
package com.calvevik.date.main.me.bean;

public class VipItem {

    public int id;
    public int month;
    public int money;
    public String duration;
    public String title;
    public String originPrice;
    public String currPrice;
    public String diffPrice;
}
