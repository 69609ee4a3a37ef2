/*
 * Serializable team member parsed from JSON. The is_captain and user_id keys fill mIsLeader and
 * mUserId.
 */
package com.calvevik.date.main.me.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 团队成员
 *
 */
public class TeamMember implements Serializable {

    public String avatar;

    @SerializedName(value = "is_captain")
    public int mIsLeader;

    @SerializedName(value = "user_id")
    public String mUserId;

    /**
     * Only the exact value 1 counts as leader. Anything else, such as 0 or 2, gives false.
     */
    public boolean isLeader() {
        return mIsLeader == 1;
    }

    @Override
    public String toString() {
        return "TeamMember{" +
                "avatar='" + avatar + '\'' +
                ", mIsLeader=" + mIsLeader +
                ", mUserId='" + mUserId + '\'' +
                '}';
    }
}
