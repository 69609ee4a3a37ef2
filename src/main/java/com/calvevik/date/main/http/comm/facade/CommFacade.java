/*
 * Hands out request builders for the common endpoints. Each accessor passes one API interface to
 * the inherited createService and wraps the result in a new service object, so two callers never
 * share builder state.
 */
package com.calvevik.date.main.http.comm.facade;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.BaseRetrofitClient;
import com.calvevik.date.main.http.comm.service.CommConfigService;
import com.calvevik.date.main.http.comm.service.SentenceService;
import com.calvevik.date.main.http.comm.api.CommConfigApi;
import com.calvevik.date.main.http.comm.api.SentenceApi;

/**
 * 公共模块 HTTP API 宿主类
 */
public class CommFacade extends BaseApiService {

    public CommFacade(BaseRetrofitClient client) {
        super(client);
    }

    /**
     * Uses the client from ApiClient.getInstance when no client is passed in.
     */
    public CommFacade() {
        this(ApiClient.getInstance());
    }

    public CommConfigService config() {
        return new CommConfigService(createService(CommConfigApi.class));
    }

    public SentenceService sentence() {
        return new SentenceService(createService(SentenceApi.class));
    }
}
