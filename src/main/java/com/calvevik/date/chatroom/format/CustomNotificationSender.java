/*
 * Sends peer-to-peer custom notifications that carry a room id, a type code and an order id as a
 * JSON string. These are used for microphone push and disconnect signals. Callers go through the
 * single shared instance, and both helpers route into sendCustomNotification2. That method fills
 * the JSON payload, sends it through the messaging service, and reports failures to the user only
 * for the end-live type.
 */
package com.calvevik.date.chatroom.format;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.tools.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public class CustomNotificationSender {
    private static final String TAG = CustomNotificationSender.class.getSimpleName();

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates exactly one INSTANCE.
     */
    static class InstanceHolder {
        final static CustomNotificationSender INSTANCE = new CustomNotificationSender();
    }

    public static CustomNotificationSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The timer value becomes the type code written to the "id" field, and the notification goes
     * to online users only.
     */
    public void sendPushMicNotification(String groupId, String accountId, long orderId,int timer) {
        sendCustomNotification2(groupId, accountId, timer, orderId, null, true);
    }

    /**
     * Uses the disconnect code as the type and 0 as the order id, and also allows delivery to
     * offline users.
     */
    public void sendDisconnectMic(String groupId, String accountId) {
        sendCustomNotification2(groupId, accountId, PushMicNotificationType.DISCONNECT_MIC.getCode(), 0, null, false);
    }

    /**
     * The session id is the receiving account. groupId is only carried inside the payload as
     * "roomid".
     */
    public void sendCustomNotification2(String groupId, String accountId, int type, long orderId, JSONObject data, boolean ifsend) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(accountId);
        notification.setSessionType(SessionTypeEnum.P2P);
        // A caller-supplied data object is modified in place. Its "roomid", "id" and "callid" keys
        // are overwritten before serialization.
        if (data == null) {
            data = new JSONObject();
        }
        data.put("roomid", groupId);
        data.put("id", type);
        data.put("callid", orderId);
        notification.setContent(data.toString());
        // true restricts delivery to users who are online at send time, and false lets the
        // notification reach offline users too.
        notification.setSendToOnlineUserOnly(ifsend);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {
                // Both failure paths show a retry toast only when the type equals the end-live
                // code. Every other type fails silently.
                if (type == PushMicNotificationType.SUPER_NOTIFY_END_LIVE.getCode()) {
                    ToastUtils.show((Object) MainApplication.a().getText(R.string.operator_failure_pls_again).toString());
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (type == PushMicNotificationType.SUPER_NOTIFY_END_LIVE.getCode()) {
                    ToastUtils.show((Object) MainApplication.a().getText(R.string.operator_failure_pls_again).toString());
                }
            }
        });
    }

}
