/*
 * Hosts two child list fragments, HaveBeenUsedFragment and then HaveExpiredFragment, in a pager
 * tied to a two-tab TabLayout under a titled top bar. initData adds the tabs in the same order as
 * setupViewPager adds the fragments, so each tab index equals its page index. onDataLoaded then
 * keeps tab and page in step in both directions.
 */
package com.calvevik.date.main.me;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.adapter.ActiveCenterFragmentAdapter;
import com.calvevik.date.view.NoAnimationViewPager;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史优惠券
 */
public class HistoryCouponFragment extends BaseDataFragment {

    private TabLayout tabLayout;
    private NoAnimationViewPager viewPager;
    private HaveBeenUsedFragment haveBeenUsedFragment;
    private HaveExpiredFragment haveExpiredFragment;

    public static Fragment newInstance() {
        return new HistoryCouponFragment();
    }


    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_history_coupon);
    }

    @Override
    protected void onContentReady() {
        tabLayout = findView(R.id.tb_history_coupon);
        viewPager = findView(R.id.vp_history_coupon);
        viewPager.setEnabledScroll(true);
    }

    @Override
    protected void initData() {
        this.setTopBarTitle(getString(R.string.history_discount_coupon));
        this.setTopBarLeftIconResource(R.drawable.back_black);
        // Tab order has to match the order of the fragment list in setupViewPager; swapping one
        // without the other would point each tab at the wrong page.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.have_been_used));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.have_expired));
        setupViewPager();
    }

    @Override
    protected void onDataLoaded() {
        // Swiping the pager moves the tab indicator; the tab listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupViewPager() {
        // Capacity 2 matches the two tabs added in initData.
        List<Fragment> fragments = new ArrayList<>(2);
        haveBeenUsedFragment = new HaveBeenUsedFragment();
        haveExpiredFragment = new HaveExpiredFragment();
        fragments.add(haveBeenUsedFragment);
        fragments.add(haveExpiredFragment);
        ActiveCenterFragmentAdapter adapter = new ActiveCenterFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so once created neither child fragment is torn down when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
    }

}
