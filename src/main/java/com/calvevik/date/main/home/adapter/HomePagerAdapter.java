/*
 * Serves a fixed list of prebuilt fragments to ViewPager2 in list order. It holds the caller's
 * list by reference, so the page count tracks that list's size.
 */
package com.calvevik.date.main.home.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public HomePagerAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
