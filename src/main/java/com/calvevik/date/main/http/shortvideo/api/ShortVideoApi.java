/*
 * Retrofit declaration of the form-encoded POST calls for short videos, their comments, and short
 * phrase lists. Each call is cold until subscribed, and emits one HttpResp whose payload type is
 * given per method. Every call takes all its fields as strings and sends access_token as the last
 * form field. The typed payloads are ShortVideoInfo, VideoComment, ReplayBean, VideoCommWordsType
 * and ShortVideoCommWords. Calls that only change state return a raw HttpResp with no payload
 * type.
 */
package com.calvevik.date.main.http.shortvideo.api;

import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.http.shortvideo.model.ReplayBean;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.http.shortvideo.model.VideoCommWordsType;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ShortVideoApi {

    /**
     * Pages through the videos of one user_id using page and limit, and returns a ResultList of
     * ShortVideoInfo.
     */
    @FormUrlEncoded
    @POST("/video/video/listV1")
    Observable<HttpResp<ResultList<ShortVideoInfo>>> getVideoList(@Field("user_id") String userId, @Field("limit") String limit, @Field("page") String page, @Field("access_token") String accessToken);

    /**
     * Takes no page field, unlike getVideoList; the batch is shaped by limit, filter_ids and
     * label_id instead.
     */
    @FormUrlEncoded
    @POST("/video/video/recommendV1")
    Observable<HttpResp<ResultList<ShortVideoInfo>>> getRecommendVideos(@Field("limit") String limit, @Field("filter_ids") String filterIds, @Field("label_id") String labelId, @Field("access_token") String accessToken);

    /**
     * Returns a single ShortVideoInfo rather than a ResultList.
     */
    @FormUrlEncoded
    @POST("/video/video/detail")
    Observable<HttpResp<ShortVideoInfo>> getVideoDetail(@Field("video_id") String videoId, @Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/video/video/shareCount")
    Observable<HttpResp> recordVideoShare(@Field("video_id") String videoId, @Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/video/video/del")
    Observable<HttpResp> deleteVideo(@Field("video_id") String videoId, @Field("access_token") String accessToken);

    /**
     * like, sticky and ignore share one shape: video_id, a status string and the token; the
     * allowed status values are not defined in this interface.
     */
    @FormUrlEncoded
    @POST("/video/video/like")
    Observable<HttpResp> likeVideo(@Field("video_id") String videoId, @Field("status") String status, @Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/video/video/sticky")
    Observable<HttpResp> stickyVideo(@Field("video_id") String videoId, @Field("status") String status, @Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/video/video/ignore")
    Observable<HttpResp> ignoreVideo(@Field("video_id") String videoId, @Field("status") String status, @Field("access_token") String accessToken);

    /**
     * The with_post field is bound to the parameter dynamicParams, so the form key differs from
     * the Java name. Width and height go out as strings here, though ShortVideoInfo stores them as
     * ints. The server's created record comes back as a ShortVideoInfo.
     */
    @FormUrlEncoded
    @POST("/video/video/create")
    Observable<HttpResp<ShortVideoInfo>> createVideo(@Field("title") String title, @Field("cover") String cover,
                                         @Field("url") String url, @Field("duration") String duration,
                                         @Field("with_post")String dynamicParams,@Field("allow_visit") String allow_visit,
                                         @Field("address")String address,@Field("latitude")String latitude,@Field("longitude")String longitude,
                                            @Field("width")String width,@Field("height")String height,
                                         @Field("access_token") String access_token);

    @POST("/video/comment/list")
    @FormUrlEncoded
    Observable<HttpResp<ResultList<VideoComment>>> getCommentList(@Field("video_id") String videoId,@Field("limit") String limit,
                                                     @Field("end_time") String end_time , @Field("start_time") String start_time, @Field("access_token") String accessToken);

    /**
     * Replies under one comment_id are returned in a ReplayBean, not a ResultList.
     */
    @POST("/video/comment/subList")
    @FormUrlEncoded
    Observable<HttpResp<ReplayBean>> getReplyList(@Field("video_id") String videoId, @Field("comment_id") String commentId,@Field("limit") String limit,
                                                         @Field("start_time") String start_time,@Field("end_time") String end_time, @Field("access_token") String accessToken);

    /**
     * Besides the video, a comment names a to_user_id and a comment_id.
     */
    @FormUrlEncoded
    @POST("/video/comment/create")
    Observable<HttpResp<VideoComment>> createComment(@Field("video_id") String videoId, @Field("text") String content,
                                            @Field("to_user_id") String toUserId, @Field("comment_id") String commentId,
                                            @Field("access_token") String access_token);

    @FormUrlEncoded
    @POST("/video/comment/del")
    Observable<HttpResp> deleteComment(@Field("video_id") String videoId, @Field("comment_id") String commentId,
                                            @Field("access_token") String access_token);

    /**
     * Here status sits before comment_id, the reverse of how deleteComment orders its id fields
     * around the token.
     */
    @FormUrlEncoded
    @POST("/video/comment/like")
    Observable<HttpResp> likeComment(@Field("video_id") String videoId,
                            @Field("status") String status,
                            @Field("comment_id") String commentId,
                            @Field("access_token") String access_token);

    /**
     * Served under /chat/sentence rather than /video; each returned item is a VideoCommWordsType.
     */
    @FormUrlEncoded
    @POST("/chat/sentence/shortKind")
    Observable<HttpResp<ResultList<VideoCommWordsType>>> getCommWordsTypes(@Field("access_token") String accessToken);

    /**
     * Pages through the phrases of one type, using page and limit.
     */
    @FormUrlEncoded
    @POST("/chat/sentence/shortList")
    Observable<HttpResp<ResultList<ShortVideoCommWords>>> getCommWordsList(@Field("type") String type,
                                                                  @Field("page") String page,
                                                                  @Field("limit") String limit,
                                                                    @Field("access_token") String accessToken);
}
