/*
 * Hosts three ranking pages — charm list, PK list and rich list — in a ViewPager under a tab strip
 * whose custom tab views switch between a selected style (sw_dp_12 size, white, bold) and an
 * unselected style (sw_dp_10 size, white_alpha_50, normal). initData sets a status bar with
 * non-dark font, moves the tab strip and back button down by the status bar height, then builds
 * pages and tabs in the same order so tab index equals page index. Tab selection moves the pager
 * and swipes move the tabs. The back button finishes the host activity.
 */
package com.calvevik.date.main.live.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.main.live.adapter.LiveCommPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class DetaLiveListFragment extends BaseLazyFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabLayout.TabLayoutOnPageChangeListener changeListener;
    /**
     * Scratch holder overwritten on every use; it only ever wraps the last tab touched.
     */
    private TabViewHolder tabViewHolder;
    private ArrayList<Fragment> fragments;

    private String[] tabTitles;
    private ImageView backIv;

    /**
     * The argument bundle is empty; it only ensures arguments are non-null.
     */
    public static Fragment newInstance() {
        Bundle bundle = new Bundle();
        DetaLiveListFragment listFragment = new DetaLiveListFragment();
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        viewPager = findView(R.id.net_list_vp);
        tabLayout = findView(R.id.tablayout);
        backIv = findView(R.id.iv_back);
    }

    @Override
    protected void initData() {
        tabTitles = new String[]{getString(R.string.charm_list), getString(R.string.pk_list), getString(R.string.rich_list)};
        ImmersionBar.with(activity)
                .statusBarDarkFont(false)
                .init();
        LiveCommPagerAdapter pagerAdapter = new LiveCommPagerAdapter(getChildFragmentManager());
        // Both casts require a ConstraintLayout parent; the status bar height is added as top
        // margin so the strip and back button start below it.
        ConstraintLayout.LayoutParams tabParams = (ConstraintLayout.LayoutParams) tabLayout.getLayoutParams();
        tabParams.topMargin = ImmersionBar.getStatusBarHeight(requireActivity());
        ConstraintLayout.LayoutParams backParams = (ConstraintLayout.LayoutParams) backIv.getLayoutParams();
        backParams.topMargin = ImmersionBar.getStatusBarHeight(requireActivity());
        tabLayout.setLayoutParams(tabParams);
        backIv.setLayoutParams(backParams);
        fragments = new ArrayList<>();
        fragments.add(new CharmListFragment());
        fragments.add(new PKListFragment());
        fragments.add(new RichListFragment());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));

        // Only tab 0 gets the selected style here, because it was selected on being added, before
        // the listener below existed; the other tabs keep the layout's default style until first
        // unselected.
        tabViewHolder = null;
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.tablayout_net_list_text);
            tabViewHolder = new TabViewHolder(tab.getCustomView());
            tabViewHolder.nameTv.setText(tabTitles[i]);
            if (i == 0) {
                tabViewHolder.nameTv.setSelected(true);
                tabViewHolder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sw_dp_12));
                tabViewHolder.nameTv.setTextColor(activity.getResources().getColor(R.color.white));
                tabViewHolder.nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new holder wraps the tab's own custom view, so styling always targets the tab
                // in the callback, never a cached one.
                tabViewHolder = new TabViewHolder(tab.getCustomView());
                tabViewHolder.nameTv.setSelected(true);
                tabViewHolder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sw_dp_12));
                tabViewHolder.nameTv.setTextColor(activity.getResources().getColor(R.color.white));
                tabViewHolder.nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewPager.setCurrentItem(tab.getPosition());
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabViewHolder = new TabViewHolder(tab.getCustomView());
                tabViewHolder.nameTv.setSelected(false);
                tabViewHolder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sw_dp_10));
                tabViewHolder.nameTv.setTextColor(activity.getResources().getColor(R.color.white_alpha_50));
                tabViewHolder.nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Passes straight to the base listener, which selects the matching tab on swipe and so
        // triggers the restyle callbacks above.
        changeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        };
        viewPager.addOnPageChangeListener(changeListener);
        // Keeps all three pages alive, so switching never recreates them.
        viewPager.setOffscreenPageLimit(fragments.size());

        backIv.setOnClickListener(v -> onBackClick(v));
    }

    /**
     * The host activity is finished before the click is tracked.
     */
    private void onBackClick(View v) {
        finishHostActivity();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Wraps the name TextView of a tab's custom view inflated from tablayout_net_list_text.
     */
    static class TabViewHolder {

        TextView nameTv;

        TabViewHolder(View itemView) {
            nameTv = itemView.findViewById(R.id.tab_item_name);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_list;
    }
}
