/*
 * Holds one user row for a match list, filled by Gson. Its flag helpers test fixed numeric codes,
 * and it reports an item type to a multi-type list adapter.
 */
package com.calvevik.date.main.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class SpeedMatchBean implements MultiItemEntity {

    public String userId;
    public long id;
    /**
     * Read from the JSON key memberStatus; isVip treats only 1 as true.
     */
    @SerializedName(value = "memberStatus")
    public int vipState;
    public int authStatus;
    public String nickName;
    public int sex;
    public int height;
    public String avatar;
    public int age;
    public String cityName;
    public String job;
    public String tagName;
    public int onLineStatus;
    public int firstStatus;
    public String matchId;
    public int mediaType;
    public int feeStatus; //首次免费
    public int coin;
    public String feeTime;

    public boolean isVip() {
        return vipState == 1;
    }


    public boolean isSpeedMatchInvite() {
        // True only when firstStatus is 0; any other value gives false.
        return firstStatus == 0;
    }

    /**
     * Uses only its argument, not this object's fields: isEnabled(1) is true and any other value
     * is false.
     */
    public boolean isEnabled(int contacts) {
        return contacts == 1;
    }

    public static final int COMM_ITEM = 1;
    public static final int EMPTY_ITEM = 2;
    /**
     * Defaults to COMM_ITEM; set it to EMPTY_ITEM to change what getItemType reports.
     */
    public int itemType = COMM_ITEM;

    @Override
    public int getItemType() {
        return itemType;
    }
}
