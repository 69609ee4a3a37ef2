/*
 * Used through compose. Items pass through unchanged, and any upstream error is replaced by the
 * ApiException that ApiException.handleException builds from it, so subscribers only ever see that
 * type of error.
 */
package com.calvevik.date.http.transformer;

import com.calvevik.date.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/** Turns any error of the stream into an ApiException. */
public class HttpTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(Throwable e) {
                return Observable.error(ApiException.handleException(e));
            }
        });
    }
}
