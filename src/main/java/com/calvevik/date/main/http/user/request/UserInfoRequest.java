package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.UserInfoApi;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class UserInfoRequest extends ApiConfig {

    private final UserInfoApi api;

    private String token;

    private String userId;

    public UserInfoRequest(UserInfoApi api) {
        this.api = api;
    }

    public UserInfoRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public UserInfoRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Observable<HttpResp<UserInfo>> fetchUserInfo() {
        // Sends only url; token and userId set on this builder are ignored.
        return api.getUserIndex(url);
    }

    public Observable<HttpResp<UserInfo>> fetchUserInfoById() {
        // Sends userId, then token. Both are null unless set.
        return api.getUserInfo(url, userId, token);
    }

    // ---- builder names used by UserRepository; the access token is url, else the token set ----

    private String avatar;

    private String accessToken() {
        return url != null ? url : token;
    }

    public UserInfoRequest setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    /** The caller's own profile. */
    public Observable<HttpResp<UserInfo>> fetch() {
        return api.getUserIndex(accessToken());
    }

    /**
     * Another member's profile, as UserRepository.updateUserInfo fills this builder (the profile page's
     * fetchUserInfoByAccount): the avatar slot holds the member's id and userId the viewer flag ("access").
     */
    public Observable<HttpResp<UserInfo>> update() {
        return api.getUserInfo(accessToken(), userId, avatar);
    }
}
