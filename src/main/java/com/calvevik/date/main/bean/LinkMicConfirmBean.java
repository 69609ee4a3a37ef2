/*
 * Holds a single int aid with a getter and no setter. When unset, it reads 0.
 */
package com.calvevik.date.main.bean;

public class LinkMicConfirmBean {

    private int aid;

    public int getAid() {
        return aid;
    }
}
