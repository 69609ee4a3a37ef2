package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.main.http.user.model.RealIdentityInfo;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络实名认证有关的api
 */

public interface RealIdentityApi {
    /**
     * 获取真实认证的token
     * @param phone 号码
     * @param fullName  真实的全名姓名
     */
    @FormUrlEncoded
    @POST("/user/user/verifyToken")
    Observable<HttpResp<RealIdentityInfo>> requestVerifyToken(@Field("access_token") String token,
                                                                        @Field("number") String phone,
                                                                        @Field("real_name") String fullName);

    /**
     * 获取实名认证后的 结果码
     * @param bizId 实名认证返回的标识ID
     */
    @FormUrlEncoded
    @POST("/user/user/verifyResult")
    Observable<HttpResp> getVerifyResult(@Field("access_token") String token,
                                               @Field("BizId") String bizId);
}
