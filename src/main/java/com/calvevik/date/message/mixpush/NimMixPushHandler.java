/*
 * Routes a clicked push notification's parameter map to the welcome activity. The first non-empty
 * value among notice, room and id, checked in that order, is copied into its own extra. If none is
 * set, a non-null sessionID and sessionType become a one-element list holding an empty SDK message
 * for that session. Every matching branch starts the same kind of intent and returns true; when
 * nothing matches, no activity starts and false is returned. cleanMixPushNotifications clears
 * notifications through the application's notification manager.
 */
package com.calvevik.date.message.mixpush;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvevik.common.log.Logger;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.login.WelcomeNotifActivity;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * 处理混合推送通知的点击，跳转到欢迎页并携带通知参数
 */
public class NimMixPushHandler implements MixPushMessageHandler {

    @Override
    public boolean onNotificationClicked(final Context context, Map<String, String> params) {
        Logger.log("onNotificationClicked======" + params);
        final String sessionId = params.get("sessionID");
        String sessionType = params.get("sessionType");
        String room = params.get("room");
        String id = params.get("id");
        String notice = params.get("notice");
        // Order matters: a map holding both notice and room yields only the notice extra.
        if (!TextUtils.isEmpty(notice)) {
            Logger.log("onNotificationClicked======notice===" + (!TextUtils.isEmpty(notice)));
            Intent intent = new Intent();
            intent.setComponent(getWelcomeComponent(context));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is required because the context can be the application context, as
            // MixPushActivity passes, and Android needs this flag to start an activity from a
            // non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_notify_notice_info", notice);
            context.startActivity(intent);
            return true;
        } else if (!TextUtils.isEmpty(room)) {
            Logger.log("onNotificationClicked======room===" + (!TextUtils.isEmpty(room)));
            Intent intent = new Intent();
            intent.setComponent(getWelcomeComponent(context));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_notify_room_info", room);
            context.startActivity(intent);
            return true;
        } else if (!TextUtils.isEmpty(id)) {
            Logger.log("onNotificationClicked======id===" + (!TextUtils.isEmpty(id)));
            Intent intent = new Intent();
            intent.setComponent(getWelcomeComponent(context));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_notify_id", id);
            context.startActivity(intent);
            return true;
        }
        else if (sessionId != null && sessionType != null) {

            // Here sessionID and sessionType only have to be non-null, so an empty sessionID still
            // reaches this branch. A sessionType that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException out of this method.
            Logger.log("onNotificationClicked======sessionId===" + (sessionId != null));
            int typeValue = Integer.valueOf(sessionType);
            ArrayList<IMMessage> notifyContent = new ArrayList<>();
            // The empty message has timestamp 0 and carries only the session id and type. It is
            // wrapped in an ArrayList, which selects the Serializable putExtra overload.
            notifyContent.add(MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(typeValue), 0));

            Intent intent = new Intent();
            intent.setComponent(getWelcomeComponent(context));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyContent);
            context.startActivity(intent);
            return true;
        }
        Logger.log("onNotificationClicked======false");
        return false;
    }

    private ComponentName getWelcomeComponent(Context context) {
        ComponentName componentName = new ComponentName(context, WelcomeNotifActivity.class);
        return componentName;
    }

    @Override
    public boolean cleanMixPushNotifications(int notifyId) {

        NotificationManager nm = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancelAll();
        return true;
    }
}
