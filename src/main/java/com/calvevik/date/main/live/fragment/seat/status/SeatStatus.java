/*
 * Declares queries for a room's owner uid, whether the owner is live, seat occupancy by uid, and
 * whether a call type is allowed for a seat.
 */
package com.calvevik.date.main.live.fragment.seat.status;

public interface SeatStatus {

    long getOwnerUid();

    boolean isOwnerLive();

    boolean isSeatOccupiedBy(long uid);

    boolean isCallTypeAllowed(int seatId);
}
