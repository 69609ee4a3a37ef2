package com.calvevik.date.http.request;

import com.calvevik.date.http.callback.ApiCallback;

import io.reactivex.disposables.Disposable;

/** What every request builder can do once its parameters are set: run with a callback. */
public interface HttpRequest {

    <T> Disposable execute(ApiCallback<T> callback);

    /** Same as {@link #execute(ApiCallback)}. */
    <T> Disposable requestResult(ApiCallback<T> callback);
}
