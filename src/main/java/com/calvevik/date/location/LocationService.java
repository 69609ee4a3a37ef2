/*
 * Holds a single AMap location client for the process and runs one high-accuracy location request
 * with addresses at a time. start and stop run their work on the main thread, either directly or
 * through TaskExecutor's main executor, and the started flag keeps requests from overlapping. Each
 * start also posts a delayed handler message that stops the client after 15 seconds. Callers
 * attach their own result listener through addListener.
 */
package com.calvevik.date.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.base.click.FileUriUtils;
import com.calvevik.common.log.Logger;

public class LocationService {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile LocationService instance;
    private AMapLocationClient client;

    private boolean started = false;

    // stops location updates once the timeout message fires
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The timeout message posted by startLocation; it stops the request if
                // stopLocation has not removed it first.
                case 0xA8:
                    stop();
                    break;
            }
        }
    };

    public static LocationService getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    instance = new LocationService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from building the client is swallowed, and client stays null; addListener then
     * returns false, and start only logs.
     */
    private LocationService(Context context) {
        try {
            if (client == null) {
                client = new AMapLocationClient(context.getApplicationContext());
                client.setLocationOption(createOption());
            }
        } catch (Exception ignore) {
        }
    }

    private AMapLocationClientOption createOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // Once mode asks for a single fix per start rather than continuous updates.
        option.setOnceLocation(true);
        option.setMockEnable(false);
        return option;
    }

    public void start() {
        if (FileUriUtils.isMainThread()) {
            startLocation();
        } else {
            TaskExecutor.getInstance().getMainExecutor().execute(this::startLocation);
        }
    }

    private void startLocation() {
        if (client != null && !started) {
            // The timeout is queued before the client starts, giving the request 15 seconds (15 ×
            // 1000 ms).
            handler.sendEmptyMessageDelayed(0xA8, 15 * 1000L);
            started = true;
            client.startLocation();
            Logger.log("AmapLocationService start");
        } else {
            Logger.log("AmapLocationService running ====" + started);
        }
    }

    /**
     * Returns true only when both the listener and the client exist and the listener has been set
     * on the client.
     */
    public boolean addListener(AMapLocationListener listener) {
        if (listener != null && client != null){
            client.setLocationListener(listener);
            return true;
        }
        return false;
    }

    public void removeListener(AMapLocationListener listener) {
        if (listener != null && client != null){
            client.unRegisterLocationListener(listener);
        }
    }

    public void stop() {
        if (FileUriUtils.isMainThread()) {
            stopLocation();
        } else {
            TaskExecutor.getInstance().getMainExecutor().execute(this::stopLocation);
        }
    }

    /**
     * Clears started and removes the pending timeout, so a later start can queue a fresh one.
     */
    private void stopLocation() {
        if (client != null && started) {
            started = false;
            handler.removeMessages(0xA8);
            client.stopLocation();
            Logger.log("AmapLocationService" + "stop");
        }
    }
}
