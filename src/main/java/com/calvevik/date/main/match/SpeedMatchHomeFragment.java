/*
 * Hosts the speed-match screen: a ViewPager2 with the video page at index 0 and the voice page at
 * index 1, bound to a MagicIndicator tab strip. Page changes keep currentType in step, 2 for video
 * and 1 for voice. The random-call button posts that value on the "start_speed_match_msg" bus
 * channel. onResume records a start time, and onPause reports the time spent on the page to
 * AnalyticsTracker.
 */
package com.calvevik.date.main.match;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.adapter.CommFragmentStateAdapter;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.adapter.TextIndicatorAdapter;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.adapter.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class SpeedMatchHomeFragment extends BaseDataFragment {
    private TextView randomCallView;
    private ViewPager2 viewPager;
    private MagicIndicator indicator;

    /**
     * String ids for the indicator titles, in the same order as the pager pages.
     */
    private final int[] titles = new int[]{R.string.video, R.string.voice};

    /**
     * 标识当前选中的类型 视频、语音
     */
    private int currentType;

    public static SpeedMatchHomeFragment newInstance() {
        Bundle args = new Bundle();
        SpeedMatchHomeFragment fragment = new SpeedMatchHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_speed_match_home_layout);
    }

    @Override
    protected void onContentReady() {
        indicator = (MagicIndicator) findView(R.id.frag_match_mdt);
        randomCallView = (TextView) findView(R.id.random_call_tv);
        viewPager = (ViewPager2) findView(R.id.frag_match_vp);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
    }

    @Override
    protected void initData() {
        // Starts at 2 because the pager opens on page 0, the video page.
        currentType = 2;
        StatusBarUtils.adjustToolbar(requireContext(), findView(R.id.frag_match_toolbar_cl));
        // Content is adjusted for the status bar only when FeatureFlags.isPushEnabled is set.
        if (FeatureFlags.isPushEnabled) StatusBarUtils.adjustContent(requireContext(), viewPager);
        CommFragmentStateAdapter adapter = new CommFragmentStateAdapter<Integer>(SpeedMatchHomeFragment.this, new FragmentFactory<Integer>() {
            @Override
            public Fragment createFragment(Integer integer, int index) {
                // Only the index matters: 0 builds the video page and any other index the voice
                // page.
                return index == 0 ? VideoMatchFragment.newInstance() : VoiceMatchFragment.newInstance();
            }
        });
        List<Integer> items = new ArrayList<>(2);
        items.add(0);
        items.add(1);
        adapter.setItems(items);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, 2, so both pages stay created while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(items.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    currentType = 2;
                } else {
                    currentType = 1;
                }
            }
        });
        initIndicator();
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // The listener is attached only once data has loaded, so taps before that post nothing.
        randomCallView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Subscribers of this bus key receive the media type, 2 or 1, not the page index.
                BusLiveDataManager.getInstance().getLiveData("start_speed_match_msg").setValue(currentType);
            }
        });
    }

    private void initIndicator() {
        indicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator commonNavigator = new CommonNavigator(requireContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setLeftPadding((int) getResources().getDimension(R.dimen.sw_dp_10));
        commonNavigator.setTitleMarginEnd((int) getResources().getDimension(R.dimen.sw_dp_9));
        commonNavigator.setScrollPivotX(0.8f);
        TextIndicatorAdapter indicatorAdapter = new TextIndicatorAdapter(requireContext(), titles);
        commonNavigator.setAdapter(indicatorAdapter);
        // Tapping a title switches the pager, and ViewPagerHelper.bind below makes the indicator
        // follow swipes.
        indicatorAdapter.setOnItemClickListener(new TextIndicatorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    public void selectPage(int position) {
        // Only positions 0 and 1 are accepted; the call is also ignored before the pager exists or
        // has any child.
        if (position != 0 && position != 1) return;
        if (null == viewPager || viewPager.getChildCount() <= 0) return;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        reportStayTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start of the visit, measured until the next onPause.
        resumeTime = System.currentTimeMillis();
    }

    private long resumeTime;

    private void reportStayTime() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        // Skipped until onResume has run once, or while there is no user or level; the level
        // string must parse as an integer.
        if (resumeTime != 0 && userInfo != null && userInfo.getUser_level() != null) {
            // Duration is now minus resumeTime; e.g. resumed at 10000 and paused at 25000 reports
            // 15000 ms. getSex() is passed in two argument positions.
            AnalyticsTracker.trackSpeedDatingPage(userInfo.getId(), userInfo.getName(), userInfo.getSex(),
                    Integer.parseInt(userInfo.getUser_level().getLevel()), userInfo.getSex(),
                    System.currentTimeMillis() - resumeTime);
        }
    }
}
