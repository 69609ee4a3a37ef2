/*
 * Declares the Retrofit POST endpoints for live reward rankings, video labels and real room ids.
 * Each call form-encodes its arguments and yields an RxJava Observable of an HttpResp that wraps a
 * ResultList. Every method takes the access token as a form field, and LiveRewardRequest is the
 * caller that fills these arguments.
 */
package com.calvevik.date.main.http.live.api;

import com.calvevik.date.main.bean.LiveRewardListData;
import com.calvevik.date.main.http.shortvideo.model.VideoTypeBean;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LiveApi {

    @FormUrlEncoded
    @POST("/top/top/hour")
    Observable<HttpResp<ResultList<LiveRewardListData>>> fetchHourlyTop(@Field("access_token") String token);

    @FormUrlEncoded
    @POST("/top/top/anchor")
    Observable<HttpResp<ResultList<LiveRewardListData>>> fetchAnchorTop(@Field("access_token") String token,
                                                               @Field("anchor_id") String anchorId);

    /**
     * This is the only ranking call that takes both a uid and a room_id; LiveRewardRequest fills
     * them from setUid and setRoomId.
     */
    @FormUrlEncoded
    @POST("/top/top/current")
    Observable<HttpResp<ResultList<LiveRewardListData>>> fetchCurrentTop(@Field("access_token") String token,
                                                                @Field("uid") String uid,
                                                                @Field("room_id") String roomId);

    /**
     * 获取视频标签
     */
    @FormUrlEncoded
    @POST("/video/video/label")
    Observable<HttpResp<ResultList<VideoTypeBean>>> fetchVideoLabels(@Field("access_token") String token);

    /**
     * 获取真实房间ID
     */
    @FormUrlEncoded
    @POST("/room/room/realRoomIds")
    Observable<HttpResp<ResultList<String>>> fetchRealRoomIds(@Field("ids") String ids,
                                                     @Field("access_token") String token);

}
