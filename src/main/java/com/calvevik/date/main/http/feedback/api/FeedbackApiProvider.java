/*
 * Creates FeedbackRequest builders backed by a FeedbackService from createService, over a given
 * BaseRetrofitClient or the one from ApiClient.getInstance().
 */
package com.calvevik.date.main.http.feedback.api;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.BaseRetrofitClient;
import com.calvevik.date.main.http.feedback.request.FeedbackRequest;
import com.calvevik.date.main.http.feedback.service.FeedbackService;

/**
 * 功能描述：反馈接口提供者
 */
public class FeedbackApiProvider extends BaseApiService {

    public FeedbackApiProvider(BaseRetrofitClient client) {
        super(client);
    }

    public FeedbackApiProvider() {
        this(ApiClient.getInstance());
    }

    /**
     * Each call returns a separate FeedbackRequest, so report and proposal fields set on one do
     * not carry over.
     */
    public FeedbackRequest createFeedbackRequest() {
        return new FeedbackRequest(createService(FeedbackService.class));
    }
}
