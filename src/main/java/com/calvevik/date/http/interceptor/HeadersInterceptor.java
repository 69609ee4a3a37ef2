/*
 * Works as an OkHttp interceptor. It builds its header set once, in the constructor, then copies
 * each request and adds every header from that set the request lacks. A header already on the
 * request always wins.
 */
package com.calvevik.date.http.interceptor;

import android.os.Build;

import com.calvevik.date.http.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds the common headers (platform, device, accept) and any given ones the request lacks. */
public class HeadersInterceptor implements Interceptor {
    private final HttpHeaders headers = new HttpHeaders();

    public HeadersInterceptor() {
        headers.put("Accept", "application/json");
        headers.put("platform", "android");
        headers.put("os-version", String.valueOf(Build.VERSION.SDK_INT));
        // A null model becomes "", because HttpHeaders.put drops null values.
        headers.put("device-model", Build.MODEL == null ? "" : Build.MODEL);
    }

    public HeadersInterceptor(HttpHeaders extra) {
        this();
        // The extra headers are added after the defaults, so an extra header with the same name
        // replaces the default value.
        headers.put(extra);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            // Only absent names are added, so a header the caller set on the request is never
            // overwritten.
            if (request.header(e.getKey()) == null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
