/*
 * Holds a result code with info and message texts; all three can be read and set, so a result can
 * also be built in code.
 */
package com.calvevik.date.main.bean;

public class PrivateResultBean {

    private int code;
    private String info;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
