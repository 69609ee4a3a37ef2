/*
 * Backs the post feed screen: it pages posts by a time cursor, loads topics, submits votes, and
 * runs one-shot actions such as reward, like, report or delete, access change and feedback. Feed
 * and topic loads report through DynamicView, while each action returns its own SingleLiveData
 * that receives true on success and false on any failure, with non-empty server messages shown as
 * toasts. Every request's subscription goes into one CompositeDisposable that onDestroy disposes.
 * The paging fields lastCursor and hasMore are shared by loadPosts and handlePostsResult and are
 * reset for each non-refresh load.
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
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.http.dynamic.api.PostApiProvider;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.dynamic.request.PostRequest;
import com.calvevik.date.main.http.feedback.api.FeedbackApiProvider;
import com.calvevik.date.main.http.feedback.request.FeedbackRequest;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.main.http.user.request.ReportRequest;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public class DynamicPresenter extends BasePresenter<DynamicView> {

    /**
     * Builds PostRequest objects for feed, reward, like, delete and access calls; userModel and
     * feedbackModel are created lazily on first use.
     */
    private final PostApiProvider dynamicModel = new PostApiProvider();
    private UserService2 userModel;
    private FeedbackApiProvider feedbackModel;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Sent as the end time of the next request; starts at "0" and after each non-empty page holds
     * the ctime of that page's last post.
     */
    private String lastCursor = "0";
    /**
     * Read through hasMore(); set false by a short or empty page, and only reset() sets it back to
     * true.
     */
    private boolean hasMore = true;

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Restores the start values of the cursor and paging flag; loadPosts calls it before building
     * any non-refresh request.
     */
    protected void reset() {
        lastCursor = "0";
        hasMore = true;
    }

    /**
     * 加载动态
     */
    public void loadPosts(TopicInfo topic, String userId, boolean isRefresh, int page) {
        // Non-refresh loads reset the cursor first, so their request goes out with end time "0".
        if (!isRefresh) {
            reset();
        }
        PostRequest request = dynamicModel.createPostRequest();
        // The page size of 20 must match the 20 threshold in handlePostsResult, which treats a
        // shorter page as the last one.
        request.setLimit(String.valueOf(20)).setEndTime(lastCursor)
                .setAccessToken(UserSession.getInstance().getAccessToken());

        // A user id lists that user's posts; otherwise page is sent as the type, so only one of
        // the two filters is ever set.
        if (!TextUtils.isEmpty(userId)) {
            request.setUserId(userId);
        } else {
            request.setType(page);
        }

        if (topic != null) {
            request.setTopicId(String.valueOf(topic.getId()));
        }
        // The loading state is shown on subscribe through onRequestStart; errors from the request
        // or ResponseTransformer go to handlePostsError.
        disposables.add(Single.fromObservable(request.listPosts()).compose(new ResponseTransformer<>())
                .doOnSubscribe((Consumer<? super Disposable>) o -> onRequestStart(o))
                .subscribe((Consumer<HttpResp>) resp -> handlePostsResult(isRefresh, resp),
                        throwable -> handlePostsError(throwable)
                ));
    }

    /**
     * The disposable argument is unused; this only shows the loading state.
     */
    private void onRequestStart(Disposable disposable) throws Exception {
        if (isViewAttached()) {
            getView().showLoading();
        }
    }

    /**
     * A successful page with posts moves the cursor and then replaces or appends the list; a
     * successful response with no posts ends paging and shows empty or no-more; a failed response
     * only shows its message and leaves the paging state unchanged.
     */
    private void handlePostsResult(boolean isRefresh, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            ResultList<Post> postList = (ResultList<Post>) resp.getInfo();
            if (null != postList) {
                List<Post> posts = postList.getList();

                if (null != posts && posts.size() > 0) {
                    // Example: a page of 13 posts is under 20, so hasMore turns false while those
                    // 13 are still shown.
                    if (posts.size() < 20) {
                        hasMore = false;
                    }
                    // The cursor is the last element's ctime as a string, e.g. ctime 12345 gives
                    // "12345".
                    lastCursor = String.valueOf(posts.get(posts.size() - 1).getCtime());

                    if (isRefresh) {
                        if (isViewAttached()) {
                            getView().showPosts(posts);
                        }
                    } else {
                        if (isViewAttached()) {
                            getView().appendPosts(posts);
                        }
                    }
                    return;
                }
            }
            // Reached when the list object or its posts are null or empty.
            hasMore = false;
            if (isRefresh) {
                if (isViewAttached()) {
                    getView().showEmpty();
                }
            } else {
                if (isViewAttached()) {
                    getView().showNoMore();
                }
            }
        } else {
            if (isViewAttached()) {
                getView().showMessage(resp.getMsg());
            }
        }
    }

    /**
     * Errors leave the cursor and hasMore unchanged and only show the load error.
     */
    private void handlePostsError(Throwable throwable) throws Exception {
        if (isViewAttached()) {
            getView().showLoadError();
        }
    }

    /**
     * The top activity must be a FragmentActivity so a recharge dialog can be shown; otherwise no
     * request is sent and false is posted immediately.
     */
    public LiveData<Boolean> rewardPost(int postId) {
        Activity activity = ActivityStack.getInstance().getTopActivity();

        // A new SingleLiveData for each call, so every caller observes only its own outcome.
        SingleLiveData<Boolean> data = new SingleLiveData<>();

        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;

            PostRequest request = dynamicModel.createPostRequest();
            request.setPostId(String.valueOf(postId)).setAccessToken(UserSession.getInstance().getAccessToken());

            disposables.add(Single.fromObservable(request.rewardPost()).compose(new ResponseTransformer<>())
                    .subscribe((Consumer<HttpResp>) resp -> onRewardResult(data, fragmentActivity, resp),
                            throwable -> onRewardError(data, throwable)
                    ));
        } else {
            data.setValue(false);
        }
        return data;
    }

    /**
     * Response code 600100 opens NewRechargeDialogFragment with argument 3 instead of a toast; any
     * other failure shows a non-empty message as a toast; both failure cases post false.
     */
    private static void onRewardResult(SingleLiveData<Boolean> data, FragmentActivity fragmentActivity, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            data.setValue(true);
        } else {
            if (resp.getCode() == 600100) {
                NewRechargeDialogFragment.newInstance(3).show(fragmentActivity.getSupportFragmentManager(), "NewRechargeDialogFragment");
            } else if (!TextUtils.isEmpty(resp.getMsg())) {
                ToastUtils.show(resp.getMsg());
            }
            data.setValue(false);
        }
    }

    private static void onRewardError(SingleLiveData<Boolean> data, Throwable throwable) throws Exception {
        // Any thrown error posts false, with no toast.
        data.setValue(false);
    }

    /**
     * The caller passes the wanted state, and the returned LiveData reports only whether the
     * server accepted it.
     */
    public LiveData<Boolean> setPostLike(int postId, boolean liked) {
        SingleLiveData<Boolean> data = new SingleLiveData<>();

        PostRequest request = dynamicModel.createPostRequest();
        // liked is sent as status 1 or 0.
        request.setPostId(String.valueOf(postId)).setStatus(String.valueOf(liked ? 1 : 0))
                .setAccessToken(UserSession.getInstance().getAccessToken());

        disposables.add(Single.fromObservable(request.setPostLike()).compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) resp -> onSetLikeResult(data, resp),
                        throwable -> onSetLikeError(data, throwable)
                ));
        return data;
    }

    /**
     * True on success; otherwise any non-empty message is shown as a toast and false is posted.
     */
    private static void onSetLikeResult(SingleLiveData<Boolean> data, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            data.setValue(true);
        } else {
            if (!TextUtils.isEmpty(resp.getMsg())) {
                ToastUtils.show(resp.getMsg());
            }
            data.setValue(false);
        }
    }

    private static void onSetLikeError(SingleLiveData<Boolean> data, Throwable throwable) throws Exception {
        data.setValue(false);
    }

    /**
     * 加载话题列表
     */
    public void loadTopics() {
        // The token is read from preferences here rather than from UserSession, which the
        // PostRequest-based calls use.
        String mAccessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest liveDataRequest = HttpClient.get(ApiUrls.baseUrl + ApiUrls.topicListPath)
                .addParam("access_token", mAccessToken);

        // onStart, onCompleted and onError do nothing, and a null result shows nothing, so on any
        // failure the view keeps the topics it already has.
        disposables.add(liveDataRequest.execute(new ApiCallback<TopicResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onSuccess(TopicResult s) {
                TopicResult result = (TopicResult) s;
                handleTopics(result);
            }

            @Override
            public void onError(ApiException e) {
            }

            public void handleTopics(TopicResult topics) {
                if (topics != null) {
                    if (isViewAttached()) {
                        getView().showTopics(topics);
                    }
                }
            }
        }));
    }

    /**
     * 开始投票
     */
    public void voteOnPoll(int postId, int optionId) {
        String mAccessToken = PreferenceStore.getString2("access_token");
        // A GET that sends the option id as "id" and the post id as "post_id" with the stored
        // token.
        LiveDataRequest liveDataRequest = HttpClient.get(ApiUrls.baseUrl + ApiUrls.voteSubmitPath)
                .addParam("access_token", mAccessToken)
                .addParam("id", String.valueOf(optionId))
                .addParam("post_id", String.valueOf(postId));

        disposables.add(liveDataRequest.execute(new HttpCallback2<VoteResult>() {
            @Override
            public void onSuccess(VoteResult s) {
                VoteResult result = (VoteResult) s;
                handleVote(result);
            }

            @Override
            public void onError(ApiException e) {
                if (isViewAttached()) {
                    getView().showVoteError();
                }
            }

            // A null result is shown as a vote error, the same as a request error.
            public void handleVote(VoteResult result) {
                if (isViewAttached()) {
                    if (result != null) {
                        getView().showVoteResult(result);
                    } else {
                        getView().showVoteError();
                    }
                }
            }
        }));
    }

    /**
     * Empty content turns this into a delete request that sends type as the post id; non-empty
     * content files a report that uses type as the report type. Both paths share the same result
     * handling.
     */
    public LiveData<Boolean> reportPost(int type, String content) {
        SingleLiveData<Boolean> data = new SingleLiveData<>();

        Observable<? extends HttpResp> reportRequest;
        if (TextUtils.isEmpty(content)) {
            PostRequest request = dynamicModel.createPostRequest();
            request.setPostId(String.valueOf(type)).setAccessToken(UserSession.getInstance().getAccessToken());
            reportRequest = request.deletePost();
        } else {
            // UserService2 is created on the first report and reused after that.
            if (null == userModel) {
                userModel = new UserService2();
            }

            ReportRequest request = userModel.report();
            request.setReportType(type).setContent(content);
            request.setAccessToken(UserSession.getInstance().getAccessToken());
            reportRequest = request.submitReport();
        }

        disposables.add(Single.fromObservable(reportRequest).compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) resp -> onReportResult(data, resp),
                        throwable -> onReportError(data, throwable)
                ));
        return data;
    }

    /**
     * The same outcome rules apply to the delete path and the report path.
     */
    private static void onReportResult(SingleLiveData<Boolean> data, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            data.setValue(true);
        } else {
            if (!TextUtils.isEmpty(resp.getMsg())) {
                ToastUtils.show(resp.getMsg());
            }
            data.setValue(false);
        }
    }

    private static void onReportError(SingleLiveData<Boolean> data, Throwable throwable) throws Exception {
        data.setValue(false);
    }

    public LiveData<Boolean> submitFeedback(String tid, String postId) {
        SingleLiveData<Boolean> data = new SingleLiveData<>();

        if (null == feedbackModel) {
            feedbackModel = new FeedbackApiProvider();
        }

        FeedbackRequest request = feedbackModel.createFeedbackRequest();
        // Sends the current account as the to field, together with tid and postId.
        request.setTo(UserSession.getInstance().getAccount()).setTid(tid).setPostId(postId);

        request.setAccessToken(UserSession.getInstance().getAccessToken());

        disposables.add(Single.fromObservable(request.submitReport()).compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) resp -> onFeedbackResult(data, resp),
                        throwable -> onFeedbackError(data, throwable)
                ));
        return data;
    }

    private static void onFeedbackResult(SingleLiveData<Boolean> data, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            data.setValue(true);
        } else {
            if (!TextUtils.isEmpty(resp.getMsg())) {
                ToastUtils.show(resp.getMsg());
            }
            data.setValue(false);
        }
    }

    private static void onFeedbackError(SingleLiveData<Boolean> data, Throwable throwable) throws Exception {
        data.setValue(false);
    }

    /**
     * Sends author.getType() as the access type; other types send no uids.
     */
    public LiveData<Boolean> updateAccessType(int postId, AccessType author) {
        SingleLiveData<Boolean> data = new SingleLiveData<>();

        PostRequest request = dynamicModel.createPostRequest();

        request.setPostId(String.valueOf(postId)).setAccessType(String.valueOf(author.getType()));

        // 仅指定用户可见时附带用户列表
        if (author.getType() == 2) {
            // The id list goes out as a JSON string built by a new Gson instance.
            String uids = new Gson().toJson(author.getSpecificIds());
            request.setUids(uids);
        }
        request.setAccessToken(UserSession.getInstance().getAccessToken());
        disposables.add(Single.fromObservable(request.editPostAuth()).compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) resp -> onAccessTypeResult(data, resp),
                        throwable -> onAccessTypeError(data, throwable)
                ));
        return data;
    }

    private static void onAccessTypeResult(SingleLiveData<Boolean> data, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            data.setValue(true);
        } else {
            if (!TextUtils.isEmpty(resp.getMsg())) {
                ToastUtils.show(resp.getMsg());
            }
            data.setValue(false);
        }
    }

    private static void onAccessTypeError(SingleLiveData<Boolean> data, Throwable throwable) throws Exception {
        data.setValue(false);
    }

    /**
     * After dispose the CompositeDisposable cannot be reused: RxJava disposes anything added later
     * immediately, so requests started after this call are cut off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
