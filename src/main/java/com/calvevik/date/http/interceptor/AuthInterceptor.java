package com.calvevik.date.http.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevik.base.BaseApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored login token (preference "access_token" of the app's "pref_talk" file) as the
 * header {@value #HEADER} when the request does not carry one.
 */
public class AuthInterceptor implements Interceptor {
    public static final String HEADER = "access-token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header(HEADER) != null) {
            return chain.proceed(request);
        }
        String token = storedToken();
        if (token == null || token.isEmpty()) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header(HEADER, token).build());
    }

    private static String storedToken() {
        Context context = BaseApplication.getInstance();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("pref_talk", Context.MODE_PRIVATE);
        return prefs.getString("access_token", null);
    }
}
