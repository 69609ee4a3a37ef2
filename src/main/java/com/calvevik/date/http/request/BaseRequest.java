/*
 * Builds an HTTP request step by step and then runs it. The constructor fills in the URL, cache,
 * retry, context and common parameters and headers from HttpClient's global settings. Each setter
 * then changes one setting and returns the concrete subclass through self(), so calls can be
 * chained. execute(ApiCallback) takes the subclass's buildObservable stream, parses each body with
 * ResultMapper into the callback's type, picks the threads, adds RetryHandler, and subscribes a
 * CacheObserver that passes the events to the callback. Settings are read when execute runs, so
 * all configuration must happen before that call.
 */
package com.calvevik.date.http.request;

import android.content.Context;

import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.api.ApiService;
import com.calvevik.date.http.cache.RxCache;
import com.calvevik.date.http.cache.model.CacheMode;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.func.ResultMapper;
import com.calvevik.date.http.func.RetryHandler;
import com.calvevik.date.http.model.HttpHeaders;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.subscriber.CacheObserver;
import com.calvevik.date.http.util.SchedulerHelper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import okhttp3.ResponseBody;

/**
 * Common part of the request builders: URL, parameters, headers, cache and retry settings, all
 * taken from the HttpClient settings and chainable. Subclasses say how the call is sent
 * ({@link #buildObservable()}).
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> implements HttpRequest {
    /** Keys of requests in flight, used to drop an identical second request. */
    protected static final Map<String, String> pendingRequests = new ConcurrentHashMap<>();

    protected String url;
    protected HttpParams httpParams = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    protected ApiService apiManager;
    protected RxCache rxCache;
    protected CacheMode cacheMode;
    protected boolean sync;
    protected int retryCount;
    protected int retryDelay;
    protected int retryIncreaseDelay;
    protected Predicate<Throwable> retryCondition = RetryHandler.NETWORK_ERRORS;
    protected Context context;
    protected Object tag;
    /** Per-request timeouts in ms; 0 keeps the HttpClient setting. */
    protected long connectTimeout;
    protected long readTimeout;
    protected long writeTimeout;

    public BaseRequest(String url) {
        // The base URL is read once, here, so a later change to HttpClient's base URL does not
        // affect a request that already exists.
        this.url = resolve(url);
        this.apiManager = HttpClient.getApiService();
        this.rxCache = new RxCache(new Callable<String>() {
            @Override
            public String call() {
                return BaseRequest.this.url + "?" + httpParams.toString();
            }
        });
        this.rxCache.setCacheTime(HttpClient.getCacheTime());
        this.cacheMode = HttpClient.getCacheMode();
        this.retryCount = HttpClient.getRetryCount();
        this.retryDelay = HttpClient.getRetryDelay();
        this.retryIncreaseDelay = HttpClient.getRetryIncreaseDelay();
        this.context = HttpClient.getContext();
        // Common parameters and headers go in first, before any per-request param or headers call
        // adds to the same objects.
        this.httpParams.put(HttpClient.getCommonParams());
        this.headers.put(HttpClient.getCommonHeaders());
    }

    /** An absolute URL stays; a path is taken against the base URL. */
    static String resolve(String url) {
        // A null URL means the request goes to the base URL itself.
        if (url == null) {
            return HttpClient.getBaseUrl();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = HttpClient.getBaseUrl();
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }

    /**
     * This unchecked cast holds only when a subclass passes itself as R, as DownloadRequest does
     * with BaseRequest<DownloadRequest>.
     */
    protected R self() {
        return (R) this;
    }

    /** The call as sent: an Observable of the raw answer body. */
    protected abstract Observable<ResponseBody> buildObservable();

    public String getUrl() {
        return url;
    }

    // ---- parameters ----

    public HttpParams params() {
        return httpParams;
    }

    public R param(String key, String value) {
        // Every single-key alias (params, addParam, in both String and Object forms) ends here.
        httpParams.put(key, value);
        return self();
    }

    public R param(String key, Object value) {
        httpParams.put(key, value);
        return self();
    }

    public R params(String key, String value) {
        return param(key, value);
    }

    public R params(String key, Object value) {
        return param(key, value);
    }

    public R addParam(String key, String value) {
        return param(key, value);
    }

    public R addParam(String key, Object value) {
        return param(key, value);
    }

    public R params(HttpParams params) {
        // Every HttpParams and Map alias below (withParams, addParams, setParams, paramMap,
        // execute(HttpParams)) ends in one of these two bulk puts.
        httpParams.put(params);
        return self();
    }

    public R withParams(HttpParams params) {
        return params(params);
    }

    public R addParams(HttpParams params) {
        return params(params);
    }

    public R params(Map<String, String> params) {
        httpParams.put(params);
        return self();
    }

    public R addParams(Map<String, String> params) {
        return params(params);
    }

    /** Adds the parameters and gives the request back (callers chain the run after it). */
    public R execute(HttpParams params) {
        return params(params);
    }

    public R setParams(HttpParams params) {
        return params(params);
    }

    public R paramMap(Map<String, String> params) {
        return params(params);
    }

    public R removeParam(String key) {
        httpParams.remove(key);
        return self();
    }

    // ---- headers and options ----

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R headers(HttpHeaders h) {
        headers.put(h);
        return self();
    }

    public R addHeader(String key, String value) {
        return headers(key, value);
    }

    public R cacheMode(CacheMode mode) {
        cacheMode = mode;
        return self();
    }

    public R cacheKey(String key) {
        rxCache.setKey(key);
        return self();
    }

    public R cacheTime(long millis) {
        rxCache.setCacheTime(millis);
        return self();
    }

    /** Runs the request on the calling thread and answers there. */
    public R syncRequest(boolean sync) {
        this.sync = sync;
        return self();
    }

    public R retryCount(int count) {
        retryCount = count;
        return self();
    }

    public R retryDelay(int millis) {
        retryDelay = millis;
        return self();
    }

    public R retryIncreaseDelay(int millis) {
        retryIncreaseDelay = millis;
        return self();
    }

    public R retryCondition(Predicate<Throwable> condition) {
        retryCondition = condition;
        return self();
    }

    /** Request mode: the ordinal of a {@link CacheMode} (0 = no cache). */
    public R setMode(int mode) {
        // The mode is an index into CacheMode.values(). For example, with mode 0 the first
        // constant is used. Any negative value, or one equal to or above the number of constants,
        // falls back to NO_CACHE.
        CacheMode[] modes = CacheMode.values();
        cacheMode = mode >= 0 && mode < modes.length ? modes[mode] : CacheMode.NO_CACHE;
        return self();
    }

    public R setRequestType(int type) {
        return setMode(type);
    }

    public R setConnectTimeout(long millis) {
        connectTimeout = millis;
        // Each timeout setter builds a new ApiService from all three current values. A timeout not
        // yet set is passed as 0. Setting connect and then read timeouts therefore builds two
        // services, and the second carries both values.
        apiManager = HttpClient.createApiService(connectTimeout, readTimeout, writeTimeout);
        return self();
    }

    public R setReadTimeout(long millis) {
        readTimeout = millis;
        apiManager = HttpClient.createApiService(connectTimeout, readTimeout, writeTimeout);
        return self();
    }

    public R setWriteTimeout(long millis) {
        writeTimeout = millis;
        apiManager = HttpClient.createApiService(connectTimeout, readTimeout, writeTimeout);
        return self();
    }

    public R context(Context context) {
        this.context = context;
        return self();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    // ---- running ----

    /** Sends the request and gives the parsed "info" (or the ApiException) to the callback. */
    @Override
    public <T> Disposable execute(ApiCallback<T> callback) {
        // Parsing sits before compose, so in async mode ResultMapper runs on the io thread.
        // retryWhen sits last, so a failure from parsing also goes through retryCondition and can
        // trigger a resubscription of the whole chain.
        Observable<T> observable = buildObservable()
                .map(new ResultMapper<T>(callback.getType()))
                .compose(sync ? SchedulerHelper.<T>syncTransformer() : SchedulerHelper.<T>ioMainTransformer())
                .retryWhen(new RetryHandler(retryCount, retryDelay, retryIncreaseDelay, retryCondition));
        // The returned Disposable is the CacheObserver, so disposing it stops delivery to the
        // callback.
        return observable.subscribeWith(new CacheObserver<T>(context, callback));
    }

    @Override
    public <T> Disposable requestResult(ApiCallback<T> callback) {
        // requestResult, enqueue and executeWithDisposable are all plain aliases of
        // execute(ApiCallback).
        return execute(callback);
    }

    public <T> Disposable enqueue(ApiCallback<T> callback) {
        return execute(callback);
    }

    public <T> Disposable executeWithDisposable(ApiCallback<T> callback) {
        return execute(callback);
    }
}
