package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络关注相关的api
 */

public interface FollowApi {

    /**
     * 设置关注的网络状态
     * @param friendId   好友id
     * @param status    关注状态
     */
    @FormUrlEncoded
    @POST("/user/user/follow")
    Observable<HttpResp> setFollowStatus(@Field("user_id") String friendId,
                                                 @Field("status") String status,
                                                 @Field("access_token") String token);
}
