/*
 * Holds one gift's id, name, icon and count as a plain serializable value, with a getter and a
 * setter for each field, and toString prints all four. The id is a String here, whereas IncomeItem
 * keeps gift_id as an int, so comparing the two needs a conversion.
 */
package com.calvevik.date.main.http.user.model;

import java.io.Serializable;

/** A gift a user received, with its count. */
public class Gift implements Serializable {
    private String gift_id;
    private String gift_name;
    private String gift_icon;
    private int count;

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_icon() {
        return gift_icon;
    }

    public void setGift_icon(String gift_icon) {
        this.gift_icon = gift_icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "Gift{gift_id=" + gift_id + ", gift_name=" + gift_name + ", gift_icon=" + gift_icon + ", count=" + count + '}';
    }
}
