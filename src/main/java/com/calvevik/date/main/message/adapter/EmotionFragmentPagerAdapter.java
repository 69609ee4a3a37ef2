/*
 * ViewPager2 adapter that builds one emotion page per Integer in items through a FragmentFactory,
 * passing the value and its position. items starts null, so setItems comes before the pager asks
 * for a count. release clears the stored list in place and drops the factory.
 */
package com.calvevik.date.main.message.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.calvevik.date.main.home.adapter.FragmentFactory;

import java.util.List;

/**
 * 表情pager的adapter
 */
public class EmotionFragmentPagerAdapter extends FragmentStateAdapter {
    private List<Integer> items;
    private FragmentFactory<Integer> fragmentFactory;

    public EmotionFragmentPagerAdapter(FragmentActivity fragmentActivity,
                                       FragmentFactory<Integer> fragmentFactory) {
        super(fragmentActivity);
        this.fragmentFactory = fragmentFactory;
    }

    /**
     * Keeps the caller's reference and sends no notify, so release also empties the caller's list.
     */
    public void setItems(List<Integer> items) {
        this.items = items;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragmentFactory.createFragment(items.get(position), position);
    }

    public void release() {
        if (null != items) {
            items.clear();
        }
        fragmentFactory = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
