/*
 * Ties a broadcast receiver to a lifecycle. The constructor registers the receiver on the given
 * context for five action strings, and onDestroy unregisters it. Incoming actions are first handed
 * to the push tracking helper and logged. Only "aaa" triggers NotificationHelper; the other
 * actions end there.
 */
package com.calvevik.date.main.home.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvevik.common.log.Logger;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.message.notification.NotificationHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * 通知栏信息展示的模型
 *
 */
public class VoiceVideoNotificationModel extends BaseLifecycleImpl {
    private Context context;

    public VoiceVideoNotificationModel(Context context) {
        this.context = context;
        // Registration happens in the constructor, so the receiver is live as soon as the object
        // exists, and onDestroy must be called to release it.
        registerActions();
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
            Logger.log(intent.getAction());
            switch (intent.getAction()) {
                case "aaa":
                    // Uses the context captured by the model, not the one passed to onReceive.
                    NotificationHelper.handleNotification(VoiceVideoNotificationModel.this.context);
                    break;
                case "bbb":

                    break;
                case "ccc":

                    break;
                case "ddd":

                    break;
            }
        }
    };

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /*
     * 注册action事件
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("aaa");
        filter.addAction("bbb");
        filter.addAction("ccc");
        filter.addAction("ddd");
        filter.addAction("eee");
        // Registered on the stored context, so onDestroy has to unregister from that same context.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (context != null && receiver != null) {
            // Without this the context keeps delivering broadcasts to, and holding on to, the
            // receiver after the owner is destroyed.
            context.unregisterReceiver(receiver);
        }
    }
}
