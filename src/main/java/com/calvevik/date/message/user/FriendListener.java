package com.calvevik.date.message.user;

import java.util.List;

/**
 * Changes of the friend list and of the blacklist.
 */
public interface FriendListener {
    void onAddedOrUpdatedFriends(List<String> accounts);

    void onDeletedFriends(List<String> accounts);

    void onAddUserToBlackList(List<String> accounts);

    void onRemoveUserFromBlackList(List<String> accounts);
}
