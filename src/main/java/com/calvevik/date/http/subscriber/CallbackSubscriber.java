/*
 * Observes an unparsed ResponseBody stream and does the parsing itself, using ResultMapper with
 * the callback's type. When the callback is a ResponseCallback, it receives this subscriber so it
 * can cancel the request. tag and contentType are used only in toString. A parse failure is
 * reported through onError for that one item only, and the subscription stays active. So a later
 * onComplete from upstream still calls onCompleted, while an upstream error calls both onError and
 * onCompleted.
 */
package com.calvevik.date.http.subscriber;

import android.content.Context;

import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.func.ResultMapper;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Observer of a raw answer body: parses it with the callback's type and delivers the data or the
 * ApiException. tag and contentType name the request in logs.
 */
public class CallbackSubscriber<T> extends DisposableObserver<ResponseBody> {
    private final Context context;
    private final String tag;
    private final String contentType;
    private final ApiCallback<T> callback;

    public CallbackSubscriber(Context context, String tag, String contentType, ApiCallback<T> callback) {
        this.context = context;
        this.tag = tag;
        this.contentType = contentType;
        this.callback = callback;
        if (callback instanceof ResponseCallback) {
            ((ResponseCallback<T>) callback).setDisposable(this);
        }
    }

    @Override
    protected void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(ResponseBody body) {
        // With no callback, the body is closed and dropped so its connection is released.
        if (callback == null) {
            body.close();
            return;
        }
        T data;
        try {
            data = new ResultMapper<T>(callback.getType()).apply(body);
        } catch (Exception e) {
            // onCompleted is not called here. It comes only when the upstream stream itself
            // completes or fails.
            callback.onError(ApiException.handleException(e));
            return;
        }
        // A Void-typed callback receives null even when parsing returned a value.
        callback.onSuccess(callback.getType() == Void.class ? null : data);
    }

    @Override
    public void onError(Throwable e) {
        if (callback != null) {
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

    @Override
    public String toString() {
        return "CallbackSubscriber{tag=" + tag + ", contentType=" + contentType + ", context=" + context + '}';
    }
}
