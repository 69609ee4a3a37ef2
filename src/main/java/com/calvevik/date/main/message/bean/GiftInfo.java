/*
 * Gson-mapped gift payload made of a list of GiftItem entries and an id. The JSON key man_user_id
 * is bound to mFromUserId through @SerializedName, and every other field maps by its own name. The
 * GiftInfo string includes each item's toString through the List's toString.
 */
package com.calvevik.date.main.message.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftInfo {
    public List<GiftItem> gift_list;
    public String id;
    /**
     * Renaming this field keeps parsing intact as long as the annotation value stays
     * "man_user_id".
     */
    @SerializedName("man_user_id")
    public String mFromUserId;

    @Override
    public String toString() {
        return "GiftInfo{" +
                "gift_list=" + gift_list +
                ", id='" + id + '\'' +
                ", mFromUserId='" + mFromUserId + '\'' +
                '}';
    }

    public static final class GiftItem{
        public int number;
        public int is_avg_view;
        public int coin;
        public String icon;
        public String url;
        public String name;

        @Override
        public String toString() {
            return "GiftItem{" +
                    "number=" + number +
                    ", is_avg_view=" + is_avg_view +
                    ", coin=" + coin +
                    ", icon='" + icon + '\'' +
                    ", url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
