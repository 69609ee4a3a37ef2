package com.calvevik.date.message.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calvevik.date.R;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;

/**
 * Posts the app's own system notifications while it is in the background: call invites, speed
 * match invites and online messages. The notification id is the PushMicNotificationType code, so
 * NotificationHelper.cancel removes it by the same code. A tap sends the matching action to the
 * launcher activity (declared for these actions in the manifest).
 */
public class NotificationSender {

    static final String CHANNEL_ID = "calvevik_msg";
    static final String ACTION_SPEED_MATCH = "speed_match_invite_msg_action";
    static final String ACTION_VIDEO_VOICE = "video_voice_invite_msg_action";
    static final String ACTION_OTHER_ONLINE = "other_onlive_msg_action";
    /** Extra of the tap intent holding the call invite; the launcher forwards it to the home page. */
    static final String EXTRA_NOTICE_INFO = "extra_notify_notice_info";

    /** Video or voice call invite; the payload is the invite JSON. */
    public static void showNotification(Context context, int id, String title, String msg, String payload) {
        post(context, id, title, msg, ACTION_VIDEO_VOICE, payload);
    }

    /** A plain text message (e.g. someone the user follows went live). */
    public static void showTextNotification(Context context, int id, String title, String msg) {
        post(context, id, title, msg, ACTION_OTHER_ONLINE, null);
    }

    /** Speed match invite; the match itself is kept in LiveDataHub and shown when the app is back. */
    public static void showCustomNotification(Context context, int id, String title, String msg, String payload) {
        String action = actionFor(id);
        post(context, id, title, msg, action, ACTION_VIDEO_VOICE.equals(action) ? payload : null);
    }

    public static void show(Context context, int id, String title, String msg, String payload) {
        showCustomNotification(context, id, title, msg, payload);
    }

    static String actionFor(int id) {
        if (id == PushMicNotificationType.SPEED_MATCH_MSG.getCode()) {
            return ACTION_SPEED_MATCH;
        }
        if (id == PushMicNotificationType.VIDEO_CALL_INVITE.getCode()) {
            return ACTION_VIDEO_VOICE;
        }
        return ACTION_OTHER_ONLINE;
    }

    private static void post(Context context, int id, String title, String msg, String action, String payload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_msg), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (payload != null) {
            intent.putExtra(EXTRA_NOTICE_INFO, payload);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent tap = PendingIntent.getActivity(context, id, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(tap);
        manager.notify(id, builder.build());
    }
}
