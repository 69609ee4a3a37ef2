package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络短信相关的api
 */

public interface SmsApi {
    /**
     * 请求短信验证码
     * @param captchaValidate   验证码校验结果
     */
    @FormUrlEncoded
    @POST("/common/sms/send")
    Observable<HttpResp> sendSmsCode(@Field("access_token") String token, @Field("type") String type,
                                             @Field("NECaptchaValidate") String captchaValidate);
}
