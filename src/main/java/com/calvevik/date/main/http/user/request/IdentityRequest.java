package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.RealIdentityApi;
import com.calvevik.date.main.http.user.model.RealIdentityInfo;
import com.calvevik.date.model.HttpResp;

import io.reactivex.n;

public class IdentityRequest extends ApiConfig {

    private final RealIdentityApi api;

    private String token;
    private String realName, idNumber;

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

    /**
     * Sends realName and idNumber but no token.
     */
    public n<HttpResp<RealIdentityInfo>> fetchIdentity() {
        return api.getVerifyResult(url, realName, idNumber);
    }

    /**
     * Sends token alone. realName and idNumber set on the same builder are not included.
     */
    public n<HttpResp> submitIdentity() {
        return api.submitRealIdentity(url, token);
    }

}
