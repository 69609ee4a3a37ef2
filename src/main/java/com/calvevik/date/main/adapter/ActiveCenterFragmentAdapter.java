/*
 * Pages through a fixed list of fragments supplied by the caller, and the short constructor
 * defaults to resuming only the visible fragment. The count and the pages come straight from that
 * list, so it must be non-null.
 */
package com.calvevik.date.main.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ActiveCenterFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private Fragment currentFragment;//当前选中项

    public ActiveCenterFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
    }

    public ActiveCenterFragmentAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Recorded before the superclass call, so currentFragment holds whichever fragment the
        // pager last made primary.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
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
