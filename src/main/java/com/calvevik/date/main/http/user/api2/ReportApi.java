package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络举报有关的api
 */

public interface ReportApi {

    /**
     * 获取举报类型
     * @param type  举报类型
     */
    @FormUrlEncoded
    @POST("/user/sup/contentReason")
    Observable<HttpResp<ResultList<ReportType>>> getReportReasons(@Field("access_token") String token,
                                                                                  @Field("type") String type);

    /**
     * 举报动态
     * @param postId    动态ID
     * @param reasonId  原因ID
     */
    @FormUrlEncoded
    @POST("/user/sup/delPost")
    Observable<HttpResp> deletePost(@Field("access_token") String token,
                                                              @Field("post_id") String postId,
                                                              @Field("reason_id") String reasonId);
}
