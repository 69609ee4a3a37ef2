/*
 * Sends like and unlike requests for short videos one at a time and updates the UI before each
 * request is made. enqueueLike posts the new state on the video_like_action bus. It then either
 * cancels the action against an opposite one still waiting for the same video, or appends it to
 * pendingActions. processNext sends the head of the queue unless a request is already running.
 * Each response or error reverts the UI on failure, recycles the LikeAction into a small pool and
 * calls processNext again, so the queue drains in order. clear drops pending work and
 * subscriptions.
 */
package com.calvevik.date.main.home.shortvideo.queue;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pools;

import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.ShortVideoEvent;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;
import com.calvevik.date.main.http.shortvideo.service.ShortVideoService;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.tools.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoLikeQueue {
    /**
     * Equality uses videoId only and ignores liked and userId.
     */
    private static final class LikeAction {
        public String videoId;
        public boolean liked;
        public String userId;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LikeAction that = (LikeAction) o;
            return Objects.equals(videoId, that.videoId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(videoId);
        }
    }
    /**
     * Created lazily by getInstance.
     */
    private static VideoLikeQueue instance;
    private CompositeDisposable disposables;

    private VideoLikeQueue() {
    }

    public static VideoLikeQueue getInstance() {
        if (instance == null) {
            instance = new VideoLikeQueue();
        }
        return instance;
    }

    /**
     * True while a request is in flight, which stops processNext from starting another.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private final LinkedList<LikeAction> pendingActions = new LinkedList<>();
    private ShortVideoService videoApi;
    private LikeAction currentAction;
    /**
     * Recycles up to two LikeAction objects. clear sets it to null, and the next enqueueLike
     * creates it again.
     */
    private Pools.SynchronizedPool<LikeAction> actionPool;

    public void enqueueLike(String videoId, boolean isLiked) {
        if (actionPool == null) {
            actionPool = new Pools.SynchronizedPool<>(2);
        }
        LikeAction threshold = actionPool.acquire();
        if (threshold == null) {
            threshold = new LikeAction();
        }
        threshold.videoId = videoId;
        threshold.liked = isLiked;

        //先通知列表更新
        notifyLikeChanged(true, threshold);

        synchronized (pendingActions) {
            int size = pendingActions.size();
            for (int i = 0; i < size; i++) {
                LikeAction action = pendingActions.get(i);
                //同一个视频还有相反的操作在排队时，两者相互抵消
                if (action.videoId.equals(threshold.videoId) && action.liked != threshold.liked) {
                    // Example: a like for v1 is waiting and the user unlikes v1. The waiting like
                    // is removed and recycled, no request is sent, and the UI already shows v1 as
                    // unliked. An action already in flight is not in the list, so an opposite
                    // action is queued after it.
                    LikeAction last = pendingActions.remove(i);
                    if (actionPool != null) {
                        actionPool.release(last);
                    }
                    return;
                }
            }

            // The request's access token is taken from the current session at enqueue time, not
            // when the request is sent.
            threshold.userId = UserSession.getInstance().getAccessToken();
            pendingActions.addLast(threshold);
        }
        processNext();
    }

    private void processNext() {
        if (requesting.get()) {
            Log.i("sws", "正在处理请求网络数据中-----");
            return;
        }

        requesting.set(true);

        // When the queue is empty the flag is cleared, so the next enqueue restarts processing.
        currentAction = pollNext();
        if (currentAction == null) {
            Log.i("sws", "列表数据处理完成-----");
            requesting.set(false);
            return;
        }

        ensureInitialized();
        ShortVideoRequest videoApiRequest = videoApi.newRequest();
        // Status 1 likes the video and 0 unlikes it.
        videoApiRequest.setStatus(currentAction.liked ? 1 : 0)
                .setVideoId(currentAction.videoId)
                .setAccessToken(currentAction.userId);
        // Stored so clear can dispose it. Its callbacks chain on to the next request.
        disposables.add(
                Single.fromObservable(videoApiRequest.likeVideo())
                        .compose(new ResponseTransformer<>())
                        .subscribe(data -> {
                            onLikeResponse(data);
                        }, e -> {
                            onLikeError(e);
                        })
        );

    }

    /**
     * On success the already shown state is posted again. On failure it is flipped back and the
     * server message is shown, or a generic one when that message is empty.
     */
    private void onLikeResponse(HttpResp data) throws Exception {
        if (data.isSuccessful()){
            notifyLikeChanged(true,currentAction);
        }else{
            notifyLikeChanged(false,currentAction);
            String msg = data.getMsg();
            if(!TextUtils.isEmpty(msg)){
                ToastUtils.show(msg);
            }else{
                ToastUtils.show(MainApplication.getInstance().getString(R.string.request_fail));
            }

        }
        // currentAction is recycled before processNext replaces it.
        if (actionPool != null) {
            actionPool.release(currentAction);
        }
        requesting.set(false);

        processNext();
    }

    /**
     * Any network or transformer error reverts the optimistic state in the same way.
     */
    private void onLikeError(Throwable e) throws Exception {
        notifyLikeChanged(false,currentAction);
        ToastUtils.show(MainApplication.getInstance().getString(R.string.request_fail));
        if (actionPool != null) {
            actionPool.release(currentAction);
        }
        requesting.set(false);
        processNext();
    }

    /**
     * Action 2 marks a like change. isLike carries the action's state on success and the opposite
     * state otherwise. LiveData setValue must run on the main thread.
     */
    private void notifyLikeChanged(boolean success,LikeAction data) {
        if (data == null) {
            Log.i("sws", "列表数据请求结果 data = null");
            return;
        }
        ShortVideoEvent shortVideoEvent = new ShortVideoEvent();
        shortVideoEvent.action = 2;
        shortVideoEvent.isLike = data.liked;
        shortVideoEvent.videoId = data.videoId;
        if(!success){
            shortVideoEvent.isLike = !shortVideoEvent.isLike;
        }
        BusLiveDataManager.getInstance().getLiveData("video_like_action").setValue(shortVideoEvent);
    }

    private LikeAction pollNext() {
        synchronized (pendingActions) {
            return pendingActions.pollFirst();
        }
    }

    private void ensureInitialized() {
        if (videoApi == null) {
            videoApi = new ShortVideoService();
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
    }

    /**
     * Disposing stops the callbacks of an in-flight request, so requesting is reset here by hand.
     * The next enqueueLike rebuilds the pool, and the next request rebuilds the service and the
     * disposables.
     */
    public void clear() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        synchronized (pendingActions) {
            pendingActions.clear();
        }
        actionPool = null;
        requesting.set(false);
        videoApi = null;
    }

}
