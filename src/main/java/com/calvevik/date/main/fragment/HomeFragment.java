/*
 * Hosts one child fragment in the home container. When content is ready it picks
 * HomeRecommendListFragment or RecommendFragment from the simple-style setting, and a type 119
 * event later swaps between them using the event's isSimpleStyle flag. EventBus registration
 * happens in initData and is undone in onDestroy through a helper guarded by a flag.
 */
package com.calvevik.date.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calvevik.common.log.FragmentNavigator;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.home.HomeRecommendListFragment;
import com.calvevik.date.main.home.recommend.RecommendFragment;
import com.calvevik.date.storage.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment extends BaseDataFragment {

    /**
     * Tracks registration so that setEventBusRegistered does nothing when called twice with the
     * same value.
     */
    private boolean eventRegistered;

    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_home);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void initData() {
        setEventBusRegistered(true);
    }

    @Override
    protected void onContentReady() {

        Fragment fragment;

        // The initial simple-style child is created with true, while the event-driven swap creates
        // it with false.
        if (AppSettings.getInstance().isSimpleStyle()) {
            fragment = HomeRecommendListFragment.newInstance(true);
        } else {
            fragment = RecommendFragment.newInstance();
        }

        // The child is tagged with its class's simple name.
        String tag = fragment.getClass().getSimpleName();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_home_container_fl, fragment, tag)
                .commit();
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    /**
     * Registers or unregisters only when the flag shows a change, and updates the flag before
     * calling the bus.
     */
    private void setEventBusRegistered(boolean register) {
        if (register) {
            if (!eventRegistered) {
                eventRegistered = true;
                EventBus.getDefault().register(this);
            }
        } else {
            if (eventRegistered) {
                eventRegistered = false;
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(MsgEvent event) {
        // Type 119 replaces the hosted child according to the event's isSimpleStyle flag. Both
        // branches use the tag "HomeRecommendListFragment".
        if (event.getType() == 119) {
            FragmentTransaction transaction = FragmentNavigator.beginTransaction(getChildFragmentManager());
            if (event.isSimpleStyle) {
                transaction.replace(R.id.fragment_home_container_fl, HomeRecommendListFragment.newInstance(false), "HomeRecommendListFragment").commit();
            } else {
                transaction.replace(R.id.fragment_home_container_fl, RecommendFragment.newInstance(), "HomeRecommendListFragment").commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setEventBusRegistered(false);
    }
}
