/*
 * Adapts Retrofit service methods declared as LiveData<ApiResponse<T>>. The get method checks the
 * declared return type layer by layer and hands the inner body type T to LiveDataCallAdapter. A
 * LiveData return of any other shape fails with IllegalArgumentException.
 */
package com.calvevik.date.main.http.adapter;

import androidx.lifecycle.LiveData;

import com.calvevik.date.model.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets a Retrofit service method return LiveData&lt;ApiResponse&lt;T&gt;&gt; (through
 * LiveDataCallAdapter); other return types are left to the next factory.
 */
public class ApiCallAdapterFactory extends CallAdapter.Factory {

    public static ApiCallAdapterFactory create() {
        return new ApiCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory declines, so return types that are not
        // LiveData go to the next registered factory.
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("LiveData return type must be parameterized as LiveData<ApiResponse<T>>");
        }
        // For LiveData<ApiResponse<User>>, observableType is ApiResponse<User> and bodyType below
        // is User; a wildcard such as ? extends ApiResponse<User> resolves to its upper bound.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observableType) != ApiResponse.class) {
            throw new IllegalArgumentException("LiveData type must be ApiResponse<T>");
        }
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ApiResponse must be parameterized");
        }
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<>(bodyType);
    }
}
