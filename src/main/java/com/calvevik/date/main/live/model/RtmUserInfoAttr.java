/*
 * Plain data holder for one user's avatar, sex, ids and name; toString prints the snake_case
 * fields under camelCase labels for logging.
 */
package com.calvevik.date.main.live.model;

public class RtmUserInfoAttr {

    public String avatar;
    public int sex;
    public String user_id;
    public String unique_id;
    public String name;


    @Override
    public String toString() {
        return "RtmUserInfoAttr{" +
                "avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", userId='" + user_id + '\'' +
                ", uniqueId='" + unique_id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
