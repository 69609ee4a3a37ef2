/*
 * Hands out MusicRequest builders backed by the MusicApi that createService builds on
 * ApiClient.getInstance(). Each newRequest call makes a new builder, so one call's page, keys and
 * ids do not carry into the next.
 */
package com.calvevik.date.main.http.music.service;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.music.api.MusicApi;
import com.calvevik.date.main.http.music.request.MusicRequest;

/**
 * <pre>
 *     desc   : Music API
 * </pre>
 */
public class MusicService extends BaseApiService {

    public MusicService() {
        super(ApiClient.getInstance());
    }

    public MusicRequest newRequest() {
        return new MusicRequest(createService(MusicApi.class));
    }
}
