/*
 * Holds a single integer aid value with a getter and setter.
 */
package com.calvevik.date.main.bean;

public class AidBean {

    int aid;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }
}
