/*
 * Supplies a two-page fragment pager: page 0 is a VoiceFragment and page 1 a VoteFragment. Both
 * are created once in the constructor and returned by position, so getCount is always 2.
 */
package com.calvevik.date.main.dynamic.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvevik.date.main.dynamic.publish.VoiceFragment;
import com.calvevik.date.main.dynamic.publish.VoteFragment;

import java.util.ArrayList;
import java.util.List;

public class PublishBottomFunctionAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public PublishBottomFunctionAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
        fragments.add(new VoiceFragment());
        fragments.add(new VoteFragment());
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
