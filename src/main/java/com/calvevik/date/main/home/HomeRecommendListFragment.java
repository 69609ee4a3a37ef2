package com.calvevik.date.main.home;

import android.os.Bundle;

import com.calvevik.date.main.home.recommend.HomeRecommendNewFragment;

/**
 * The simple-style home tab: one recommend list with the banner and category rows on top (the body is
 * HomeRecommendNewFragment). HomeFragment puts it in at start (lazy, loads when the tab shows) or swaps it in
 * when the style is switched (the tab is on screen, so it loads at once).
 */
public class HomeRecommendListFragment extends HomeRecommendNewFragment {

    private static final String ARG_LAZY = "lazy_load";

    /**
     * Factory. lazy: true when created with the home tab (loads on first show), false when swapped in
     * while the tab is visible.
     */
    public static HomeRecommendListFragment newInstance(boolean lazy) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_LAZY, lazy);
        HomeRecommendListFragment fragment = new HomeRecommendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isLazyLoad() {
        Bundle args = getArguments();
        return args == null || args.getBoolean(ARG_LAZY, true);
    }
}
