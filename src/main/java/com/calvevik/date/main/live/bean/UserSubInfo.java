/*
 * Holds a compact user profile used by RedPacketData and by each red packet claim item, with
 * identity, display and level fields and a location; toString prints every field.
 */
package com.calvevik.date.main.live.bean;

import com.calvevik.date.main.bean.PlaceBean;

public class UserSubInfo {

    /**
     * age : 19
     * height : 183
     * is_guard : 0
     * is_online : 0
     * is_shadow : 1
     * level : 38
     * link_level : 0
     * live_level : 8
     * noble_id : 0
     * place : {}
     */

    public int age;
    public String avatar;
    /**
     * Kept as an int, 183 in the sample, whereas SeatUser stores height as text.
     */
    public int height;
    /**
     * Flags such as is_guard, is_online and is_shadow are ints, 0 or 1 in the sample, not
     * booleans.
     */
    public int is_guard;
    public int is_online;
    public int is_shadow;
    public int level;
    public int link_level;
    public int live_level;
    public String name;
    public int noble_id;
    /**
     * The sample shows place as an empty object, so its PlaceBean fields can all be unset.
     */
    public PlaceBean place;
    public int sex;
    /**
     * Both unique_id, a long, and user_id, a String, are kept, and nothing here links the two.
     */
    public long unique_id;
    public String user_id;

    @Override
    public String toString() {
        return "UserSubInfo{" +
                "age=" + age +
                ", avatar='" + avatar + '\'' +
                ", height=" + height +
                ", is_guard=" + is_guard +
                ", is_online=" + is_online +
                ", is_shadow=" + is_shadow +
                ", level=" + level +
                ", link_level=" + link_level +
                ", live_level=" + live_level +
                ", name='" + name + '\'' +
                ", noble_id=" + noble_id +
                ", place=" + place +
                ", sex=" + sex +
                ", unique_id=" + unique_id +
                ", user_id='" + user_id + '\'' +
                '}';
    }
}
