/*
 * Holds a single type value as a String, with a getter and setter.
 */
package com.calvevik.date.main.bean;

public class DisableResultBean {

    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
