package com.calvevik.date.main.live.api;

import com.calvevik.date.http.exception.ApiException;

public interface ResultCallback2 {
    /**
     * bean is a plain Object, so callers must cast it to the expected class.
     */
    void onSuccess(Object bean);
    void onError(ApiException e);
}
