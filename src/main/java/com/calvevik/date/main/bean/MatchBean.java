/*
 * Holds the two names of a match pair, read from the matchUserNickName and receiveMatchUserName
 * JSON keys.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class MatchBean {

    @SerializedName(value = "matchUserNickName")
    public String name;

    @SerializedName(value = "receiveMatchUserName")
    public String toName;
}
