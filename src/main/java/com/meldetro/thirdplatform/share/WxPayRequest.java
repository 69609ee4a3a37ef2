package com.meldetro.thirdplatform.share;

/**
 * The signed order the server returns for WeChat pay, as WeChat's PayReq wants it.
 */
public class WxPayRequest {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;

    /** WeChat refuses an order with any of the signed fields missing. */
    public boolean isComplete() {
        return notEmpty(appId) && notEmpty(partnerId) && notEmpty(prepayId) && notEmpty(packageValue)
                && notEmpty(nonceStr) && notEmpty(timeStamp) && notEmpty(sign);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
