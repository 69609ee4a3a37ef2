// Stand-in for AMap com.amap.api.location.AMapLocationClient: there is no GPS, Wi-Fi or cell network to locate with,
// so the device's fix is the setting "amap.standin.location" ("latitude,longitude,province,city,cityCode"), or one
// a test set with setTestLocation; with neither, starting reports error 12 (no location source) to the listeners.
// Results are posted on the main looper, as the SDK does.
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
        // Posts a single result for each call whatever the interval and once-location options say,
        // unlike AMap, which keeps reporting every interval until stopLocation is called.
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
        String[] fix = System.getProperty("amap.standin.location", "").split(",", -1);
        if (fix.length == 5) {
            AMapLocation here = new AMapLocation("lbs");
            here.setLatitude(Double.parseDouble(fix[0].trim()));
            here.setLongitude(Double.parseDouble(fix[1].trim()));
            here.setProvince(fix[2].trim());
            here.setCity(fix[3].trim());
            here.setCityCode(fix[4].trim());
            // The address is just province and city joined, and it is filled even when needAddress
            // is false; AMap leaves the address fields empty when needAddress is off.
            here.setAddress(fix[2].trim() + fix[3].trim());
            return here;
        }
        AMapLocation none = new AMapLocation("lbs");
        none.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
        none.setErrorInfo("no GPS, Wi-Fi or cell network to locate with");
        return none;
    }
}
