/*
 * Holds two ints, status and in_blacklist, behind getters only, and this class interprets neither
 * value.
 */
package com.calvevik.date.main.bean;

public class AccountStateBean {

    private int status;
    private int in_blacklist;

    public int getStatus() {
        return status;
    }

    public int getIn_blacklist() {
        return in_blacklist;
    }
}
