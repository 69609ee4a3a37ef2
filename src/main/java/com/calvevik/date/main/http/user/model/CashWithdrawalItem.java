/*
 * Pairs a withdrawal record's private fields with public fields that have no accessors and that
 * the class never fills itself. Every amount and the status are Strings, so any arithmetic needs
 * parsing first.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;

/** A cash withdrawal record; year/month/day/isMenu/totalNum group the list by month. */
public class CashWithdrawalItem implements Serializable {
    /**
     * totalNum is a float, unlike the String amounts below, and reads 0 until set; year, month and
     * day are ints that this class does not derive from ctime.
     */
    public float totalNum;
    public int year;
    public int month;
    public int day;
    /**
     * Left out of toString, as are totalNum, year, month and day.
     */
    public boolean isMenu;

    private String id;
    /**
     * total_money, real_total_money and service_fee are kept as text; no relation among them is
     * checked here.
     */
    private String total_money;
    private String real_total_money;
    private String service_fee;
    private String status;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getReal_total_money() {
        return real_total_money;
    }

    public void setReal_total_money(String real_total_money) {
        this.real_total_money = real_total_money;
    }

    public String getService_fee() {
        return service_fee;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    @Override
    public String toString() {
        return "CashWithdrawalItem{id=" + id + ", total_money=" + total_money + ", real_total_money=" + real_total_money + ", service_fee=" + service_fee + ", status=" + status + ", ctime=" + ctime + '}';
    }
}
