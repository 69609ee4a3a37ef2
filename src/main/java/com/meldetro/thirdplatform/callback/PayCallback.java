package com.meldetro.thirdplatform.callback;

/**
 * Results of WeChat pay, auth and share, delivered by the WeChat entry activities through
 * {@link com.meldetro.thirdplatform.share.PayRecordManager}. An auth code arrives in onShareSuccess.
 */
public interface PayCallback {

    /** code: the WeChat errCode (0 paid, -2 cancelled by the user, other values failed). */
    void onPayResult(boolean payResult, int code);

    /** A share or auth succeeded; for auth the argument is the WeChat auth code, otherwise null. */
    void onShareSuccess(String result);

    void onShareDenied();

    void onShareCancel();
}
