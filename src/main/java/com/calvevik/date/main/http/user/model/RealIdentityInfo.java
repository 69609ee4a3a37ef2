/*
 * Holds the BizId, RequestId and VerifyToken values that RealIdentityApi.requestVerifyToken
 * returns. RealIdentityApi.getVerifyResult takes a bizId parameter, which it sends as the BizId
 * form field.
 */
package com.calvevik.date.main.http.user.model;

/**
* @desc: 真实认证信息的bean
*/

public class RealIdentityInfo {
    /**
     * The field names keep capital first letters, so the setters can assign to them directly
     * without this.
     */
    private String BizId;
    private String RequestId;
    private String VerifyToken;

    public String getBizId() {
        return BizId;
    }

    public void setBizId(String bizId) {
        BizId = bizId;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getVerifyToken() {
        return VerifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        VerifyToken = verifyToken;
    }

    @Override
    public String toString() {
        return "RealIdentityInfo{" +
                "BizId='" + BizId + '\'' +
                ", RequestId='" + RequestId + '\'' +
                ", VerifyToken='" + VerifyToken + '\'' +
                '}';
    }
}
