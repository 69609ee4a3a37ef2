/*
 * Application subclass that installs MultiDex support as soon as the base context is attached,
 * before other application code runs.
 */
package com.calvevik.common.base;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.calvevik.base.BaseApplication;

public class MultiDexApp extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

}
