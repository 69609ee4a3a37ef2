// Stand-in for AMap com.amap.api.location.AMapLocationClient: there is no GPS, Wi-Fi or cell network to locate with,
// so starting reports error 12 (no location source) to the listeners, unless a test has set a fix with
// setTestLocation. Results are posted on the main looper, as the SDK does.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static AMapLocation testLocation;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private AMapLocation lastKnown;

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        this.context = context;
    }

    /** Test hook: the fix every client reports from now on (null for none). */
    public static synchronized void setTestLocation(AMapLocation location) {
        testLocation = location;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                AMapLocation result = locate();
                if (result.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    lastKnown = result;
                }
                for (AMapLocationListener l : new ArrayList<>(listeners)) {
                    l.onLocationChanged(result);
                }
                if (option.isOnceLocation()) {
                    started = false;
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return lastKnown;
    }

    public void onDestroy() {
        started = false;
        listeners.clear();
    }

    private AMapLocation locate() {
        synchronized (AMapLocationClient.class) {
            if (testLocation != null) {
                AMapLocation copy = new AMapLocation(testLocation);
                return copy;
            }
        }
        AMapLocation none = new AMapLocation("lbs");
        none.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
        none.setErrorInfo("no GPS, Wi-Fi or cell network to locate with");
        return none;
    }
}
