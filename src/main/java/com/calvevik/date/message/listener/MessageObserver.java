package com.calvevik.date.message.listener;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Watches incoming IM messages for the whole app.
 */
public interface MessageObserver {
    void observe(boolean register);

    void onIncomingMessages(List<IMMessage> messages);
}
