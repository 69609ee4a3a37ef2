// Stand-in for NetEase NIM's MixPushMessageHandler: the app's handler of vendor-push notification taps.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    boolean cleanMixPushNotifications(int notifyId);
}
