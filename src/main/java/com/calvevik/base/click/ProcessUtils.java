/*
 * Finds the current process's name. On API 28 and above it asks the platform directly; below that
 * it matches this process id against the running processes and falls back to the package name.
 */
package com.calvevik.base.click;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Name of the current process.
 */
public class ProcessUtils {

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // The list can be null, in which case the search is skipped.
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // The package name is also the default process name, and it is used when no entry matches.
        return context.getPackageName();
    }
}
