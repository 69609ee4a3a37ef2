/*
 * Gift attached to a message: a count in num and nested gift details with id, coin amount, name
 * and icon.
 */
package com.calvevik.date.model;

public class MsgGiftInfo {
    public int num;
    public GiftData gift_info;

    public static final class GiftData {
        public int id;
        public int coin;
        public String name;
        public String icon;
    }
}
