package com.meldetro.thirdplatform.share;

import android.content.Context;

/**
 * Creates the WeChat wrapper; a non-empty appId is registered at once.
 */
public class WechatApiFactory {

    private WechatApiFactory() {
    }

    public static WechatApi create(Context context, String appId, boolean checkSignature) {
        return new WechatApi(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                appId, checkSignature);
    }
}
