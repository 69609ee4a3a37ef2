package com.calvevik.date.main.http;

import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.interceptor.AuthInterceptor;
import com.calvevik.date.http.interceptor.HeadersInterceptor;

import retrofit2.Retrofit;

public final class ApiClient extends BaseRetrofitClient {

    private static volatile BaseRetrofitClient instance;

    private static final Object instanceLock = new Object();

    /** The base URL the instance was built for; a new host (ApiUrls.setHost) builds a new client. */
    private static volatile String instanceBaseUrl;

    public static BaseRetrofitClient getInstance() {
        if (instance == null || !ApiUrls.apiBaseUrl.equals(instanceBaseUrl)) {
            synchronized (instanceLock) {
                if (instance == null || !ApiUrls.apiBaseUrl.equals(instanceBaseUrl)) {
                    // The URL is recorded once the client stands, so no caller meets the new URL with the old client.
                    String baseUrl = ApiUrls.apiBaseUrl;
                    instance = new Builder().build();
                    instanceBaseUrl = baseUrl;
                }
            }
        }
        return instance;
    }

    public ApiClient(Retrofit retrofit) {
        super(retrofit);
    }

    public static final class Builder {

        private boolean debug = false;
        private String baseUrl = ApiUrls.apiBaseUrl;

        public BaseRetrofitClient build() {
            return new ApiClient(createRetrofit(debug, baseUrl,
                    new HeadersInterceptor(),
                    new AuthInterceptor()));
        }
    }
}
