package com.calvevik.date.main.http;

public class ApiConfig {

    protected String url;

    public ApiConfig setUrl(String url) {
        this.url = url;
        return this;
    }
}
