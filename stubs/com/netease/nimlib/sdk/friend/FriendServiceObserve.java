// Stand-in for NetEase NIM's FriendServiceObserve: registers observers of mute-list changes.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendServiceObserve {
    private final List<Observer<MuteListChangedNotify>> muteObservers = new CopyOnWriteArrayList<>();

    FriendServiceObserve() {
    }

    /**
     * Registered observers are kept, but this stub never calls them, so no mute change is ever
     * reported, unlike NIM, which reports each change of the mute list.
     */
    public void observeMuteListChangedNotify(Observer<MuteListChangedNotify> observer, boolean register) {
        if (register) {
            if (!muteObservers.contains(observer)) muteObservers.add(observer);
        } else {
            muteObservers.remove(observer);
        }
    }
}
