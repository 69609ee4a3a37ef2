package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.AlbumApi;
import com.calvevik.date.model.HttpResp;

import io.reactivex.n;

public class AccountRequest extends ApiConfig {

    private final AlbumApi api;

    private  String token, code;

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
    public n<HttpResp> login() {
        return api.uploadPhotos(url, token);
    }

    /**
     * Sends code only. One builder may carry both values and serve both calls.
     */
    public n<HttpResp> logout() {
        return api.deletePhoto(url, code);
    }

}
