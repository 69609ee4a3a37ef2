/*
 * Carries a camera-close state for one user: type and is_close are int codes, and userId names the
 * user. userId can be set but has no getter here.
 */
package com.calvevik.date.main.message.bean;

public class CloseCameraBean {

    private int type;
    private int is_close;
    private String userId;

    public int getType() {
        return type;
    }

    public int getIs_close() {
        return is_close;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIs_close(int is_close) {
        this.is_close = is_close;
    }
}
