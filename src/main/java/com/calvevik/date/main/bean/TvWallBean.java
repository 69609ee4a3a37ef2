/*
 * Holds one gift entry passed from one user to another: avatars, names and ids, the gift's icon,
 * name and count, a stay time and a wall type. Gson maps several fields from differently named
 * JSON keys. The class is Serializable, so it can pass through Java serialization as a whole.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TvWallBean implements Serializable {

    @SerializedName(value = "sendUserAvatar")
    public String avatar;
    @SerializedName(value = "sendShortName")
    public String fromName;
    @SerializedName(value = "sendUserId")
    public String fromUserId;
    @SerializedName(value = "toShortName")
    public String toName;
    @SerializedName(value = "toUserAvatar")
    public String toAvatar;
    /**
     * toUserId, giftIcon, giftName, giftNum and id have no SerializedName, so their JSON keys are
     * the field names themselves.
     */
    public String toUserId;
    public String giftIcon;
    public String giftName;
    public int giftNum;
    /**
     * Read from the JSON key stayTimes and stored as given, with no unit conversion here.
     */
    @SerializedName(value = "stayTimes")
    public int lockSecs;
    /**
     * The JSON key is the all-lowercase walltype. isLockType is true only when the value is 2.
     */
    @SerializedName(value = "walltype")
    public int wallType;
    public int id;

    public int playOld;

    public boolean isLockType() {
        return wallType == 2;
    }

    @Override
    public String toString() {
        return "TvWallBean{" +
                "avatar='" + avatar + '\'' +
                ", fromName='" + fromName + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", toName='" + toName + '\'' +
                ", toAvatar='" + toAvatar + '\'' +
                ", toUserId='" + toUserId + '\'' +
                ", giftIcon='" + giftIcon + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftNum=" + giftNum +
                ", lockSecs=" + lockSecs +
                ", wallType=" + wallType +
                ", id=" + id +
                ", playOld=" + playOld +
                '}';
    }
}
