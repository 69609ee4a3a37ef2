/*
 * Pages a fixed list of fragments in a ViewPager, one page per list entry. The list is supplied
 * and kept by the caller.
 */
package com.calvevik.date.main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CommFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    /**
     * Defaults to BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is resumed.
     */
    public CommFragmentAdapter(FragmentManager fm, List<Fragment> fragments){
        this(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,fragments);
    }

    public CommFragmentAdapter(FragmentManager fm, int behavior, List<Fragment>fragments) {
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
