package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络用户信息有关的api
 */

public interface UserInfoApi {

    /**
     * 获取基本的个人信息
     */
    @FormUrlEncoded
    @POST("/user/user/index")
    Observable<HttpResp<UserInfo>> getUserIndex(@Field("access_token") String token);

    /**
     * 获取其他用户的个人信息接口
     * @param access    访问的方式
     * @param userId    用户ID
     */
    @FormUrlEncoded
    @POST("/user/user/info")
    Observable<HttpResp<UserInfo>> getUserInfo(@Field("access_token") String token,
                                                       @Field("access")String access,@Field("user_id") String userId);

    /**
     * 修改头像
     */
    @FormUrlEncoded
    @POST("/user/user/edit")
    Observable<HttpResp> editAvatar(@Field("access_token") String token,
                                    @Field("user_id") String userId,
                                    @Field("avatar") String avatar);
}
