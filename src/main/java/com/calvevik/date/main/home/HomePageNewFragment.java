/*
 * Home screen with a custom three-title tab bar over a paged container. Tapping a title pages the
 * container, and each page change calls selectTab, which recolors the titles, moves the indicator
 * and swaps the right-hand menu. Tab changes are broadcast on the bus channels status_bar_color
 * and home_page_event, and the fragment itself reacts to home_page_event type 1 by turning paging
 * on or off. The right menu records a video after a permission request on tab 0 and opens the
 * filter screen on tab 2, so selectedTab is the state shared by the tab clicks, the menu click and
 * selectTab.
 */
package com.calvevik.date.main.home;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.HomePageEvent;
import com.calvevik.date.main.activity.HomePageFilterActivity;
import com.calvevik.date.main.home.adapter.HomePagerAdapter;
import com.calvevik.date.main.home.shortvideo.ShortVideoFragment;
import com.calvevik.date.main.home.videorecord.VideoRecordActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.ViewPagerFixed;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 首页：包含3个Tab项
 */
@Deprecated
public class HomePageNewFragment extends BaseDataFragment {

    private ViewPagerFixed viewPager;
    private HomePagerAdapter pagerAdapter;
    private RelativeLayout toolbar;
    private TextView rightMenu;

    /**
     * String resources for the tab titles; their order fixes the tab indexes used everywhere
     * below.
     */
    private final int[] tabTitles = {
            R.string.hp_short_video,
            R.string.hp_matching,
            R.string.hp_list
    };

    private List<TabHolder> tabHolders = new ArrayList<>(3);
    /**
     * Stays -1 until the first selectTab call, so that call hides no previous indicator.
     */
    private int selectedTab = -1;

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_home_layout);
    }

    @Override
    protected void onContentReady() {
        viewPager = (ViewPagerFixed) findView(R.id.frag_home_page_vp);
        toolbar = (RelativeLayout) findView(R.id.frag_home_page_toolbar_rl);
        //设置toolbar
        StatusBarUtils.applyStatusBarPadding(requireContext(), toolbar);
        // rightMenu must be found before initTabs, because the selectTab(0) call at the end of
        // initTabs writes to it.
        rightMenu = (TextView) findView(R.id.frag_home_page_right_menu_tv);
        //初始化tab项
        initTabs();
    }

    private void initTabs() {
        LinearLayout container = (LinearLayout) findView(R.id.tab_item_container_ll);
        for (int i = 0; i < tabTitles.length; i++) {
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.home_page_custom_item_tab, container, false);
            TabHolder holder = new TabHolder(view, i);
            view.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    // The Integer index that TabHolder stores in the tag is the tab position.
                    int position = (int) v.getTag();
                    // Tapping tab 0 while it is already selected posts a type 2 home page event
                    // instead of paging.
                    if (position == 0 && position == selectedTab) {
                        HomePageEvent event = new HomePageEvent();
                        event.type = 2;
                        BusLiveDataManager.getInstance().getLiveData("home_page_event").setValue(event);
                        return;
                    }
                    // Passing false skips the paging animation; the page listener then calls
                    // selectTab.
                    viewPager.setCurrentItem(position, false);
                }
            });
            holder.indicatorView.setVisibility(View.INVISIBLE);
            final String titleStr = getString(tabTitles[i]);
            holder.titleView.setText(titleStr);
            tabHolders.add(holder);
            container.addView(view);
        }
        selectTab(0);
    }

    private void selectTab(final int position) {
        // Selecting the current tab again is ignored, so events are posted only on a real change.
        if (selectedTab == position) return;
        if (position == 0) {
            //设置状态栏颜色类型
            BusLiveDataManager.getInstance().getLiveData("status_bar_color").setValue(false);
            HomePageEvent event = new HomePageEvent();
            event.type = 3;
            event.enabled = true;
            BusLiveDataManager.getInstance().getLiveData("home_page_event").setValue(event);
            // setCompoundDrawablesRelative uses the drawable's own bounds, so they are set to the
            // intrinsic size first; without that the icon would have zero size. On tab 0 the icon
            // goes in the bottom slot and the text is cleared.
            final Drawable drawable = getResources().getDrawable(R.drawable.home_page_icon_short_video_menu);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            rightMenu.setCompoundDrawablesRelative(null, null, null, drawable);
            rightMenu.setText("");

            // Colors for indexes 0 to 2 are set directly, so these branches need all three holders
            // in tabHolders.
            tabHolders.get(position).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.white));
            tabHolders.get(1).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.white_alpha_50));
            tabHolders.get(2).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.white_alpha_50));

            tabHolders.get(position).indicatorView.setImageResource(R.drawable.white_home_page_tab_indicator);
        } else {
            HomePageEvent event = new HomePageEvent();
            event.type = 3;
            event.enabled = false;
            BusLiveDataManager.getInstance().getLiveData("home_page_event").setValue(event);

            tabHolders.get(position).indicatorView.setImageResource(R.drawable.red_home_page_tab_indicator);
            //设置状态栏颜色类型
            BusLiveDataManager.getInstance().getLiveData("status_bar_color").setValue(true);
            // 不同位置的菜单显示
            if (position == 1) {
                rightMenu.setText("");
                rightMenu.setCompoundDrawablesRelative(null, null, null, null);

                tabHolders.get(0).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.color_999999));
                tabHolders.get(1).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.color_fb5f84));
                tabHolders.get(2).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.color_999999));
            } else {
                final Drawable drawable = getResources().getDrawable(R.drawable.home_page_filter);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Tab 2 shows the filter icon at the start of the menu, next to its text.
                rightMenu.setCompoundDrawablesRelative(drawable, null, null, null);
                rightMenu.setText(getString(R.string.filter_out));

                tabHolders.get(0).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.color_999999));
                tabHolders.get(1).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.color_999999));
                tabHolders.get(2).titleView.setTextColor(AppUtils.getColorRes(requireContext(), R.color.color_1e));
            }
        }
        // The new indicator is shown before the old one is hidden, and selectedTab is updated last
        // because the early return above depends on it.
        tabHolders.get(position).indicatorView.setVisibility(View.VISIBLE);
        if (selectedTab != -1) {
            tabHolders.get(selectedTab).indicatorView.setVisibility(View.INVISIBLE);
        }
        selectedTab = position;
    }

    @Override
    protected void initData() {
        initViewPager();
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>(3);
        fragments.add(ShortVideoFragment.newInstance());
        fragments.add(ListFragment.newInstance());
        pagerAdapter = new HomePagerAdapter(this, fragments);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page reaches the resumed
        // state, while the others stop at started.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments));
        // Keeps up to three pages on either side of the current one created.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    protected void onDataLoaded() {
        //Home Page enable or disable
        BusLiveDataManager.getInstance().<HomePageEvent>getLiveData("home_page_event").observe(this, new Observer<HomePageEvent>() {
            @Override
            public void onChanged(HomePageEvent event) {
                onHomePageEvent(event);
            }
        });
        rightMenu.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The action depends on the tab at click time: tab 0 requests storage, camera and
                // audio permissions, whose request emits true only when all are granted; tab 2
                // opens the filter; tab 1 does nothing.
                if (selectedTab == 0) {
                    //发布视频前检测被允许的权限
                    getDisposables().add(new RxPermissions(HomePageNewFragment.this)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .subscribe(granted -> onPermissionResult(granted))
                    );

                } else if (selectedTab == 2) {//筛选页面
                    LogHelper.log(TrackConstants.HOME_FILTER_EVENT_ID, TrackConstants.HOME_FILTER_EVENT_NAME);
                    ActivityNavigator.startActivity(requireActivity(), HomePageFilterActivity.class);
                }
            }

            // On a grant, the event is logged before the record screen opens; on a refusal, a
            // toast is shown instead.
            private void onPermissionResult(Boolean granted) throws Exception {
                if (granted) {
                    LogHelper.log(TrackConstants.HOME_RECORD_EVENT_ID, TrackConstants.HOME_RECORD_EVENT_NAME);
                    VideoRecordActivity.start(requireActivity());
                } else {
                    //权限被拒绝，提示用户
                    ToastUtils.show(getString(R.string.permission_denied));
                }
            }
        });
    }

    /**
     * Only type 1 events act here, switching paging on or off.
     */
    private void onHomePageEvent(HomePageEvent event) {
        if (event.type == 1) {
            viewPager.setScrollEnabled(event.enabled);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tab holders are dropped together with the fragment.
        tabHolders.clear();
    }

    private static final class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages come straight from this list, so getCount is its size and pager positions match
         * list indexes.
         */
        private final List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
            super(fm, behavior);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 提高findViewById效率：枚举每一项
     */
    private static final class TabHolder {
        int position;
        TextView titleView;
        ImageView indicatorView;

        /**
         * Tags the tab view with its index, which the click handler reads back as the page to
         * show.
         */
        TabHolder(View view, int position) {
            this.position = position;
            view.setTag(position);
            titleView = view.findViewById(R.id.tab_item_title_tv);
            indicatorView = view.findViewById(R.id.tab_item_indicator_iv);
        }
    }
}
