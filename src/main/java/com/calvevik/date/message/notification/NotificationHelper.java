package com.calvevik.date.message.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvevik.date.chatroom.constant.PushMicNotificationType;

/**
 * Removes the notifications NotificationSender posted once the app can show their content
 * itself, and brings the app back to the front for a notification broadcast.
 */
public class NotificationHelper {

    /**
     * Called by the home page when it shows: invites are then shown inside the app, so their
     * system notifications go.
     */
    public static void attach(Activity activity) {
        cancel(activity, PushMicNotificationType.SPEED_MATCH_MSG.getCode());
        cancel(activity, PushMicNotificationType.VIDEO_CALL_INVITE.getCode());
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    public static void clearAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /** Opens the app (its launcher activity) from a notification broadcast. */
    public static void handleNotification(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
