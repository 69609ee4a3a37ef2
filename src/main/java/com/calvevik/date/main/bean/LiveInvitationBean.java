package com.calvevik.date.main.bean;

import java.util.Objects;

/**
 * Holds one live invitation, with the inviting anchor, room and match details as public fields.
 * Equality and hashing use anchorUserId alone, so repeated invitations from one anchor collapse
 * into a single element in a set. isNewMsg starts true on each newly built instance.
 */
public class LiveInvitationBean {
    public String avatar;
    public String anchorUserId;
    public String nickname;
    public String loc;
    public int age;
    public int aid;
    public long roomId;
    public int roomType;
    public int mediaType;
    public boolean isNewMsg = true;
    public int countInvite;

    public int firstStatus;
    public String matchId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LiveInvitationBean that = (LiveInvitationBean) o;
        return Objects.equals(anchorUserId, that.anchorUserId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(anchorUserId);
    }

    /**
     * Prints only the profile and room fields; isNewMsg, countInvite, mediaType, firstStatus and
     * matchId are left out.
     */
    @Override
    public String toString() {
        return "LiveInvitationBean{" +
                "avatar='" + avatar + '\'' +
                ", anchorUserId='" + anchorUserId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", loc='" + loc + '\'' +
                ", aid=" + aid +
                ", age=" + age +
                ", roomId=" + roomId +
                ", roomType=" + roomType +
                '}';
    }
}
