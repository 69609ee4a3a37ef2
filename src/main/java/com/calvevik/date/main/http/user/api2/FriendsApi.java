package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.main.http.user.model.FriendInfo;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 好友相关的网络api
 */

public interface FriendsApi {
    /**
     * 获取好友列表数据
     */
    @FormUrlEncoded
    @POST("/user/friends/friendList")
    Observable<HttpResp<FriendInfo>> getFriendList(@Field("access_token") String token,
                                                                      @Field("page") String page,
                                                                      @Field("limit") String limit);


    /**
     * 获取关注列表的数据
     */
    @FormUrlEncoded
    @POST("/user/friends/followList")
    Observable<HttpResp<FriendInfo>> getFollowList(@Field("access_token") String token,
                                                                     @Field("page") String page,
                                                                     @Field("limit") String limit);
    /**
     * 获取粉丝列表的数据
     */
    @FormUrlEncoded
    @POST("/user/friends/beFollowList")
    Observable<HttpResp<FriendInfo>> getBeFollowList(@Field("access_token") String token,
                                                                       @Field("page") String page,
                                                                       @Field("limit") String limit);
}
