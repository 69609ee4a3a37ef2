/*
 * Hands out ShortVideoRequest builders backed by the ShortVideoApi that createService builds on
 * ApiClient.getInstance(). Each newRequest call makes a new builder, so the fields and status from
 * one call do not carry into the next.
 */
package com.calvevik.date.main.http.shortvideo.service;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.shortvideo.api.ShortVideoApi;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;

/**
 * <pre>
 *     desc   : Short Video API Service
 * </pre>
 */
public class ShortVideoService extends BaseApiService {

    public ShortVideoService() {
        super(ApiClient.getInstance());
    }

    public ShortVideoRequest newRequest() {
        return new ShortVideoRequest(createService(ShortVideoApi.class));
    }
}
