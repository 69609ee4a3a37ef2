package com.calvevik.date.http.callback;

import com.calvevik.date.http.model.ApiResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Names the class "info" is parsed into when a request is turned into an Observable/LiveData.
 * getType() is the envelope type ApiResult&lt;T&gt;, getCallType() is T.
 */
public abstract class ApiResultCallback<R extends ApiResult<T>, T> {
    private final Type callType;

    public ApiResultCallback(Class<T> clazz) {
        this.callType = clazz;
    }

    public ApiResultCallback(Type type) {
        this.callType = type;
    }

    public Type getType() {
        return TypeToken.getParameterized(ApiResult.class, callType).getType();
    }

    public Type getCallType() {
        return callType;
    }
}
