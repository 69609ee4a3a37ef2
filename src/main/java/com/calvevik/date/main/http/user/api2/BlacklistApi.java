package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.main.http.user.model.BlackList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络黑名单相关api
 */

public interface BlacklistApi {
    /**
     * 获取网络黑名单列表
     */
    @FormUrlEncoded
    @POST("/user/user/blacklist")
    Observable<HttpResp<BlackList>> getBlacklist(@Field("access_token") String token,
                                                       @Field("page") String page,
                                                       @Field("limit") String limit);

    /**
     * 设置网络黑名单
     * @param status    状态
     */
    @FormUrlEncoded
    @POST("/user/user/setBlacklist")
    Observable<HttpResp> setBlacklistStatus(@Field("access_token") String token,
                                                    @Field("status") String status,
                                                    @Field("user_id") String userId);

    /**
     * 注销账号
     * @param code  验证码
     */
    @FormUrlEncoded
    @POST("/user/user/destroy")
    Observable<HttpResp> destroyAccount(@Field("access_token") String token,
                                                @Field("code") String code);

    /**
     * 举报用户
     * @param reason 举报类型
     */
    @FormUrlEncoded
    @POST("/report/report/report")
    Observable<HttpResp> reportUser(@Field("access_token") String token,
                                    @Field("to") String userId,
                                    @Field("tid") String reason);
}
