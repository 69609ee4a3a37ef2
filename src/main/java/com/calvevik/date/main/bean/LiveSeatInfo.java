/*
 * Describes one seat in a live room's seat list. It mixes seat state (position, status, mute and
 * voice switches) with the occupant's profile (name, avatar, sex, age, levels, place). Most flags
 * are 1/0 int codes, as the note beside each field says, and unique_id starts as "0" rather than
 * null. toString prints all 25 fields for logging.
 */
package com.calvevik.date.main.bean;

public class LiveSeatInfo {
    public String name;
    public String avatar;
    public int role;
    public String aid;

    //1开启语音 0不开启
    public int is_mute;

    public String unique_id = "0";

    public String uid;
    public String audio_type;
    /**
     * A boolean rather than a 1/0 code like the other flags; it starts false.
     */
    public boolean isSeatEnabled;

    /**
     * Declared before many of the fields it prints; Java fields are visible throughout the class
     * body, so that order changes nothing.
     */
    @Override
    public String toString() {
        return "LiveSeatInfo{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", role=" + role +
                ", aid='" + aid + '\'' +
                ", is_mute=" + is_mute +
                ", unique_id='" + unique_id + '\'' +
                ", uid='" + uid + '\'' +
                ", audio_type='" + audio_type + '\'' +
                ", isSeatEnabled=" + isSeatEnabled +
                ", position=" + position +
                ", status=" + status +
                ", voice_switch=" + voice_switch +
                ", height='" + height + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", user_id='" + user_id + '\'' +
                ", is_online=" + is_online +
                ", link_level=" + link_level +
                ", level=" + level +
                ", live_level=" + live_level +
                ", is_shadow=" + is_shadow +
                ", noble_id=" + noble_id +
                ", is_guard=" + is_guard +
                ", place=" + place +
                ", voice_status=" + voice_status +
                '}';
    }

    //位置
    public int position;
    //状态 1开通 0 拒绝
    public int status;

    //是否开启语音 1开启 0不开启
    public int voice_switch;
    //身高
    public String height;
    //性别 1男 2女
    public int sex;
    //年龄
    public int age;
    //用户id
    public String user_id;
    //是否在线 1在线 0不在线
    public int is_online;
    //连麦等级
    public int link_level;
    //用户等级
    public int level;
    //直播等级
    public int live_level;
    //是否属于隐身 1是 0不是
    public int is_shadow;
    //贵族id
    public int noble_id;
    //是否守护 1是 0不是
    public int is_guard;
    //地址
    public PlaceBean place;

    //声音状态 0为关闭 1为开启
    public int voice_status;


}
