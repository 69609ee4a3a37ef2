/*
 * Hosts a task page and a coupon page in a pager under two tabs, and switches the tabs, back icon
 * and status bar between a white look and a dark look. onContentReady finds the views, initData
 * adds the tabs, pages and a bus subscription, and onDataLoaded links tabs to pager and wires the
 * back icon; the later steps use views the first one found. isDarkMode is written by the bus
 * observer and read when the first tab is selected, so that tab follows the last bus value while
 * the second is always dark.
 */
package com.calvevik.date.main.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.adapter.ActiveCenterFragmentAdapter;
import com.calvevik.date.view.NoAnimationViewPager;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：活动中心
 */
public class ActiveCenterFragment extends BaseDataFragment {

    private Toolbar toolbar;
    private ImageView backIcon;
    private NoAnimationViewPager viewPager;
    private TabLayout tabLayout;
    private ActiveCenterFragmentAdapter pagerAdapter;
    private TaskCenterFragment taskFragment;
    private DiscountCouponFragment couponFragment;
    /**
     * Last value received on the status_active_tablayout_color bus key; false until one arrives.
     */
    private boolean isDarkMode;

    public static Fragment newInstance() {
        return new ActiveCenterFragment();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_active_center);
    }

    @Override
    protected void onContentReady() {
        // 初始化
        toolbar = (Toolbar) findView(R.id.toolbar);
        backIcon = (ImageView) findView(R.id.top_bar_left_iv);
        viewPager = (NoAnimationViewPager) findView(R.id.vp_active_center);
        tabLayout = (TabLayout) findView(R.id.tb_active_center);
        // Starts white: unselected and selected text share one color, so only the indicator marks
        // the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        viewPager.setEnabledScroll(true);
    }

    @Override
    protected void initData() {

        ImmersionBar.with(this)
                .titleBar(toolbar, true)
                .init();
        // 添加选项卡
        tabLayout.addTab(tabLayout.newTab().setText(R.string.me_task));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.discount_coupon));
        setupPagerAdapter();
        // The observer is bound to this fragment's lifecycle, so LiveData delivers values only
        // while it is started; each value restyles at once, whichever tab is showing.
        BusLiveDataManager.getInstance().<Boolean>getLiveData("status_active_tablayout_color").observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyTabStyle(aBoolean);
            }

            private void applyTabStyle(Boolean aBoolean) {
                if (aBoolean) {
                    applyDarkTheme();
                    isDarkMode = true;
                } else {
                    applyWhiteTheme();
                    isDarkMode = false;
                }
            }
        });

    }

    @Override
    protected void onDataLoaded() {
        // 绑定 ViewPager 与 TabLayout
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // First tab: the white look is set, then replaced by the dark one when isDarkMode
                // is true; any other position always gets the dark look.
                if (tab.getPosition() == 0) {
                    applyWhiteTheme();
                    if (isDarkMode) {
                        applyDarkTheme();
                    } else {
                        applyWhiteTheme();
                    }
                } else {
                    applyDarkTheme();
                }
                // false jumps to the page without smooth scrolling.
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

        backIcon.setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View view) {
        // Closes the host activity, then reports the click to the analytics helper.
        finishHostActivity();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void setupPagerAdapter() {
        List<Fragment> fragments = new ArrayList<>(2);
        taskFragment = new TaskCenterFragment();
        couponFragment = new DiscountCouponFragment();
        fragments.add(taskFragment);
        fragments.add(couponFragment);
        pagerAdapter = new ActiveCenterFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps both pages alive while tabs switch.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    private void applyWhiteTheme() {
        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        backIcon.setImageResource(R.drawable.back_white);
        ImmersionBar.with(requireActivity())
                .statusBarDarkFont(false)
                .init();
    }

    /**
     * Dark look: color_999999 and color_333333 for unselected and selected text, a color_FF008A
     * indicator, the black back arrow and dark status bar text.
     */
    private void applyDarkTheme() {
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_999999), getResources().getColor(R.color.color_333333));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_FF008A));
        backIcon.setImageResource(R.drawable.back_black);
        ImmersionBar.with(requireActivity())
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean hasTopBar() {
        // The fragment uses the toolbar and back icon from its own layout instead.
        return false;
    }


}
