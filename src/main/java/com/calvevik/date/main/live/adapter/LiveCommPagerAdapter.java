/*
 * Pages through a fixed list of fragments given by setFragments.
 */
package com.calvevik.date.main.live.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class LiveCommPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public LiveCommPagerAdapter(FragmentManager fm) {
        // With this behaviour only the current page's fragment is resumed; the others stay no
        // further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }
    @Override
    public Fragment getItem(int i) {
        // setFragments must be called before the pager asks for items. getCount reports zero while
        // the list is null.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
