package com.calvevik.date.main.live.bean;

/**
 * These are separate codes from Seat's constants. OPEN_TYPE is 2, while Seat.STATE_OPEN is 1.
 */
public class SeatOps {
    public static final int BLOCK_TYPE =1 ;
    public static final int OPEN_TYPE=2;
    public static final int MUTE_TYPE=3;
    public static final int UN_MUTE_TYPE=4;
}
