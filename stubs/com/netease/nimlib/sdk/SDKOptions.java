// Stand-in for NetEase NIM's SDKOptions: options given to NIMClient.init (kept, not needed in memory).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
    public String sdkStorageRootPath;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
