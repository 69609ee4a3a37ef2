/*
 * Pages through a caller-owned fragment list with matching tab titles. setPageTitle edits one
 * title in the shared array and calls notifyDataSetChanged so that attached tabs redraw.
 */
package com.calvevik.date.main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class AudienceManageVpAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public AudienceManageVpAdapter(String[] titles, List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments != null && !fragments.isEmpty() ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void setPageTitle(int position, String text) {
        // Out-of-range positions are ignored; titles must cover every fragment position, since
        // getPageTitle indexes the array directly.
        if (position < 0 || position >= titles.length) {
            return;
        }
        titles[position] = text;
        notifyDataSetChanged();
    }
}
