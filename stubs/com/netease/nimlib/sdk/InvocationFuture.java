// Stand-in for NetEase NIM's InvocationFuture: holds the outcome of a call to the in-memory IM stand-in
// and hands it to the callback on the main thread, as the SDK does.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {
    private final int code;
    private final T result;
    private final Throwable exception;
    volatile boolean aborted;

    public InvocationFuture(int code, T result, Throwable exception) {
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    public static <T> InvocationFuture<T> success(T result) {
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, result, null);
    }

    public static <T> InvocationFuture<T> failure(int code) {
        return new InvocationFuture<>(code, null, null);
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (aborted) {
                    return;
                }
                if (exception != null) {
                    callback.onException(exception);
                } else if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
