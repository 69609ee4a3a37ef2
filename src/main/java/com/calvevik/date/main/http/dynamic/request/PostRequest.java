/*
 * Collects post and comment parameters through chained setters; each action method then passes the
 * stored fields plus the inherited url value to the matching PostService call and returns its
 * Observable. The url value travels as the access_token form field. Fields persist across calls,
 * so a reused instance sends whatever was set earlier; createPost and publish take a ready map and
 * ignore these fields.
 */
package com.calvevik.date.main.http.dynamic.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.dynamic.service.PostService;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 功能描述：动态接口请求方式
 */
public class PostRequest extends ApiConfig {
    private final PostService service;

    public PostRequest(PostService service) {
        this.service = service;
    }

    /**
     * Stay null until set; Retrofit omits a form field whose value is null, so unset parameters
     * are not sent.
     */
    private String postId;
    private String topicId;
    private String type;
    private String endTime;
    private String limit;
    private String toUserId;
    private String text;
    private String commentId;
    private String status;
    private String userId;
    private String accessType;
    private String uids;

    /**
     * Every setter returns this, so calls chain, e.g.
     * setPostId("12").setStatus("1").setPostLike().
     */
    public PostRequest setPostId(String postId) {
        this.postId = postId;
        return this;
    }

    public PostRequest setToUserId(String toUserId) {
        this.toUserId = toUserId;
        return this;
    }

    public PostRequest setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Takes an int and stores its decimal text, so setType(3) stores "3"; the other setters keep
     * Strings as given.
     */
    public PostRequest setType(int type) {
        this.type = String.valueOf(type);
        return this;
    }

    public PostRequest setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public PostRequest setLimit(String limit) {
        this.limit = limit;
        return this;
    }

    public PostRequest setCommentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    public PostRequest setStatus(String status) {
        this.status = status;
        return this;
    }

    public PostRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PostRequest setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public PostRequest setAccessType(String accessType) {
        this.accessType = accessType;
        return this;
    }

    public PostRequest setUids(String uids) {
        this.uids = uids;
        return this;
    }

    /**
     * 发布动态
     */
    public Observable<HttpResp<Post>> createPost(Map<String, String> params) {
        // Passes params straight through; neither the builder fields nor url are added.
        return service.createPost(params);
    }

    /**
     * 评论动态
     */
    public Observable<HttpResp<Comment>> createComment() {
        // Fields are read at this call, so setters called after it returns do not change the
        // request behind the returned Observable.
        return service.createComment(url, postId, toUserId, text);
    }

    /**
     * 删除评论
     */
    public Observable<HttpResp> deleteComment() {
        return service.deleteComment(url, commentId, postId);
    }

    /**
     * 评论列表
     */
    public Observable<HttpResp<ResultList<Comment>>> listComments() {
        // Only postId, endTime and limit are sent besides the token; a postId left over from an
        // earlier call is reused.
        return service.getCommentList(url, postId, endTime, limit);
    }

    /**
     * 删除动态
     */
    public Observable<HttpResp> deletePost() {
        return service.deletePost(url, postId);
    }

    /**
     * 动态设置权限
     */
    public Observable<HttpResp> editPostAuth() {
        return service.editPostAuth(url, postId, accessType, uids);
    }

    /**
     * 动态详情
     */
    public Observable<HttpResp<Post>> getPost() {
        return service.getPostDetail(url, postId);
    }

    /**
     * 动态列表
     */
    public Observable<HttpResp<ResultList<Post>>> listPosts() {
        // Sends endTime, userId, limit, topicId and type; postId is not part of this request even
        // if set.
        return service.getPostList(url, endTime, userId, limit, topicId, type);
    }

    /**
     * 设置/取消点赞动态
     */
    public Observable<HttpResp> setPostLike() {
        // status is sent as given and is shared with setCommentLike, which also needs commentId.
        return service.setPostLike(url, status, postId);
    }

    /**
     * 设置/取消点赞评论
     */
    public Observable<HttpResp> setCommentLike() {
        return service.setCommentLike(url, status, commentId, postId);
    }

    /**
     * 打赏动态
     */
    public Observable<HttpResp> rewardPost() {
        return service.rewardPost(url, postId);
    }

    /** Same as createPost. */
    public Observable<HttpResp<Post>> publish(Map<String, String> params) {
        return createPost(params);
    }
}
