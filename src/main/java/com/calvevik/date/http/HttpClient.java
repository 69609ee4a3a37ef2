/*
 * Holds process-wide HTTP settings in one lazily created instance and builds an OkHttpClient and a
 * Retrofit ApiService from them on first use. Setters that change the connection (timeouts, base
 * URL, certificates, hostname verifier, interceptors) call reset, which drops both built objects
 * so the next getOkHttpClient or getApiService call rebuilds them. Retry values, cache mode and
 * time, and common headers and params are only stored and read back through static getters, while
 * the cache setters forward to RxCache's shared static state. init records the application context
 * and points the disk cache at a folder under the app's cache directory. The static factories hand
 * out request builders for a URL, and cancel disposes a running subscription.
 */
package com.calvevik.date.http;

import android.app.Application;
import android.content.Context;

import com.calvevik.date.http.api.ApiService;
import com.calvevik.date.http.cache.RxCache;
import com.calvevik.date.http.cache.model.CacheMode;
import com.calvevik.date.http.cache.strategy.CacheStrategy;
import com.calvevik.date.http.model.HttpHeaders;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.ApiRequest;
import com.calvevik.date.http.request.CacheRequest;
import com.calvevik.date.http.request.DownloadRequest;
import com.calvevik.date.http.request.GetRequest;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.http.request.PostRequest;
import com.calvevik.date.http.request.PutRequest;
import com.calvevik.date.http.ssl.SslUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import io.reactivex.disposables.Disposable;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Entry of the request stack: global settings (timeouts, retries, base URL, cache, SSL,
 * interceptors) and the factories of request builders. A relative URL is taken against the base
 * URL ({@link ApiUrls#apiBaseUrl} unless {@link #setBaseUrl} set one).
 */
public final class HttpClient {
    /**
     * Default for all three timeouts, in milliseconds: 60 000 ms is one minute.
     */
    private static final long DEFAULT_TIMEOUT = 60_000;
    /**
     * volatile is what makes the double-checked locking in getInstance sound, since without it
     * another thread could see the reference before construction has finished.
     */
    private static volatile HttpClient instance;
    /**
     * Set only by init; isInitialized tests nothing but this field.
     */
    private static volatile Context context;

    private String baseTag = "HttpClient";
    private boolean logEnabled;
    private long connectTimeout = DEFAULT_TIMEOUT;
    private long readTimeout = DEFAULT_TIMEOUT;
    private long writeTimeout = DEFAULT_TIMEOUT;
    /**
     * The three retry values are only stored here and read back through the static getters.
     * setRetryCount rejects negatives, while the delay setters clamp them to 0.
     */
    private int retryCount = 0;
    private int retryDelay = 500;
    private int retryIncreaseDelay = 0;
    private String baseUrl;
    /**
     * Defaults read back through getCacheMode and getCacheTime; with NO_CACHE, RxCache.transformer
     * passes answers through without storing them.
     */
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private HostnameVerifier hostnameVerifier;
    private InputStream[] certificates;
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final HttpParams commonParams = new HttpParams();

    /**
     * Both are built lazily from the fields above under this instance's monitor; null means the
     * next getter call rebuilds them.
     */
    private OkHttpClient okHttpClient;
    private ApiService apiService;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * The context is stored before anything else. A null app clears it, so isInitialized turns
     * false, but the disk cache directory keeps its previous value.
     */
    public static void init(Application app) {
        context = app;
        getInstance();
        if (app != null) {
            RxCache.setDirectory(new File(app.getCacheDir(), "http-cache"));
        }
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    // ---- global settings ----

    public HttpClient setBaseTag(String tag, boolean log) {
        // No reset here, because the tag and log flag take no part in building the client.
        this.baseTag = tag;
        this.logEnabled = log;
        return this;
    }

    public HttpClient setBaseTag(String tag) {
        // Changes the tag and keeps the current log flag.
        return setBaseTag(tag, logEnabled);
    }

    /**
     * Being synchronized on this instance, the setter shares its lock with getOkHttpClient, so a
     * reset cannot interleave with a build in progress.
     */
    public synchronized HttpClient setConnectTimeout(long millis) {
        connectTimeout = millis;
        reset();
        return this;
    }

    public synchronized HttpClient setReadTimeout(long millis) {
        readTimeout = millis;
        reset();
        return this;
    }

    public synchronized HttpClient setWriteTimeout(long millis) {
        writeTimeout = millis;
        reset();
        return this;
    }

    public HttpClient setRetryCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        retryCount = count;
        return this;
    }

    public HttpClient setRetryDelay(int millis) {
        // Clamped rather than rejected, so -100 is stored as 0.
        retryDelay = Math.max(0, millis);
        return this;
    }

    public HttpClient setRetryIncreaseDelay(int millis) {
        retryIncreaseDelay = Math.max(0, millis);
        return this;
    }

    public synchronized HttpClient setBaseUrl(String url) {
        // A null or empty value makes getBaseUrl fall back to ApiUrls.apiBaseUrl. The reset forces
        // getApiService to build a new Retrofit with the new base.
        baseUrl = url;
        reset();
        return this;
    }

    public HttpClient setCacheStrategy(CacheStrategy strategy) {
        // Cache settings go straight to RxCache's statics, which all RxCache instances share, so
        // no reset is needed.
        RxCache.setStrategy(strategy);
        return this;
    }

    public HttpClient setCacheMaxSize(long bytes) {
        RxCache.setMaxSize(bytes);
        return this;
    }

    public HttpClient setCacheVersion(int version) {
        RxCache.setVersion(version);
        return this;
    }

    public HttpClient setCacheDirectory(File dir) {
        RxCache.setDirectory(dir);
        return this;
    }

    public HttpClient setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public HttpClient setCacheTime(long millis) {
        cacheTime = millis;
        return this;
    }

    public synchronized HttpClient setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
        reset();
        return this;
    }

    public synchronized HttpClient setCertificates(InputStream... certs) {
        certificates = certs;
        reset();
        return this;
    }

    public synchronized HttpClient addInterceptor(Interceptor interceptor) {
        // A null interceptor is ignored and causes no rebuild. Interceptors are kept in the order
        // added and are installed on the builder in that order.
        if (interceptor != null) {
            interceptors.add(interceptor);
            reset();
        }
        return this;
    }

    public HttpClient addCommonHeaders(HttpHeaders headers) {
        // Entries are merged into the shared objects, and getCommonHeaders and getCommonParams
        // return these same objects.
        commonHeaders.put(headers);
        return this;
    }

    public HttpClient addCommonParams(HttpParams params) {
        commonParams.put(params);
        return this;
    }

    public String getBaseTag() {
        return baseTag;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public static String getBaseUrl() {
        String url = getInstance().baseUrl;
        // With baseUrl null or "", this returns ApiUrls.apiBaseUrl; otherwise it returns the set
        // value unchanged.
        return url != null && !url.isEmpty() ? url : ApiUrls.apiBaseUrl;
    }

    public static int getRetryCount() {
        return getInstance().retryCount;
    }

    public static int getRetryDelay() {
        return getInstance().retryDelay;
    }

    public static int getRetryIncreaseDelay() {
        return getInstance().retryIncreaseDelay;
    }

    public static CacheMode getCacheMode() {
        return getInstance().cacheMode;
    }

    public static long getCacheTime() {
        return getInstance().cacheTime;
    }

    public static HttpHeaders getCommonHeaders() {
        return getInstance().commonHeaders;
    }

    public static HttpParams getCommonParams() {
        return getInstance().commonParams;
    }

    /**
     * Every caller holds this instance's lock.
     */
    private void reset() {
        okHttpClient = null;
        apiService = null;
    }

    public static OkHttpClient getOkHttpClient() {
        HttpClient c = getInstance();
        synchronized (c) {
            if (c.okHttpClient == null) {
                // The client is built once under the lock and cached until a setter calls reset.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(c.connectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(c.readTimeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(c.writeTimeout, TimeUnit.MILLISECONDS);
                for (Interceptor i : c.interceptors) {
                    builder.addInterceptor(i);
                }
                // The custom SSL setup applies only when at least one certificate stream was
                // given; otherwise OkHttp's default trust is kept.
                if (c.certificates != null && c.certificates.length > 0) {
                    SslUtils.SslParams ssl = SslUtils.createSslParams(c.certificates, null, null);
                    // The factory and the trust manager from one SslParams are handed to OkHttp
                    // together.
                    builder.sslSocketFactory(ssl.sslSocketFactory, ssl.trustManager);
                }
                // Without a verifier, OkHttp's default hostname check stays in place.
                if (c.hostnameVerifier != null) {
                    builder.hostnameVerifier(c.hostnameVerifier);
                }
                c.okHttpClient = builder.build();
            }
            return c.okHttpClient;
        }
    }

    /** A service on a client with other timeouts (ms; 0 keeps the global one). */
    public static ApiService createApiService(long connect, long read, long write) {
        // newBuilder starts from the global client's settings, so interceptors and SSL carry over
        // and only the timeouts given here change. For example, (0, 120000, 0) changes just the
        // read timeout. Nothing is cached, so each call builds a new client and a new Retrofit.
        OkHttpClient.Builder builder = getOkHttpClient().newBuilder();
        if (connect > 0) {
            builder.connectTimeout(connect, TimeUnit.MILLISECONDS);
        }
        if (read > 0) {
            builder.readTimeout(read, TimeUnit.MILLISECONDS);
        }
        if (write > 0) {
            builder.writeTimeout(write, TimeUnit.MILLISECONDS);
        }
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /** The generic service the request builders send through. */
    public static ApiService getApiService() {
        // The base URL is read when the service is built. A later setBaseUrl resets the service,
        // so it is rebuilt against the new base.
        HttpClient c = getInstance();
        synchronized (c) {
            if (c.apiService == null) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getBaseUrl())
                        .client(getOkHttpClient())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                c.apiService = retrofit.create(ApiService.class);
            }
            return c.apiService;
        }
    }

    // ---- request factories (the type argument, where given, only names the data type) ----

    public static <T> LiveDataRequest request(String url) {
        // request, newRequest, create, newParamRequest and newLiveDataRequest all build the same
        // LiveDataRequest for the URL.
        return new LiveDataRequest(url);
    }

    public static <T> LiveDataRequest newRequest(String url) {
        return new LiveDataRequest(url);
    }

    public static <T> LiveDataRequest create(String url) {
        return new LiveDataRequest(url);
    }

    public static <T> LiveDataRequest newParamRequest(String url) {
        return new LiveDataRequest(url);
    }

    public static <T> LiveDataRequest newLiveDataRequest(String url) {
        return new LiveDataRequest(url);
    }

    public static <T> ApiRequest createRequest(String url) {
        return new ApiRequest(url);
    }

    public static <T> PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static <T> GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static CacheRequest newCacheRequest(String url) {
        return new CacheRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DownloadRequest download(String url) {
        return new DownloadRequest(url);
    }

    public static void cancel(Disposable disposable) {
        // A null or already disposed subscription is left alone, so calling this twice is
        // harmless.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void cancelRequest(Disposable disposable) {
        // Same as cancel.
        cancel(disposable);
    }
}
