/*
 * Holds one room setting, is_mute, which is kept as a String rather than a boolean and is null
 * until set.
 */
package com.calvevik.date.main.http.user.model;

/**
 * @desc: 场景设置的model
 */

public class RoomSettings {
    private String is_mute;

    public String getIs_mute() {
        return is_mute;
    }

    public void setIs_mute(String is_mute) {
        this.is_mute = is_mute;
    }

    @Override
    public String toString() {
        return "RoomSettings{" +
                "is_mute='" + is_mute + '\'' +
                '}';
    }
}
