/*
 * Ends the stream built by BaseRequest.execute. The data has already been parsed upstream, so each
 * item goes straight to the callback. When the callback is a ResponseCallback, the observer gives
 * itself to it, so the callback can cancel the request. Every method checks for a null callback.
 */
package com.calvevik.date.http.subscriber;

import android.content.Context;

import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;

import io.reactivex.observers.DisposableObserver;

/** Hands a request's stream to its ApiCallback: onStart, onSuccess per item, onError, onCompleted. */
public class CacheObserver<T> extends DisposableObserver<T> {
    private final Context context;
    private final ApiCallback<T> callback;

    public CacheObserver(Context context, ApiCallback<T> callback) {
        this.context = context;
        this.callback = callback;
        if (callback instanceof ResponseCallback) {
            ((ResponseCallback<T>) callback).setDisposable(this);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onNext(T t) {
        if (callback != null) {
            // A callback typed Void always receives null, whatever the stream emitted.
            callback.onSuccess(callback.getType() == Void.class ? null : t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (callback != null) {
            // onCompleted follows onError, so the callback sees an end on failure as well as on
            // success.
            callback.onError(ApiException.handleException(e));
            callback.onCompleted();
        }
    }

    @Override
    public void onComplete() {
        if (callback != null) {
            callback.onCompleted();
        }
    }
}
