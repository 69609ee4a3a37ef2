package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.BlacklistApi;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

/**
 * Puts a user on the caller's blacklist (status 1 of /user/user/setBlacklist). The access token
 * comes from setToken/setAccessToken.
 */
public class BlockRequest extends ApiConfig {
    private final BlacklistApi api;
    private String uid;
    private String reason;

    public BlockRequest(BlacklistApi api) {
        this.api = api;
    }

    /** The user to block. */
    public BlockRequest setUid(String uid) {
        this.uid = uid;
        return this;
    }

    /** Why the user is blocked; kept with the request, the endpoint takes no reason. */
    public BlockRequest setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public Observable<HttpResp> blockUser() {
        return api.setBlacklistStatus(url, "1", uid);
    }
}
