/*
 * Holds the current user's ids, RTC and RTM tokens, Agora uid and sex as plain mutable fields. The
 * setters store values without any checks, and isMale is the only derived value.
 */
package com.vellarex.live.agora.proxy.struts.model;

/**
 * The current user as the live rooms know them: ids, RTC/RTM tokens and sex.
 */
public class LiveUserProfile {

    /**
     * Codes for the sex field. setSex does not check its argument, so any other int is kept as
     * given and isMale returns false for it.
     */
    public static final int SEX_UNKNOWN = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    private String userId;
    private String userName;
    private String rtcToken;
    private String rtmToken;
    /**
     * A long, unlike the String userId; it stays 0 until setAgoraUid is called.
     */
    private long agoraUid;
    private int sex;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public void setRtmToken(String rtmToken) {
        this.rtmToken = rtmToken;
    }

    public long getAgoraUid() {
        return agoraUid;
    }

    public void setAgoraUid(long agoraUid) {
        this.agoraUid = agoraUid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * True only for SEX_MALE. SEX_UNKNOWN and SEX_FEMALE both give false, so a false result does
     * not mean female.
     */
    public boolean isMale() {
        return sex == SEX_MALE;
    }
}
