/*
 * Holds an invite message's validity flag, match id and invite count, plus a cid and a media type.
 */
package com.calvevik.date.main.bean;

public class SpeedMatchInviteMsg {

    /**
     * isValid : true
     * matchId : 1112312
     * countInvite : 3
     */

    public boolean isValid;
    public String matchId;
    public int countInvite;
    public String cid;
    public int mediaType;

    /**
     * cid and mediaType are not set here, so they stay null and 0 until assigned.
     */
    public SpeedMatchInviteMsg(boolean isValid, String matchId, int countInvite) {
        this.isValid = isValid;
        this.matchId = matchId;
        this.countInvite = countInvite;
    }

    @Override
    public String toString() {
        // Leaves out cid and mediaType.
        return "SpeedMatchInviteMsg{" +
                "isValid=" + isValid +
                ", matchId='" + matchId + '\'' +
                ", countInvite=" + countInvite +
                '}';
    }
}
