/*
 * Builds a GET request from the url and URL parameters and turns the response body into typed
 * results through an RxJava chain. The chain runs in a fixed order. The body is mapped to the
 * callback's result type, moved to the sync or io/main schedulers, passed through the cache
 * transformer for the chosen cache mode, retried on error, and unwrapped to its data.
 * requestResult returns that chain for the caller to subscribe to. execute and executeWithCache
 * subscribe it themselves to a CacheObserver that reports to an ApiCallback, and hand back the
 * Disposable.
 */
package com.calvevik.date.http.request;

import com.calvevik.date.http.cache.model.CacheResult;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.callback.ApiCallbackWithCache;
import com.calvevik.date.http.callback.ApiResultCallback;
import com.calvevik.date.http.func.DataExtractor;
import com.calvevik.date.http.func.ResultMapper;
import com.calvevik.date.http.func.RetryHandler;
import com.calvevik.date.http.model.ApiResult;
import com.calvevik.date.http.subscriber.CacheObserver;
import com.calvevik.date.http.util.SchedulerHelper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class CacheRequest extends BaseRequest<CacheRequest> {

    public CacheRequest(String url) {
        super(url);
    }

    /**
     * Source of the chain in requestResult; executeWithCache does not call this method and builds
     * the same GET call inline instead.
     */
    @Override
    protected Observable<ResponseBody> buildObservable() {
        return apiManager.get(url, httpParams.urlParamsMap);
    }

    public <T> Observable<T> requestClass(final Class<T> tClass) {
        // Created as an anonymous subclass with empty braces, so ApiResult<T> stays in the class's
        // generic superclass signature instead of being erased.
        return requestResult(new ApiResultCallback<ApiResult<T>, T>(tClass) {
        });
    }

    /**
     * retryWhen sits after the cache transformer, so each retry resubscribes to the whole upstream
     * and runs both the request and the cache lookup again. DataExtractor runs last, so the
     * subscriber sees only extracted data.
     */
    public <T> Observable<T> requestResult(final ApiResultCallback<? extends ApiResult<T>, T> resultCallback) {

        return ((CacheRequest) self())
                .buildObservable()
                //-2 将泛型调整结果
                .map(new ResultMapper<>(resultCallback.getType()))
                //-1 设置线程
                .compose(sync ? SchedulerHelper.syncTransformer() : SchedulerHelper.ioMainTransformer())
                //0 加载缓存数据和请求数据
                .compose(rxCache.transformer(cacheMode, resultCallback.getCallType()))
                .retryWhen(new RetryHandler(retryCount, retryDelay, retryCondition))
                //2 接口返回前置处理
                .compose(new ObservableTransformer() {
                    @Override
                    public ObservableSource apply(Observable upstream) {
                        return upstream.map(new DataExtractor<>());
                    }
                });
    }

    public <T> Disposable execute(final ApiCallback<T> callback) {
        return executeWithCache(new ApiCallbackWithCache<ApiResult<T>, T>(callback) {
        });
    }

    /**
     * The callback's raw type decides what it receives. For CacheResult the wrapper is delivered
     * as is; for anything else, DataExtractor unwraps each CacheResult to T first.
     */
    public <T> Disposable executeWithCache(final ApiCallbackWithCache<? extends ApiResult<T>, T> callbackWithCache) {

        Observable observable = ((CacheRequest) self()).wrapCache(apiManager.get(url, httpParams.urlParamsMap), callbackWithCache);
        final Type tType = callbackWithCache.getCallback().getRawType();
        if (CacheResult.class != tType) {
            // subscribeWith returns the CacheObserver itself, cast to Disposable so the caller can
            // cancel the request.
            return (Disposable) observable.compose(new ObservableTransformer<CacheResult<T>, T>() {
                @Override
                public ObservableSource<T> apply(Observable<CacheResult<T>> upstream) {
                    return upstream.map(new DataExtractor<>());
                }
            }).subscribeWith(new CacheObserver<>(context, callbackWithCache.getCallback()));
        }
        return (Disposable) observable.subscribeWith(new CacheObserver<>(context, callbackWithCache.getCallback()));
    }

    /**
     * 包装缓存
     */
    private <T> Observable<CacheResult<T>> wrapCache(Observable apiResultObservable, ApiCallbackWithCache<? extends ApiResult<T>, T> callback) {
        // Without a callback the body is mapped as ResponseBody. Unlike requestResult, the chain
        // ends after retry and emits CacheResult wrappers, so extraction is left to the caller.
        Type resultType = (null != callback) ? callback.getType() : new TypeToken<ResponseBody>() {
        }.getType();
        return apiResultObservable
                //-2 将泛型调整结果
                .map(new ResultMapper<>(resultType))
                //-1 设置线程
                .compose(sync ? SchedulerHelper.syncTransformer() : SchedulerHelper.ioMainTransformer())
                //0 加载缓存数据和请求数据
                .compose(rxCache.transformer(cacheMode, callback.getCallback().getType()))
                .retryWhen(new RetryHandler(retryCount, retryDelay, retryCondition));
    }
}
