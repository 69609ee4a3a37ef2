package com.calvevik.date.main.http.comm.api;

import com.calvevik.date.main.http.comm.model.GlobalConfig;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 公共模块配置 API
 */
public interface CommConfigApi {

    /**
     * 获取配置
     */
    @GET("/common/config/index")
    Observable<HttpResp<GlobalConfig>> fetchConfig();

    /**
     * 文本内容检测
     */
    @FormUrlEncoded
    @POST("/common/contentCheck/check")
    Observable<HttpResp> checkContent(@Field("since") String since, @Field("text") String text, @Field("access_token") String at);
}
