/*
 * Holds the profile of the user placed in a Seat through its mSeatUser field: name, avatar, age,
 * sex, height, online flag, several levels, a location and an rtcUid.
 */
package com.calvevik.date.main.live.bean;

import com.calvevik.date.main.bean.PlaceBean;

public class SeatUser {

    public String avatar;
    public int nobleId;
    public String userName;
    public String userId;
    /**
     * height is a String here while UserSubInfo keeps it as an int, so copying between them needs
     * a conversion.
     */
    public String height;
    public int sex;
    public int age;
    public int isOnline;
    public int linkLevel;
    public int level;
    public int live_level;
    /**
     * May be null; toString then prints null rather than throwing.
     */
    public PlaceBean place;
    public int is_shadow;
    public int is_guard;
    public String rtcUid;



    @Override
    public String toString() {
        return "SeatUser{" +
                "userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nobleId=" + nobleId +
                ", userId='" + userId + '\'' +
                ", height='" + height + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", isOnline=" + isOnline +
                ", linkLevel=" + linkLevel +
                ", level=" + level +
                ", live_level=" + live_level +
                ", is_shadow=" + is_shadow +
                ", noble_id=" + nobleId +
                ", is_guard=" + is_guard +
                ", place=" + place +
                ", rtcUid=" + rtcUid +
                '}';
    }

}
