/*
 * Backs a ViewPager with one fragment per item, which a FragmentFactory builds on demand from the
 * item and its position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page reaches
 * the resumed state.
 */
package com.calvevik.date.main.home.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommFragmentAdapter<T> extends FragmentPagerAdapter {
    private final List<T> items = new ArrayList<>(2);
    private final FragmentFactory<T> fragmentFactory;

    public CommFragmentAdapter(@NonNull FragmentManager fm, @NonNull FragmentFactory<T> fragmentFactory) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentFactory = fragmentFactory;
    }

    /**
     * Copies the given items into the adapter's own list, replacing earlier ones, so later changes
     * to the caller's list do not reach the pager.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        T item = items.get(position);
        return fragmentFactory.createFragment(item, position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
