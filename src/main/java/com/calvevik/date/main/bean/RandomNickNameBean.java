/*
 * Holds a single nickname string, read-only through its getter.
 */
package com.calvevik.date.main.bean;

public class RandomNickNameBean {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
