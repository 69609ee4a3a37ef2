package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.AlbumApi;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class AccountRequest extends ApiConfig {

    private final AlbumApi api;

    private  String token, code;
    private String photos;
    private String friendUid;

    public AccountRequest(AlbumApi api) {
        this.api = api;
    }

    public AccountRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public AccountRequest setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Sends token only; code is used solely by logout().
     */
    public Observable<HttpResp> login() {
        return api.uploadPhotos(url, token);
    }

    /**
     * Sends code only. One builder may carry both values and serve both calls.
     */
    public Observable<HttpResp> logout() {
        return api.deletePhoto(url, code);
    }

    /** Comma-joined picture URLs to add to the album. */
    public AccountRequest setPhotos(String photos) {
        this.photos = photos;
        return this;
    }

    public Observable<HttpResp> uploadPhotos() {
        return api.uploadPhotos(url != null ? url : token, photos);
    }

    /** The album photo id to delete (UserRepository names it a friend). */
    public AccountRequest setFriendUid(String friendUid) {
        this.friendUid = friendUid;
        return this;
    }

    /** Deletes the album photo whose id was set (photo previews, through UserSession.updateSessionFlag). */
    public Observable<HttpResp> removeFriend() {
        return api.deletePhoto(url != null ? url : token, friendUid);
    }
}
