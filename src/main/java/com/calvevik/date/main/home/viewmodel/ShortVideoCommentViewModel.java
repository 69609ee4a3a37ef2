/*
 * Loads video comments and their replies page by page, and deletes a comment or sends a status for
 * it, each call returning a fresh SingleLiveData. Paging state is shared. The inherited endTime
 * holds the ctime of the last item received, and cursor is sent as the parent comment id, so both
 * lists advance the same position. The comment and reply loaders first pass each HTTP response
 * through a converter that stamps ids onto the items and moves endTime, then through
 * ResponseTransformer, and write the result into the LiveData. Delete and status calls go through
 * the inherited postRequest.
 */
package com.calvevik.date.main.home.viewmodel;

import androidx.lifecycle.LiveData;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.shortvideo.model.ReplayBean;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Single;

import java.util.List;

/**
 * 短视频评论模块
 */
public class ShortVideoCommentViewModel extends ShortVideoViewModel {

    /**
     * Sent as the parent comment id on both comment and reply requests; it stays null until
     * resetPaging sets it to "0".
     */
    private String cursor;

    /**
     * Call before loading the first page of a list, because endTime is otherwise still at the last
     * ctime from whichever comment or reply page was loaded before.
     */
    public void resetPaging() {
        cursor = "0";
        endTime = 0;
    }

    /**
     * Requests 20 comments older than endTime. isLoadMore is only copied onto the result so the
     * observer can tell whether to append or replace.
     */
    public LiveData<CommRespData<List<VideoComment>>> loadComments(String videoId, String videoUserId, boolean isLoadMore) {

        SingleLiveData<CommRespData<List<VideoComment>>> liveData = new SingleLiveData<>();
        ShortVideoRequest request = shortVideoApi.newRequest();
        request
                .setParentCommentId(cursor)
                .setLastId(endTime)
                .setVideoId(videoId)
                .setPage(20)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        // The converter runs inside map, so endTime has already moved to the new page's last ctime
        // by the time the observer sees the data.
        disposables.add(Single.fromObservable(request.fetchComments())
                .map(val -> convertCommentResp(isLoadMore, videoId, videoUserId, val))
                .compose(new ResponseTransformer<>())
                .subscribe(liveData::setValue, ex -> onCommentError(liveData, ex))
        );
        return liveData;
    }

    /**
     * On success, items come back with this video's id and poster id set, and total comes from the
     * server. On failure the server code and message are copied, and success is false.
     */
    private CommRespData convertCommentResp(boolean isLoadMore, String videoId, String videoUserId, HttpResp val) throws Exception {
        CommRespData<List<VideoComment>> commRespData = new CommRespData<>();
        commRespData.isLoadMore = isLoadMore;
        if (val.isSuccessful()) {
            commRespData.success = true;
            ResultList<VideoComment> data = (ResultList<VideoComment>) val.getInfo();
            if (data != null) {
                commRespData.total = data.getTotal();
                List<VideoComment> comments = data.getList();
                // An empty or missing list leaves mData unset and endTime unchanged, while success
                // is still true. The next load-more therefore asks for the same position again.
                if (comments != null && comments.size() > 0) {
                    for (VideoComment comment : comments) {
                        comment.setVideo_id(videoId);
                        comment.setVideoPostUserId(videoUserId);
                    }
                    commRespData.mData = comments;
                    // Example: comments with ctime 500, 420 and 390 set endTime to 390, the value
                    // the next request sends as lastId.
                    endTime = comments.get(comments.size() - 1).getCtime();
                }
            }
        } else {
            commRespData.errorCode = val.getCode();
            commRespData.errorMsg = val.getMsg();
            commRespData.success = false;
        }
        return commRespData;
    }

    /**
     * Any thrown error, such as a network failure, becomes success false with errorCode -1. The
     * throwable itself is not forwarded.
     */
    private static void onCommentError(SingleLiveData<CommRespData<List<VideoComment>>> liveData, Throwable ex) throws Exception {
        CommRespData<List<VideoComment>> commRespData = new CommRespData<>();
        commRespData.success = false;
        commRespData.errorCode = -1;
        liveData.setValue(commRespData);
    }

    /**
     * Unlike the base class, which parks the value in pendingEndTime for its cache path, this
     * writes the live paging position used by the next comment or reply request.
     */
    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Same paging as loadComments, but it also sends the parent comment's id. Because endTime is
     * shared, a reply page moves the position a later loadComments continues from.
     */
    public LiveData<CommRespData<ReplayBean>> loadReplies(String videoUserId, String videoId, String mCommentId, boolean isLoadMore) {

        SingleLiveData<CommRespData<ReplayBean>> liveData = new SingleLiveData<>();
        ShortVideoRequest request = shortVideoApi.newRequest();
        request
                .setParentCommentId(cursor)
                .setLastId(endTime)
                .setCommentId(mCommentId)
                .setVideoId(videoId)
                .setPage(20)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        disposables.add(Single.fromObservable(request.fetchReplies())
                .map(val -> convertReplyResp(isLoadMore, videoUserId, val))
                .compose(new ResponseTransformer<>())
                .subscribe(liveData::setValue, ex -> handleError(liveData, ex))
        );
        return liveData;
    }

    /**
     * Only the poster id is stamped on replies; the video id is left as the server sent it.
     */
    private CommRespData convertReplyResp(boolean isLoadMore, String videoUserId, HttpResp val) throws Exception {
        CommRespData commRespData = new CommRespData();
        commRespData.isLoadMore = isLoadMore;
        if (val.isSuccessful()) {
            commRespData.success = true;
            ReplayBean replayBean = (ReplayBean) val.getInfo();
            if (replayBean != null) {
                List<VideoComment> replies = replayBean.getList();
                if (replies != null && replies.size() > 0) {
                    // The whole ReplayBean becomes mData, not just its list, and only when it
                    // holds at least one reply.
                    commRespData.mData = replayBean;
                    for (VideoComment reply : replies) {
                        reply.setVideoPostUserId(videoUserId);
                    }
                    endTime = replies.get(replies.size() - 1).getCtime();
                }
            }
        } else {
            commRespData.errorCode = val.getCode();
            commRespData.errorMsg = val.getMsg();
            commRespData.success = false;
        }
        return commRespData;
    }

    /**
     * Raw-typed twin of onCommentError so it can serve the ReplayBean LiveData; it also reports
     * errorCode -1.
     */
    private static void handleError(SingleLiveData liveData, Throwable ex) throws Exception {
        CommRespData commRespData = new CommRespData();
        commRespData.success = false;
        commRespData.errorCode = -1;
        liveData.setValue(commRespData);
    }

    /**
     * The result is true or false only through CommRespData.success, with the server code on
     * failure, as produced by postRequest.
     */
    public LiveData<CommRespData<Boolean>> deleteComment(String videoId, String commentId) {
        SingleLiveData<CommRespData<Boolean>> liveData = new SingleLiveData<>();
        ShortVideoRequest request = shortVideoApi.newRequest();
        request
                .setCommentId(commentId)
                .setVideoId(videoId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(liveData, request.deleteComment());
        return liveData;
    }

    /**
     * Sends status for the comment through the request's likeComment call; the outcome is reported
     * the same way as deleteComment.
     */
    public LiveData<CommRespData<Boolean>> reportComment(String videoId, String commentId, int status) {
        SingleLiveData<CommRespData<Boolean>> data = new SingleLiveData<>();
        ShortVideoRequest request = shortVideoApi.newRequest();
        request
                .setCommentId(commentId)
                .setVideoId(videoId)
                .setStatus(status)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(data, request.likeComment());
        return data;
    }
}
