/*
 * Tracks one red packet's countdown: the constructor stores the packet id, its expiry time and
 * lifetime, marks it unfinished, and stamps the creation moment.
 */
package com.calvevik.date.main.live.bean;

import android.os.SystemClock;

public class RedPacketCountDownBean {
    // 红包过期时间
    public long currTimeMills;
    // 红包ID
    public String mRpId;
    // 红包是否已过期
    public boolean mIsFinished;
    // 红包存活的时间
    public long durationMills;
    // 创建时的系统开机时长（elapsedRealtime）
    public long sendMills;

    public RedPacketCountDownBean(long currTimeMills, String mRpId, long durationMills) {
        this.currTimeMills = currTimeMills;
        this.mRpId = mRpId;
        this.mIsFinished = false;
        this.durationMills = durationMills;
        // elapsedRealtime counts from boot and keeps running in sleep, so a changed wall clock
        // cannot skew the elapsed time.
        this.sendMills = SystemClock.elapsedRealtime();
    }
}
