package com.meldetro.thirdplatform.overseas.core;

import android.content.Context;

import com.meldetro.thirdplatform.sdk.ThirdPlatformSdk;

/**
 * Debug-build setup of the third-party platform layer: sandbox mode, no crash reporting.
 */
public class SandboxThirdPlatform {

    private SandboxThirdPlatform() {
    }

    public static void init(Context context) {
        ThirdPlatformSdk.initSandbox(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
