/*
 * Handles the tap on an offline push notification. It turns the launching intent's URI query, or
 * else its extras, into a string map and hands that map to a new NimMixPushHandler. The activity
 * shows nothing of its own: onCreate handles the intent and then finishes, and onNewIntent only
 * forwards a redelivered intent to the analytics helper.
 */
package com.calvevik.date.message.mixpush;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calvevik.common.log.Logger;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * 混合推送通知点击后的中转页面，解析参数后交给推送处理器
 */
public class MixPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("mix_push onCreate");
        handleNotificationIntent();
        // Finishing right after handling means the page never stays on screen.
        finish();
    }

    void handleNotificationIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        Bundle extras = intent.getExtras();
        HashMap<String, String> params;
        // A data URI takes precedence over extras, and only one source is read. With neither
        // source, the handler gets an empty map rather than null.
        if (uri != null) {
            Set<String> names = uri.getQueryParameterNames();
            // The map is sized n*4/3+1 so that n entries fit under the default 0.75 load factor
            // without rehashing; for example, 6 names give 9.
            params = new HashMap<>((names.size() << 2) / 3 + 1);
            for (String name : names) {
                String value = uri.getQueryParameter(name);
                if (value == null) {
                    continue;
                }
                params.put(name, value);
            }
        } else if (extras != null) {
            params = new HashMap<>((extras.size() << 2) / 3 + 1);
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object value = extras.get(key);
                // Unlike query values, null extras are kept as null entries, and non-string extras
                // become their toString text.
                params.put(key, value == null ? null : value.toString());
            }
        } else {
            params = new HashMap<>(0);
        }
        new NimMixPushHandler().onNotificationClicked(getApplicationContext(), params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
