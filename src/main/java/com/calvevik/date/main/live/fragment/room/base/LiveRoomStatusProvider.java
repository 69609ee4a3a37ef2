package com.calvevik.date.main.live.fragment.room.base;

/** Tells the room's controllers whether the room page is still live (not finishing or ended). */
public interface LiveRoomStatusProvider {
    boolean isRoomActive();
}
