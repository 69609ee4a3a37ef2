/*
 * Holds one detail entry of an income: the amount as a String, a remark, a long ctime, and the
 * sender and gift typed by IncomeItem's nested IncomeFromBean and GiftBean, so one sender or gift
 * object can be used by either class. All five fields have getters and setters, and toString
 * prints every one of them.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;

/** One line of an income's detail. */
public class IncomeInfoItem implements Serializable {
    private String money;
    private String remark;
    private long ctime;
    private IncomeItem.IncomeFromBean from;
    private IncomeItem.GiftBean gift;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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

    public IncomeItem.IncomeFromBean getFrom() {
        return from;
    }

    public void setFrom(IncomeItem.IncomeFromBean from) {
        this.from = from;
    }

    public IncomeItem.GiftBean getGift() {
        return gift;
    }

    public void setGift(IncomeItem.GiftBean gift) {
        this.gift = gift;
    }

    @Override
    public String toString() {
        return "IncomeInfoItem{money=" + money + ", remark=" + remark + ", ctime=" + ctime + ", from=" + from + ", gift=" + gift + '}';
    }
}
