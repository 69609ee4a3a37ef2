/*
 * Pages through the topic list with a GET that sends the stored access token, page and limit, and
 * passes the outcome to TopicView. A non-null result shows the topics; a null result or a request
 * error shows the load error. Both results are dropped when no view is attached.
 */
package com.calvevik.date.main.dynamic.presenter;

import com.calvevik.common.mvp.BasePresenter;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.storage.PreferenceStore;

public class TopicPresenter extends BasePresenter<TopicView> {

    /**
     * Uses a page size of 20, the same size the feed presenter uses.
     */
    public void loadTopics(int page) {
        loadTopics(page, 20);
    }

    /**
     * 加载话题列表
     */
    public void loadTopics(int page, int limit) {
        String mAccessToken = PreferenceStore.getString2("access_token");
        // The page and limit values are sent as decimal strings, e.g. page 2 and limit 20 give "2"
        // and "20".
        LiveDataRequest liveDataRequest = HttpClient.get(ApiUrls.baseUrl + ApiUrls.topicListPath)
                .addParam("access_token", mAccessToken)
                .addParam("page", String.valueOf(page))
                .addParam("limit", String.valueOf(limit));

        liveDataRequest.execute(new ApiCallback<TopicResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onSuccess(TopicResult s) {
                TopicResult result = (TopicResult) s;
                handleTopics(result);
            }

            @Override
            public void onError(ApiException e) {
                if (isViewAttached()) {
                    getView().showLoadError();
                }
            }

            // A null result is treated the same as a request error.
            public void handleTopics(TopicResult topics) {
                if (topics != null) {
                    if (isViewAttached()) {
                        getView().showTopics(topics);
                    }
                } else {
                    if (isViewAttached()) {
                        getView().showLoadError();
                    }
                }
            }
        });
    }
}
