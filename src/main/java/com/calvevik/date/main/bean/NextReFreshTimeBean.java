/*
 * Holds a millisecond count and an hour text, both read-only through getters.
 */
package com.calvevik.date.main.bean;

public class NextReFreshTimeBean {

    private int millisecond;
    private String hour;

    public int getMillisecond() {
        return millisecond;
    }

    public String getHour() {
        return hour;
    }
}
