/*
 * Hands out LiveRewardRequest builders backed by the LiveApi that createService builds on
 * ApiClient.getInstance(). Each newRequest call makes a new builder, so one call's ids do not
 * carry into the next.
 */
package com.calvevik.date.main.http.live.service;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.live.api.LiveApi;
import com.calvevik.date.main.http.live.request.LiveRewardRequest;

/**
 * <pre>
 *     desc   : Live API Service
 * </pre>
 */
public class LiveService extends BaseApiService {

    public LiveService() {
        super(ApiClient.getInstance());
    }

    public LiveRewardRequest newRequest() {
        return new LiveRewardRequest(createService(LiveApi.class));
    }
}
