/*
 * Holds a read-only result: a boolean flag, a message and a surplus_num count.
 */
package com.calvevik.date.main.live.bean;

public class ShareLiveResultBean {

    private boolean flag;
    private String msg;
    private int surplus_num;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public int getSurplus_num() {
        return surplus_num;
    }
}
