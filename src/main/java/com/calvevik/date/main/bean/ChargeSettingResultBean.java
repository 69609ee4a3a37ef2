/*
 * Holds an int flag, a msg string and an int value behind getters, and leaves the meaning of flag
 * to callers.
 */
package com.calvevik.date.main.bean;

public class ChargeSettingResultBean {

    private int flag;
    private String msg;
    private int value;

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public int getValue() {
        return value;
    }
}
