/*
 * Holds a list of custom emoji entries as plain strings.
 */
package com.calvevik.date.main.message.bean;

import java.util.List;

public class CustomEmojiBean {

    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
