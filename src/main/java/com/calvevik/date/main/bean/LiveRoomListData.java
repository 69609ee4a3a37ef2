/*
 * Describes one live room and the caller's role in it, and turns that data into an Android Bundle
 * of launch arguments. generateArgs copies the fields under fixed string keys. Any code that reads
 * the Bundle must use the same keys and value types; a renamed key or a changed put type makes
 * that code get back a default value without any error. equals and hashCode use rid alone, so two
 * entries for the same room stand in for each other in collections even when fees, owner or flags
 * differ.
 */
package com.calvevik.date.main.bean;

import android.os.Bundle;

import java.util.Objects;

public class LiveRoomListData {
    /**
     * Not copied into the Bundle or into toString, so this flag never travels with the launch
     * arguments.
     */
    public boolean mParamsInit;
    public boolean isOwner;
    /**
     * mIsSuper starts as "0" while mChatRoomId starts null; both go into the Bundle as strings.
     */
    public String mChatRoomId, mIsSuper = "0";
    public String ownerUserId;
    public int liveType;
    public String rtcChannelName;
    public int mPreRid;
    public int rid;
    public String roomName;
    public String ownerRtcUid;
    public boolean mIsAnchorEnterLive;
    public String teamId;
    public int aid;
    /**
     * These go into the Bundle under "live_private_fee" and "live_call_fee", keys that match the
     * field names.
     */
    public int live_private_fee, live_call_fee;
    public boolean isStartPK;
    public int userLevel, userNobleId;
    public String userNobleCarUrl;
    /**
     * isGuard is a String while isShadow is an int. The Bundle stores each with its own put type,
     * so code reading them must use getString and getInt.
     */
    public String isGuard;
    public int isShadow;
    public int allowChat;
    public int coin;
    public int commentLimit;
    public boolean isFreeBlindData;
    public boolean isManager;
    public int jumpType;


    public String giftName;
    //红包持有人名称
    public String redPacketOwnerName;

    //主播的头像和名字
    public String anchorAvatar;
    public String anchorName;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LiveRoomListData that = (LiveRoomListData) o;
        // Only rid decides equality, so two entries whose rid was never set (both 0) also compare
        // equal.
        return rid == that.rid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rid);
    }

    /**
     * Builds a new Bundle on every call. Primitives are copied and strings cannot change, so a
     * later change to a field does not reach a Bundle already returned.
     */
    public Bundle generateArgs() {
        Bundle mRoomIntentBundle = new Bundle();
        // Keys mix hyphenated and underscore forms, such as "room-name" and "channel_name", and
        // each must match its reader character for character.
        mRoomIntentBundle.putString("room-name", roomName);
        mRoomIntentBundle.putInt("id", rid);
        mRoomIntentBundle.putBoolean("is-room-owner", isOwner);
        mRoomIntentBundle.putString("room-owner-user_id", ownerUserId);
        // liveType is stored under "live-tab", not under a key named after the field.
        mRoomIntentBundle.putInt("live-tab", liveType);
        mRoomIntentBundle.putString("channel_name", rtcChannelName);
        mRoomIntentBundle.putBoolean("is_anchor_enter_live", mIsAnchorEnterLive);
        // mPreRid is stored under "last_personal_live_id".
        mRoomIntentBundle.putInt("last_personal_live_id", mPreRid);
        mRoomIntentBundle.putString("chat_room_id", mChatRoomId);
        mRoomIntentBundle.putString("is_super", mIsSuper);
        mRoomIntentBundle.putString("owner_rtc_id", ownerRtcUid);
        mRoomIntentBundle.putString("team_id", teamId);
        mRoomIntentBundle.putInt("aid", aid);
        mRoomIntentBundle.putInt("live_call_fee", live_call_fee);
        mRoomIntentBundle.putInt("live_private_fee", live_private_fee);
        mRoomIntentBundle.putString("anchor_avatar", anchorAvatar);
        mRoomIntentBundle.putBoolean("room_is_pk", isStartPK);
        mRoomIntentBundle.putInt("user_level", userLevel);
        mRoomIntentBundle.putInt("user_noble_id", userNobleId);
        mRoomIntentBundle.putString("user_noble_car_url", userNobleCarUrl);
        mRoomIntentBundle.putString("is_guard", isGuard);
        mRoomIntentBundle.putInt("is_shadow", isShadow);
        mRoomIntentBundle.putInt("allow_chat", allowChat);
        mRoomIntentBundle.putInt("coin", coin);
        mRoomIntentBundle.putInt("comment_limit", commentLimit);
        mRoomIntentBundle.putString("anchor_name", anchorName);
        // isFreeBlindData is stored under "free_blind_date".
        mRoomIntentBundle.putBoolean("free_blind_date", isFreeBlindData);
        mRoomIntentBundle.putBoolean("is_manager", isManager);
        mRoomIntentBundle.putInt("jump_type", jumpType);

        // A null string such as an unset giftName is stored under its key as a null value rather
        // than being left out.
        mRoomIntentBundle.putString("gift_name", giftName);

        mRoomIntentBundle.putString("red_packet_owner_name", redPacketOwnerName);

        return mRoomIntentBundle;
    }

    /**
     * redPacketOwnerName and mParamsInit are not printed, unlike the other fields.
     */
    @Override
    public String toString() {
        return "LiveRoomListData{" +
                "isOwner=" + isOwner +
                ", mChatRoomId='" + mChatRoomId + '\'' +
                ", mIsSuper='" + mIsSuper + '\'' +
                ", ownerUserId='" + ownerUserId + '\'' +
                ", liveType=" + liveType +
                ", rtcChannelName='" + rtcChannelName + '\'' +
                ", mPreRid=" + mPreRid +
                ", rid=" + rid +
                ", roomName='" + roomName + '\'' +
                ", ownerRtcUid='" + ownerRtcUid + '\'' +
                ", mIsAnchorEnterLive=" + mIsAnchorEnterLive +
                ", teamId='" + teamId + '\'' +
                ", aid=" + aid +
                ", live_private_fee=" + live_private_fee +
                ", live_call_fee=" + live_call_fee +
                ", isStartPK=" + isStartPK +
                ", userLevel=" + userLevel +
                ", userNobleId=" + userNobleId +
                ", userNobleCarUrl='" + userNobleCarUrl + '\'' +
                ", isGuard='" + isGuard + '\'' +
                ", isShadow=" + isShadow +
                ", allowChat=" + allowChat +
                ", coin=" + coin +
                ", commentLimit=" + commentLimit +
                ", isFreeBlindData=" + isFreeBlindData +
                ", isManager=" + isManager +
                ", jumpType=" + jumpType +
                ", giftName='" + giftName + '\'' +
                ", anchorAvatar='" + anchorAvatar + '\'' +
                ", anchorName='" + anchorName + '\'' +
                '}';
    }
}
