/*
 * Holds an int number and a share_url string, both behind getters only.
 */
package com.calvevik.date.main.bean;

public class ChatCardInfoBean {

    private int number;
    private String share_url;

    public int getNumber() {
        return number;
    }

    public String getShare_url() {
        return share_url;
    }
}
