/*
 * Registers with the IM SDK's receive-message observer as soon as it is built, and stores every
 * received message in MessageCache. Each instance registers its own observer, and observe(false)
 * removes it again.
 */
package com.calvevik.date.message.listener;

import com.calvevik.date.message.cache.MessageCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Keeps MessageCache's last-message-per-session up to date from incoming messages.
 */
public class MessageObserverImpl implements MessageObserver {
    /**
     * The same instance is kept so that observe(false) unregisters exactly what observe(true)
     * registered.
     */
    private final Observer<List<IMMessage>> receiveObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            onIncomingMessages(messages);
        }
    };

    public MessageObserverImpl() {
        observe(true);
    }

    @Override
    public void observe(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, register);
    }

    @Override
    public void onIncomingMessages(List<IMMessage> messages) {
        // A null batch is ignored.
        if (messages == null) return;
        for (IMMessage m : messages) {
            MessageCache.put(m);
        }
    }
}
