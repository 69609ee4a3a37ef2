/*
 * Opens a video call screen by copying the launching intent's extras into a fragment argument
 * bundle and showing that fragment in act_video_call_container. Room fields go through
 * LiveRoomListData.generateArgs, and the remaining call settings are put into the same bundle
 * under their own keys, with defaults for missing extras. On destroy it releases the PollTimer
 * singleton.
 */
package com.calvevik.date.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.bean.LiveRoomListData;
import com.calvevik.date.main.message.helper.PollTimer;

@Deprecated
public class VideoCallActivity extends BaseLazyActivity {
    /**
     * Fully qualified class name passed to the FragmentFactory below.
     */
    private static final String FRAGMENT = "com.calvevik.date.main.message.VideoCallFragment";

    @Override
    protected boolean hasAudioVideoPlugin() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_call;
    }

    @Override
    protected boolean hasSpeedMatchPlugin() {
        return false;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        int roomId = intent.getIntExtra("id", 0);
        boolean isRoomOwner = intent.getBooleanExtra("is-room-owner", false);
        String roomOwnerUserId = intent.getStringExtra("room-owner-user_id");
        String channelName = intent.getStringExtra("channel_name");
        String rtcUid = intent.getStringExtra("owner_rtc_id");
        String avatar = intent.getStringExtra("anchor_avatar");
        String nickname = intent.getStringExtra("anchor_name");
        String chatRoomId = intent.getStringExtra("chat_room_id");
        String preRid = intent.getStringExtra("last_personal_live_id");
        String matchId = intent.getStringExtra("matchId");
        long expiredTime = intent.getLongExtra("expiredTime", 0);


        LiveRoomListData liveRoomListData = new LiveRoomListData();
        liveRoomListData.isOwner = isRoomOwner;
        liveRoomListData.ownerUserId = roomOwnerUserId;
        liveRoomListData.ownerRtcUid = rtcUid;
        liveRoomListData.rtcChannelName = channelName;
        liveRoomListData.rid = roomId;
        liveRoomListData.mChatRoomId = chatRoomId;
        liveRoomListData.anchorAvatar = avatar;
        liveRoomListData.anchorName = nickname;
        // An empty or missing last_personal_live_id leaves mPreRid unset; a non-numeric value
        // makes Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(preRid))
            liveRoomListData.mPreRid = Integer.parseInt(preRid);
        liveRoomListData.mParamsInit = intent.getBooleanExtra("params_init", true);

        Bundle bundle = liveRoomListData.generateArgs();

        // The value is read before the field is cleared, so the bundle carries the intent's
        // params_init (true if absent) even though the object's field ends up false. The put comes
        // after generateArgs, so it overrides any params_init that generateArgs may have written.
        boolean paramsInit = liveRoomListData.mParamsInit;
        liveRoomListData.mParamsInit = false;
        bundle.putBoolean("params_init", paramsInit);
        bundle.putString("key_room_user_id", intent.getStringExtra("key_room_user_id"));
        bundle.putString("call_money", intent.getStringExtra("call_money"));
        bundle.putString("matchId", matchId);
        bundle.putLong("expiredTime", expiredTime);
        bundle.putInt("scene", intent.getIntExtra("scene", 0));
        // Missing extras fall back to call type 2 and 20 free seconds; IS_FREE, CREDIT_LOW and
        // scene default to 0.
        bundle.putInt("call_type", intent.getIntExtra("call_type", 2));
        bundle.putInt("IS_FREE", intent.getIntExtra("IS_FREE", 0));
        bundle.putInt("FREE_SECOND", intent.getIntExtra("FREE_SECOND", 20));
        bundle.putInt("CREDIT_LOW", intent.getIntExtra("CREDIT_LOW", 0));
        // The deprecated VideoCallFragment builds only with the old live-room base, so it is made by
        // class name (as VideoCallFragment.newInstance does: the bundle becomes its arguments).
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FRAGMENT);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_video_call_container, fragment, "VideoCallFragment")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared PollTimer once the call screen is destroyed.
        PollTimer.getInstance().release();
    }
}
