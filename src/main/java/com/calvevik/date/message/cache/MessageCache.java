/*
 * Keeps process-wide, in-memory stores, all held in static members: the recent contacts, the
 * newest message seen per session, and the ids of chat rooms entered. Recent contacts and last
 * messages are keyed by session type plus id, so one id used in a personal session and a team
 * session gets two entries. observe(true) subscribes to the IM service's recent-contact updates
 * and deletions. These feed the same map that load fills from a query. clear empties all three
 * stores but leaves the subscriptions in place.
 */
package com.calvevik.date.message.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recent contacts of the logged-in account and the last message seen per session, kept in
 * step with the IM service; chat rooms entered are remembered until cleared.
 */
public final class MessageCache {
    private static final Map<String, RecentContact> recents = new ConcurrentHashMap<>();
    private static final Map<String, IMMessage> lastMessages = new ConcurrentHashMap<>();
    private static final Set<String> rooms = ConcurrentHashMap.newKeySet();

    /**
     * Each update list is merged in by key, replacing entries of the same session; contacts not in
     * the list stay.
     */
    private static final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> contacts) {
            putRecents(contacts);
        }
    };

    private static final Observer<RecentContact> deletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact contact) {
            // Deletion events remove only the entry with the matching type and id; a null event is
            // ignored.
            if (contact != null) recents.remove(key(contact.getContactId(), contact.getSessionType()));
        }
    };

    private MessageCache() {
    }

    /**
     * Builds the map key from type and id: for example, type Team and id 42 give "Team/42".
     */
    private static String key(String id, SessionTypeEnum type) {
        return type + "/" + id;
    }

    /**
     * Pass true to subscribe both observers and false to unsubscribe them; the same static
     * observer objects are used each time, so a later false call detaches what an earlier true
     * call attached.
     */
    public static void observe(boolean register) {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeRecentContact(recentObserver, register);
        observe.observeRecentContactDeleted(deletedObserver, register);
    }

    private static void putRecents(List<RecentContact> contacts) {
        if (contacts == null) return;
        for (RecentContact c : contacts) {
            recents.put(key(c.getContactId(), c.getSessionType()), c);
        }
    }

    /** Loads the recent contacts now (the in-memory service answers at once). */
    public static void load() {
        // The map is emptied before the query, so until the callback runs getRecents returns
        // nothing. The result is merged whatever the result code, and a null result leaves the map
        // empty.
        recents.clear();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                putRecents(result);
            }
        });
    }

    /** Same as load; the answer comes on the main thread either way. */
    public static void loadAsync() {
        load();
    }

    public static void loadRoom(String roomId) {
        if (roomId != null) rooms.add(roomId);
    }

    public static boolean hasRoom(String roomId) {
        return roomId != null && rooms.contains(roomId);
    }

    public static void put(IMMessage message) {
        if (message == null) return;
        String k = key(message.getSessionId(), message.getSessionType());
        IMMessage old = lastMessages.get(k);
        // Keeps the newest message per session: an older one is dropped, and one with an equal
        // time replaces the stored one. For example, with a stored time of 1000, a message at 900
        // is ignored and one at 1000 or 1200 is stored.
        if (old == null || old.getTime() <= message.getTime()) {
            lastMessages.put(k, message);
        }
    }

    public static IMMessage getLastMessage(String sessionId, SessionTypeEnum type) {
        return lastMessages.get(key(sessionId, type));
    }

    public static RecentContact getRecent(String contactId, SessionTypeEnum type) {
        return recents.get(key(contactId, type));
    }

    public static List<RecentContact> getRecents() {
        // Returns a fresh list of the current entries, so callers may change it; the order follows
        // the map, not the time.
        return new ArrayList<>(recents.values());
    }

    public static void clear() {
        recents.clear();
        lastMessages.clear();
        rooms.clear();
    }
}
