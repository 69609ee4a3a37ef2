/*
 * Caches chat-room members per room and account and fills misses from the NIM chat room service.
 * saveMember, the lookups and the removals all lock the one instance. fetchChatRoomMember checks
 * the cache, then records the caller in pending under a roomId|account key, so only the first
 * caller of a key starts a request. finish removes that key and answers every queued callback with
 * the same result. clear also empties pending, so the callbacks of requests still in flight are
 * dropped.
 */
package com.calvevik.date.chatroom.cache;

import com.calvevik.date.message.user.TeamQueryCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of chat-room members: room id → account → member. A miss is fetched from the NIM chat room
 * service, once at a time per account, and every waiting caller gets the answer.
 */
public class ChatRoomManager {

    private static final ChatRoomManager INSTANCE = new ChatRoomManager();

    /**
     * The outer key is the room id and the inner key is the account. A room map is created on the
     * first member saved for that room and removed only by clearRoom or clear.
     */
    private final Map<String, Map<String, ChatRoomMember>> members = new HashMap<>();
    private final Map<String, List<TeamQueryCallback<ChatRoomMember>>> pending = new HashMap<>();

    public static ChatRoomManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveMember(ChatRoomMember member) {
        // Members lacking a room id or account are not cached; a second save for the same account
        // replaces the first.
        if (member == null || member.getRoomId() == null || member.getAccount() == null) {
            return;
        }
        Map<String, ChatRoomMember> room = members.get(member.getRoomId());
        if (room == null) {
            room = new HashMap<>();
            members.put(member.getRoomId(), room);
        }
        room.put(member.getAccount(), member);
    }

    public synchronized ChatRoomMember getChatRoomMember(String roomId, String account) {
        Map<String, ChatRoomMember> room = members.get(roomId);
        return room == null ? null : room.get(account);
    }

    public synchronized void removeMember(String roomId, String account) {
        Map<String, ChatRoomMember> room = members.get(roomId);
        if (room != null) {
            room.remove(account);
        }
    }

    /** The members cached for a room. */
    public synchronized List<ChatRoomMember> getMembers(String roomId) {
        Map<String, ChatRoomMember> room = members.get(roomId);
        // Returns a new list, so callers may change it without touching the cache; an unknown room
        // gives an immutable empty list.
        return room == null ? Collections.<ChatRoomMember>emptyList() : new ArrayList<>(room.values());
    }

    public synchronized void clearRoom(String roomId) {
        members.remove(roomId);
    }

    public synchronized void clear() {
        members.clear();
        pending.clear();
    }

    /** The cached member, else asks the chat room service; the callback gets (success, member, code). */
    public void fetchChatRoomMember(final String roomId, final String account,
                                    TeamQueryCallback<ChatRoomMember> callback) {
        ChatRoomMember cached = getChatRoomMember(roomId, account);
        if (cached != null) {
            if (callback != null) {
                callback.onResult(true, cached, 200);
            }
            return;
        }
        // For example, room r1 and account alice give the key r1|alice.
        final String key = roomId + "|" + account;
        synchronized (this) {
            List<TeamQueryCallback<ChatRoomMember>> waiting = pending.get(key);
            // A request for this key is already running, so the caller only waits for its answer.
            if (waiting != null) {
                if (callback != null) {
                    waiting.add(callback);
                }
                return;
            }
            waiting = new ArrayList<>();
            // With a null callback the request still runs, so the cache still gets filled.
            if (callback != null) {
                waiting.add(callback);
            }
            pending.put(key, waiting);
        }
        NIMClient.getService(ChatRoomService.class)
                .fetchRoomMembersByIds(roomId, Collections.singletonList(account))
                .setCallback(new RequestCallback<List<ChatRoomMember>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMember> result) {
                        // Only the first returned member is used. Its room id is filled in when
                        // missing so saveMember does not drop it, and an empty answer reports
                        // failure with code 404.
                        ChatRoomMember member = result == null || result.isEmpty() ? null : result.get(0);
                        if (member != null) {
                            if (member.getRoomId() == null) {
                                member.setRoomId(roomId);
                            }
                            saveMember(member);
                        }
                        finish(key, member != null, member, member != null ? 200 : 404);
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failure passes the service's code through unchanged.
                        finish(key, false, null, code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // An exception is reported with code -1.
                        finish(key, false, null, -1);
                    }
                });
    }

    private void finish(String key, boolean success, ChatRoomMember member, int code) {
        List<TeamQueryCallback<ChatRoomMember>> waiting;
        synchronized (this) {
            // The callbacks run after the lock is released, so the manager is not held while
            // callers work.
            waiting = pending.remove(key);
        }
        if (waiting != null) {
            for (TeamQueryCallback<ChatRoomMember> cb : waiting) {
                cb.onResult(success, member, code);
            }
        }
    }
}
