/*
 * Keeps a live room's seat list current and sends seat invite, leave and status change requests.
 * requestSeatInfo queues a user's unique id and fetchSeatInfo loads the room's seat list; a reply
 * clears the id it was sent for plus every id found in the list. If an id queued during the flight
 * is still missing, PollHandler fetches again after a delay; once none is left, the list is
 * published. seatRequestPending allows one seat fetch at a time, network callbacks pause and
 * resume fetching, and onCleared unregisters the listener, drops queued polls and disposes
 * requests.
 */
package com.calvevik.date.main.live.viewmodel;

import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.message.util.NetworkUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class LiveViewModel extends ViewModel implements NetworkStatus.NetworkListener {

    private String roomId;
    private int roomType;
    /**
     * Holds the last list published by handleSeatInfo, or null after a null or empty reply;
     * removeSeat edits it in place without notifying observers.
     */
    private SingleLiveData<LiveSeatList> seatListLiveData = new SingleLiveData<>();

    private CompositeDisposable disposables = new CompositeDisposable();
    private PollHandler pollHandler = new PollHandler(this);
    /**
     * Never holds more than one id: requestSeatInfo drops the head before appending. Example:
     * ["a"] plus a request for "b" gives ["b"]; asking for "b" again leaves it unchanged.
     */
    private LinkedList<String> pendingUids = new LinkedList<>();
    /**
     * True only while a seat fetch is in flight; every reply, error, clearSeatRequests and
     * fetchSeatInfo's empty-queue exit reset it.
     */
    private boolean seatRequestPending;
    private boolean isNetworkAvailable;

    public LiveViewModel() {
        NetworkStatus.getInstance().addListener(this);
        // Seeds the flag once from NetworkUtil; after that only onConnected and onDisconnected
        // change it.
        isNetworkAvailable = NetworkUtil.isConnected(MainApplication.getInstance());
    }

    public void setRoomInfo(String roomId, int roomType) {
        this.roomId = roomId;
        this.roomType = roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public LiveData<LiveSeatList> getSeatListLiveData() {
        return seatListLiveData;
    }

    public void removeSeat(String uniqueId) {
        // Removing the id from the queue stops any further polling for it; only the first seat
        // with a matching unique_id is removed.
        pendingUids.remove(uniqueId);
        LiveSeatList seatList = seatListLiveData.getValue();
        if (seatList != null && seatList.list != null && seatList.list.size() > 0) {
            List<LiveSeatInfo> list = seatList.list;
            for (int j = 0; j < list.size(); j++) {
                LiveSeatInfo liveSeatInfo = list.get(j);
                if (liveSeatInfo.unique_id.equals(uniqueId)) {
                    list.remove(j);
                    break;
                }
            }
        }
    }

    public void requestSeatInfo(String uniqueId) {
        // "0" means there is no room, so nothing is queued or fetched.
        if ("0".equals(roomId)) {
            Logger.log("getSeatInfo mRid 不存在 ======>");
            return;
        }
        if (!pendingUids.contains(uniqueId)) {
            pendingUids.pollFirst();
            pendingUids.addLast(uniqueId);
        }
        // Offline, the id stays queued, and onConnected starts the fetch once the network returns.
        if (isNetworkAvailable) {
            fetchSeatInfo();
        } else {
            Logger.log("requestServiceSeatInfo 网络异常  uid =" + uniqueId);
            FileLogger.log("requestServiceSeatInfo 网络异常  uid =" + uniqueId);
        }
    }

    @Override
    public void onConnected() {
        isNetworkAvailable = true;
        // Skips the fetch when one is already in flight, whose reply will schedule any needed
        // follow-up.
        if (!isSeatRequestPending()) {
            fetchSeatInfo();
        }
    }

    public void clearSeatRequests() {
        // clear cancels in-flight requests but leaves the composite usable, unlike dispose in
        // onCleared; a poll already queued may still run, finds the queue empty and returns.
        disposables.clear();
        pendingUids.clear();
        seatRequestPending = false;
    }

    @Override
    public void onDisconnected() {
        isNetworkAvailable = false;
    }

    public boolean isSeatRequestPending() {
        return seatRequestPending;
    }

    private void fetchSeatInfo() {
        if ("0".equals(roomId)) {
            Logger.log("getSeatInfo mRid 不存在 ======>");
            return;
        }
        if (isSeatRequestPending()) {
            Logger.log("getSeatInfo 当前正在处理请求 ======>");
            FileLogger.log("getSeatInfo 当前正在处理请求 ======>");
            return;
        }
        // Set before the empty check so no second fetch can start, then reset on that early
        // return.
        seatRequestPending = true;
        if (pendingUids.size() == 0) {
            Logger.log("getSeatInfo 当前没有请求了 ======>");
            FileLogger.log("getSeatInfo 当前没有请求了 ======>");
            seatRequestPending = false;
            return;
        }
        String url;
        // roomType 5 uses the voice seat path; the same value also removes the retry delay in
        // handleSeatInfo.
        if (roomType == 5) {
            url = ApiUrls.apiBaseUrl + ApiUrls.voiceWheatVoiceUserPath;
        } else {
            url = ApiUrls.apiBaseUrl + ApiUrls.roomV1WheatUserPath;
        }
        // The id is captured now, so the reply removes the id this fetch was for even if
        // requestSeatInfo has replaced the queue head meanwhile.
        String uid = pendingUids.getFirst();
        String accessToken = com.calvevik.date.business.account.UserSession.getInstance().getAccessToken();
        disposables.add(
                Observable.wrap(HttpClient.newRequest(url)
                              .param("access_token", accessToken)
                              .param("rid", roomId)
                              .requestClass(LiveSeatList.class))
                 .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                 .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                 .subscribe((io.reactivex.functions.Consumer<LiveSeatList>) seatList -> handleSeatInfo(uid, seatList), e -> handleSeatError(e))
        );
    }

    private void handleSeatInfo(String unique_id, LiveSeatList seatList) throws Exception {
        // Trace: fetch for "a" in flight, then requestSeatInfo("b") leaves ["b"]. The reply
        // removes "a" (already gone) and every listed id; if "b" is not in the list it stays, and
        // a poll is scheduled.
        pendingUids.remove(unique_id);

        List<LiveSeatInfo> list = seatList.list;
        Logger.log("getSeatInfo===>" + list);
        FileLogger.log("getSeatInfo===>" + list);
        // A null or empty list ends the check: null is published and every queued id is dropped,
        // so no retry follows.
        if (list == null) {
            seatListLiveData.setValue(null);
            Logger.log("getSeatInfo success list = null");
            FileLogger.log("getSeatInfo success list = null");

            seatRequestPending = false;
            pendingUids.clear();
            return;
        }
        int size = list.size();
        if (size <= 0) {
            seatListLiveData.setValue(null);
            Logger.log("getSeatInfo success list = null");
            FileLogger.log("getSeatInfo success list = null");

            seatRequestPending = false;
            pendingUids.clear();
            return;
        }
        // Any id still queued after this loop was not found among the seated users.
        for (int j = 0; j < size; j++) {
            LiveSeatInfo info = list.get(j);
            pendingUids.remove(info.unique_id);
        }
        seatRequestPending = false;
        if (pendingUids.size() != 0) {
            if (isNetworkAvailable) {
                pollHandler.removeMessages(1000);
                // removeMessages keeps at most one poll queued; roomType 5 retries at once, and
                // any other room type waits 5000 ms.
                long delay = roomType == 5 ? 0 : 5000;
                pollHandler.sendEmptyMessageDelayed(1000, delay);
            } else {
                Logger.log("getSeatInfo success 网络异常====>");
                FileLogger.log("getSeatInfo success 网络异常====>");
            }
        } else {
            // The list is published only when no queued id remains; otherwise observers keep the
            // previous value until a later poll.
            seatListLiveData.setValue(seatList);

            Logger.log("getSeatInfo success 集合中已没有待验证的uid");
            FileLogger.log("getSeatInfo success 集合中已没有待验证的uid");
        }
    }

    private void handleSeatError(Throwable e) throws Exception {
        Logger.log("getSeatInfo http fail ");
        FileLogger.log("getSeatInfo http fail ");
        // A failed fetch keeps the queue and retries after 5000 ms for every room type while
        // online; offline, onConnected resumes it.
        seatRequestPending = false;
        if (isNetworkAvailable) {
            pollHandler.removeMessages(1000);
            pollHandler.sendEmptyMessageDelayed(1000, 5000);
        } else {
            Logger.log("getSeatInfo fail 网络异常====>");
            FileLogger.log("getSeatInfo fail 网络异常====>");
        }
    }

    /**
     * Seats user uid at position seatId; the LiveData gets true on success or false on failure,
     * and an ApiException is also passed to ApiErrorHandler.
     */
    public LiveData<Boolean> inviteToSeat(int seatId, String uid) {
        SingleLiveData<Boolean> data = new SingleLiveData<>();
        String token = UserSession.getInstance().getAccessToken();
        disposables.add(
                Observable.wrap(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.voiceUpperWheatPath)
                              .param("access_token", token)
                              .param("rid", roomId)
                              .param("aid", uid)
                              .param("position", String.valueOf(seatId))
                              .requestClass(CommonBean.class))
                 .compose(new ResponseTransformer<>())
                 .subscribe((Consumer<CommonBean>) bean -> onInviteSuccess(data, bean),
                         e -> onInviteError(data, e))
        );
        return data;
    }

    private static void onInviteSuccess(SingleLiveData<Boolean> data, CommonBean bean) throws Exception {
        data.setValue(true);
    }

    /**
     * false is set before the error handler runs, so observers learn of the failure first.
     */
    private static void onInviteError(SingleLiveData<Boolean> data, Throwable e) throws Exception {
        data.setValue(false);
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            ApiErrorHandler.handle(exception);
        }
    }

    /**
     * Same pattern as inviteToSeat, but sends no user id.
     */
    public LiveData<Boolean> leaveSeat(int seatId) {
        SingleLiveData<Boolean> data = new SingleLiveData<>();
        String token = UserSession.getInstance().getAccessToken();
        disposables.add(
                Observable.wrap(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.voiceDownWheatPath)
                              .param("access_token", token)
                              .param("rid", roomId)
                              .param("position", String.valueOf(seatId))
                              .requestClass(CommonBean.class))
                 .compose(new ResponseTransformer<>())
                 .subscribe((Consumer<CommonBean>) bean -> onLeaveSuccess(data, bean),
                         e -> onLeaveError(data, e))
        );
        return data;
    }

    private static void onLeaveSuccess(SingleLiveData<Boolean> data, CommonBean bean) throws Exception {
        data.setValue(true);
    }

    private static void onLeaveError(SingleLiveData<Boolean> data, Throwable e) throws Exception {
        data.setValue(false);
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            ApiErrorHandler.handle(exception);
        }
    }

    /**
     * status is sent as the type parameter for the seat at seatId; the result follows the same
     * true/false pattern.
     */
    public LiveData<Boolean> updateSeatStatus(int seatId, int status) {
        SingleLiveData<Boolean> data = new SingleLiveData<>();
        String token = UserSession.getInstance().getAccessToken();
        disposables.add(
                Observable.wrap(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.voiceWheatStatusPath)
                              .param("access_token", token)
                              .param("rid", roomId)
                              .param("position", String.valueOf(seatId))
                              .param("type", String.valueOf(status))
                              .requestClass(CommonBean.class))
                 .compose(new ResponseTransformer<>())
                 .subscribe(
                         (Consumer<CommonBean>) bean -> onUpdateSuccess(data, bean),
                         e -> onUpdateError(data, e))
        );
        return data;
    }

    private static void onUpdateSuccess(SingleLiveData<Boolean> data, CommonBean bean) throws Exception {
        data.setValue(true);
    }

    private static void onUpdateError(SingleLiveData<Boolean> data, Throwable e) throws Exception {
        data.setValue(false);
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            ApiErrorHandler.handle(exception);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        NetworkStatus.getInstance().removeListener(this);
        // Removing every queued poll message stops PollHandler from calling fetchSeatInfo on a
        // cleared model.
        pollHandler.removeCallbacksAndMessages(null);
        disposables.dispose();
    }

    /**
     * Static, holding the ViewModel only through a WeakReference, so a delayed message cannot keep
     * it alive; the no-argument Handler constructor binds it to the Looper of the thread that
     * built the ViewModel.
     */
    private final static class PollHandler extends Handler {

        private WeakReference<LiveViewModel> modelRef;

        PollHandler(LiveViewModel model) {
            this.modelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1000 is the message code that handleSeatInfo and handleSeatError post and remove;
            // other codes are ignored.
            if (msg.what == 1000) {
                LiveViewModel model = modelRef.get();
                if (model != null) {
                    model.fetchSeatInfo();
                }
            }
        }
    }
}
