package com.calvevik.date.http.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Thread choice of a request: network work on io, results on the main thread; or all inline. */
public final class SchedulerHelper {

    private SchedulerHelper() {
    }

    public static <T> ObservableTransformer<T, T> ioMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /** A synchronous request runs and answers on the subscribing thread. */
    public static <T> ObservableTransformer<T, T> syncTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream;
            }
        };
    }
}
