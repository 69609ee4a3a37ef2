package com.calvevik.date.main.http.comm.api;

import com.calvevik.date.main.http.comm.model.CommWords;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 常用语 API
 */
public interface SentenceApi {

    /**
     * 列表
     */
    @FormUrlEncoded
    @POST("/chat/sentence/list")
    Observable<HttpResp<ResultList<CommWords>>> listSentences(@Field("peer_id") String peerId
            , @Field("page") String page, @Field("limit") String limit, @Field("access_token") String at);

    /**
     * 创建
     */
    @FormUrlEncoded
    @POST("/chat/sentence/create")
    Observable<HttpResp> createSentence(@Field("sentence") String sentence, @Field("access_token") String at);

    /**
     * 删除
     */
    @FormUrlEncoded
    @POST("/chat/sentence/destroy")
    Observable<HttpResp> deleteSentence(@Field("sentence_id") String sentenceId, @Field("access_token") String at);
}
