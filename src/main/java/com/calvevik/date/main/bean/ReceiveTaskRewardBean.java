/*
 * Holds an int flag, is_all, and two message strings, msg and msg_total. Nothing here interprets
 * the flag, so callers decide what its values mean.
 */
package com.calvevik.date.main.bean;

public class ReceiveTaskRewardBean {

    private int is_all;
    private String msg;
    private String msg_total;

    public String getMsg_total() {
        return msg_total;
    }

    public void setMsg_total(String msg_total) {
        this.msg_total = msg_total;
    }

    public int getIs_all() {
        return is_all;
    }

    public void setIs_all(int is_all) {
        this.is_all = is_all;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
