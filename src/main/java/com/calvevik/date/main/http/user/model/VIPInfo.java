/*
 * Holds a user's membership data and decides membership by comparing expiry timestamps with a
 * clock shifted by the server offset from AppConfig.
 */
package com.calvevik.date.main.http.user.model;

import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.google.gson.annotations.SerializedName;

public class VIPInfo {
    @SerializedName("is_menber")
    public int vipState;
    public int days;    // 激活的会员天数
    public long expiration;
    public int is_renew;

    /**
     * 是否是会员
     */
    public boolean isVIP() {
        // A positive day count returns true before the clock is read, even when expiration has
        // passed or vipState is not 1.
        if (days > 0) return true;
        AppConfig appConfig =GlobalConfigManager.getInstance().getAppConfig();
        // With no AppConfig the offset is 0, so the local clock is used unchanged.
        long serviceDiffTime = appConfig != null ? appConfig.locServiceDiffTime : 0L;
        long curTime = System.currentTimeMillis() + serviceDiffTime;//按服务器时间校准的当前时间
        // For example curTime 1000 with expiration 999 gives false, while expiration 1000 goes on
        // to the vipState test.
        if (curTime > expiration) return false; // 会员已经到期了
        return vipState == 1;
    }

    /**
     * Unlike isVIP, this ignores days and vipState and is true exactly when the shifted time is at
     * or before vipExpireTime.
     */
    public static boolean isVip(long vipExpireTime) {
        AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
        long serviceDiffTime = appConfig != null ? appConfig.locServiceDiffTime : 0L;
        long curTime = System.currentTimeMillis() + serviceDiffTime; //按服务器时间校准的当前时间
        if (curTime <= vipExpireTime) return true; // 会员正常用户在有效期内。
        return false;
    }

    /**
     * 返回激活 VIP - 天数。
     */
    public int getVipActiveDays() {
        return days;
    }

    @Override
    public String toString() {
        return "VIPInfo{" +
                "vipState=" + vipState +
                ", expiration=" + expiration +
                '}';
    }
}
