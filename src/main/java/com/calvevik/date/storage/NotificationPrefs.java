/*
 * Stores notification settings in a SharedPreferences file chosen by the account value in
 * PreferenceStore, so each account has its own copy, and the file is found again on every call.
 * Simple values go through small read and write helpers. The status bar config is written as a
 * fastjson object with one named key per field and rebuilt from those keys on read. All writes
 * here use commit, so they reach disk before returning.
 */
package com.calvevik.date.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.BaseApplication;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class NotificationPrefs {

    static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";
    static final String KEY_SUBSCRIBE_TIME = "KEY_SUBSCRIBE_TIME";
    private static final String KEY_MSG_IGNORE = "KEY_MSG_IGNORE";

    private static final String KEY_NOTIFY_TOGGLE = "sb_notify_toggle";

    public static boolean isMsgIgnored() {
        return readBoolean(KEY_MSG_IGNORE, false);
    }

    /**
     * 状态栏通知开关
     *
     * @return 是否开启了
     */
    public static boolean isNotifyToggle() {
        // Defaults to on when the key was never written.
        return readBoolean(KEY_NOTIFY_TOGGLE, true);
    }

    public static void setStatusBarConfig(StatusBarNotificationConfig config) {
        writeStatusBarConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG, config);
    }

    public static void setEarphoneMode(boolean on) {
        writeBoolean("key_earphone_mode", on);
    }

    public static StatusBarNotificationConfig getStatusBarConfig() {
        return readStatusBarConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG);
    }

    public static void setSubscribeTime(long time) {
        writeLong(KEY_SUBSCRIBE_TIME, time);
    }

    public static long getSubscribeTime() {
        // Returns 0 when no time was ever stored.
        return readLong(KEY_SUBSCRIBE_TIME, 0L);
    }

    /**
     * Gives null, not a default config, when nothing is stored or the stored text parses to no
     * object.
     */
    private static StatusBarNotificationConfig readStatusBarConfig(String key) {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        String json = getPrefs().getString(key, "");
        try {
            JSONObject obj = JSONObject.parseObject(json);
            if (obj == null) {
                return null;
            }
            config.downTimeBegin = obj.getString("downTimeBegin");
            config.downTimeEnd = obj.getString("downTimeEnd");
            config.downTimeToggle = obj.getBoolean("downTimeToggle");
            // A missing key here yields true, while getIntValue and getBooleanValue below give 0
            // and false for missing keys.
            config.downTimeEnableNotification = obj.getBoolean("downTimeEnableNotification") == null ? true : obj.getBoolean("downTimeEnableNotification");
            config.ring = obj.getBoolean("ring") == null ? true : obj.getBoolean("ring");
            config.vibrate = obj.getBoolean("vibrate") == null ? true : obj.getBoolean("vibrate");
            config.notificationSmallIconId = obj.getIntValue("notificationSmallIconId");
            config.notificationSound = obj.getString("notificationSound");
            config.hideContent = obj.getBooleanValue("hideContent");
            // The LED keys are lower case and must match those in writeStatusBarConfig.
            config.ledARGB = obj.getIntValue("ledargb");
            config.ledOnMs = obj.getIntValue("ledonms");
            config.ledOffMs = obj.getIntValue("ledoffms");
            config.titleOnlyShowAppName = obj.getBooleanValue("titleOnlyShowAppName");
            config.notificationFolded = obj.getBoolean("notificationFolded") == null ? true : obj.getBoolean("notificationFolded");
            // Any exception is caught and the config built so far is returned, so fields after the
            // failing step keep their defaults: if the stored class name cannot be loaded,
            // notificationColor is not read.
            config.notificationEntrance = (Class<? extends Activity>) Class.forName(obj.getString("notificationEntrance"));
            config.notificationColor = obj.getInteger("notificationColor");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    private static void writeStatusBarConfig(String key, StatusBarNotificationConfig config) {
        SharedPreferences.Editor edit = getPrefs().edit();

        JSONObject obj = new JSONObject();
        try {
            obj.put("downTimeBegin", config.downTimeBegin);
            obj.put("downTimeEnd", config.downTimeEnd);
            obj.put("downTimeToggle", config.downTimeToggle);
            obj.put("downTimeEnableNotification", config.downTimeEnableNotification);
            obj.put("ring", config.ring);
            obj.put("vibrate", config.vibrate);
            obj.put("notificationSmallIconId", config.notificationSmallIconId);
            obj.put("notificationSound", config.notificationSound);
            obj.put("hideContent", config.hideContent);
            obj.put("ledargb", config.ledARGB);
            obj.put("ledonms", config.ledOnMs);
            obj.put("ledoffms", config.ledOffMs);
            obj.put("titleOnlyShowAppName", config.titleOnlyShowAppName);
            obj.put("notificationFolded", config.notificationFolded);
            // If this throws, for example with no entrance set, the exception is printed and the
            // fields put so far are still saved; loading that text then fails at Class.forName and
            // leaves the color at its default.
            obj.put("notificationEntrance", config.notificationEntrance.getName());
            obj.put("notificationColor", config.notificationColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        edit.putString(key, obj.toString());
        // commit blocks until the write is on disk, unlike PreferenceStore, which uses apply on
        // newer SDKs.
        edit.commit();
    }

    private static boolean readBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    private static void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    private static void writeLong(String key, long value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(key, value);
        edit.commit();
    }

    private static long readLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    /**
     * The file name depends on the "account" value, so each account keeps its own settings. With
     * no account stored, the name becomes "CalveVik.null".
     */
    static SharedPreferences getPrefs() {
        // Looked up per call, so once the account value changes, the next call reads another file.
        String accountId = PreferenceStore.getString("account");
        return BaseApplication.a().getSharedPreferences("CalveVik." + accountId, Context.MODE_PRIVATE);
    }
}
