/*
 * Sends a named event to MobclickAgent only when AppUtils.getMetaInt reports "http_mode" as 3 and
 * the event name is neither null nor empty.
 */
package com.calvevik.date.utils;

import android.text.TextUtils;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtils {
    public static void trackEvent(String text){
        if(AppUtils.getMetaInt(BaseApplication.getInstance(),"http_mode",3)==3) {
            if(!TextUtils.isEmpty(text)) {
                MobclickAgent.onEvent(BaseApplication.getInstance(), text);
            }
        }
    }

}
