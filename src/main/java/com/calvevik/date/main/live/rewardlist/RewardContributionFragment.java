/*
 * Contribution page of the reward list, with page type 1 and its own top background; it shows the
 * loading view right after the adapter is set up.
 */
package com.calvevik.date.main.live.rewardlist;

import android.os.Bundle;
import android.view.View;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 贡献榜
 */
public class RewardContributionFragment extends BaseRewardListFragment {

    @Override
    public void onClick(View view) {
        super.onClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * No u_id is put here, so uId parses to an empty string for this page.
     */
    public static RewardContributionFragment newInstance(String roomId, String anchorId, String isSuper) {
        RewardContributionFragment fragment = new RewardContributionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("anchor_id", anchorId);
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
     * Page type 1 uses the income text and masking, and its tab events carry page index 2.
     */
    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    protected int onDisconnected() {
        return R.drawable.live_reward_contribution_list_bg;
    }
}
