package com.calvevik.date.main.http.dynamic.service;

import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 功能描述：Greet（打招呼）
 */
public interface GreetService {

    /**
     * 打招呼 /chat/greet/greetSet
     */
    @FormUrlEncoded
    @POST("/chat/greet/greetSet")
    Observable<HttpResp<Post>> setGreet(@FieldMap Map<String, String> maps);

}
