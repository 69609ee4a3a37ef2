/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager subscribes to page changes and builds
 * one tab per adapter page. A tab tap and a page swipe both end in setCurrentItem, which moves the
 * pager, marks exactly one child selected and tells the listener which tab lost selection.
 * selectedIndex is the shared state: -1 until the first selection, then the index of the selected
 * child. setViewPager must run before notifyDataSetChanged or setCurrentItem, because both use the
 * bound pager.
 */
package com.calvevik.date.bottomnav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Bottom tab bar bound to a ViewPager: one equal-width tab per page (made by the adapter when it is
 * a TabViewFactory), the page's tab shown selected, a tap switches page, a tap on the selected tab
 * is reported as a reselect. Tabs can carry a number badge or a dot.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * onTabReselected fires when the already selected tab is tapped again; onTabUnselected gets
     * the index that lost selection when another tab becomes selected.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);

        void onTabUnselected(int position);
    }

    private ViewPager viewPager;
    private OnTabReselectedListener reselectedListener;
    private int selectedIndex = -1;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Binding the same pager again does nothing, so this listener is never added to it twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter");
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        int width = getResources().getDisplayMetrics().widthPixels;
        // tabWidth only reaches a TabViewFactory; for 3 pages on a 1080-pixel screen it is 360.
        // The LayoutParams below (width 0, weight 1) still share the row equally whatever width
        // the factory used.
        int tabWidth = count > 0 ? width / count : width;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty label.
            String identity = title == null ? "" : title.toString();
            View tab;
            if (adapter instanceof TabViewFactory) {
                tab = ((TabViewFactory) adapter).createTabView(identity, i, tabWidth);
            } else {
                BottomTabView view = new BottomTabView(getContext());
                view.setLabel(identity);
                tab = view;
            }
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // On the first build (selectedIndex -1) the pager's current page is used; on a rebuild the
        // old selection is clamped to the new count, so selection 4 with 3 tabs becomes 2.
        // Resetting selectedIndex to -1 first means setCurrentItem finds no previous tab and fires
        // no onTabUnselected.
        int current = selectedIndex < 0 ? viewPager.getCurrentItem() : Math.min(selectedIndex, count - 1);
        selectedIndex = -1;
        // With no pages nothing is selected and selectedIndex stays -1.
        if (count > 0) {
            setCurrentItem(current);
        }
    }

    void onTabClicked(int index) {
        if (index == selectedIndex) {
            if (reselectedListener != null) {
                reselectedListener.onTabReselected(index);
            }
            return;
        }
        setCurrentItem(index);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound");
        }
        // Indexes outside the built tabs are ignored, including calls made before any tab exists.
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        int old = selectedIndex;
        // selectedIndex is set before the pager moves, so if the pager reports the change back
        // through onPageSelected, the nested call finds old == item and fires no second
        // onTabUnselected.
        selectedIndex = item;
        // After a swipe the pager is already on this page, so only taps and direct calls move it
        // here, and they move it without animation.
        if (viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item, false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        if (old >= 0 && old != item && reselectedListener != null) {
            reselectedListener.onTabUnselected(old);
        }
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    public void setBadgeCount(int position, int count) {
        // An index with no tab gives null from getChildAt and is ignored, as is a factory-made tab
        // that is not a BottomTabView.
        View tab = getChildAt(position);
        if (tab instanceof BottomTabView) {
            ((BottomTabView) tab).setBadgeCount(count);
        }
    }

    public void setDotVisible(int position, boolean visible) {
        View tab = getChildAt(position);
        if (tab instanceof BottomTabView) {
            ((BottomTabView) tab).setDotVisible(visible);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and page changes made on the pager from elsewhere reach the tabs here.
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
