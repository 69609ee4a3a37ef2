package com.calvevik.date.http.callback;

/** Callback where only onSuccess and onError need to be written. */
public abstract class HttpCallback2<T> extends ApiCallback<T> {
}
