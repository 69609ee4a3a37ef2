/*
 * Fans member entry and exit events out to registered listeners. Registration and dispatch may be
 * called from any thread; the listener list is guarded by this object's monitor, and every
 * callback runs on the main looper through a posted task.
 */
package com.calvevik.date.chatroom.member;

import android.content.Context;
import android.os.Handler;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomMemberNotifier {

    private List<ChatRoomMemberListener> listeners = new ArrayList<>();
    private Handler mainHandler;

    public ChatRoomMemberNotifier(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Null is ignored and duplicates are kept: a listener added twice hears each event twice, and
     * one removal drops only one copy.
     */
    public synchronized void updateListener(ChatRoomMemberListener listener, boolean add) {
        if (null == listener) {
            return;
        }
        if (add) {
            listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    public synchronized void dispatchMemberChange(final ChatRoomMember member, final boolean in) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ChatRoomMemberListener> snapshot;
                // Copying under the lock lets listeners register or unregister inside their
                // callback without disturbing the loop; the copy reflects the list when the task
                // runs, not when it was posted.
                synchronized (ChatRoomMemberNotifier.this) {
                    snapshot = new ArrayList<>(listeners);
                }
                if (in) {
                    for (ChatRoomMemberListener listener : snapshot) {
                        listener.onMemberIn(member);
                    }
                } else {
                    for (ChatRoomMemberListener listener : snapshot) {
                        listener.onMemberOut(member);
                    }
                }
            }
        });
    }
}
