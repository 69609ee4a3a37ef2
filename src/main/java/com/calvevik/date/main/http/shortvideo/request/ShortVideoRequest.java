/*
 * Builds the short-video calls as one fluent builder over ShortVideoApi: publishing, listing,
 * liking, deleting and commenting. Callers set the fields a call needs, then invoke one action
 * method, which forwards those fields together with the inherited url as the access token. Numeric
 * inputs become decimal strings when they are set. All values stay on the instance, so reusing a
 * request carries earlier values, status included, into later calls. The methods at the end are
 * aliases that forward to the setters and actions above.
 */
package com.calvevik.date.main.http.shortvideo.request;

import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.shortvideo.api.ShortVideoApi;
import com.calvevik.date.main.http.shortvideo.model.ReplayBean;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.http.shortvideo.model.VideoCommWordsType;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

/**
 * <pre>
 *     desc   : Short Video API
 * </pre>
 */
public class ShortVideoRequest extends ApiConfig {

    private String userId;
    private String page;
    private String keyword;
    private String lastId;
    private String videoId;
    private String categoryId;
    private String content;
    private String cover;
    private String url2;
    private String duration;
    private String category;
    private String visibility;
    private String location;
    private String latitude;
    private String longitude;
    private String allowComment;
    private String allowDuet;

    private String parentCommentId;
    private String status;
    private String commentId;
    private String replyToUserId;
    private String sort;
    private String type;
    private String reason;

    /**
     * Comes from ShortVideoService.newRequest; every action method calls through it.
     */
    private final ShortVideoApi shortVideoApi;

    public ShortVideoRequest(ShortVideoApi shortVideoApi) {
        this.shortVideoApi = shortVideoApi;
    }

    public ShortVideoRequest setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public ShortVideoRequest setType(String type) {
        this.type = type;
        return this;
    }

    public ShortVideoRequest setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public ShortVideoRequest setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public ShortVideoRequest setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public ShortVideoRequest setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
        return this;
    }

    public ShortVideoRequest setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public ShortVideoRequest setCommentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    public ShortVideoRequest setReplyToUserId(String replyToUserId) {
        this.replyToUserId = replyToUserId;
        return this;
    }

    /**
     * Stores the int as text, so 1 becomes "1". likeVideo, ignoreVideo and likeComment all send
     * this same field, so the last value set applies to each of them.
     */
    public ShortVideoRequest setStatus(int status) {
        this.status = String.valueOf(status);
        return this;
    }

    public ShortVideoRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ShortVideoRequest setPage(int page) {
        this.page = String.valueOf(page);
        return this;
    }

    /**
     * Sent by fetchComments and fetchReplies along with page; a long such as 1024 becomes "1024".
     */
    public ShortVideoRequest setLastId(long lastId) {
        this.lastId = String.valueOf(lastId);
        return this;
    }

    public ShortVideoRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public ShortVideoRequest setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public ShortVideoRequest setUrl2(String url2) {
        this.url2 = url2;
        return this;
    }

    /**
     * The long is sent as its decimal text with no unit conversion, so 15000 goes out as "15000".
     */
    public ShortVideoRequest setDuration(long duration) {
        this.duration = String.valueOf(duration);
        return this;
    }

    public ShortVideoRequest setCategory(int category) {
        this.category = String.valueOf(category);
        return this;
    }

    public ShortVideoRequest setLocation(String location) {
        this.location = location;
        return this;
    }

    /**
     * String.valueOf(double) writes 31.2304 as "31.2304", but magnitudes below 0.001, such as
     * 0.0005, come out in scientific form as "5.0E-4".
     */
    public ShortVideoRequest setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
        return this;
    }

    public ShortVideoRequest setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
        return this;
    }

    public ShortVideoRequest setAllowComment(int allowComment) {
        this.allowComment = String.valueOf(allowComment);
        return this;
    }

    public ShortVideoRequest setAllowDuet(int allowDuet) {
        this.allowDuet = String.valueOf(allowDuet);
        return this;
    }

    public ShortVideoRequest setVisibility(int visibility) {
        this.visibility = String.valueOf(visibility);
        return this;
    }

    /**
     * 发布视频
     */
    public Observable<HttpResp<ShortVideoInfo>> publishVideo() {
        // Passes twelve values in the order the ShortVideoApi method declares them, with url (the
        // token) last. Swapping two string arguments would still compile but would send them under
        // the wrong field names.
        return shortVideoApi.createVideo(content, cover, url2, duration,
                category, visibility, location,
                latitude, longitude, allowComment, allowDuet, url);
    }

    /**
     *  获取用户视频列表
     */
    public Observable<HttpResp<ResultList<ShortVideoInfo>>> fetchUserVideos() {
        // keyword narrows the user's list; if it is left unset, null is passed.
        return shortVideoApi.getVideoList(userId, page, keyword, url);
    }

    /**
     * 获取个性推荐TAB视频列表
     */
    public Observable<HttpResp<ResultList<ShortVideoInfo>>> fetchVideosByCategory() {
        // sort and categoryId come from setSort and setCategoryId, not from setCategory, which
        // only publishVideo uses.
        return shortVideoApi.getRecommendVideos(page, categoryId, sort, url);
    }

    /**
     * 分享视频
     */
    public Observable<HttpResp> shareVideo() {
        return shortVideoApi.recordVideoShare(videoId, url);
    }

    /**
     * 点赞视频
     */
    public Observable<HttpResp> likeVideo() {
        return shortVideoApi.likeVideo(videoId, status, url);
    }

    /**
     * 删除视频
     */
    public Observable<HttpResp> deleteVideo() {
        return shortVideoApi.deleteVideo(videoId, url);
    }

    public Observable<HttpResp> stickyVideo() {
        // Sends reason as its second value, and reportVideo reuses this call.
        return shortVideoApi.stickyVideo(videoId, reason, url);
    }

    public Observable<HttpResp> ignoreVideo() {
        return shortVideoApi.ignoreVideo(videoId, status, url);
    }

    /**
     * 获取视频评论列表
     */
    public Observable<HttpResp<ResultList<VideoComment>>> fetchComments() {
        // Sends page, lastId and parentCommentId together, so values left from an earlier page
        // stay in effect until they are reset.
        return shortVideoApi.getCommentList(videoId, page, lastId, parentCommentId, url);
    }

    /**
     * 点赞评论
     */
    public Observable<HttpResp> likeComment() {
        return shortVideoApi.likeComment(videoId, status, commentId, url);
    }

    /**
     * 删除评论
     */
    public Observable<HttpResp> deleteComment() {
        return shortVideoApi.deleteComment(videoId, commentId, url);
    }

    /**
     * 发表评论
     */
    public Observable<HttpResp<VideoComment>> replyToComment() {
        // commentId and replyToUserId mark the comment being answered; if they are left null, the
        // content goes out with null for both.
        return shortVideoApi.createComment(videoId, content, replyToUserId, commentId, url);
    }

    /**
     * 获取视频详情
     */
    public Observable<HttpResp<ShortVideoInfo>> fetchVideoDetail() {
        return shortVideoApi.getVideoDetail(videoId, url);
    }

    /**
     * 获取评论词分类
     */
    public Observable<HttpResp<ResultList<VideoCommWordsType>>> fetchCommWordsTypes() {
        return shortVideoApi.getCommWordsTypes(url);
    }

    /**
     * 获取评论词
     */
    public Observable<HttpResp<ResultList<ShortVideoCommWords>>> fetchCommentWords() {
        // type and keyword filter the words. keyword is shared with fetchUserVideos, so on a
        // reused request a search term set for one call reaches the other.
        return shortVideoApi.getCommWordsList(type, keyword, page, url);
    }

    public Observable<HttpResp<ReplayBean>> fetchReplies() {
        // The argument order differs from fetchComments: commentId comes first, then page,
        // parentCommentId, lastId and the token.
        return shortVideoApi.getReplyList(videoId, commentId, page, parentCommentId, lastId, url);
    }

    /** The title of a published video (sent as "title"). */
    public ShortVideoRequest setTitle(String title) {
        // Stores into content, the same field that replyToComment sends as the comment text.
        return setContent(title);
    }

    /** The place shown with a published video. */
    public ShortVideoRequest setTags(String tags) {
        // Writes location, so it replaces any value set through setLocation.
        return setLocation(tags);
    }

    /** The user a comment replies to. */
    public ShortVideoRequest setToUserId(String toUserId) {
        return setReplyToUserId(toUserId);
    }

    /** The comment a new comment replies to. */
    public ShortVideoRequest setSourceCommentId(String commentId) {
        return setCommentId(commentId);
    }

    /** Posts a comment (content) on videoId, replying to toUserId/sourceCommentId when set. */
    public Observable<HttpResp<VideoComment>> commitComment() {
        return replyToComment();
    }

    /** The kinds of quick comment words. */
    public Observable<HttpResp<ResultList<VideoCommWordsType>>> fetchVideoCategories() {
        return fetchCommWordsTypes();
    }

    /** Sets the favourite state (status 1/0) of videoId. */
    public Observable<HttpResp> setCollectStatus() {
        // Forwards to likeVideo, so it sends videoId with the current status.
        return likeVideo();
    }

    /** Marks videoId as not wanted. */
    public Observable<HttpResp> unlikeVideo() {
        // Forwards to ignoreVideo with the current status.
        return ignoreVideo();
    }

    /** Sends the state in reason (1/0) for videoId. */
    public Observable<HttpResp> reportVideo() {
        // Forwards to stickyVideo, so the value set through setReason is what gets sent.
        return stickyVideo();
    }

    /** Takes back the like of commentId. */
    public Observable<HttpResp> unlikeComment() {
        // Overwrites status with "0" before sending, and the value stays on the request. A later
        // likeVideo or likeComment on this instance also sends 0 unless setStatus is called again.
        setStatus(0);
        return likeComment();
    }
}
