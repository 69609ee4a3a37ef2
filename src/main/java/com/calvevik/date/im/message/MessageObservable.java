package com.calvevik.date.im.message;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.im.event.MsgObserver;

/**
 * Observers receive each message already parsed into a fastjson JSONObject.
 */
public interface MessageObservable {

    /**
     * Registers (observe true) or unregisters (observe false) an observer of chat-group messages.
     */
    void observeChatGroup(MsgObserver<JSONObject> observer, boolean observe);

    /**
     * Registers (observe true) or unregisters (observe false) an observer of single-chat messages.
     */
    void observeChatSingle(MsgObserver<JSONObject> observer, boolean observe);
}
