package com.calvevik.date;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.calvevik.date.base.MainApplication;

import java.lang.reflect.Field;

/**
 * The app as the manifest names it, for Robolectric. On a device, work-runtime's startup provider
 * initializes WorkManager before Application.onCreate; Robolectric installs no providers, so this does
 * that one step first (dropping the instance a previous test's application left behind).
 */
public class RoboApplication extends MainApplication {
    @Override
    public void onCreate() {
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
        super.onCreate();
    }
}
