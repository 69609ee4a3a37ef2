/*
 * Backs the short-video screens. It loads paged video lists and runs one-shot actions on videos
 * and users, each call returning its own SingleLiveData. loadVideos chooses one of three sources:
 * a single video's detail wrapped as a one-item page, a user's videos (taken from ShortVideoCache
 * on the very first load), or the general feed filtered by watch history. Every page then gets
 * local file paths from the video repository before it is delivered. Paging depends on endTime,
 * which each successful page sets from its end_time and which the next load-more sends as lastId.
 * All subscriptions live in one CompositeDisposable that is disposed in onCleared.
 */
package com.calvevik.date.main.home.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.calvevik.base.BaseApplication;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.db.repository.VideoRepository;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.main.home.shortvideo.queue.ExoPlayerPool;
import com.calvevik.date.main.http.feedback.api.FeedbackApiProvider;
import com.calvevik.date.main.http.feedback.request.FeedbackRequest;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;
import com.calvevik.date.main.http.shortvideo.service.ShortVideoService;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.main.http.user.request.FollowRequest;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频模块 ViewModel
 *
 */
public class ShortVideoViewModel extends UserDetailsViewModel {

    /**
     * Only the first loadVideos call can take the cached user list; loadCachedVideos and
     * loadVideos both clear it.
     */
    private boolean firstLoad = true; // 用于标识加载视频列表时，是否首次加载，首次加载做特殊处理
    /**
     * Paging position sent as lastId. It is reset to 0 on refresh and replaced by each page's
     * end_time; subclasses also move it.
     */
    protected long endTime;

    /**
     * 首次从缓存加载视频列表时使用的结束时间
     */
    private long pendingEndTime;

    /**
     * Does not touch endTime. The value is used only as the end_time of the cached page that
     * loadCachedVideos may return on the first load, and it reaches endTime when that page is
     * handled.
     */
    public void setEndTime(long endTime) {
        this.pendingEndTime = endTime;
    }

    protected final ShortVideoService shortVideoApi;
    /**
     * Collects every request subscription so onCleared can cancel any still in flight.
     */
    protected CompositeDisposable disposables;

    /**
     * Queried from fillLocalPaths for every video in every page.
     */
    private final VideoRepository videoDao; // 短视频本地数据操作
    /**
     * Created on first use by setFollowUser.
     */
    private UserService2 userApi;

    /**
     * The repository comes from the application instance, so this ViewModel needs no constructor
     * arguments.
     */
    public ShortVideoViewModel() {
        shortVideoApi = new ShortVideoService();
        disposables = new CompositeDisposable();
        Application application = BaseApplication.getInstance();
        videoDao = RepositoryFactory.getVideoRepository(application);
    }

    /**
     * 短视频列表
     * 由于其有多种列表加载方式，故提供默认实现
     *
     * @param isLoadMore 区分下拉刷新与上拉加载
     * @param videoId    委托加载链表的视频Id
     * @param userId     委托用户Id
     * @param needUser   加载的视频是否是用户个人视频
     */
    public LiveData<CommRespData<List<ShortVideoInfo>>> loadVideos(boolean isLoadMore, String videoId, String userId, boolean needUser) {
        // Defaults: cover 1, no sort, and history index -1.
        return loadVideos(isLoadMore, videoId, userId, needUser, 1, "", -1);
    }

    /**
     * Source priority: a non-empty videoId wins, even when needUser is true. Otherwise needUser
     * selects the user list, and otherwise the general feed is used.
     */
    public LiveData<CommRespData<List<ShortVideoInfo>>> loadVideos(boolean isLoadMore, String videoId, String userId, boolean needUser,
                                                                   int cover, String sort, int index) {

        // A refresh restarts from 0, while a load-more continues from the last page's end_time.
        if (!isLoadMore) endTime = 0;
        SingleLiveData<CommRespData<List<ShortVideoInfo>>> liveData = new SingleLiveData<>();
        // 请求参数配置
        ShortVideoRequest request = shortVideoApi.newRequest();
        // Pages hold 10 videos, against 20 for comments.
        request.setLastId(endTime).setPage(10).setAccessToken(UserSession.getInstance().getAccessToken());
        if (!TextUtils.isEmpty(sort)) {
            request.setSort(sort);
        }
        // 加载方式配置
        boolean isSingle = false;
        if (!TextUtils.isEmpty(videoId)) { // 指定视频加载
            request.setVideoId(videoId);
            isSingle = true;
        }

        // Cover and user id are set even when a videoId also forces the single-video path; that
        // path ignores them.
        if (needUser) { // 加载某用户视频
            request.setCover(cover + "").setUserId(userId);
        }
        if (!needUser && !isSingle) { // 加载全部视频
            // 历史浏览的视频请求
            List<Long> historyList = ExoPlayerPool.getInstance().getHistoryIds(index);
            // The history ids are sent as a comma list. For example, ids 12 and 34 serialize to
            // "[12,34]", and stripping the brackets leaves "12,34".
            if (historyList != null && historyList.size() > 0) { // 某视频链表的历史视频
                request.setCategoryId(JsonUtils.toJson(historyList)
                        .replaceAll("\\[", "")
                        .replaceAll("\\]", ""));
                // Called only after the ids for index have been taken, and only when there were
                // any.
                ExoPlayerPool.getInstance().prepareForIndex(index);
            }
        }

        // 单一视频加载
        // 用户视频列表
        // 其他视频列表
        disposables.add(Single.fromObservable(isSingle ? fetchVideoPage(request) :
                (needUser ? loadCachedVideos(request) : request.fetchVideosByCategory()))
                // 填充本地路径
                .map(this::fillLocalPaths)
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) schemaResp -> handleVideoResp(isLoadMore, liveData, schemaResp),
                        err -> handleVideoError(isLoadMore, liveData, err)));
        // Cleared only after the source was chosen, so loadCachedVideos, called while the chain
        // above was built, still saw the first-call value. A first call that is not a user list
        // still uses up the cache chance.
        firstLoad = false;
        return liveData;
    }

    /**
     * 填充本地文件
     */
    private HttpResp fillLocalPaths(HttpResp schemaResp) throws Exception {
        // Only successful, non-empty pages are touched; the response object is returned as is,
        // with its items changed in place.
        if (schemaResp.isSuccessful()) { // 请求成功
            ResultList<ShortVideoInfo> resultList = (ResultList<ShortVideoInfo>) schemaResp.getInfo();
            if (resultList != null) {
                List<ShortVideoInfo> videoInfoList = resultList.getList();
                if (videoInfoList != null && videoInfoList.size() > 0) { // 有视频请求
                    for (ShortVideoInfo shortVideoInfo : videoInfoList) {
                        // 根据视频id查询本地保存的视频记录
                        List<VideoEntity> videoEntities = videoDao.getVideosByUserId(String.valueOf(shortVideoInfo.getId()));
                        // Paths are copied only when exactly one local record matches the id. Zero
                        // matches or several leave the item without local paths.
                        if (videoEntities != null && videoEntities.size() == 1) {
                            VideoEntity videoEntity = videoEntities.get(0);
                            shortVideoInfo.setAlbumPath(videoEntity.albumVideoPath);
                            shortVideoInfo.setVideoLocalPath(videoEntity.mVideoPath);
                            shortVideoInfo.setVideoCoverLocalPath(videoEntity.mVideoCoverPath);
                        }
                    }
                }
            }
        }
        return schemaResp;
    }

    /**
     * 处理短视频请求返回
     */
    private void handleVideoResp(boolean isLoadMore, SingleLiveData<CommRespData<List<ShortVideoInfo>>> liveData, HttpResp schemaResp) throws Exception {
        // A successful page sets endTime before the observer is notified, so a load-more triggered
        // by the notification already uses the new position.
        if (schemaResp.isSuccessful()) { // 请求成功
            ResultList<ShortVideoInfo> resultList = (ResultList<ShortVideoInfo>) schemaResp.getInfo();
            if (resultList != null) {
                // For a single-video page this is 0, and for a cached page it is pendingEndTime.
                endTime = resultList.getEnd_time();
                CommRespData<List<ShortVideoInfo>> commRespData = new CommRespData<>();
                commRespData.isLoadMore = isLoadMore;
                commRespData.success = true;
                commRespData.mData = resultList.getList();
                liveData.setValue(commRespData);
            } else {
                CommRespData<List<ShortVideoInfo>> commRespData = new CommRespData<>();
                commRespData.isLoadMore = isLoadMore;
                commRespData.success = true;
                liveData.setValue(commRespData);
            }
        } else {
            // success is not assigned here; the server code and message are copied.
            CommRespData<List<ShortVideoInfo>> commRespData = new CommRespData<>();
            commRespData.isLoadMore = isLoadMore;
            commRespData.errorCode = schemaResp.getCode();
            commRespData.errorMsg = schemaResp.getMsg();
            liveData.setValue(commRespData);
        }
    }

    /**
     * 短视频请求异常时
     */
    private static void handleVideoError(boolean isLoadMore, SingleLiveData<CommRespData<List<ShortVideoInfo>>> liveData, Throwable _throwable) throws Exception {
        // Thrown errors become errorCode -1, with isLoadMore kept so the observer knows which list
        // state to restore.
        CommRespData<List<ShortVideoInfo>> commRespData = new CommRespData<>();
        commRespData.isLoadMore = isLoadMore;
        commRespData.errorCode = -1;
        liveData.setValue(commRespData);
    }

    /**
     * 请求单条视频详情，并拼装成视频列表返回
     */
    private Observable<HttpResp<ResultList<ShortVideoInfo>>> fetchVideoPage(ShortVideoRequest request) {
        // Lets the single-video detail flow through the same list handling as the paged sources.
        return request.fetchVideoDetail().flatMap(ShortVideoViewModel::wrapSingleVideo);
    }

    /**
     * 拼装业务格式
     */
    private static ObservableSource<HttpResp<ResultList<ShortVideoInfo>>> wrapSingleVideo(HttpResp schemaResp) throws Exception {

        // Reshapes a detail response into the list format. On failure it copies code, message,
        // result and run time, so handleVideoResp reports the server's error.
        HttpResp<ResultList<ShortVideoInfo>> resultResp = new HttpResp<>();
        if (schemaResp.isSuccessful()) {
            // Uses the same code value as the cached page built in loadCachedVideos.
            resultResp.setCode(ApiUrls.environmentType);

            ResultList<ShortVideoInfo> result = new ResultList<>();
            List<ShortVideoInfo> singList = new ArrayList<>(1);
            singList.add((ShortVideoInfo) schemaResp.getInfo());
            // With end_time 0, handleVideoResp resets endTime, so paging after a single video
            // starts from the beginning.
            result.setEnd_time(0); // 请求单条视频详情
            result.setList(singList);

            resultResp.setInfo(result);
        } else {
            resultResp.setCode(schemaResp.getCode());
            resultResp.setMsg(schemaResp.getMsg());
            resultResp.setResult(schemaResp.getResult());
            resultResp.setRun_time(schemaResp.getRun_time());
        }
        return Observable.just(resultResp);
    }

    /**
     * 用于用户作品列表的加载：
     * <p>
     * 首次加载且缓存的列表不为空时，将缓存的列表封装为响应返回；否则从服务器拉取
     */
    private Observable<HttpResp<ResultList<ShortVideoInfo>>> loadCachedVideos(ShortVideoRequest request) {

        // Called synchronously while loadVideos builds its chain, not when the chain is
        // subscribed.
        List<ShortVideoInfo> videoInfoList = ShortVideoCache.getInstance().getVideoList();
        // 第一次加载，且缓存不为空，则从缓存中获取数据
        boolean isDataCached = firstLoad; // 用于标识当前加载数据的来源
        // Cleared before the cache is checked, so an empty cache on the first call still means
        // later calls go to the server.
        firstLoad = false;// 标识后续不再从内存中获取数据

        HttpResp<ResultList<ShortVideoInfo>> resultResp;

        if (videoInfoList != null && videoInfoList.size() > 0 && isDataCached) { // 从缓存中获取数据
            // 将列表封装为响应格式数据返回
            resultResp = new HttpResp<>();
            resultResp.setCode(ApiUrls.environmentType);
            ResultList<ShortVideoInfo> result = new ResultList<>();
            // Lets the caller resume paging from where the cached list ended, via the value given
            // to setEndTime.
            result.setEnd_time(pendingEndTime);
            result.setList(videoInfoList);
            resultResp.setInfo(result);
            return Observable.just(resultResp);
        }

        // Falls back to the server when this is not the first load or the cache is null or empty.
        return request.fetchUserVideos(); // 默认从服务器加载数据
    }

    /****************************************************************************************
     **                                    短视频操作 ViewModel
     ****************************************************************************************/

    // 点赞
    public LiveData<CommRespData<Boolean>> setVideoLiked(boolean isLiked, String videoId) {
        // Sends status 1 to like and 0 to unlike.
        SingleLiveData<CommRespData<Boolean>> liveData = new SingleLiveData<>();
        ShortVideoRequest request = shortVideoApi.newRequest();
        request
                .setStatus(isLiked ? 1 : 0)
                .setVideoId(videoId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(liveData, request.likeVideo());
        return liveData;
    }

    // 不喜欢（/video/video/ignore，status 1 = 不再推荐）
    public LiveData<CommRespData<Boolean>> ignoreVideo(boolean ignore, String videoId) {
        // Sends status 1 when ignore is true and 0 otherwise.
        SingleLiveData<CommRespData<Boolean>> liveData = new SingleLiveData<>();
        ShortVideoRequest request = shortVideoApi.newRequest();
        request
                .setStatus(ignore ? 1 : 0)
                .setVideoId(videoId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(liveData, request.ignoreVideo());
        return liveData;
    }

    // 举报/反馈
    public LiveData<CommRespData<Boolean>> submitFeedback(String to, String videoId, String tid) {
        // Built through a new FeedbackApiProvider on each call rather than through shortVideoApi.
        SingleLiveData<CommRespData<Boolean>> liveData = new SingleLiveData<>();
        FeedbackRequest feedbackRequest = new FeedbackApiProvider().createFeedbackRequest();
        feedbackRequest
                .setVideoId(videoId)
                .setTo(to)
                .setTid(tid)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(liveData, feedbackRequest.submitReport());
        return liveData;
    }

    /**
     * 订阅请求，并将结果写入 liveData
     */
    protected void postRequest(SingleLiveData<CommRespData<Boolean>> liveData, final Observable<HttpResp> obsVal) {

        // 请求动作
        Consumer<HttpResp> consumer = val -> handleResult(liveData, val);

        Consumer<Throwable> errConsumer = error -> handleError(liveData, error);

        // Every boolean action shares this path: a server success gives success true with
        // errorCode 0, a server failure copies its code and message, and a thrown error gives -1.
        disposables.add(Single.fromObservable(obsVal).compose(new ResponseTransformer<>())
                .subscribe(consumer, errConsumer));

    }

    private static void handleResult(SingleLiveData<CommRespData<Boolean>> liveData, HttpResp val) throws Exception {
        // Example: a response that is not successful, with code 401, yields success false and
        // errorCode 401.
        if (val.isSuccessful()) {
            CommRespData<Boolean> respData = new CommRespData<>();
            respData.success = true;
            respData.errorCode = 0;
            liveData.setValue(respData);
        } else {
            CommRespData<Boolean> respData = new CommRespData<>();
            respData.success = false;
            respData.errorCode = val.getCode();
            respData.errorMsg = val.getMsg();
            liveData.setValue(respData);
        }
    }

    private static void handleError(SingleLiveData<CommRespData<Boolean>> liveData, Throwable error) throws Exception {
        // Does the same as the comment-side handlers but with the Boolean payload type.
        CommRespData<Boolean> respData = new CommRespData<>();
        respData.success = false;
        respData.errorCode = -1;
        liveData.setValue(respData);
    }

    // 关注用户
    public LiveData<CommRespData<Boolean>> setFollowUser(boolean isFollow, String attentionId) {
        // Lazy creation; the same service is reused on later calls.
        if (userApi == null) {
            userApi = new UserService2();
        }
        SingleLiveData<CommRespData<Boolean>> liveData = new SingleLiveData<>();

        // The follow flag goes into setFollowId as "1" or "0", and the target id into setToken.
        FollowRequest followRequest = userApi.follow();
        followRequest
                .setFollowId(isFollow ? "1" : "0")
                .setToken(attentionId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(liveData, followRequest.follow());
        return liveData;
    }

    // 删除作品
    public LiveData<CommRespData<Boolean>> deleteVideo(String mVideoId) {
        // Result reporting follows postRequest.
        SingleLiveData<CommRespData<Boolean>> data = new SingleLiveData<>();
        ShortVideoRequest videoRequest = shortVideoApi.newRequest();
        videoRequest
                .setVideoId(mVideoId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(data, videoRequest.deleteVideo());
        return data;
    }

    // 记录一次分享（/video/video/shareCount）
    public LiveData<CommRespData<Boolean>> shareVideo(String videoId) {
        // Result reporting follows postRequest.
        SingleLiveData<CommRespData<Boolean>> data = new SingleLiveData<>();
        ShortVideoRequest videoRequest = shortVideoApi.newRequest();
        videoRequest
                .setVideoId(videoId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(data, videoRequest.shareVideo());
        return data;
    }

    // 置顶 / 取消置顶（/video/video/sticky，status 1 = 置顶）
    public LiveData<CommRespData<Boolean>> setVideoVisibility(String videoId, boolean toTop) {
        // toTop is sent as reason "1" and otherwise as "0", through the sticky request.
        SingleLiveData<CommRespData<Boolean>> data = new SingleLiveData<>();
        ShortVideoRequest videoRequest = shortVideoApi.newRequest();
        videoRequest
                .setVideoId(videoId)
                .setReason(toTop ? "1" : "0")
                .setAccessToken(UserSession.getInstance().getAccessToken());
        postRequest(data, videoRequest.stickyVideo());
        return data;
    }

    // 删除本地保存的视频记录
    public void markVideoWatched(String videoId) {
        // Integer.parseInt throws for an id that is not a number before anything is subscribed.
        // The delete runs on the io scheduler, and its completion is handed to an empty callback.
        disposables.add(videoDao.deleteVideo(Integer.parseInt(videoId))
                .subscribeOn(Schedulers.io())
                .subscribe(ShortVideoViewModel::onActionDone));
    }

    /**
     * Completion callback for markVideoWatched; it does nothing.
     */
    private static void onActionDone() throws Exception {
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels pending requests so no result is written after the screen is gone.
        disposables.dispose();
    }
}
