/*
 * Holds a user id, name and sex in public fields, set by the full constructor or directly.
 */
package com.calvevik.date.main.bean;

public class SimpleUserInfo {

    public String userId;
    public String name;
    public int sex;

    public SimpleUserInfo() {
    }

    public SimpleUserInfo(String userId, String name, int sex) {
        this.userId = userId;
        this.name = name;
        this.sex = sex;
    }
}
