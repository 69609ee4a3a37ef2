/*
 * Wraps the single in_group value from a group membership response, which is read and written
 * through its accessors.
 */
package com.calvevik.date.main.bean;

public class IsInPrivateGroupBean {

    /**
     * in_group : 1
     */

    int in_group;

    public int getIn_group() {
        return in_group;
    }

    public void setIn_group(int in_group) {
        this.in_group = in_group;
    }
}
