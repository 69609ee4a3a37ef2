/*
 * Sends a PUT to the url and reports the response to an ApiCallback through a CallbackSubscriber.
 * Unless sync is set, execute runs the call on io and observes it on the computation scheduler. It
 * then applies HttpTransformer and retries before subscribing. The tag and content type are read
 * when execute builds the subscriber, so setTag and setContentType must be called before execute
 * to take effect.
 */
package com.calvevik.date.http.request;

import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.func.RetryHandler;
import com.calvevik.date.http.subscriber.CallbackSubscriber;
import com.calvevik.date.http.transformer.HttpTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class PutRequest extends BaseRequest<PutRequest> {

    /**
     * Passed unchanged to the CallbackSubscriber; it stays null if setTag is never called, and the
     * same holds for contentType.
     */
    private String tag;
    private String contentType;

    public PutRequest(String url) {
        super(url);
    }

    public PutRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public PutRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public <T> Disposable execute(ApiCallback<T> callback) {

        return ((PutRequest) self())
                .buildObservable()
                .compose(new ObservableTransformer<ResponseBody, ResponseBody>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(Observable<ResponseBody> upstream) {
                        // With sync set, no scheduler is applied and the call runs on the
                        // subscribing thread.
                        if (sync) return upstream;
                        return upstream.subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(Schedulers.computation());
                    }
                })
                .compose(new HttpTransformer<>())
                .retryWhen(new RetryHandler(retryCount, retryDelay, retryCondition))
                .subscribeWith(new CallbackSubscriber<>(context, tag, contentType, callback));
    }

    @Override
    protected Observable<ResponseBody> buildObservable() {
        // Only the url is passed to the PUT; neither httpParams nor a body is handed over here.
        return apiManager.put(url);
    }
}
