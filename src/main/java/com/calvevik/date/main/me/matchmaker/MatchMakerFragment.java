/*
 * Hosts the three matchmaker tier pages (authentication, high and trump) in a swipeable pager with
 * linked tabs. A "level" string from the arguments picks the page that opens first. Views are
 * found in initView, and initData builds the pages and adapter, then links the tabs; the back
 * button finishes the hosting activity.
 */
package com.calvevik.date.main.me.matchmaker;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class MatchMakerFragment extends BaseLazyFragment
{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Three empty titles, one per page, matching the order of the pages added in initData.
	 */
	private String[] pageTitles = {"", "", ""};
	private ArrayList<Fragment> pages = new ArrayList<>();
	
	public static Fragment newInstance(String level)
	{
		Bundle args = new Bundle();
		args.putString("level", level);
		MatchMakerFragment fragment = new MatchMakerFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_match_maker;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState)
	{
		tabLayout = findView(R.id.tablayout);
		viewPager = findView(R.id.viewpager);
		findView(R.id.back).setOnClickListener(v -> onBackClick(v));
	}
	
	private void onBackClick(View view)
	{
		finishHostActivity();
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	
	@Override
	protected void initData()
	{
		// Expected to be "1" to "3"; it may be null, but any other non-numeric value makes
		// parseInt throw.
		String level = getArguments().getString("level");
		pages.add(AuthenticationMatchMakerFragment.newInstance());
		pages.add(HighLevelMatchMakerFragment.newInstance());
		pages.add(TrumpMatchmakerFragment.newInstance());
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			
			}
		});
		// A limit equal to the page count (3) keeps every page's fragment alive, so switching tabs
		// does not destroy and reload pages.
		viewPager.setOffscreenPageLimit(pages.size());
		// With this behaviour only the visible page reaches RESUMED; the others are held back at
		// STARTED.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
		{
			@Override
			public int getCount()
			{
				return pages.size();
			}
			
			@Override
			public Fragment getItem(int position)
			{
				return pages.get(position);
			}
			
			@Nullable
			@Override
			public CharSequence getPageTitle(int position)
			{
				return pageTitles[position];
			}
		});
		// Level maps to index level minus 1: "2" opens index 1, the high-level page; without a
		// level the pager stays on index 0.
		if (level != null)
		{
			viewPager.setCurrentItem(Integer.parseInt(level) - 1);
		}
		// Linking the tabs after setting the adapter and current page makes the tabs read the
		// three titles and mark the already chosen page as selected.
		tabLayout.setupWithViewPager(viewPager);
	}
}
