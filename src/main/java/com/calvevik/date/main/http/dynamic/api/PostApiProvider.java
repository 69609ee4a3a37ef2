/*
 * Supplies PostRequest builders backed by a PostService from createService, with the client passed
 * in or taken from ApiClient.getInstance().
 */
package com.calvevik.date.main.http.dynamic.api;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.BaseRetrofitClient;
import com.calvevik.date.main.http.dynamic.request.PostRequest;
import com.calvevik.date.main.http.dynamic.service.PostService;

/**
 * 功能描述：动态接口提供者
 */
public class PostApiProvider extends BaseApiService {

    public PostApiProvider(BaseRetrofitClient client) {
        super(client);
    }

    public PostApiProvider() {
        this(ApiClient.getInstance());
    }

    /**
     * Returns a fresh PostRequest each time, so builder fields set on one request never leak into
     * another.
     */
    public PostRequest createPostRequest() {
        return new PostRequest(createService(PostService.class));
    }
}
