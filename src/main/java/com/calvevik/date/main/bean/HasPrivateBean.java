/*
 * Holds a room id and its status from a private room check, with the room_status key mapped to
 * roomStatus through SerializedName.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

public class HasPrivateBean {
    private int rid;

    @SerializedName("room_status")
    private int roomStatus;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
    }
}
