/*
 * Backs a gift panel: it keeps panel state in LiveData holders, sends one-off HTTP requests that
 * each return their own LiveData wrapping the outcome in CommRespData, and runs a queue that sends
 * room gifts one at a time. Taps go through enqueueGift into pendingQueue. sendNext then takes the
 * head, merges every equal queued request into it and sends it. The sending flag keeps more than
 * one queued request from being in flight. onGiftSent or onGiftSendFailed hands the result to
 * settleCurrent, which requeues any unsent remainder and recycles the pooled request, then calls
 * sendNext again until the queue is empty. onCleared empties the queue and disposes every
 * subscription.
 */
package com.calvevik.date.main.live.gift.viewmodel;

import android.text.TextUtils;

import androidx.core.util.Pools;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.BusLiveData;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.main.bean.ChatSendGiftBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.UserLevelInfo;
import com.calvevik.date.main.http.live.model.GiftLabelList;
import com.calvevik.date.main.live.bean.RealObjectState;
import com.calvevik.date.main.live.gift.GiftNumChoice;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.message.util.NetworkUtil;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

public class GiftViewModel extends ViewModel {

    private SingleLiveData<Integer> giftCount;
    /**
     * Taken from the shared bus under the key "selected_gift_event", so a value set here is seen
     * by any other holder of the same key.
     */
    private BusLiveData<GiftBean.ListBean> selectedGift;
    /**
     * Collects every network subscription made here so that onCleared can dispose all of them at
     * once.
     */
    private CompositeDisposable disposables;
    private SingleLiveData<Boolean> showGiftPanel;
    private SingleLiveData<Integer> sendCount;
    private SingleLiveData<GiftNumChoice> giftItem;
    private SingleLiveData<Boolean> showLoading;
    private SingleLiveData<Integer> comboCount;
    private SingleLiveData<Boolean> comboShown;

    /**
     * Created lazily on the first enqueue; pollMergedRequest and clearQueue treat null as an empty
     * queue.
     */
    private LinkedList<GiftSendRequest> pendingQueue;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * -1 until setSelectedIndex is called; this class only stores it and never reads it itself.
     */
    private int selectedIndex = -1;

    public LiveData<Boolean> getComboShown() {
        return comboShown;
    }

    public void setComboShown(boolean show) {
        comboShown.setValue(show);
    }

    public LiveData<Integer> getComboCount() {
        return comboCount;
    }

    public void setComboCount(int count) {
        comboCount.setValue(count);
    }

    public LiveData<Boolean> getShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean show) {
        showLoading.setValue(show);
    }

    public LiveData<Integer> getGiftCount() {
        return giftCount;
    }

    public LiveData<GiftNumChoice> getGiftItem() {
        return giftItem;
    }

    public void setGiftItem(GiftNumChoice item) {
        giftItem.setValue(item);
    }

    public GiftViewModel() {
        super();
        disposables = new CompositeDisposable();
        giftCount = new SingleLiveData<>();
        sendCount = new SingleLiveData<>();
        giftItem = new SingleLiveData<>();
        showGiftPanel = new SingleLiveData<>();
        showLoading = new SingleLiveData<>();
        comboCount = new SingleLiveData<>();
        comboShown = new SingleLiveData<>();
        selectedGift = BusLiveDataManager.getInstance().getLiveData("selected_gift_event");
        // Like selectedGift, this comes from the shared bus, here under "red_packet_event".
        redPacketData = BusLiveDataManager.getInstance().getLiveData("red_packet_event");
    }

    public LiveData<Boolean> getShowGiftPanel() {
        return showGiftPanel;
    }

    public SingleLiveData<Integer> getSendCount() {
        return sendCount;
    }

    public void setSendCount(int count) {
        sendCount.setValue(count);
    }

    public void setShowGiftPanel(boolean show) {
        showGiftPanel.setValue(show);
    }

    public void setGiftCount(int count) {
        giftCount.setValue(count);
    }

    public LiveData<GiftBean.ListBean> getSelectedGift() {
        return selectedGift;
    }

    public void setSelectedGift(GiftBean.ListBean gift) {
        Logger.log("setSelectedGiftData==" + gift);
        selectedGift.setValue(gift);
    }

    private final BusLiveData<String> redPacketData;

    public LiveData<String> getRedPacketData() {
        return redPacketData;
    }

    public void refreshRedPacket() {
        // Posts the current room id as a red packet event, so every observer of that bus key
        // reacts again.
        redPacketData.setValue(NimChatRoomManager.getInstance().getRoomId2());
    }

    /**
     * Picks one of three endpoints. Bag gifts go to packUseGoodsPath with to_user, scene and
     * number, and with rid only in a room. Example: isPacketGift true and isRoom false sends scene
     * "2" with no rid. Other gifts send uid and num, to roomSendGiftPath with rid or to
     * personSendGiftPath, and add cid only when it is non-empty. The caller must observe the
     * returned LiveData, which is new for each call; this path never touches the queue or
     * sendResult.
     */
    public LiveData<CommRespData<ChatSendGiftBean>> sendGift(String toUserId, String cid, int giftId, boolean isRoom, boolean isPacketGift, int num) {
        SingleLiveData<CommRespData<ChatSendGiftBean>> results = new SingleLiveData<>();

        String url;
        String host = ApiUrls.apiBaseUrl;
        HttpParams params = new HttpParams();
        params.put("access_token", UserSession.getInstance().getAccessToken());
        params.put("id", String.valueOf(giftId));
        if (isPacketGift) {
            url = host + ApiUrls.packUseGoodsPath;
            params.put("to_user", toUserId);
            params.put("scene", isRoom ? "1" : "2");
            params.put("number", String.valueOf(num));
            if (isRoom) {
                params.put("rid", cid);
            }
        } else {
            params.put("uid", toUserId);
            params.put("num", String.valueOf(num));
            if (isRoom) {
                url = host + ApiUrls.roomSendGiftPath;
                params.put("rid", cid);
            } else {
                url = host + ApiUrls.personSendGiftPath;
                if (!TextUtils.isEmpty(cid)) {
                    params.put("cid", cid);
                }
            }
        }
        disposables.add(Observable.wrap(HttpClient.request(url)
                                .params(params)
                                .execute(ChatSendGiftBean.class))
                        .compose(new ResponseTransformer<>())
                        .subscribe(bean -> postSendSuccess(results, (ChatSendGiftBean) bean)
                                , e -> postSendError(results, e))
        );
        return results;
    }

    private static void postSendSuccess(SingleLiveData<CommRespData<ChatSendGiftBean>> results, ChatSendGiftBean bean) throws Exception {
        CommRespData<ChatSendGiftBean> respData = new CommRespData<>();
        respData.success = true;
        respData.mData = bean;
        results.setValue(respData);
    }

    /**
     * errorCode and errorMsg are filled only for an ApiException; for any other Throwable they
     * keep CommRespData's defaults and only success is set.
     */
    private static void postSendError(SingleLiveData<CommRespData<ChatSendGiftBean>> results, Throwable e) throws Exception {
        CommRespData<ChatSendGiftBean> respData = new CommRespData<>();
        respData.success = false;
        if (e instanceof ApiException) {
            respData.errorCode = ((ApiException) e).getCode();
            respData.errorMsg = e.getMessage();
        }
        results.setValue(respData);
    }

    /**
     * Fetches the user's level with the access token and delivers one success or failure value on
     * a new LiveData.
     */
    public LiveData<CommRespData<UserLevelInfo>> loadUserLevel() {
        SingleLiveData<CommRespData<UserLevelInfo>> results = new SingleLiveData<>();
        String url = ApiUrls.apiBaseUrl + ApiUrls.userLevelIndexPath;
        disposables.add(Observable.wrap(HttpClient.request(url)
                                .param("access_token", UserSession.getInstance().getAccessToken())
                                .execute(UserLevelInfo.class))
                        .compose(new ResponseTransformer<>())
                        .subscribe(bean -> postUserLevelSuccess(results, (UserLevelInfo) bean)
                                , e -> postUserLevelError(results, e))
        );
        return results;
    }

    private static void postUserLevelSuccess(SingleLiveData<CommRespData<UserLevelInfo>> results, UserLevelInfo bean) throws Exception {
        CommRespData<UserLevelInfo> respData = new CommRespData<>();
        respData.success = true;
        respData.mData = bean;
        results.setValue(respData);
    }

    private static void postUserLevelError(SingleLiveData<CommRespData<UserLevelInfo>> results, Throwable e) throws Exception {
        CommRespData<UserLevelInfo> respData = new CommRespData<>();
        respData.success = false;
        if (e instanceof ApiException) {
            respData.errorCode = ((ApiException) e).getCode();
            respData.errorMsg = e.getMessage();
        }
        results.setValue(respData);
    }

    /**
     * Output of the queued send path: each settled request, successful or failed, posts exactly
     * one value here.
     */
    private final SingleLiveData<CommRespData<ChatSendGiftBean>> sendResult = new SingleLiveData<>();

    public LiveData<CommRespData<ChatSendGiftBean>> getSendResult() {
        return sendResult;
    }

    /**
     * The request now in flight, or null when idle; onGiftSent reads it to tag the response before
     * settleCurrent recycles it.
     */
    private GiftSendRequest currentRequest;
    private boolean mergeDisabled = false;// true禁用合并请求
    private boolean requeueEnabled = true; // true时部分送出后剩余数量重新排队
    /**
     * True from dispatch until settleCurrent; while set, new enqueues only wait in the queue and
     * get merged on the next poll.
     */
    private boolean sending;

    /**
     * Does nothing when no gift is selected; the gift id is sent as a string.
     */
    public void sendSelectedGift(String toUserId, String roomId) {
        final GiftBean.ListBean giftBean = selectedGift.getValue();
        if (giftBean != null) {
            enqueueGift(toUserId, roomId, String.valueOf(giftBean.getId()));
        }
    }

    /**
     * Each call queues a request for one gift. If a send is already running, sendNext returns at
     * once and the request waits.
     */
    public void enqueueGift(String toUserId, String roomId, String giftId) {
        enqueueRequest(GiftSendRequest.obtain(toUserId, roomId, UserSession.getInstance().getAccessToken(), giftId));
        sendNext();
    }

    private void enqueueRequest(GiftSendRequest request) {
        if (pendingQueue == null) {
            pendingQueue = new LinkedList<>();
        }
        pendingQueue.addLast(request);
    }

    private void sendNext() {
        if (sending) return;
        currentRequest = pollMergedRequest();
        if (currentRequest == null) {
            // Reached once the queue is drained: the panel is shown again and the user data is
            // refreshed.
            setShowGiftPanel(true);
            UserSession.getInstance().refreshUser(false);
            return;
        }
        sending = true;
        // The queue always uses the room endpoint with rid, unlike sendGift.
        String url = ApiUrls.apiBaseUrl + ApiUrls.roomSendGiftPath;
        HttpParams params = new HttpParams();
        params.put("access_token", currentRequest.accessToken);
        params.put("id", currentRequest.giftId);
        params.put("uid", currentRequest.toUserId);
        params.put("rid", currentRequest.roomId);
        params.put("num", String.valueOf(currentRequest.giftNum));

        disposables.add(Observable.wrap(HttpClient.request(url)
                                .params(params)
                                .execute(ChatSendGiftBean.class))
                        .compose(new ResponseTransformer<>())
                        .subscribe(this::onGiftSent
                                , this::onGiftSendFailed)
        );
    }

    /**
     * Copies the request's gift, user and room onto the response so observers of sendResult know
     * what was sent. settleCurrent must run before sendNext because it clears the sending flag,
     * and sendNext returns at once while that flag is set.
     */
    private void onGiftSent(ChatSendGiftBean data) throws Exception {
        Logger.log("sendGifts===>" + data);

        CommRespData<ChatSendGiftBean> respData = new CommRespData<>();
        data.giftId = currentRequest.giftId;
        data.toUserId = currentRequest.toUserId;
        data.rid = currentRequest.roomId;
        respData.success = true;
        respData.mData = data;
        sendResult.setValue(respData);
        settleCurrent(data.num);
        sendNext();
    }

    /**
     * An ApiException settles with -1, which never requeues. Any other error settles with 0, which
     * requeues the full count. Example: giftNum 5 and a non-API error gives sendNum 0, so a
     * request for 5 goes back to the tail of the queue.
     */
    private void onGiftSendFailed(Throwable e) throws Exception {
        CommRespData<ChatSendGiftBean> respData = new CommRespData<>();
        respData.success = false;
        if (e instanceof ApiException) {
            respData.errorCode = ((ApiException) e).getCode();
            respData.errorMsg = e.getMessage();
            settleCurrent(-1);
        } else {
            settleCurrent(0);
        }
        sendResult.setValue(respData);

        // An error code of 600100 drops every queued request. Otherwise sending resumes only when
        // the network is available. Without it a toast is shown and the queue waits until the next
        // enqueue calls sendNext.
        if (respData.errorCode == 600100) {
            clearQueue();
        } else {
            if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                sendNext();
            } else {
                ToastUtils.show(MainApplication.getInstance().getText(R.string.network_error));
            }
        }
    }

    /**
     * sendNum is the count the server reports as sent. Example: giftNum 5 and sendNum 3 queues a
     * new request for 2 at the tail. If sendNum equals giftNum, or is -1, nothing is requeued. The
     * new request is obtained before the current one is recycled, so it cannot be the same pooled
     * object. sending is always reset, even when currentRequest is already null.
     */
    private void settleCurrent(int sendNum) {
        if (currentRequest != null) {
            if (requeueEnabled && currentRequest.giftNum != sendNum && sendNum != -1) {
                currentRequest.giftNum -= sendNum;
                GiftSendRequest newRequest = GiftSendRequest.obtain(currentRequest.toUserId, currentRequest.roomId, currentRequest.accessToken, currentRequest.giftId);
                newRequest.giftNum = currentRequest.giftNum;
                enqueueRequest(newRequest);
            }
            currentRequest.recycle();
            currentRequest = null;
        }
        sending = false;
    }

    /**
     * Polls the head, then folds every later request equal to it (same user, room, token and gift)
     * into it, summing giftNum and removing it from the queue. Example: queue [A×1, B×1, A×1, A×1]
     * returns A with giftNum 3 and leaves [B×1]. With mergeDisabled set, only the head is
     * returned.
     */
    private GiftSendRequest pollMergedRequest() {
        if (pendingQueue == null) return null;
        final GiftSendRequest firstRequest = pendingQueue.pollFirst();
        if (mergeDisabled || firstRequest == null) return firstRequest;
        final Iterator<GiftSendRequest> iterator = pendingQueue.iterator();
        while (iterator.hasNext()) {
            final GiftSendRequest next = iterator.next();
            if (firstRequest.equals(next)) {
                firstRequest.giftNum += next.giftNum;
                iterator.remove();
            }
        }
        return firstRequest;
    }

    /**
     * Recycles each queued request into the pool before emptying the list. The in-flight
     * currentRequest is not in the queue and is left alone.
     */
    private void clearQueue() {
        if (pendingQueue != null) {
            for (int i = 0; i < pendingQueue.size(); i++) {
                pendingQueue.get(i).recycle();
            }
            pendingQueue.clear();
        }
    }

    /**
     * Loads the gift categories and delivers the outcome on a new LiveData.
     */
    public LiveData<CommRespData<GiftLabelList>> loadGiftLabels() {
        SingleLiveData<CommRespData<GiftLabelList>> results = new SingleLiveData<>();
        String url = ApiUrls.apiBaseUrl + ApiUrls.giftCategoriesPath;
        disposables.add(Observable.wrap(HttpClient.request(url)
                                .param("access_token", UserSession.getInstance().getAccessToken())
                                .execute(GiftLabelList.class))
                        .compose(new ResponseTransformer<>())
                        .subscribe(bean -> postGiftLabelsSuccess(results, (GiftLabelList) bean)
                                , e -> postGiftLabelsError(results, e))
        );
        return results;
    }

    private static void postGiftLabelsSuccess(SingleLiveData<CommRespData<GiftLabelList>> results, GiftLabelList bean) throws Exception {
        CommRespData<GiftLabelList> respData = new CommRespData<>();
        respData.success = true;
        respData.mData = bean;
        results.setValue(respData);
    }

    /**
     * Sets no success flag; the result carries errorCode and errorMsg only when the error is an
     * ApiException.
     */
    private static void postGiftLabelsError(SingleLiveData<CommRespData<GiftLabelList>> results, Throwable e) throws Exception {
        CommRespData<GiftLabelList> respData = new CommRespData<>();
        if (e instanceof ApiException) {
            respData.errorCode = ((ApiException) e).getCode();
            respData.errorMsg = e.getMessage();
        }
        results.setValue(respData);
    }

    /**
     * Loads the state from giftVotePath and delivers the outcome on a new LiveData.
     */
    public LiveData<CommRespData<RealObjectState>> loadRealObjectState() {
        SingleLiveData<CommRespData<RealObjectState>> results = new SingleLiveData<>();
        String url = ApiUrls.apiBaseUrl + ApiUrls.giftVotePath;
        disposables.add(Observable.wrap(HttpClient.request(url)
                                .param("access_token", UserSession.getInstance().getAccessToken())
                                .execute(RealObjectState.class))
                        .compose(new ResponseTransformer<>())
                        .subscribe(bean -> postRealObjectSuccess(results, (RealObjectState) bean)
                                , e -> postRealObjectError(results, e))
        );
        return results;
    }

    private static void postRealObjectSuccess(SingleLiveData<CommRespData<RealObjectState>> results, RealObjectState bean) throws Exception {
        CommRespData<RealObjectState> respData = new CommRespData<>();
        respData.success = true;
        respData.mData = bean;
        results.setValue(respData);
    }

    private static void postRealObjectError(SingleLiveData<CommRespData<RealObjectState>> results, Throwable e) throws Exception {
        CommRespData<RealObjectState> respData = new CommRespData<>();
        if (e instanceof ApiException) {
            respData.errorCode = ((ApiException) e).getCode();
            respData.errorMsg = e.getMessage();
        }
        results.setValue(respData);
    }

    /**
     * Returns the queued requests to the pool and disposes the subscriptions, so no network
     * callback runs against this ViewModel afterwards.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        Logger.log("GiftViewModel  onCleared======>");
        clearQueue();
        disposables.dispose();
    }

    /**
     * A mutable, pooled send request. The static pool keeps up to 12 released instances for reuse
     * by obtain.
     */
    private final static class GiftSendRequest {
        private static final Pools.SynchronizedPool<GiftSendRequest> pool = new Pools.SynchronizedPool<>(12);
        public String toUserId;
        public String roomId;
        public String accessToken;
        /**
         * Defaults to 1 so that each obtained request stands for a single gift; recycle resets it
         * to 1.
         */
        public int giftNum = 1;
        public String giftId;

        /**
         * Does not set giftNum. It relies on new instances starting at 1 and on recycle resetting
         * it to 1, so a caller needing another count sets it afterwards, as settleCurrent does.
         */
        public static GiftSendRequest obtain(String toUserId, String roomId, String accessToken, String giftId) {
            GiftSendRequest request = pool.acquire();
            if (request == null) {
                Logger.log("new =====>");
                request = new GiftSendRequest();
            } else {
                Logger.log("cache =====>");
            }
            request.toUserId = toUserId;
            request.roomId = roomId;
            request.giftId = giftId;
            request.accessToken = accessToken;
            return request;
        }

        /**
         * Ignores giftNum, so requests with the same target, token and gift are equal whatever
         * their counts; pollMergedRequest relies on this to merge them. hashCode uses the same
         * fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GiftSendRequest that = (GiftSendRequest) o;
            return Objects.equals(toUserId, that.toUserId) && Objects.equals(roomId, that.roomId) && Objects.equals(accessToken, that.accessToken) && Objects.equals(giftId, that.giftId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(toUserId, roomId, accessToken, giftId);
        }

        /**
         * Clears every field and returns the instance to the pool, so the caller must not touch it
         * afterwards. With androidx Pools, releasing an instance that is already pooled throws
         * IllegalStateException, and once the pool holds 12 the instance is simply dropped.
         */
        public void recycle() {
            toUserId = null;
            roomId = null;
            accessToken = null;
            giftNum = 1;
            giftId = null;
            pool.release(this);
        }
    }
}
