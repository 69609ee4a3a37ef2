/*
 * Holds the state of one video call session. parseArgs copies launch parameters out of an Android
 * Bundle into the public fields, and callers set the remaining fields while the call runs. Until
 * parseArgs runs, every field keeps its Java default. A private state value is changed through
 * setState and read through getState, and is_close records whether the camera is on, which
 * switchCamera flips.
 */
package com.calvevik.date.main.message.bean;

import android.os.Bundle;
import android.text.TextUtils;

public class CallData {
    public Bundle args;
    public int callType;

    public boolean isLiveRoomValid;

    public int rid;
    public boolean isOwner;
    public String ownerUserId;
    public int liveType;
    public String rtcChannelName;
    public long ownerRtcUid;
    public String matchId;
    public int errorCode;
    public long expiredTimeSec;
    public int is_close;

    /** ##################RTC通话相关字段 *******************/
    public static final int IDLE_STATE = 0;
    public static final int WAITING_STATE = 1;
    public static final int CALLING_STATE = 2;
    public static final int CLOSE_STATE = 3;
    /**
     * Starts at IDLE_STATE. setState does no range check, so any int is stored, not only the four
     * constants.
     */
    private int state = IDLE_STATE;
    /** 是否接通过一次 */
    public boolean isInCalling;
    public long remoteUid;
    public boolean zoomMode;
    public int sentBitrate;
    public int dataStreamID;
    public int remoteCameraState;

    public String mChatRoomId;//视频聊天室id
    public String mIsSuper;
    public String mAnchorName;//对方昵称
    public boolean mIsManger;
    public int mJumpType;//跳转方式
    public int mCoin;
    public int mUserLevel;
    public int mScene;
    public String mAnchorAvatar;//对方描像地址
    public String otherUserID;
    public int mLiveCallFee;//每分钟费用
    public String mCallMoney;//呼叫费用
    public int mIsFree;//是否免费
    public int mFreeSecond;
    public int mCreditLow;
    public boolean mIsUserClose;
    public boolean mIsCheck;

    /**
     * Flips between 0 and 1. An open camera (is_close 0) becomes 1, and any other value, e.g. 2,
     * counts as closed and becomes 0.
     */
    public void switchCamera() {
        if (isOpenCamera()) {
            is_close = 1;
        } else {
            is_close = 0;
        }
    }

    public boolean isOpenCamera() {
        // Only 0 means open; every nonzero value reads as closed.
        return is_close == 0;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Keeps the bundle in args, then reads each key. Keys read with getString and no default come
     * back null when missing, while the others fall back to the default given. A null bundle makes
     * the first getInt throw NullPointerException.
     */
    public void parseArgs(Bundle bundle) {
        args = bundle;
        this.callType = args.getInt("call_type");
        // A missing "params_init" key counts as valid.
        this.isLiveRoomValid = args.getBoolean("params_init", true);
        this.rid = args.getInt("id", 0);
        String title = args.getString("room-name");
        this.isOwner = args.getBoolean("is-room-owner", false);
        this.ownerUserId = args.getString("room-owner-user_id");
        this.liveType = args.getInt("live-tab", 1);
        this.rtcChannelName = args.getString("channel_name");
        this.mChatRoomId = args.getString("chat_room_id");
        this.mIsSuper = args.getString("is_super");
        this.mLiveCallFee = args.getInt("live_call_fee", 0);
        this.mUserLevel = args.getInt("user_level", 0);
        this.mCoin = args.getInt("coin", 0);
        this.mAnchorName = args.getString("anchor_name", "");
        this.mIsManger = args.getBoolean("is_manager", false);
        this.mJumpType = args.getInt("jump_type", 0);
        this.mScene = args.getInt("scene", 0);
        this.matchId = args.getString("matchId", "");
        this.expiredTimeSec = args.getLong("expiredTime", 0);
        String ownerRtcIdStr = args.getString("owner_rtc_id");
        // Only all-digit text is parsed: "12345" sets 12345, while "-5", "" or null leave
        // ownerRtcUid unchanged. A digit string too long for a long still makes parseLong throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(ownerRtcIdStr) && ownerRtcIdStr.matches("\\d+")) {
            ownerRtcUid = Long.parseLong(ownerRtcIdStr);
        }
        this.mAnchorAvatar = args.getString("anchor_avatar", "");//对方描像地址
        this.otherUserID = args.getString("key_room_user_id");//对方的id
        this.mCallMoney = args.getString("call_money");
        this.mIsFree = args.getInt("IS_FREE", 0);//是否免费
        // Without FREE_SECOND, the free period defaults to 20.
        this.mFreeSecond = args.getInt("FREE_SECOND", 20);
        this.mCreditLow = args.getInt("CREDIT_LOW", 0);
        this.mScene = args.getInt("scene", 0);
    }

}
