/*
 * Sends a request built by BaseBodyRequest and delivers its typed result in three forms: an
 * Observable from requestResult, a LiveData from requestLiveData, or calls on an ApiCallback
 * through the execute methods. Each form uses the same chain: map the body to the result type,
 * pick schedulers, apply the cache transformer, retry, then extract the data. The LiveData form
 * can block duplicate requests. It keeps an MD5 key of url plus params in pendingRequests from the
 * moment the first observer activates until the request emits a value or an error. The lifecycle
 * variants bind the subscription to a LifecycleProvider, so the matching lifecycle event cuts the
 * stream off.
 */
package com.calvevik.date.http.request;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;

import com.calvevik.date.http.cache.model.CacheResult;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.callback.ApiCallbackWithCache;
import com.calvevik.date.http.callback.ApiResultCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.func.DataExtractor;
import com.calvevik.date.http.func.ResultMapper;
import com.calvevik.date.http.func.RetryHandler;
import com.calvevik.date.http.model.ApiResult;
import com.calvevik.date.http.subscriber.CacheObserver;
import com.calvevik.date.http.util.SchedulerHelper;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.utils.FileUtils;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

public class LiveDataRequest extends BaseBodyRequest<LiveDataRequest> {

    public LiveDataRequest(String url) {
        super(url);
    }

    public <T> Observable<T> requestClass(final Class<T> tClass) {
        return requestResult(new ApiResultCallback<ApiResult<T>, T>(tClass) {
        });
    }

    /**
     * useCache here only switches duplicate blocking on or off; response caching still follows
     * cacheMode inside requestResult.
     */
    public <T> LiveData<LiveDataRespData<T>> requestLiveData(final Class<T> tClass, boolean useCache) {
        return liveDataWithCache(new ApiResultCallback<ApiResult<T>, T>(tClass) {
        }, useCache);
    }

    private <T> LiveData<LiveDataRespData<T>> liveDataWithCache(final ApiResultCallback<ApiResult<T>, T> resultCallback, boolean useCache) {

        if (useCache) {
            // Two requests match only when both the url and the string form of their params are
            // equal. The same key is computed again, in the same way, when it is stored and when
            // it is cleared.
            String key = FileUtils.md5(url + params().toString());

            // A duplicate gets null instead of a LiveData, so callers must null-check. The key
            // is held in pendingRequests from when the first request starts until it emits a
            // value or an error.
            if (pendingRequests.containsKey(key)) {
                Log.i("PostRequest", " 请求被拦截, 当前已有相同请求任务 ==" + pendingRequests.size());
                return null;
            }
        }

        // The LiveData is lazy: nothing is sent until it gets its first active observer. A
        // LiveData that is never observed never starts the request and never puts its key in
        // pendingRequests.
        return new LiveData<LiveDataRespData<T>>() {

            // LiveData calls onActive each time its active observers go from none to some, for
            // example when a screen resumes. compareAndSet lets only the first activation start
            // the request.
            private final AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();

                if (started.compareAndSet(false, true)) {

                    if (useCache) {
                        // The key is stored at activation, not when the LiveData is created. The
                        // check above therefore sees only requests whose LiveData is already being
                        // observed.
                        pendingRequests.put(FileUtils.md5(url + params().toString()), "");
                    }

                    // The Disposable is not kept, so the subscription runs until the chain ends
                    // whether or not anyone still observes. postValue hands each result to the
                    // main thread whatever scheduler the chain ends on.
                    LiveDataRequest.this.requestResult(resultCallback).subscribe(
                            new Consumer<T>() {
                                @Override
                                public void accept(T t) {

                                    // A success carries data and no exception; the error path
                                    // below carries an ApiException and no data, so observers tell
                                    // the two apart by success.
                                    LiveDataRespData<T> respData = new LiveDataRespData<>();
                                    respData.success = true;
                                    respData.mData = t;
                                    postValue(respData);

                                    if (useCache) {
                                        // The key is cleared on the first value. Any later
                                        // emission from the same chain arrives after a new
                                        // identical request is already allowed.
                                        clearCacheKey();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable error) throws Exception {
                                    handleError(error);
                                }

                                public void handleError(Throwable error) {
                                    // Errors that are already an ApiException pass through
                                    // unchanged; any other Throwable goes through ApiException.a
                                    // first.
                                    ApiException ex = error instanceof ApiException ? ((ApiException) error) : ApiException.a(error);
                                    LiveDataRespData<T> respData = new LiveDataRespData<>();
                                    respData.success = false;
                                    respData.mException = ex;
                                    postValue(respData);

                                    if (useCache) {
                                        clearCacheKey();
                                    }
                                }
                            }
                    );
                }
            }
        };
    }

    /**
     * Recomputes the key from the current url and params; if params change between the put and
     * this call, the key removed is not the one stored.
     */
    private void clearCacheKey() {
        String key = FileUtils.md5(url + params().toString());
        pendingRequests.remove(key);
    }

    /**
     * Same order as the GET variant. Because retryWhen comes after the cache step, each retry
     * resubscribes to both the request and the cache lookup.
     */
    public <T> Observable<T> requestResult(final ApiResultCallback<? extends ApiResult<T>, T> resultCallback) {

        return ((LiveDataRequest) self())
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
     * Same as execute, but the subscription ends when the given lifecycle reaches its matching
     * event.
     */
    public <T> Disposable executeWithLifecycle(final ApiCallback<T> callback, LifecycleProvider<Lifecycle.Event> lifecycle) {
        return executeWithCacheLifecycle(new ApiCallbackWithCache<ApiResult<T>, T>(callback) {
        },lifecycle);
    }

    public <T> Disposable executeWithCache(final ApiCallbackWithCache<? extends ApiResult<T>, T> callbackWithCache) {
        // A null lifecycle means no binding is applied.
        return executeWithCacheLifecycle(callbackWithCache,null);
    }

    public <T> Disposable executeWithCacheLifecycle(final ApiCallbackWithCache<? extends ApiResult<T>, T> callbackWithCache, LifecycleProvider<Lifecycle.Event> lifecycle) {

        // Unlike the GET variant, this goes through buildObservable, so the call is the one
        // BaseBodyRequest builds.
        Observable observable = ((LiveDataRequest) self()).wrapCache(buildObservable(), callbackWithCache);

        if (null != lifecycle){
            // The binding is placed after wrapCache, so the lifecycle event cuts the whole chain,
            // retries included, before extraction and delivery.
            observable = observable.compose(lifecycle.bindToLifecycle());
        }
        final Type tType = callbackWithCache.getCallback().getRawType();
        // A callback typed as CacheResult gets the wrapper; any other type gets T unwrapped by
        // DataExtractor.
        if (CacheResult.class != tType) {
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
        // Falls back to ResponseBody when no callback is given; the chain stops after retry and
        // emits CacheResult wrappers.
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
