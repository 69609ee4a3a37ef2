// Stand-in for NetEase NIM's StatusBarNotificationConfig: the notification options the app stores.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public String downTimeBegin;
    public String downTimeEnd;
    public boolean downTimeToggle;
    public boolean downTimeEnableNotification = true;
    public boolean ring = true;
    public boolean vibrate = true;
    public int notificationSmallIconId;
    public String notificationSound;
    public boolean hideContent;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean titleOnlyShowAppName;
    public boolean notificationFolded = true;
    public Class<? extends Activity> notificationEntrance;
    public int notificationColor;
}
