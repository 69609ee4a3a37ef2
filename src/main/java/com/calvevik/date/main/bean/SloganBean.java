/*
 * Holds one slogan record with an id, an owner id, the slogan text and two long timestamps; Gson
 * maps the JSON key user_id onto userId.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class SloganBean {

    public int id;
    @SerializedName(value = "user_id")
    public String userId;
    public String slogan;
    public long ctime;
    public long mtime;

    @Override
    public String toString() {
        return "SloganBean{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", slogan='" + slogan + '\'' +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                '}';
    }
}
