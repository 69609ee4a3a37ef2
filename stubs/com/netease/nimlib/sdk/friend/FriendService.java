// Stand-in for NetEase NIM's FriendService: the IM blacklist, kept in memory (the app keeps its own
// blacklist on its HTTP API).
package com.netease.nimlib.sdk.friend;

import java.util.HashSet;
import java.util.Set;

public class FriendService {
    private final Set<String> blackList = new HashSet<>();

    FriendService() {
    }

    public synchronized boolean isInBlackList(String account) {
        return blackList.contains(account);
    }
}
