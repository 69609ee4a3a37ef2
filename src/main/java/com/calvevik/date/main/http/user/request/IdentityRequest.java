/*
 * Drives real-name identity checks through RealIdentityApi in two steps. First, fetchIdentity
 * sends the name and ID number and gets back RealIdentityInfo. Then verify asks for the result of
 * the verification id that was handed back and supplied through setBaseInfo. Both steps use the
 * inherited url as the access token and fall back to the setToken value when url is null.
 */
package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.RealIdentityApi;
import com.calvevik.date.main.http.user.model.RealIdentityInfo;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class IdentityRequest extends ApiConfig {

    private final RealIdentityApi api;

    private String token;
    private String realName, idNumber;
    private String bizId;

    public IdentityRequest(RealIdentityApi api) {
        this.api = api;
    }

    public IdentityRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public IdentityRequest setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public IdentityRequest setRealName(String realName) {
        this.realName = realName;
        return this;
    }

    public Observable<HttpResp<RealIdentityInfo>> fetchIdentity() {
        return api.requestVerifyToken(url != null ? url : token, idNumber, realName);
    }

    public Observable<HttpResp> submitIdentity() {
        // Passes url and token as they are, without the fallback used by fetchIdentity and verify.
        return api.getVerifyResult(url, token);
    }

    // ---- builder names used by UserRepository ----

    public IdentityRequest setName(String name) {
        return setRealName(name);
    }

    public IdentityRequest setIdCard(String idCard) {
        return setIdNumber(idCard);
    }

    /** The id the verification service gave back (BizId). */
    public IdentityRequest setBaseInfo(String bizId) {
        this.bizId = bizId;
        return this;
    }

    /** Asks the result of the verification named by setBaseInfo. */
    public Observable<HttpResp> verify() {
        // bizId is null unless setBaseInfo ran first, so the call order matters.
        return api.getVerifyResult(url != null ? url : token, bizId);
    }
}
