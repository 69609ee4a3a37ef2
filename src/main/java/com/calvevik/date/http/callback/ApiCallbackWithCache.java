package com.calvevik.date.http.callback;

import com.calvevik.date.http.cache.model.CacheResult;
import com.calvevik.date.http.model.ApiResult;
import com.calvevik.date.http.util.TypeUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Wraps an ApiCallback; getType() is the envelope ApiResult&lt;T&gt; the answer is parsed into
 * (for a callback of CacheResult&lt;X&gt;, T is X).
 */
public abstract class ApiCallbackWithCache<R extends ApiResult<T>, T> {
    private final ApiCallback<T> callback;

    public ApiCallbackWithCache(ApiCallback<T> callback) {
        this.callback = callback;
    }

    public ApiCallback<T> getCallback() {
        return callback;
    }

    /** Type of "info": the callback's T, unwrapped from CacheResult. */
    public Type getDataType() {
        Type type = callback != null ? callback.getType() : Object.class;
        if (TypeUtils.getRawType(type) == CacheResult.class) {
            type = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        }
        return type;
    }

    public Type getType() {
        return TypeToken.getParameterized(ApiResult.class, getDataType()).getType();
    }
}
