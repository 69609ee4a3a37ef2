package com.calvevik.date.main.http.feedback.service;

import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 功能描述：反馈接口
 */
public interface FeedbackService {

    /**
     * 提交举报 /report/report/report
     */
    @FormUrlEncoded
    @POST("/report/report/report")
    Observable<HttpResp> submitReport(@Field("access_token") String accessToken,
                             @Field("to") String to,
                             @Field("tid") String tid,
                             @Field("attach") String attach,
                             @Field("post_id") String postId,
                             @Field("video_id") String videoId,
                             @Field("team_id") String teamId,
                             @Field("content") String content);

    /**
     * 提交建议 /proposal/proposal/proposal
     */
    @FormUrlEncoded
    @POST("/proposal/proposal/proposal")
    Observable<HttpResp> submitProposal(@Field("access_token") String accessToken,
                               @Field("attach") String attach,
                               @Field("content") String content);

    /**
     * 获取举报类型 /report/report/type
     */
    @FormUrlEncoded
    @POST("/report/report/type")
    Observable<HttpResp<List<ReportType>>> getReportTypes(@Field("access_token") String accessToken,
                                                 @Field("type") String type);
}
