package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.FollowApi;
import com.calvevik.date.model.HttpResp;

import io.reactivex.n;

public class FollowRequest extends ApiConfig {

    private final FollowApi api;

    private String token, followId;

    public FollowRequest(FollowApi api) {
        this.api = api;
    }

    public FollowRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public FollowRequest setFollowId(String followId) {
        this.followId = followId;
        return this;
    }

    /**
     * Here url goes last, after token and followId. Either value is null if its setter was not
     * called.
     */
    public n<HttpResp> follow() {
        return api.setFollowStatus(token, followId, url);
    }

}
