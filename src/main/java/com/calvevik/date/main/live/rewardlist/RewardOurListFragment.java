/*
 * Reward list page with page type 0 and its own top background, showing the loading view right
 * after the adapter is set up.
 */
package com.calvevik.date.main.live.rewardlist;

import android.os.Bundle;
import android.view.View;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 贡献主播
 */
public class RewardOurListFragment extends BaseRewardListFragment {

    @Override
    public void onClick(View view) {
        super.onClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Only this factory passes u_id, which is sent with room and anchor ids to loadRewardList.
     */
    public static RewardOurListFragment newInstance(String roomId, String anchorId, String uId, String isSuper) {
        RewardOurListFragment fragment = new RewardOurListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("anchor_id", anchorId);
        bundle.putString("u_id", uId);
        bundle.putString("is_super", isSuper);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        showLoading2();
    }

    /**
     * Page type 0 uses the income text and masking, and its tab events carry page index 1.
     */
    @Override
    protected int getPageType() {
        return 0;
    }

    @Override
    protected int onDisconnected() {
        return R.drawable.live_reward_our_list_bg;
    }
}
