package com.calvevik.date.http.request;

import androidx.lifecycle.LiveData;

import com.calvevik.date.model.LiveDataRespData;

import java.io.File;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * A request with a body, sent as POST: the parameters as a form, or a JSON/text/raw body given
 * with {@link #upJson}/{@link #upString}/{@link #requestBody}, or a multipart body when files are
 * added (the parameters then go as parts too).
 */
public abstract class BaseBodyRequest<R extends BaseBodyRequest<R>> extends BaseRequest<R> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /** HTTP methods of {@link #setMethod(int)}. */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;

    protected RequestBody requestBody;
    private MultipartBody.Builder multipart;
    /** -1: POST, the parameters as a form (or the body when one is set). */
    private int method = -1;

    public BaseBodyRequest(String url) {
        super(url);
    }

    public R requestBody(RequestBody body) {
        this.requestBody = body;
        return self();
    }

    public R upJson(String json) {
        this.requestBody = RequestBody.create(JSON, json);
        return self();
    }

    /** A JSON body. */
    public R setBody(String json) {
        return upJson(json);
    }

    /** One of METHOD_GET (parameters in the query, no body), METHOD_POST, METHOD_PUT, METHOD_DELETE. */
    public R setMethod(int method) {
        this.method = method;
        return self();
    }

    public R upString(String text) {
        this.requestBody = RequestBody.create(TEXT, text);
        return self();
    }

    public R upBytes(byte[] bytes) {
        this.requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        return self();
    }

    public R params(String key, File file) {
        if (multipart == null) {
            multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        MediaType type = MediaType.parse("application/octet-stream");
        multipart.addFormDataPart(key, file.getName(), RequestBody.create(type, file));
        return self();
    }

    /** The answer's "info" as an Observable of the given class. */
    public abstract <T> Observable<T> requestClass(Class<T> tClass);

    /** The answer as a LiveData, sent when first observed. */
    public abstract <T> LiveData<LiveDataRespData<T>> requestLiveData(Class<T> tClass, boolean useCache);

    public <T> Observable<T> execute(Class<T> tClass) {
        return requestClass(tClass);
    }

    public <T> Observable<T> asObservable(Class<T> tClass) {
        return requestClass(tClass);
    }

    public <T> LiveData<LiveDataRespData<T>> asLiveData(Class<T> tClass, boolean useCache) {
        return requestLiveData(tClass, useCache);
    }

    public <T> LiveData<LiveDataRespData<T>> toLiveData(Class<T> tClass, boolean useCache) {
        return requestLiveData(tClass, useCache);
    }

    @Override
    protected Observable<ResponseBody> buildObservable() {
        if (method == METHOD_GET) {
            return apiManager.get(url, headers.headersMap, httpParams.urlParamsMap);
        }
        if (method == METHOD_PUT || method == METHOD_DELETE) {
            RequestBody body = requestBody != null ? requestBody : RequestBody.create(null, new byte[0]);
            return method == METHOD_PUT
                    ? apiManager.putBody(url, headers.headersMap, httpParams.urlParamsMap, body)
                    : apiManager.deleteBody(url, headers.headersMap, httpParams.urlParamsMap, body);
        }
        if (multipart != null) {
            for (java.util.Map.Entry<String, String> e : httpParams.urlParamsMap.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            return apiManager.postBody(url, headers.headersMap, new java.util.HashMap<String, String>(), multipart.build());
        }
        if (requestBody != null) {
            return apiManager.postBody(url, headers.headersMap, httpParams.urlParamsMap, requestBody);
        }
        return apiManager.post(url, headers.headersMap, httpParams.urlParamsMap);
    }
}
