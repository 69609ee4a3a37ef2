/*
 * Drives a ViewPager with one fragment per page and, for each live page, keeps the data item it
 * was built for. instantiateItem builds or reuses a PageInfo and queues the fragment add on one
 * shared FragmentTransaction. destroyItem saves the fragment's state and data, then queues its
 * removal, and finishUpdate commits whatever was queued, so startUpdate and finishUpdate must
 * bracket these calls. getItemPosition uses the stored data to report each page as unchanged,
 * moved or to be rebuilt, and notifyDataSetChanged then re-slots pages by their updated positions.
 * saveState and restoreState carry the saved states and added fragments across recreation.
 */
package com.calvevik.date.view.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * FragmentStatePagerAdapter that also remembers the data item each page was made for, so that
 * notifyDataSetChanged keeps, moves or rebuilds pages as the data list changes (the stock adapter
 * keeps stale pages). Subclasses give the data through getItemData/getItemAt, find it again through
 * getDataPosition/getItemIndex and compare through dataEquals/isSameItem; pages come from
 * getItem or createFragment.
 */
public abstract class FragmentStatePagerAdapterCompat extends PagerAdapter {

    /** getItemIndex answer of subclasses that don't track their data. */
    protected static final int POSITION_NOT_TRACKED = Integer.MIN_VALUE;

    private final FragmentManager fragmentManager;
    private final int behavior;
    /**
     * Pending adds, removes and lifecycle caps, created by whichever method needs it first, then
     * committed and cleared in finishUpdate.
     */
    private FragmentTransaction curTransaction;
    /**
     * Saved fragment state per position, filled by destroyItem and reapplied by instantiateItem;
     * holds null for gaps and for pages that were no longer added.
     */
    private final ArrayList<Fragment.SavedState> savedState = new ArrayList<>();
    /**
     * Data item each destroyed page showed, at the same index as savedState, so a saved state is
     * reapplied only while the data at that position still matches.
     */
    private final ArrayList<PageInfo> savedPages = new ArrayList<>();
    /**
     * Live pages indexed by position; null marks a position with no instantiated page.
     */
    private final ArrayList<PageInfo> pages = new ArrayList<>();
    /**
     * Fragment now marked primary, so setPrimaryItem can demote it when another page takes over.
     */
    private Fragment currentPrimaryItem;

    /**
     * Object handed to the pager as the page key: the fragment, the data it was made for, and its
     * position, which getItemPosition updates when the data moves.
     */
    static final class PageInfo {
        Fragment fragment;
        Object data;
        int position;

        PageInfo(Fragment fragment, Object data, int position) {
            this.fragment = fragment;
            this.data = data;
            this.position = position;
        }
    }

    public FragmentStatePagerAdapterCompat(@NonNull FragmentManager fm) {
        this(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    /** behavior: FragmentPagerAdapter.BEHAVIOR_* (1 = only the current page is resumed). */
    public FragmentStatePagerAdapterCompat(@NonNull FragmentManager fm, int behavior) {
        this.fragmentManager = fm;
        this.behavior = behavior;
    }

    /** The page fragment for a position; defaults to createFragment. */
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /** Alternative name of getItem for subclasses. */
    public Fragment createFragment(int position) {
        throw new UnsupportedOperationException("override getItem or createFragment");
    }

    /** The data item shown at a position; defaults to getItemAt. */
    protected Object getItemData(int position) {
        return getItemAt(position);
    }

    protected Object getItemAt(int position) {
        return null;
    }

    /** The current position of a data item, or -1 when it is gone; defaults to getItemIndex. */
    protected int getDataPosition(Object data) {
        return getItemIndex(data);
    }

    /** Default: data is not tracked, the page keeps its position. */
    protected int getItemIndex(Object data) {
        // POSITION_NOT_TRACKED makes getItemPosition keep the page's old position and only check
        // dataEquals there.
        return POSITION_NOT_TRACKED;
    }

    /** Whether the old page can show the new data as it is; defaults to isSameItem. */
    protected boolean dataEquals(Object oldData, Object newData) {
        return isSameItem(oldData, newData);
    }

    protected boolean isSameItem(Object oldItem, Object newItem) {
        // Two nulls match, so an adapter whose getItemAt stays null keeps every page on
        // notifyDataSetChanged.
        return oldItem == newItem || (oldItem != null && oldItem.equals(newItem));
    }

    /** The live page fragment at a position, or null when it is not instantiated. */
    public Fragment getFragment(int position) {
        return position >= 0 && position < pages.size() && pages.get(position) != null
                ? pages.get(position).fragment : null;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added into the container by its id, so a container without one can't host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A page recorded for this position with the same stored position is returned as is. One
        // whose position changed through getItemPosition is first moved to its new slot, and a new
        // fragment is then built here.
        if (pages.size() > position) {
            PageInfo existing = pages.get(position);
            if (existing != null) {
                if (existing.position == position) {
                    return existing;
                }
                checkProcessItemInfos();
            }
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        if (savedState.size() > position) {
            Fragment.SavedState fss = savedState.get(position);
            PageInfo saved = savedPages.size() > position ? savedPages.get(position) : null;
            // Saved state is reused only when no data was recorded or the recorded data equals
            // what this position now shows. For example, if item A's page was destroyed at
            // position 2 and B is there now, B's page starts fresh instead of taking A's state.
            if (fss != null && (saved == null || dataEquals(saved.data, getItemData(position)))) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (pages.size() <= position) {
            pages.add(null);
        }
        // New pages start hidden; setPrimaryItem later shows the chosen one.
        fragment.setMenuVisibility(false);
        if (behavior == FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            fragment.setUserVisibleHint(false);
        }
        PageInfo info = new PageInfo(fragment, getItemData(position), position);
        pages.set(position, info);
        curTransaction.add(container.getId(), fragment);
        // With resume-only-current, a new page is capped at STARTED until setPrimaryItem raises it
        // to RESUMED.
        if (behavior == FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            curTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        }
        return info;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageInfo info = (PageInfo) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // The page is found by its PageInfo rather than the position argument, since pages may
        // have moved. A page no longer in the list is only removed, with no state saved.
        int pos = pages.indexOf(info);
        if (pos >= 0) {
            while (savedState.size() <= pos) {
                savedState.add(null);
            }
            // State can only be saved for a fragment still added to the manager; otherwise null is
            // stored so an older state at this position is not reused.
            savedState.set(pos, info.fragment.isAdded()
                    ? fragmentManager.saveFragmentInstanceState(info.fragment) : null);
            while (savedPages.size() <= pos) {
                savedPages.add(null);
            }
            savedPages.set(pos, new PageInfo(null, info.data, pos));
            pages.set(pos, null);
        }
        curTransaction.remove(info.fragment);
        // Dropping the reference keeps setPrimaryItem from demoting a fragment that is already
        // removed.
        if (info.fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = ((PageInfo) object).fragment;
        if (fragment == currentPrimaryItem) {
            return;
        }
        // The old primary loses its menu and is either capped back at STARTED or marked not
        // visible, following the behavior given to the constructor.
        if (currentPrimaryItem != null) {
            currentPrimaryItem.setMenuVisibility(false);
            if (behavior == FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                if (curTransaction == null) {
                    curTransaction = fragmentManager.beginTransaction();
                }
                curTransaction.setMaxLifecycle(currentPrimaryItem, Lifecycle.State.STARTED);
            } else {
                currentPrimaryItem.setUserVisibleHint(false);
            }
        }
        fragment.setMenuVisibility(true);
        if (behavior == FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        } else {
            fragment.setUserVisibleHint(true);
        }
        currentPrimaryItem = fragment;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // The queued changes run synchronously, so page views exist when this returns. The
            // state-loss variant avoids an exception when this runs after the host saved its
            // state.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches a child view when that view is its fragment's root view.
        return ((PageInfo) object).fragment.getView() == view;
    }

    /**
     * Unchanged when the page's data is still at its position and equal; the new position when the
     * data moved; POSITION_NONE (rebuild) when it is gone or changed.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        PageInfo info = (PageInfo) object;
        int oldPosition = pages.indexOf(info);
        // A page missing from the list is treated as gone.
        if (oldPosition < 0) {
            return POSITION_NONE;
        }
        // Example: a page was made for item X at position 1. If X is now at 3 and dataEquals
        // holds, the stored position becomes 3 and 3 is returned so the pager moves the page. If X
        // is gone (-1) or at or beyond getCount(), POSITION_NONE rebuilds it.
        int newPosition = getDataPosition(info.data);
        if (newPosition == POSITION_NOT_TRACKED) {
            newPosition = oldPosition;
        }
        if (newPosition < 0 || newPosition >= getCount()) {
            return POSITION_NONE;
        }
        if (!dataEquals(info.data, getItemData(newPosition))) {
            return POSITION_NONE;
        }
        // checkProcessItemInfos later uses this stored position to re-slot the page.
        info.position = newPosition;
        return newPosition == oldPosition ? POSITION_UNCHANGED : newPosition;
    }

    @Override
    public void notifyDataSetChanged() {
        // super runs first: the pager calls getItemPosition for each page during this call, which
        // updates the stored positions that the list is then rebuilt from.
        super.notifyDataSetChanged();
        checkProcessItemInfos();
    }

    /** Re-indexes the kept pages after the pager moved them. */
    private void checkProcessItemInfos() {
        // The live pages are collected, then each is placed at its stored position. If two pages
        // claim the same slot, the later one in the old order wins.
        ArrayList<PageInfo> moved = new ArrayList<>();
        for (PageInfo info : pages) {
            if (info != null) {
                moved.add(info);
            }
        }
        pages.clear();
        for (PageInfo info : moved) {
            if (info.position < 0) {
                continue;
            }
            while (pages.size() <= info.position) {
                pages.add(null);
            }
            pages.set(info.position, info);
        }
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (!savedState.isEmpty()) {
            state = new Bundle();
            // Saved states go under one key. Each added live fragment goes under "f" plus its
            // position, which restoreState parses back; the data items are read again from
            // getItemData rather than saved.
            state.putParcelableArrayList("states", savedState);
        }
        for (int i = 0; i < pages.size(); i++) {
            PageInfo info = pages.get(i);
            if (info != null && info.fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                fragmentManager.putFragment(state, "f" + i, info.fragment);
            }
        }
        // Null when there is neither saved state nor an added page.
        return state;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // The class loader lets the bundle unparcel the fragment states.
        bundle.setClassLoader(loader);
        savedState.clear();
        savedPages.clear();
        pages.clear();
        ArrayList<Parcelable> fss = bundle.getParcelableArrayList("states");
        if (fss != null) {
            for (Parcelable p : fss) {
                savedState.add((Fragment.SavedState) p);
            }
        }
        for (String key : bundle.keySet()) {
            // Only keys made of "f" plus a number name page fragments; other keys are skipped.
            if (!key.startsWith("f")) {
                continue;
            }
            int index;
            try {
                index = Integer.parseInt(key.substring(1));
            } catch (NumberFormatException e) {
                continue;
            }
            Fragment f = fragmentManager.getFragment(bundle, key);
            if (f != null) {
                while (pages.size() <= index) {
                    pages.add(null);
                }
                f.setMenuVisibility(false);
                // The page's data is re-read from the current data set, or left null when the
                // index is at or beyond getCount().
                pages.set(index, new PageInfo(f, index < getCount() ? getItemData(index) : null, index));
            }
        }
    }
}
