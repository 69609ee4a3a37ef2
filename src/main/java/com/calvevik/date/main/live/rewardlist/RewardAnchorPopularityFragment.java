/*
 * Anchor popularity page of the reward list: page type 2 shows popularity amounts, never masks
 * entries and opens no profile on click, and the loading view appears once data setup finishes.
 */
package com.calvevik.date.main.live.rewardlist;

import android.view.View;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 主播人气榜
 */
public class RewardAnchorPopularityFragment extends BaseRewardListFragment {

    @Override
    public void onClick(View view) {
        super.onClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void initData() {
        super.initData();
        showLoading2();
    }

    @Override
    protected int getPageType() {
        return 2;
    }

    @Override
    protected int onDisconnected() {
        return R.drawable.live_reward_anchor_popularity_list_bg;
    }
}
