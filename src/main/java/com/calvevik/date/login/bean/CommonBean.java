/*
 * Serializable holder for assorted server response fields. Some fields are private with getter and
 * setter pairs, while others are public and read or written directly. No logic ties the fields
 * together. In this document it is only the response type of the team join request, whose success
 * handler reads none of its fields.
 */
package com.calvevik.date.login.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Being Serializable, it can be passed whole through an Intent or Bundle; every field here is a
 * primitive, a String or a List of String.
 */
public class CommonBean implements Serializable {
    private int call_status;
    private int is_store;
    private int has_recharge;
    private String num;
    /**
     * 亲密度
     */
    private String intimacy;
    private int count;
    private String sign;
    /**
     * The boolean getter is isIs_first, not getIs_first, because the field name already starts
     * with "is".
     */
    private boolean is_first;
    private int status;

    /**
     * The public fields from here on have no accessors and are set and read directly.
     */
    public String matchId;

    public int visitMeCount;

    public int getHas_recharge() {
        return has_recharge;
    }

    public void setHas_recharge(int has_recharge) {
        this.has_recharge = has_recharge;
    }

    public int getCall_status() {
        return call_status;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }

    public int getIs_store() {
        return is_store;
    }

    public void setIs_store(int is_store) {
        this.is_store = is_store;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(String intimacy) {
        this.intimacy = intimacy;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isIs_first() {
        return is_first;
    }

    public void setIs_first(boolean is_first) {
        this.is_first = is_first;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int is_send;

    /**
     * Stays null until something assigns a list; nothing here creates an empty default.
     */
    public List<String> userIds;// 用户id列表
    public int likeMeCount;
    public long expiredTime;

    public List<String> reply_list; // 回复列表

    public String lastId;
    public int onlineNoticeState;

    public int coin;
}
