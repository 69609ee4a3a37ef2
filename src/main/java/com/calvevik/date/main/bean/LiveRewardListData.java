/*
 * Holds one row of a live reward ranking: rank, coin, avatar and name, plus user ids and a shadow
 * flag mapped from snake-case or short JSON keys through SerializedName. The fields are public and
 * read directly, and toString lists all ten.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class LiveRewardListData {
    public int status;
    public String avatar;
    public String name;
    public int coin;
    public int ranking;
    public int rid;
    @SerializedName("uid")
    public String userId;
    @SerializedName("from_uid")
    public String fromUserId;
    public int room;

    @SerializedName("is_shadow")
    public int isShadow;

    @Override
    public String toString() {
        return "LiveRewardListData{" +
                "status=" + status +
                ", coin=" + coin +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", ranking=" + ranking +
                ", rid=" + rid +
                ", fromUserId=" + fromUserId +
                ", room=" + room +
                ", isShadow=" + isShadow +
                '}';
    }
}
