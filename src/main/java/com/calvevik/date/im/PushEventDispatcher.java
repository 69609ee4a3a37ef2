/*
 * Turns push frames into calls on a single PushMessageListener. dispatch posts its work to the
 * main thread. There the payload's msg or message text is parsed as a JSON object, and its integer
 * id is mapped through PushMicNotificationType.fromCode to an event type. Group messages are
 * routed only to the gift, top-list and shake reward callbacks. Single messages are routed only to
 * the video call, one-to-one gift, flower, chat-count and violation callbacks. Because the
 * listener is read when the posted task runs, a listener set after dispatch still receives
 * messages already queued.
 */
package com.calvevik.date.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.im.event.EventDispatcher;

public class PushEventDispatcher implements EventDispatcher {

    /**
     * Null until setPushListener is called; while it is null, messages are parsed and then
     * dropped. It is read on the main thread inside the posted tasks.
     */
    private PushMessageListener listener;

    @Override
    public void setPushListener(PushMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispatch(String action, int eventType, int arg, Object data) {

        if (data != null && !TextUtils.isEmpty(action)) {
            // Listeners show dialogs, start screens and set LiveData, so they hear on the main thread.
            android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            if ("chat_group_message".equals(action)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens inside the posted task on the main thread;
                        // MsgEventDispatcher parses before posting.
                        String message = parseMessage(data);
                        if (!TextUtils.isEmpty(message)) {
                            dispatchPushMessage(message);
                        }
                    }
                });
            }else if ("chat_single_message".equals(action)){
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        String message = parseMessage(data);
                        if (!TextUtils.isEmpty(message)) {
                            // A quick shape check before parsing: text must start with { and end
                            // with }, so arrays and plain strings are dropped without calling the
                            // parser.
                            if (!message.startsWith("{") || !message.endsWith("}")) {
                                return;
                            }
                            JSONObject o;
                            try {
                                o = JSON.parseObject(message);
                            } catch (JSONException e) {
                                return;
                            }
                            // getIntValue gives 0 when id is missing, so a frame without an id
                            // maps to whatever fromCode returns for 0.
                            int id = o.getIntValue("id");
                            // The listener is checked only after parsing, so frames are still
                            // parsed when no listener is set.
                            if (listener == null) {
                                return;
                            }

                            PushMicNotificationType type = PushMicNotificationType.fromCode(id);
                            // The switch has no default, so any type not listed here calls
                            // nothing.
                            switch (type){
                                case VIDEO_CALL_INVITE:
                                    listener.onVideoCallInvite(o);
                                    break;

                                case VIDEO_CALL_ANSWER:
                                    listener.onVideoCallAnswer(o);
                                    break;

                                case VIDEO_CALL_CANCEL:
                                    listener.onVideoCallCancel(o);
                                    break;

                                case VIDEO_CALL_TIME:
                                    listener.onVideoCallTime(o);
                                    break;

                                case VIDEO_CALL_SEVER_CANCEL:
                                    listener.onVideoCallServerCancel(o);
                                    break;

                                case VIDEO_CALL_ABNORMAL_CANCEL:
                                    listener.onVideoCallAbnormalCancel(o);
                                    break;

                                case ONE_TO_ONE_CHAT_GIFT_MSG:
                                    listener.onOneToOneChatGift(o);
                                    break;

                                case CALL_FLOWER_NOT_ENOUGH_HANG_UP:
                                    listener.onCallFlowerNotEnoughHangUp(o);
                                    break;

                                case CALL_FLOWER_NOT_ENOUGH_TIP:
                                    listener.onCallFlowerNotEnoughTip(o);
                                    break;

                                case CHAT_MORE_THAN_TEN_TIP:
                                    listener.onChatMoreThanTenTip(o);
                                    break;

                                case VOICE_VIDEO_VIOLATION_NOTIFICATION:
                                    listener.onVoiceVideoViolation(o);
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The payload is a JSON object holding the message text under "msg", or else under "message".
     * Returns null if neither key is present. The data is the frame MessageProcessor has already
     * parsed, so it is always JSON.
     */
    private String parseMessage(Object message) {
        // String.valueOf is safe to apply because dispatch has already returned early on null
        // data.
        JSONObject jo = JSON.parseObject(String.valueOf(message));
        if (jo.containsKey("msg")) {
            return jo.getString("msg");
        } else if (jo.containsKey("message")) {
            return jo.getString("message");
        }
        return null;
    }


    /**
     * Handles the group branch with the same shape check, parse and id lookup as the single
     * branch, but routes only the three reward types.
     */
    private void dispatchPushMessage(String message) {
        if (!message.startsWith("{") || !message.endsWith("}")) {
            return;
        }
        JSONObject o;
        try {
            o = JSON.parseObject(message);
        } catch (JSONException e) {
            return;
        }
        // As in the single branch, a missing id reads as 0.
        int id = o.getIntValue("id");
        if (listener == null) {
            return;
        }
        PushMicNotificationType type = PushMicNotificationType.fromCode(id);
        switch (type) {
            case USER_GIFT_GLOBAL:
                listener.onUserGiftGlobal(o);
                break;
            case HOUR_LIST_TOP1_REWARD:
                listener.onHourListTop1Reward(o);
                break;
            case SHAKE_REWARD_MSG:
                listener.onShakeReward(o);
                break;
        }
    }
}
