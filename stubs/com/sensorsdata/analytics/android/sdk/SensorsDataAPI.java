// Stand-in for the Sensors Analytics SDK (not served here): keeps the ids in memory and sends no events.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private final String anonymousId = UUID.randomUUID().toString();
    private volatile String loginId;

    private SensorsDataAPI() {
    }

    /**
     * Ignores the options and starts nothing, unlike the SDK, which sets up its tracking instance
     * here.
     */
    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void registerSuperProperties(JSONObject properties) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void track(String eventName) {
    }

    public void trackAppInstall(JSONObject properties) {
    }
}
