/*
 * Hosts a two-tab pager of voice-call and video-call invite lists under a top bar with a back
 * icon. The tab strip and the ViewPager2 stay in sync in both directions: tab clicks set the
 * current page, and ViewPagerHelper moves the indicator as pages change. The starting tab comes
 * from the selected_pos argument and can be changed later through setCurrentPage.
 */
package com.calvevik.date.main.home.recommend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.main.home.adapter.CommFragmentStateAdapter;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.home.adapter.TabTitleAdapter;
import com.calvevik.date.main.message.adapter.ImageTextIndicatorAdapter;
import com.calvevik.date.view.adapter.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class InviteRecordListFragment extends BaseDataFragment {
    private ViewPager2 viewPager;
    /**
     * Start page read from the selected_pos argument; Bundle.getInt yields 0 when the key is
     * absent, so the voice tab is the default.
     */
    private int selectedPosition;
    private MagicIndicator indicator;

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    /**
     * Passes the bundle through unchanged; it should carry selected_pos to choose the starting
     * tab.
     */
    public static InviteRecordListFragment tryLoad(Bundle bundle) {
        InviteRecordListFragment fragment = new InviteRecordListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle args) {
        super.parseArguments(args);
        selectedPosition = args.getInt("selected_pos");
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(parent, R.layout.fragment_invite_record_layout);
    }

    @Override
    protected void onContentReady() {
        indicator = (MagicIndicator) findView(R.id.invite_record_magic_indicator);
        setTopBarTitle(getString(R.string.match_invite));
        setTopBarLeftIconResource(R.drawable.back_black);
        viewPager = (ViewPager2) findView(R.id.invite_record_vp2);
    }

    @Override
    protected void initData() {
        CommonNavigator commonNavigator = new CommonNavigator(requireContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setLeftPadding((int) getResources().getDimension(R.dimen.sw_dp_10));
        commonNavigator.setTitleMarginEnd((int) getResources().getDimension(R.dimen.sw_dp_15));
        commonNavigator.setScrollPivotX(0.8f);
        //标题
        String[] titles = new String[]{
                getString(R.string.voice_call),
                getString(R.string.video_call)
        };
        TabTitleAdapter navigatorAdapter = new TabTitleAdapter(titles,
                getResources().getColor(R.color.color_1e),
                getResources().getColor(R.color.color_999999),
                getResources().getColor(R.color.color_1e));
        commonNavigator.setAdapter(navigatorAdapter);
        // Tab clicks move the pager; the other direction is handled by the ViewPagerHelper binding
        // below.
        navigatorAdapter.setOnItemClickListener(new ImageTextIndicatorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);

        // The factory picks the page by position alone: 0 gives the voice list and any other
        // position the video list, so the Integer items only fix the page count at two.
        CommFragmentStateAdapter adapter = new CommFragmentStateAdapter(this, new FragmentFactory<Integer>() {

            @Override
            public Fragment createFragment(Integer item, int position) {
                if (position == 0) {
                    return VoiceListFragment.newInstance();
                }
                return VideoListFragment.newInstance();
            }

        });
        List<Integer> list = new ArrayList<>(2);
        list.add(0);
        list.add(1);
        adapter.setItems(list);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // A limit of 2 keeps the other page created as well, so switching tabs does not rebuild
        // it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so that pages exist to select; this opens the tab chosen by
        // selected_pos.
        viewPager.setCurrentItem(selectedPosition);
    }

    /**
     * Does nothing until onContentReady has assigned viewPager.
     */
    public void setCurrentPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }
}
