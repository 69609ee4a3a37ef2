package com.calvevik.date.main.http;

public abstract class BaseApiService {

    private final BaseRetrofitClient retrofit;

    protected BaseApiService(BaseRetrofitClient retrofit) {
        this.retrofit = retrofit;
    }

    protected <T> T createService(Class<T> service) {
        // The shared ApiClient is taken anew, so services kept for long (repository singletons) follow a host change.
        BaseRetrofitClient client = retrofit instanceof ApiClient ? ApiClient.getInstance() : retrofit;
        return client.getRetrofit().create(service);
    }
}
