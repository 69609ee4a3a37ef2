/*
 * Routes chat messages to registered observers by action: chat_group_message goes to the group
 * list and chat_single_message to the single list. dispatch takes the text from the payload's msg
 * or message field and drops it unless it is valid JSON. It then posts delivery to the main
 * thread, where each observer gets a JSONObject. setPushListener is a no-op here.
 */
package com.calvevik.date.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.date.im.event.EventDispatcher;
import com.calvevik.date.im.event.MsgObserver;
import com.calvevik.date.im.message.MessageObservable;

import java.util.ArrayList;
import java.util.List;

public class MsgEventDispatcher implements EventDispatcher, MessageObservable {

    /**
     * Initial capacity 5; the lists grow past that. They are read on the main thread during
     * delivery and changed by the observe methods.
     */
    private final List<MsgObserver<JSONObject>> chatGroupObservers = new ArrayList<>(5);
    private final List<MsgObserver<JSONObject>> chatSingleObservers = new ArrayList<>(5);

    @Override
    public void observeChatGroup(MsgObserver<JSONObject> observer, boolean observe) {
        // Adding an observer that is already registered has no effect, and removing one that is
        // not registered is ignored.
        if (observe) {
            if (!chatGroupObservers.contains(observer)) {
                chatGroupObservers.add(observer);
            }
        } else {
            chatGroupObservers.remove(observer);
        }
    }

    @Override
    public void observeChatSingle(MsgObserver<JSONObject> observer, boolean observe) {
        if (observe) {
            if (!chatSingleObservers.contains(observer)) {
                chatSingleObservers.add(observer);
            }
        } else {
            chatSingleObservers.remove(observer);
        }
    }

    @Override
    public void dispatch(String action, int eventType, int arg, Object data) {
        if (data != null && !TextUtils.isEmpty(action)) {
            // data goes through String.valueOf and is parsed as JSON; its msg field, or else its
            // message field, becomes the message.
            String message = parseMessage(data);
            if (!JsonUtils.isValidJson(message)) {
                return;
            }
            // Observers touch views (floating gift, TV wall, speed match), so they hear on the main thread.
            Handler main = new Handler(Looper.getMainLooper());
            if ("chat_group_message".equals(action)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is iterated directly, so an observer that registers or
                        // unregisters from inside onMessage can make this loop throw
                        // ConcurrentModificationException.
                        for (MsgObserver<JSONObject> chatGroupObserver : chatGroupObservers) {
                            // Parsing happens inside the loop, so each observer receives its own
                            // JSONObject, and changes one observer makes are not seen by the next.
                            chatGroupObserver.onMessage(JSON.parseObject(message));
                        }
                    }
                });
            } else if ("chat_single_message".equals(action)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MsgObserver<JSONObject> chatSingleObserver : chatSingleObservers) {
                            chatSingleObserver.onMessage(JSON.parseObject(message));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setPushListener(PushMessageListener listener) {

    }


    /**
     * Returns msg if present, else message, else null; a key present with a null value also yields
     * null.
     */
    private String parseMessage(Object message) {
        JSONObject jo = JSON.parseObject(String.valueOf(message));
        if (jo.containsKey("msg")) {
            return jo.getString("msg");
        } else if (jo.containsKey("message")) {
            return jo.getString("message");
        }
        return null;
    }
}
