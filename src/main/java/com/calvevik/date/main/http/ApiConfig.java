package com.calvevik.date.main.http;

public class ApiConfig {
    /** The access token the request builders send as "access_token". */
    protected String url;

    public ApiConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Same as setUrl: the builders send this value as access_token. */
    public ApiConfig setAccessToken(String token) {
        return setUrl(token);
    }

    public ApiConfig withToken(String token) {
        return setUrl(token);
    }

    public ApiConfig setToken(String token) {
        return setUrl(token);
    }
}
