/*
 * Keeps the service in the foreground with a notification while it runs. Each start command reads
 * callType and an optional message from the intent, builds the notification, and promotes the
 * service using the process id as the notification id. A null intent, which the system passes when
 * it restarts the service, stops it instead. The static isRunning flag is set on start and cleared
 * in onDestroy, which also removes the notification. Tapping the notification opens CallActivity
 * for call types 1 and 2, and the welcome activity otherwise.
 */
package com.calvevik.date.main.message.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.login.WelcomeNotifActivity;
import com.calvevik.date.main.message.call.CallActivity;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class CallForegroundService extends Service {

    /**
     * Static, so other code can read it without an instance; it is set on each start command and
     * cleared in onDestroy.
     */
    public static boolean isRunning = false;

    private int callType;
    private String notificationMsg;

    /**
     * Used as the foreground notification id; startForeground rejects an id of 0, and a process id
     * is never 0.
     */
    private final int pid = Process.myPid();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("service===>onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("service===>onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes the start to the analytics helper before any other work.
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        Logger.log("service===>onStartCommand");

        // Set before the intent check, so even a start with a null intent marks the service as
        // running until onDestroy clears the flag.
        isRunning = true;

        if (intent != null) {
            //Get data from the intent
            callType = intent.getIntExtra("callType", 0);
            notificationMsg = intent.getStringExtra("notification_msg");
            //Build notification
            Notification notification = buildNotification();
            //Start foreground service
            startForeground(pid, notification);

        } else {
            stopSelf();
            // Calls super with a null intent and returns its default start mode.
            return super.onStartCommand(null, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.log("service===>onDestroy");
        isRunning = false;
        // true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Build notification
     */
    private Notification buildNotification() {
        String channelId = "call_notification_channel_id_01";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; below that the builder ignores channelId.
        // Creating a channel that already exists keeps its current settings and only updates its
        // name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "CallForeground Service Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            // Order matters: setVibrationPattern with a non-null pattern turns vibration on, so
            // this call must come after it to keep the channel from vibrating.
            channel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        //Set small icon
        builder.setSmallIcon(com.calvevik.date.R.mipmap.ic_launcher);

        //Set title and content
        builder.setContentTitle(getString(com.calvevik.date.R.string.app_name));
        // A null or empty message falls back to the calling string resource.
        if (TextUtils.isEmpty(notificationMsg)) {
            builder.setContentText(getString(R.string.call_calling));
        } else {
            builder.setContentText(notificationMsg);
        }

        //Set notification time
        builder.setWhen(System.currentTimeMillis());

        // Types 1 and 2 build the same intent. Every branch uses request code 1, and
        // FLAG_UPDATE_CURRENT makes a later build reuse and update the existing PendingIntent for
        // the same target.
        if (callType == 1) {
            //User click results
            Intent intent = new Intent(this, CallActivity.class);
            // The analytics hooks wrap getActivity with exactly the same context, request code,
            // intent and flags.
            PushAutoTrackHelper.hookIntentGetActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        } else if (callType == 2) {
            Intent intent = new Intent(this, CallActivity.class);
            PushAutoTrackHelper.hookIntentGetActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        } else {
            Intent mainIntent;
            mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setClass(getApplicationContext(), WelcomeNotifActivity.class);

            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, not from an activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE only exists from API 23, so older versions fall back to
            // FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= 23) {
                PushAutoTrackHelper.hookIntentGetActivity(this, 1, mainIntent, PendingIntent.FLAG_IMMUTABLE);
                pendingIntent = PendingIntent.getActivity(this, 1, mainIntent, PendingIntent.FLAG_IMMUTABLE);
                PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 1, mainIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                PushAutoTrackHelper.hookIntentGetActivity(this, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent = PendingIntent.getActivity(this, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setContentIntent(pendingIntent);
        }

        return builder.build();
    }

}
