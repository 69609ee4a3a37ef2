package com.calvevik.date.main.live.api;

import com.calvevik.date.http.exception.ApiException;

public interface ResultCallback2<T> {
    /**
     * Raw users get a plain Object here, so they must cast it to the expected class.
     */
    void onSuccess(T bean);
    void onError(ApiException e);
}
