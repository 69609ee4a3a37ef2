/*
 * Holds a count and a label for a menu entry. equals and hashCode both cover type, num and text,
 * so entries compare by value, and the constructor leaves type at 0.
 */
package com.calvevik.date.main.live.gift.bean;

import java.util.Objects;

public class MenuItemData {
    public int type;
    public int num;
    public String text;

    public MenuItemData(int num, String text) {
        this.num = num;
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MenuItemData that = (MenuItemData) obj;
        return type == that.type && num == that.num && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, num, text);
    }
}
