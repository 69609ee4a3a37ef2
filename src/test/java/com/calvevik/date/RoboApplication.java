package com.calvevik.date;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.cache.DiskCache;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.utils.AesUtils;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * The app as the manifest names it, for Robolectric. On a device, work-runtime's startup provider
 * initializes WorkManager before Application.onCreate; Robolectric installs no providers, so this does
 * that one step first (dropping the instance a previous test's application left behind), and closes the disk
 * cache a previous test left open. It also sets the
 * IM token key setting that the stand-in API server encrypts with, the OSS keys the OSS stand-in accepts and the
 * device's location fix that the AMap stand-in reports.
 */
public class RoboApplication extends MainApplication {
    @Override
    public void onCreate() {
        // The IM token key is a setting shared by the app and the stand-in API server: a fresh one per run.
        if (System.getProperty(AesUtils.KEY_PROPERTY) == null) {
            System.setProperty(AesUtils.KEY_PROPERTY, UUID.randomUUID().toString().substring(0, 16));
        }
        // So are this deployment's OSS keys (the OSS stand-in accepts what the settings hold).
        for (String key : new String[]{ServerConfig.OSS_KEY_ID_PROPERTY, ServerConfig.OSS_KEY_SECRET_PROPERTY}) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, UUID.randomUUID().toString());
            }
        }
        // The device has a location fix (latitude,longitude,province,city,city code), as a phone in Hangzhou has.
        if (System.getProperty("amap.standin.location") == null) {
            System.setProperty("amap.standin.location", "30.2741,120.1551,浙江省,杭州市,0571");
        }
        try {
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WorkManager.initialize(this, new Configuration.Builder().build());
        // A new process has no open disk cache: the one a previous test left open is closed here, so that this
        // application's own init (on a worker thread) does not close it under a reader.
        ((DiskCache) CacheManager.getInstance().getCache()).close();
        super.onCreate();
    }
}
