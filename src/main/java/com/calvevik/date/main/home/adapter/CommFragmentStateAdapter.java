/*
 * ViewPager2 counterpart of CommFragmentAdapter, hosted by a parent fragment. The FragmentFactory
 * creates each page's fragment from the item at that position, and the page count equals the item
 * count.
 */
package com.calvevik.date.main.home.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommFragmentStateAdapter<T> extends FragmentStateAdapter {
    private final List<T> items = new ArrayList<>(2);
    private final FragmentFactory<T> fragmentFactory;

    public CommFragmentStateAdapter(@NonNull Fragment fragment, @NonNull FragmentFactory<T> fragmentFactory) {
        super(fragment);
        this.fragmentFactory = fragmentFactory;
    }

    /**
     * Replaces the contents with a copy of the given list, not a reference to it.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        T item = items.get(position);
        return fragmentFactory.createFragment(item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
