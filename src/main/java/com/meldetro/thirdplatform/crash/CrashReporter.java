/*
 * Starts Bugly crash reporting for the application and tags reports with a user id. A fixed
 * placeholder is used when the id is null or empty.
 */
package com.meldetro.thirdplatform.crash;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

public class CrashReporter {

    public static void init(Application application, String appId, boolean debug, String userId) {
        CrashReport.initCrashReport(application, appId, debug);
        CrashReport.putUserData(application, "userId", TextUtils.isEmpty(userId) ? "666" : userId);
    }

}
