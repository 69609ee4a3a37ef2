/*
 * Sends post and comment requests to the server and hands each outcome back to the caller. Most
 * public methods follow the same path: build a request carrying the session access token, wrap it
 * in a Single, subscribe, and return a LiveData that receives either the response or true/false,
 * or null/false if the stream errors. Non-successful replies with a message also show that message
 * as a toast. Subscriptions are collected in one CompositeDisposable that onDestroy disposes. The
 * comment cursor is shared between loadPostDetail, which resets it, and loadCommentList, which
 * pages from whatever setCommentCursor last stored. votePost instead reports through the attached
 * VoteView.
 */
package com.calvevik.date.main.dynamic.presenter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.calvevik.base.ActivityStack;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.mvp.BasePresenter;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.rx.SchedulerTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.http.dynamic.api.PostApiProvider;
import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.dynamic.request.PostRequest;
import com.calvevik.date.main.http.feedback.api.FeedbackApiProvider;
import com.calvevik.date.main.http.feedback.request.FeedbackRequest;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.main.http.user.request.ReportRequest;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.PostDetailModel;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 *  帖子操作类
 */
public class PostPresenter extends BasePresenter<VoteView> {

    /**
     * Holds every Rx subscription made here, so that onDestroy can cancel them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final PostApiProvider dynamicApi;
    /**
     * Created lazily on the first submitFeedback call, then reused.
     */
    private FeedbackApiProvider feedbackApi;
    /**
     * Created lazily on the first report in removeItem, then reused.
     */
    private UserService2 userApi;


    /**
     * End-time cursor sent with each comment-list request. "0" is the starting value, and
     * loadPostDetail restores it before loading the first page.
     */
    private String commentCursor = "0";

    public PostPresenter() {
        dynamicApi = new PostApiProvider();
    }

    private void resetCursor() {
        commentCursor = "0";
    }

    /**
     * Lets the caller move to the next page. loadCommentList sends whatever value was stored here
     * last.
     */
    public void setCommentCursor(String commentCursor) {
        this.commentCursor = commentCursor;
    }

    /**
     * Emits the server response on success. Any stream error, including a Single.fromObservable
     * failure when the source emits no item or more than one, yields null instead.
     */
    public LiveData<HttpResp<Comment>> fetchComment(final String toUserId, final String content, final String postId) {
        final SingleLiveData<HttpResp<Comment>> dataLiveData = new SingleLiveData();
        disposables.add(Single.fromObservable(buildCommentRequest(toUserId, content, postId))
                .compose(new ResponseTransformer<>())
                .subscribe(dataLiveData::setValue, throwable -> dataLiveData.setValue(null)));
        return dataLiveData;
    }

    private Observable<HttpResp<Comment>> buildCommentRequest(String toUserId, String content, String postId) {
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(postId)
                .setText(content);
        // A reply target is sent only when one is given. An empty or null toUserId posts a comment
        // with no target user.
        if (!TextUtils.isEmpty(toUserId)) {
            postRequest.setToUserId(toUserId);
        }
        postRequest.setAccessToken(UserSession.getInstance().getAccessToken());
        return postRequest.createComment();
    }

    /**
     * 删除回复
     */
    public LiveData<Boolean> updatePostStatus(final String commentId, final String postId) {
        final SingleLiveData<Boolean> dataLiveData = new SingleLiveData();
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(String.valueOf(postId))
                .setCommentId(commentId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        // Single.fromObservable expects the request observable to emit exactly one response.
        // Otherwise the error branch runs and false is posted.
        disposables.add(Single.fromObservable(postRequest.deleteComment())
                .compose(new ResponseTransformer<>())
                .subscribe(postCommentHttpResp -> {
                    if (postCommentHttpResp.isSuccessful()) {
                        dataLiveData.setValue(true);
                    } else {
                        // The toast appears only when the server sent a non-empty message. false
                        // is posted in either case, so the caller can always tell the outcome.
                        if (!TextUtils.isEmpty(postCommentHttpResp.getMsg())) {
                            ToastUtils.showToast(postCommentHttpResp.getMsg());
                        }
                        dataLiveData.setValue(false);
                    }
                }, throwable -> dataLiveData.setValue(false)));
        return dataLiveData;
    }

    /**
     * 帖子点赞、取消点赞
     *
     * @param liked     是否点赞
     */
    public LiveData<Boolean> updateLikeState(final int commentId, final boolean liked) {
        final SingleLiveData<Boolean> dataLiveData = new SingleLiveData();
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(String.valueOf(commentId)).setStatus(liked ? String.valueOf(1) : String.valueOf(0))
                .setAccessToken(UserSession.getInstance().getAccessToken());
        disposables.add(Single.fromObservable(postRequest.setPostLike())
                .compose(new ResponseTransformer<>())
                .subscribe(postCommentHttpResp -> {
                    if (postCommentHttpResp.isSuccessful()) {
                        dataLiveData.setValue(true);
                    } else {
                        if (!TextUtils.isEmpty(postCommentHttpResp.getMsg())) {
                            ToastUtils.showToast(postCommentHttpResp.getMsg());
                        }
                        dataLiveData.setValue(false);
                    }
                }, throwable -> dataLiveData.setValue(false)));

        return dataLiveData;
    }

    /**
     * Resolves the top activity first because the recharge dialog needs a FragmentManager.
     */
    public LiveData<Boolean> rewardPost(final int postId) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        final SingleLiveData<Boolean> dataLiveData = new SingleLiveData();
        // When no FragmentActivity is on top, false is posted at once and no request is sent.
        if (!(activity instanceof FragmentActivity)) {
            dataLiveData.setValue(false);
            return dataLiveData;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(String.valueOf(postId))
                .setAccessToken(UserSession.getInstance().getAccessToken());
        disposables.add(Single.fromObservable(postRequest.rewardPost())
                .compose(new ResponseTransformer<>())
                .subscribe(postCommentHttpResp -> {
                    if (postCommentHttpResp.isSuccessful()) {
                        dataLiveData.setValue(true);
                    } else {
                        // A code of 600100 opens the recharge dialog instead of a toast. The
                        // LiveData still receives false afterwards.
                        if (postCommentHttpResp.getCode() == 600100) {
                            NewRechargeDialogFragment.newInstance(3)
                                    .show(fragmentActivity.getSupportFragmentManager(), "NewRechargeDialogFragment");
                        } else if (!TextUtils.isEmpty(postCommentHttpResp.getMsg())) {
                            ToastUtils.showToast(postCommentHttpResp.getMsg());
                        }
                        dataLiveData.setValue(false);
                    }
                }, throwable -> dataLiveData.setValue(false)));

        return dataLiveData;
    }

    /**
     * status true sends "1" and false sends "0". Both the post id and the comment id identify the
     * comment being liked.
     */
    public LiveData<Boolean> updateCommentState(final String commentId, String postId, final boolean status) {
        final SingleLiveData<Boolean> dataLiveData = new SingleLiveData();
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(postId).setCommentId(commentId).setStatus(status ? String.valueOf(1) : String.valueOf(0))
                .setAccessToken(UserSession.getInstance().getAccessToken());
        disposables.add(Single.fromObservable(postRequest.setCommentLike())
                .compose(new ResponseTransformer<>())
                .subscribe(commentHttpResp -> {
                    if (commentHttpResp.isSuccessful()) {
                        dataLiveData.setValue(true);
                    } else {
                        if (!TextUtils.isEmpty(commentHttpResp.getMsg())) {
                            ToastUtils.showToast(commentHttpResp.getMsg());
                        }
                        dataLiveData.setValue(false);
                    }
                }, throwable -> dataLiveData.setValue(false)));

        return dataLiveData;
    }

    /**
     * Loads the post and the first comment page in parallel and merges them into one
     * PostDetailModel.
     */
    public LiveData<PostDetailModel> loadPostDetail(final String postId) {
        // The cursor must be reset before buildCommentListRequest reads it, so the detail view
        // always starts from the first comment page.
        resetCursor();
        final SingleLiveData<PostDetailModel> dataLiveData = new SingleLiveData();
        // zip pairs the first response of each request. If either request errors, the whole stream
        // errors and the LiveData receives null instead of a partial model.
        disposables.add(Observable.zip(buildPostRequest(postId),
                buildCommentListRequest(postId), (postHttpResp, listHttpResp) -> {
                    final PostDetailModel model = new PostDetailModel();
                    // The error code and message come only from the post response. A failed
                    // comment list is not reflected in them.
                    model.mErrorCode = postHttpResp.getCode();
                    model.errorMsg = postHttpResp.getMsg();
                    if (postHttpResp.isSuccessful()) {
                        Post post = postHttpResp.getInfo();
                        // Fields are set only for successful, non-null data. Otherwise mPost and
                        // mComments keep whatever defaults PostDetailModel gives them.
                        if (post != null) {
                            model.mPost = post;
                        }
                    }
                    if (listHttpResp.isSuccessful()) {
                        ResultList<Comment> resultList = listHttpResp.getInfo();
                        if (resultList != null) {
                            List<Comment> comments = resultList.getList();
                            if (comments != null) {
                                model.mComments = comments;
                            }
                        }
                    }
                    return model;
                })
                .compose(new SchedulerTransformer<>())
                .subscribe(dataLiveData::setValue, throwable -> dataLiveData.setValue(null)));
        return dataLiveData;
    }

    private Observable<HttpResp<Post>> buildPostRequest(String postId) {
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(postId).setAccessToken(UserSession.getInstance().getAccessToken());
        return postRequest.getPost();
    }

    /**
     * Requests at most 20 comments ending at the current cursor. The cursor is read when this
     * method runs, so later setCommentCursor calls do not affect a request already built.
     */
    private Observable<HttpResp<ResultList<Comment>>> buildCommentListRequest(String postId) {
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(postId)
                .setEndTime(commentCursor)
                .setLimit(String.valueOf(20));
        postRequest.setAccessToken(UserSession.getInstance().getAccessToken());
        return postRequest.listComments();
    }


    /**
     * Uses the current commentCursor without resetting it. The caller should set the cursor for
     * the next page before calling.
     */
    public LiveData<HttpResp<ResultList<Comment>>> loadCommentList(String postId) {
        final SingleLiveData<HttpResp<ResultList<Comment>>> dataLiveData = new SingleLiveData();
        final Observable<HttpResp<ResultList<Comment>>> httpRespn = buildCommentListRequest(postId);
        disposables.add(Single.fromObservable(httpRespn)
                .compose(new ResponseTransformer<>())
                .subscribe(dataLiveData::setValue, throwable -> dataLiveData.setValue(null)));
        return dataLiveData;
    }

    /**
     * Does one of two jobs, chosen by content. An empty or null content deletes the post whose id
     * is id. Otherwise a report is submitted using id as the report type and content as its text.
     */
    public LiveData<Boolean> removeItem(String id, String content) {

        final SingleLiveData<Boolean> dataLiveData = new SingleLiveData();
        Observable<HttpResp> deleteRequest;
        if (TextUtils.isEmpty(content)) {
            final PostRequest postRequest = dynamicApi.createPostRequest();
            postRequest.setPostId(id).setAccessToken(UserSession.getInstance().getAccessToken());
            deleteRequest = postRequest.deletePost();
        } else {
            if (userApi == null) {
                userApi = new UserService2();
            }
            ReportRequest reportRequest = userApi.report();
            // id must be a decimal integer here. Otherwise Integer.parseInt throws from removeItem
            // itself, before any request or LiveData exists; for example "3" becomes report type
            // 3.
            reportRequest.setReportType(Integer.parseInt(id)).setContent(content);
            reportRequest.setAccessToken(UserSession.getInstance().getAccessToken());
            deleteRequest = reportRequest.submitReport();
        }

        disposables.add(Single.fromObservable(deleteRequest)
                .compose(new ResponseTransformer<>())
                .subscribe(deleteHttpResp -> {
                    if (deleteHttpResp.isSuccessful()) {
                        dataLiveData.setValue(true);

                    } else {
                        if (!TextUtils.isEmpty(deleteHttpResp.getMsg())) {
                            ToastUtils.showToast(deleteHttpResp.getMsg());
                        }
                        dataLiveData.setValue(false);
                    }
                }, throwable -> dataLiveData.setValue(false)));
        return dataLiveData;
    }

    public LiveData<Boolean> submitFeedback(String tUserId, String postId) {
        final SingleLiveData<Boolean> dataLiveData = new SingleLiveData<>();
        if (feedbackApi == null) {
            feedbackApi = new FeedbackApiProvider();
        }
        // The feedback carries the current account as the sender field, tUserId as the target, and
        // the post id.
        FeedbackRequest feedbackRequest = feedbackApi
                .createFeedbackRequest()
                .setTo(UserSession.getInstance().getAccount())
                .setTid(tUserId)
                .setPostId(postId);
        feedbackRequest.setAccessToken(UserSession.getInstance().getAccessToken());

        disposables.add(Single.fromObservable(feedbackRequest.submitReport())
                .compose(new ResponseTransformer<>())
                .subscribe(objectHttpResp -> {
                    if (objectHttpResp.isSuccessful()) {
                        dataLiveData.setValue(true);
                    } else {
                        if (!TextUtils.isEmpty(objectHttpResp.getMsg())) {
                            ToastUtils.showToast(objectHttpResp.getMsg());
                        }
                        dataLiveData.setValue(false);
                    }
                }, throwable -> dataLiveData.setValue(false)));
        return dataLiveData;
    }

    /**
     * Disposing the composite cancels every pending request from the methods above, so none posts
     * to its LiveData after destruction. Per RxJava, subscriptions added after this are disposed
     * immediately.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }


    /**
     * Unlike the other methods, this reads the token from PreferenceStore rather than UserSession
     * and reports back through the view. The request is not added to disposables, so onDestroy
     * does not cancel it.
     */
    public void votePost(int postId, int id) {
        String accessToken = PreferenceStore.getString2("access_token");
        // Sends the vote option id and the post id as form parameters to the vote submit URL.
        LiveDataRequest request = HttpClient.post(ApiUrls.baseUrl + ApiUrls.voteSubmitPath)
                .addParam("access_token", accessToken)
                .addParam("id", String.valueOf(id))
                .addParam("post_id", String.valueOf(postId));
        request.requestResult(new HttpCallback2<VoteResult>() {
            @Override
            public void onSuccess(VoteResult data) {
                showVoteResult((VoteResult) data);
            }

            @Override
            public void onError(ApiException e) {
                // A request error is shown to the view as a disconnect. Nothing is called if the
                // view has already detached.
                if (isViewAttached()) {
                    getView().onDisconnected();  //记得回调用户操作结果
                }
            }

            // A null result is treated like a failure and also reported as a disconnect.
            public void showVoteResult(VoteResult result) {
                if (isViewAttached()) {
                    if(result != null){
                        getView().showVoteResult(result);  //记得回调用户操作结果
                    }else {
                        getView().onDisconnected();  //记得回调用户操作结果
                    }
                }
            }
        });
    }

    /**
     * Sends the access type's numeric value as a string. For example, a type of 2 also sends the
     * specific user ids.
     */
    public LiveData<Boolean> updateAccessType(int postId, AccessType accessType) {
        final SingleLiveData<Boolean> dataLiveData = new SingleLiveData<>();
        final PostRequest postRequest = dynamicApi.createPostRequest();
        postRequest.setPostId(String.valueOf(postId)).setAccessType(String.valueOf(accessType.getType()));
        // Only type 2 carries a user list. Gson serializes getSpecificIds() to a JSON string and
        // sends it as the uids field, while other types send no uids.
        if (accessType.getType() == 2) {
            postRequest.setUids(new Gson().toJson(accessType.getSpecificIds()));
        }
        postRequest.setAccessToken(UserSession.getInstance().getAccessToken());
        // Uses the same success, toast and false handling as the other edit requests. A stream
        // error also posts false.
        disposables.add(Single.fromObservable(postRequest.editPostAuth())
                .compose(new ResponseTransformer<>())
                .subscribe(postCommentHttpResp -> {
                    if (postCommentHttpResp.isSuccessful()) {
                        dataLiveData.setValue(true);
                    } else {
                        if (!TextUtils.isEmpty(postCommentHttpResp.getMsg())) {
                            ToastUtils.showToast(postCommentHttpResp.getMsg());
                        }
                        dataLiveData.setValue(false);
                    }
                }, throwable -> dataLiveData.setValue(false)));
        return dataLiveData;
    }
}
