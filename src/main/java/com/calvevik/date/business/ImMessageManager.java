/*
 * Keeps an in-memory log of IM messages for display, fed through a local broadcast. sendImMessage
 * broadcasts each message with its direction and time, but only while logging is enabled. The
 * receiver registered by registerReceiver2 turns each broadcast into a timestamped line at the
 * head of imMessages. Nothing reaches the list until registerReceiver2 has run.
 */
package com.calvevik.date.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvevik.common.log.DateUtil;
import com.calvevik.common.log.Logger;
import com.calvevik.base.BaseApplication;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.LinkedList;

public class ImMessageManager {

    private static ImMessageManager instance;
    private final LinkedList<String> imMessages = new LinkedList<>();
    /**
     * Guards registerReceiver2, so a second call cannot add another receiver that would store each
     * message twice.
     */
    private boolean registered;

    private ImMessageManager() {
    }

    public static ImMessageManager getInstance() {
        if (instance == null) {
            instance = new ImMessageManager();
        }

        return instance;
    }

    /**
     * Returns the live list itself, newest entry first.
     */
    public LinkedList<String> getImMessages() {
        return imMessages;
    }

    public void registerReceiver2() {
        if (registered) {
            return;
        }

        registered = true;

        IntentFilter filter = new IntentFilter("intent_im_msg");
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(new ImReceiver(), filter);
    }

    public void sendImMessage(String msg, boolean isSend) {

        if (!Logger.isEnabled()) {
            return;
        }

        Intent sendIntent = new Intent("intent_im_msg");
        sendIntent.putExtra("send", isSend);
        sendIntent.putExtra("im_msg", msg);
        sendIntent.putExtra("time", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(sendIntent);
    }


    private final class ImReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

            if (intent.getAction().equals("intent_im_msg")) {
                boolean send = intent.getBooleanExtra("send", false);
                long time = intent.getLongExtra("time", 0);
                String msg = intent.getStringExtra("im_msg");
                // The millisecond time is divided by 1000 before formatting, and the prefix
                // depends on the send flag.
                msg = DateUtil.formatTime(time / 1000) + " " + (send ? "\u53d1\u9001: " : "\u63a5\u6536: ") + msg;
                // keep at most 500 entries, newest first
                if (imMessages.size() >= 500) {
                    // At 500 entries the last, oldest one is removed before the new one is
                    // prepended, so the list never exceeds 500.
                    imMessages.pollLast();
                }
                imMessages.add(0, msg);
            }
        }
    }
}
