package com.calvevik.date.http.callback;

/** Callback where only onSuccess and onError need to be written. */
public abstract class SimpleCallback<T> extends HttpCallback2<T> {
}
