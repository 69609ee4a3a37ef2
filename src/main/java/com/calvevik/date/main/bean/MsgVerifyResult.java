/*
 * Carries one message's verification outcome. The state codes are 0 or negative, and a new
 * instance starts in fail (-1).
 */
package com.calvevik.date.main.bean;

public class MsgVerifyResult {
    public static final int success = 0;
    public static final int fail = -1;
    public static final int reject = -2;
    public static final int send_fail = -3;
    public static final int no_money = -5;
    public static final int checking = -6;


    public String msgUid;
    public int msgState = fail;
    public int errorCode;
    public String errorMsg;

    public int msgType;
    public long anchorMsgTime;
}
