/*
 * Builds the Retrofit instance that subclasses wrap and expose through the package-private
 * getRetrofit. createRetrofit assembles an OkHttp client with 30-second timeouts, the caller's
 * interceptors in the given order, optional body logging, SSL parameters from SslUtils and a
 * hostname check tied to the base URL. Responses are parsed with Gson, and calls are adapted first
 * by ApiCallAdapterFactory, then by RxJava2.
 */
package com.calvevik.date.main.http;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.calvevik.date.http.ssl.SslUtils;
import com.calvevik.date.main.http.adapter.ApiCallAdapterFactory;

public abstract class BaseRetrofitClient {

    private Retrofit retrofit;

    BaseRetrofitClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * The base URL serves twice: as the Retrofit base and as the reference for hostname checks.
     */
    static Retrofit createRetrofit(boolean debug, String baseUrl, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each timeout is 30000 ms, which is 30 seconds.
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        // Logging is added after the caller's interceptors, so it records requests as they have
        // already changed them.
        if (debug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        SslUtils.SslParams sslParams = SslUtils.createSslParams(null, null, null);
        OkHttpClient client = builder
                .sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager)
                .hostnameVerifier(new HostnameMatcher(baseUrl))
                .build();
        // Retrofit asks call adapter factories in the order they are added, so
        // ApiCallAdapterFactory gets the first chance and RxJava2 handles the rest.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ApiCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /** Accepts a hostname only if it appears within the configured base URL and the peer certificate matches it. */
    private static final class HostnameMatcher implements HostnameVerifier {

        private final String host;

        private HostnameMatcher(String host) {
            this.host = host;
        }

        @Override // javax.net.ssl.HostnameVerifier
        public boolean verify(String hostname, SSLSession session) {
            // An empty hostname or empty base URL is rejected before the platform check runs.
            if (TextUtils.isEmpty(hostname) || TextUtils.isEmpty(this.host) || !this.host.contains(hostname)) {
                return false;
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
