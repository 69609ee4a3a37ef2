/*
 * Models one numbered seat with an occupancy state, an audio state and an optional occupant, and
 * mVersion rises by one on each dataChange call.
 */
package com.calvevik.date.main.live.bean;

public class Seat {
    public static final int STATE_OPEN = 1;
    public static final int STATE_BLOCK = 2;
    public static final int STATE_TAKEN = 3;
    public static final int AUDIO_OPEN = 1;

    public SeatUser mSeatUser;


    public int position;
    /**
     * Starts at 1 and only dataChange raises it, so a different value shows the seat was marked
     * changed.
     */
    public int mVersion = 1;
    /**
     * AUDIO_OPEN, AUDIO_MUTE and AUDIO_FORCE_MUTE are values for audioState, while the STATE
     * constants are values for state.
     */
    public static final int AUDIO_MUTE = 2;
    public static final int AUDIO_FORCE_MUTE = 3; //房间状态需要静音，不能操作
    public int state;
    public int audioState;

    /**
     * A new seat starts open and unmuted, and mSeatUser stays null until an occupant is assigned.
     */
    public Seat(int position) {
        this.position = position;
        this.audioState = AUDIO_OPEN;
        this.state = STATE_OPEN;
    }

    public void dataChange() {
        mVersion += 1;
    }

    @Override
    public String toString() {
        return "Seat{" +
                "position=" + position +
                ", state=" + state +
                ", audioState=" + audioState +
                ", mSeatUser=" + mSeatUser +
                '}';
    }

}
