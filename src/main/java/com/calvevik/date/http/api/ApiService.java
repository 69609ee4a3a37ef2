/*
 * Retrofit interface in which every method takes its URL through @Url, so one service serves any
 * endpoint and each request builder picks the method that matches its HTTP verb and payload form.
 * Every call returns the raw ResponseBody wrapped in an RxJava Observable, so turning it into data
 * is left to the caller.
 */
package com.calvevik.date.http.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** Generic service behind every request builder: the URL and parameters come from the builder. */
public interface ApiService {

    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Here the params go into the query string and the body is sent as given.
     */
    @POST
    Observable<ResponseBody> postBody(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body RequestBody body);

    @HTTP(method = "PUT", hasBody = true)
    Observable<ResponseBody> putBody(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body RequestBody body);

    @HTTP(method = "DELETE", hasBody = true)
    Observable<ResponseBody> deleteBody(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body RequestBody body);

    @PUT
    Observable<ResponseBody> put(@Url String url);

    @PUT
    Observable<ResponseBody> put(@Url String url, @QueryMap Map<String, String> params);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
