/*
 * Holds a single int share_count, which is read only through its getter.
 */
package com.calvevik.date.main.bean;

public class DynamicShareResultBean {

    private int share_count;

    public int getShare_count() {
        return share_count;
    }
}
