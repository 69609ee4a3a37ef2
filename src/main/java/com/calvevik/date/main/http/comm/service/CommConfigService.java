/*
 * Builds the common config requests on one CommConfigApi. fetchConfig takes no input. checkContent
 * sends the since and text values set earlier through the with methods, plus the inherited url
 * value in the access_token position. The with methods return this so calls can be chained before
 * the request.
 */
package com.calvevik.date.main.http.comm.service;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.comm.api.CommConfigApi;
import com.calvevik.date.main.http.comm.model.GlobalConfig;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

/**
 * 公共模块配置 API 操作类
 */
public class CommConfigService extends ApiConfig {
    /**
     * These values stay set after a request, so a reused instance sends them again unless they are
     * replaced.
     */
    private String since;
    private String text;  // 待检测文本

    public CommConfigService(CommConfigApi api) {
        super();
        this.api = api;
    }

    private final CommConfigApi api;

    public CommConfigService withSince(String since) {
        this.since = since;
        return this;
    }

    public CommConfigService withText(String text) {
        this.text = text;
        return this;
    }

    public Observable<HttpResp<GlobalConfig>> fetchConfig() {
        return api.fetchConfig();
    }

    public Observable<HttpResp> checkContent() {
        // Unset since or text are passed as null. The inherited url fills the access_token form
        // field.
        return api.checkContent(since, text, url);
    }
}
