/*
 * Fetches tokens over HTTP with Retrofit and passes each outcome to the registered TokenCallback
 * listeners. init must run first, because requestToken uses the api built there. Callbacks run on
 * a 10-thread pool set as Retrofit's callback executor, not on the caller's thread. Listeners sit
 * in a copy-on-write list, so a listener added or removed during a dispatch does not change that
 * dispatch.
 */
package com.vellarex.live.agora.proxy;

import com.vellarex.live.agora.proxy.api.TokenApi;
import com.vellarex.live.agora.proxy.struts.request.AgoraTokenRequest;
import com.vellarex.live.agora.proxy.struts.response.AgoraTokenResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class TokenRequester {

    private TokenApi api;
    private List<TokenCallback> listeners = new CopyOnWriteArrayList<>();

    /**
     * Only the first call takes effect; once api exists, later hosts are ignored.
     */
    void init(String host) {
        if (api != null) {
            return;
        }
        final OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(builder.build())
                .callbackExecutor(Executors.newFixedThreadPool(10))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(TokenApi.class);
    }

    /**
     * Synchronized so the contains check and the add happen together and a listener is never
     * stored twice.
     */
    synchronized void addListener(TokenCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * request must be an AgoraTokenRequest with a non-null type. The type "rtc" sets the RTC flag,
     * and requestType is used only in error callbacks.
     */
    void requestToken(int requestType, Object request, boolean refresh) {
        final AgoraTokenRequest req = (AgoraTokenRequest) request;
        final boolean rtc = req.type.equals("rtc");
        final Call<AgoraTokenResponse> call = api.refreshToken(req.userToken, req.type, req.rid);
        call.enqueue(new Callback<AgoraTokenResponse>() {
            @Override
            public void onResponse(Call<AgoraTokenResponse> call, Response<AgoraTokenResponse> response) {
                final AgoraTokenResponse body = response.body();
                String errorMsg = null;
                // An empty body gives code -2 with either the server's error body text or a fixed
                // message. If reading the error body throws, errorMsg stays null and no listener
                // hears about this response.
                if (body == null) {
                    try {
                        errorMsg = response.errorBody() == null ? "Response content is null" : response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                for (TokenCallback listener : listeners) {
                    if (body == null) {
                        if (errorMsg != null) {
                            listener.onError2(requestType, -2, errorMsg);
                        }
                        continue;
                    }
                    // Code 0 means success; any other code is passed on with the server's msg.
                    if (body.code == 0) {
                        listener.onTokenReceived(refresh, rtc, body);
                        continue;
                    }
                    listener.onError2(requestType, body.code, body.msg);
                }
            }

            @Override
            public void onFailure(Call<AgoraTokenResponse> call, Throwable t) {
                // Transport failures use code -1 with the throwable's message.
                for (TokenCallback listener : listeners) {
                    listener.onError2(requestType, -1, t.getMessage());
                }

            }
        });
    }

    synchronized void removeListener(TokenCallback listener) {
        listeners.remove(listener);
    }

}
