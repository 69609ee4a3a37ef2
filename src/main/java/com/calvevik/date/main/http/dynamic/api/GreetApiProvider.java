/*
 * Builds GreetRequest objects whose GreetService comes from createService on the base class, using
 * a supplied BaseRetrofitClient or the one from ApiClient.getInstance().
 */
package com.calvevik.date.main.http.dynamic.api;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.BaseRetrofitClient;
import com.calvevik.date.main.http.dynamic.request.GreetRequest;
import com.calvevik.date.main.http.dynamic.service.GreetService;

/**
 * 功能描述：打招呼接口提供者
 */
public class GreetApiProvider extends BaseApiService {

    public GreetApiProvider(BaseRetrofitClient client) {
        super(client);
    }

    public GreetApiProvider() {
        this(ApiClient.getInstance());
    }

    /**
     * Each call returns a new GreetRequest; this class keeps no request of its own.
     */
    public GreetRequest createGreetRequest() {
        return new GreetRequest(createService(GreetService.class));
    }
}
