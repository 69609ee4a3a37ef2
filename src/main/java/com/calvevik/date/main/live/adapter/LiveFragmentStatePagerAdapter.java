/*
 * Pages through live rooms, each page's fragment built by the injected factory from the room and
 * its position. setRooms replaces the room list and notifies the pager. The overridden hooks
 * expose rooms to the base class: look up a room by position, find its index, and compare two
 * rooms by rid.
 */
package com.calvevik.date.main.live.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.date.main.bean.LiveRoomListData;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.view.adapter.FragmentStatePagerAdapterCompat;

import java.util.ArrayList;
import java.util.List;

public class LiveFragmentStatePagerAdapter extends FragmentStatePagerAdapterCompat {

    private List<LiveRoomListData> rooms = new ArrayList<>();
    private FragmentFactory<LiveRoomListData> fragmentFactory;

    public LiveFragmentStatePagerAdapter(FragmentManager fm, FragmentFactory<LiveRoomListData> fragmentFactory) {
        super(fm, 1);
        this.fragmentFactory = fragmentFactory;
    }

    public void setRooms(List<LiveRoomListData> rooms) {
        // A null or empty list leaves zero pages rather than keeping the old rooms.
        this.rooms.clear();
        if (rooms != null && rooms.size() > 0) {
            this.rooms.addAll(rooms);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment createFragment(int position) {
        return fragmentFactory.createFragment(getRoom(position), position);
    }

    protected LiveRoomListData getRoom(int position) {
        // An out-of-range position yields null, which is then passed on to the factory as the
        // room.
        if (position >= 0 && position < rooms.size()) {
            return rooms.get(position);
        }
        return null;
    }

    @Override
    public Fragment getFragment(int position) {
        return super.getFragment(position);
    }

    protected boolean isSameRoom(LiveRoomListData t1, LiveRoomListData t2) {
        // Two rooms match only when both are non-null and share the same rid, so null never
        // matches anything.
        return t1 != null && t2 != null && t1.rid == t2.rid;
    }

    protected int indexOfRoom(LiveRoomListData room) {
        // Uses LiveRoomListData's equals, not rid, and returns -1 when the room is absent.
        return rooms.indexOf(room);
    }

    @Override
    protected int getItemIndex(Object object) {
        return indexOfRoom((LiveRoomListData) object);
    }

    @Override
    protected boolean isSameItem(Object oldItem, Object newItem) {
        return isSameRoom((LiveRoomListData) oldItem, (LiveRoomListData) newItem);
    }

    @Override
    protected Object getItemAt(int position) {
        return getRoom(position);
    }

    @Override
    public int getCount() {
        return rooms.size();
    }
}
