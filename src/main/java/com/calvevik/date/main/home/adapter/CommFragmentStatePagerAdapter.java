/*
 * Feeds a FragmentStatePagerAdapter from one of two sources. With a FragmentFactory, pages are
 * built from the items list. Without one, as with the one-argument constructor, pages are taken
 * ready-made from the fragments list. getCount reports 0 while the active list is unset.
 */
package com.calvevik.date.main.home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class CommFragmentStatePagerAdapter<T> extends FragmentStatePagerAdapter {
    private List<T> items;
    private List<Fragment> fragments;
    private FragmentFactory<T> fragmentFactory;

    public CommFragmentStatePagerAdapter(@NonNull FragmentManager fm, @NonNull FragmentFactory<T> fragmentFactory) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentFactory = fragmentFactory;
    }

    public CommFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Stores the reference, not a copy, so the caller's later edits to the list change what the
     * pager sees.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The presence of the factory picks the mode; the list belonging to the other mode is
        // ignored.
        if (fragmentFactory == null) {
            return (Fragment) fragments.get(position);
        } else {
            T postion = items.get(position);
            return fragmentFactory.createFragment(postion, position);
        }
    }

    @Override
    public int getCount() {
        if (fragmentFactory == null) {
            return fragments != null ? fragments.size() : 0;
        } else {
            return items != null ? items.size() : 0;
        }
    }
}
