/*
 * Holds two int flags, is_layer and is_red, and a message string. The flags default to 0, and
 * nothing here gives their values a meaning.
 */
package com.calvevik.date.main.bean;

public class NewUserDialogConfigBean {

    private int is_layer;
    private int is_red;
    private String msg;

    public int getIs_layer() {
        return is_layer;
    }

    public void setIs_layer(int is_layer) {
        this.is_layer = is_layer;
    }

    public int getIs_red() {
        return is_red;
    }

    public void setIs_red(int is_red) {
        this.is_red = is_red;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
