/*
 * Adapts a Retrofit call into LiveData that holds an ApiResponse, which wraps either the HTTP
 * response or the error thrown. Retrofit reads responseType to choose how to convert the body,
 * then passes each call to adapt. The request is sent only when the LiveData first gets an active
 * observer, and the single result is then posted to observers.
 */
package com.calvevik.date.main.http.adapter;

import androidx.lifecycle.LiveData;

import com.calvevik.date.model.ApiResponse;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveDataCallAdapter<R> implements CallAdapter {

    @Override
    public Object adapt(Call call) {
        return toLiveData(call);
    }

    private final Type valueType;

    public LiveDataCallAdapter(Type valueType) {
        this.valueType = valueType;
    }

    @Override
    public Type responseType() {
        // Returns the type given to the constructor, which Retrofit uses to convert the response
        // body into R.
        return valueType;
    }

    public LiveData<ApiResponse<R>> toLiveData(Call<R> call) {
        return new LiveData<ApiResponse<R>>() {
            // onActive runs each time the LiveData goes from no active observers to one.
            // compareAndSet lets only the first run enqueue the call, so a later reactivation gets
            // the value already posted and does not send the request again.
            final AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            // postValue is used because the Retrofit callback need not run on the
                            // main thread; it delivers the value to observers on the main thread.
                            postValue(new ApiResponse<R>(response));
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable throwable) {
                            postValue(new ApiResponse<R>(throwable));
                        }
                    });
                }
            }
        };
    }
}
