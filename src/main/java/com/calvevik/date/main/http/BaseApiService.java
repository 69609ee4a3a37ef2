package com.calvevik.date.main.http;

public abstract class BaseApiService {

    private final BaseRetrofitClient retrofit;

    protected BaseApiService(BaseRetrofitClient retrofit) {
        this.retrofit = retrofit;
    }

    protected <T> T createService(Class<T> service) {
        return this.retrofit.getRetrofit().create(service);
    }
}
