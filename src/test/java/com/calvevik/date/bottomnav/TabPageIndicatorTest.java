package com.calvevik.date.bottomnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

    private static ViewPager pagerWithPages(Context context, final int count) {
        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "tab" + position;
            }
        });
        return pager;
    }

    @Test
    public void tapSwitchesPageAndTapOnSelectedTabIsAReselect() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = pagerWithPages(context, 3);
        TabPageIndicator indicator = new TabPageIndicator(context);
        final List<String> events = new ArrayList<>();
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                events.add("reselect " + position);
            }

            @Override
            public void onTabUnselected(int position) {
                events.add("unselect " + position);
            }
        });
        indicator.setViewPager(pager);
        assertEquals(3, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());

        indicator.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());

        indicator.getChildAt(2).performClick();
        assertEquals("[unselect 0, reselect 2]", events.toString());
    }

    @Test
    public void badgeCapsAt99AndHidesTheDot() {
        BottomTabView tab = new BottomTabView(RuntimeEnvironment.getApplication());
        tab.setDotVisible(true);
        assertTrue(tab.isDotVisible());
        tab.setBadgeCount(120);
        assertFalse(tab.isDotVisible());
        tab.setDotVisible(true);
        assertFalse(tab.isDotVisible());
        tab.setBadgeCount(0);
        tab.setDotVisible(true);
        assertTrue(tab.isDotVisible());
    }
}
