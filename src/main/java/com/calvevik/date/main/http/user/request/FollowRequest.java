package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.FollowApi;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class FollowRequest extends ApiConfig {

    private final FollowApi api;

    private String token, followId;

    public FollowRequest(FollowApi api) {
        this.api = api;
    }

    private String targetUid, status;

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
    public Observable<HttpResp> follow() {
        return api.setFollowStatus(token, followId, url);
    }

    /** The user to follow or unfollow. */
    public FollowRequest setTargetUid(String uid) {
        this.targetUid = uid;
        return this;
    }

    /** The follow status to set. */
    public FollowRequest setReason(String status) {
        this.status = status;
        return this;
    }

    /** Sets the follow status of targetUid; the access token is the one set with setToken. */
    public Observable<HttpResp> submit() {
        return api.setFollowStatus(targetUid, status, url != null ? url : token);
    }
}
