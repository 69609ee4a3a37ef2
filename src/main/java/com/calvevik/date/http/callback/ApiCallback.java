package com.calvevik.date.http.callback;

import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.util.TypeUtils;

import java.lang.reflect.Type;

/**
 * Callback of a request: onStart, then onSuccess(T) or onError(ApiException), then onCompleted.
 * T is read from the subclass' type argument and is what "info" is parsed into.
 */
public abstract class ApiCallback<T> {

    public void onStart() {
    }

    public void onCompleted() {
    }

    /** Default: nothing; overrides may call it. */
    public void onError(ApiException e) {
    }

    public abstract void onSuccess(T t);

    /** The type "info" is parsed into. */
    public Type getType() {
        return TypeUtils.findTypeArgument(this, ApiCallback.class, 0);
    }

    public Type getRawType() {
        return TypeUtils.getRawType(getType());
    }
}
