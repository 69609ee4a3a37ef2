package com.calvevik.date.main.http.dynamic.service;

import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 功能描述：动态接口
 */
public interface PostService {

    /**
     * 发布动态 /post/post/create
     */
    @FormUrlEncoded
    @POST("/post/post/create")
    Observable<HttpResp<Post>> createPost(@FieldMap Map<String, String> params);

    /**
     * 评论动态 /post/comment/create
     */
    @FormUrlEncoded
    @POST("/post/comment/create")
    Observable<HttpResp<Comment>> createComment(@Field("access_token") String access_token,
                                       @Field("post_id") String postId,
                                       @Field("to_user_id") String toUserId,
                                       @Field("text") String text);

    /**
     * 删除评论 post/comment/del
     */
    @FormUrlEncoded
    @POST("/post/comment/del")
    Observable<HttpResp> deleteComment(@Field("access_token") String access_token,
                              @Field("comment_id") String commentId,
                              @Field("post_id") String postId);


    /**
     * 评论列表 /post/comment/list
     */
    @FormUrlEncoded
    @POST("/post/comment/list")
    Observable<HttpResp<ResultList<Comment>>> getCommentList(@Field("access_token") String access_token,
                                                    @Field("post_id") String postId,
                                                    @Field("end_time") String endTime,
                                                    @Field("limit") String limit);


    /**
     * 删除动态 post/post/del
     */
    @FormUrlEncoded
    @POST("/post/post/del")
    Observable<HttpResp> deletePost(@Field("access_token") String access_token,
                           @Field("post_id") String postId);

    /**
     * post/post/reward
     */
    @FormUrlEncoded
    @POST("/post/post/reward")
    Observable<HttpResp> rewardPost(@Field("access_token") String access_token,
                           @Field("post_id") String postId);


    /**
     * post/post/editAuth
     */
    @FormUrlEncoded
    @POST("/post/post/editAuth")
    Observable<HttpResp> editPostAuth(@Field("access_token") String access_token,
                             @Field("post_id") String postId,
                             @Field("access_type") String accessType,
                             @Field("uids") String uids);

    /**
     * 动态详情 /post/post/detail
     */
    @FormUrlEncoded
    @POST("/post/post/detail")
    Observable<HttpResp<Post>> getPostDetail(@Field("access_token") String token,
                                    @Field("post_id") String post);

    /**
     * 动态点赞 /post/post/setLike
     */
    @FormUrlEncoded
    @POST("/post/post/setLike")
    Observable<HttpResp> setPostLike(@Field("access_token") String access_token,
                            @Field("status") String status,
                            @Field("post_id") String post_id);

    /**
     * 动态列表 /post/post/getList
     */
    @FormUrlEncoded
    @POST("/post/post/getList")
    Observable<HttpResp<ResultList<Post>>> getPostList(@Field("access_token") String access_token,
                                              @Field("end_time") String endTime,
                                              @Field("user_id") String userId,
                                              @Field("limit") String limit,
                                              @Field("topic_id") String topicId,
                                              @Field("type") String type);

    /**
     * 评论点赞 /post/comment/setLike
     */
    @FormUrlEncoded
    @POST("/post/comment/setLike")
    Observable<HttpResp> setCommentLike(@Field("access_token") String access_token,
                               @Field("status") String status,
                               @Field("comment_id") String comment_id,
                               @Field("post_id") String post_id);
}
