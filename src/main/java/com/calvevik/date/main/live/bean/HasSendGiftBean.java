/*
 * Carries a single status int, which is 0 when never filled.
 */
package com.calvevik.date.main.live.bean;

public class HasSendGiftBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
