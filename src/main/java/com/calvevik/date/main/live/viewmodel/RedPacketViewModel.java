/*
 * Drives the red-packet UI of a live room: it sends, opens, lists and loads details of red packets
 * over HTTP, fetches the server timestamp, and runs a one-second countdown. Each request method
 * builds HttpParams with the session access token and wraps the request as an RxJava Observable
 * passed through ResponseTransformer. It writes the result into a new SingleLiveData that it
 * returns at once; on failure it writes null or a failure wrapper. Every subscription joins
 * compositeDisposable, and onCleared stops the timer and disposes them all, so no request callback
 * fires after the ViewModel ends. Countdown events go to a shared bus LiveData, not to a per-call
 * object.
 */
package com.calvevik.date.main.live.viewmodel;

import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.BusLiveData;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.live.bean.RedPacketCommBean;
import com.calvevik.date.main.live.bean.RedPacketCountDownBean;
import com.calvevik.date.main.live.bean.RedPacketData;
import com.calvevik.date.main.live.bean.RedPacketDetailBean;
import com.calvevik.date.main.live.bean.RedPacketListBean;
import com.calvevik.date.main.live.bean.ServerTimestamp;
import com.calvevik.date.model.CommRespData;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RedPacketViewModel extends ViewModel {

    /**
     * 红包数据
     */
    private final SingleLiveData<RedPacketData> redPacketData;
    /**
     * 红包详情数据
     */
    private final SingleLiveData<RedPacketDetailBean> redPacketDetail;
    /**
     * 红包倒计时数据
     */
    private final BusLiveData<RedPacketCountDownBean> countDownData;

    /**
     * 倒计时
     */
    private CountDownTimer countDownTimer;

    /**
     * Collects every request subscription so onCleared can dispose them together.
     */
    private final CompositeDisposable compositeDisposable;

    /**
     * 是否正在倒计时
     */
    private boolean isCounting;

    public RedPacketViewModel() {
        redPacketData = new SingleLiveData<>();
        redPacketDetail = new SingleLiveData<>();
        countDownData = BusLiveDataManager.getInstance().getLiveData("rp_action");
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * 发送红包
     *
     * @param number   红包数量
     * @param coin     金币
     * @param type     红包类型
     * @param roomId   rid
     */
    public LiveData<RedPacketCommBean> sendRedPacket(int coin, int number, int type, String roomId) {
        // A new LiveData per call, so each caller observes only its own send result.
        SingleLiveData<RedPacketCommBean> liveData = new SingleLiveData<>();
        HttpParams params = new HttpParams();
        // Arguments map to the server keys coin, num, type and rid, with the ints sent as decimal
        // strings; e.g. number 5 becomes num=5.
        params.put("coin", String.valueOf(coin));
        params.put("num", String.valueOf(number));
        params.put("type", String.valueOf(type));
        params.put("rid", roomId);
        params.put("access_token", UserSession.getInstance().getAccessToken());

        // The request is cast to LiveDataRequest so it can be wrapped as an Observable; a
        // successful bean goes straight into liveData.
        Disposable disposable = Observable.wrap(((LiveDataRequest) HttpClient.request(ApiUrls.redPacketCreatePath).params(params))
                .requestClass(RedPacketCommBean.class))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<RedPacketCommBean>) liveData::setValue,
                        throwable -> {
                            // Null tells the observer the send failed; only ApiException errors
                            // are also passed to ApiErrorHandler, and other throwables go no
                            // further.
                            liveData.setValue(null);
                            if (throwable instanceof ApiException) {
                                ApiErrorHandler.handle((ApiException) throwable);
                            }
                        });
        compositeDisposable.add(disposable);
        return liveData;
    }


    /**
     * 开红包
     *
     * @param redPacketId 红包id
     */
    public LiveData<CommRespData<RedPacketCommBean>> openRedPacket(String redPacketId) {
        SingleLiveData<CommRespData<RedPacketCommBean>> liveData = new SingleLiveData<>();
        HttpParams params = new HttpParams();
        params.put("rp_id", redPacketId);
        params.put("access_token", UserSession.getInstance().getAccessToken());

        Disposable disposable = Observable.wrap(((LiveDataRequest) HttpClient.request(ApiUrls.redPacketGetPath).params(params))
                .requestClass(RedPacketCommBean.class))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<RedPacketCommBean>) data -> {
                            // Unlike sendRedPacket, both outcomes are wrapped in CommRespData, so
                            // the caller can read success and, for server errors, the code.
                            CommRespData<RedPacketCommBean> response = new CommRespData<>();
                            response.success = true;
                            response.mData = data;
                            liveData.setValue(response);
                        },
                        throwable -> {
                            CommRespData<RedPacketCommBean> response = new CommRespData<>();
                            response.success = false;
                            if (throwable instanceof ApiException) {
                                // errorCode is filled only for an ApiException; for any other
                                // throwable it is left unset.
                                response.errorCode = ((ApiException) throwable).getCode();
                                ApiErrorHandler.handle((ApiException) throwable);
                            }
                            liveData.setValue(response);
                        });
        compositeDisposable.add(disposable);
        return liveData;
    }


    public LiveData<RedPacketData> getRedPacketData() {
        return redPacketData;
    }

    public void setRedPacketData(RedPacketData data) {
        // The only writer of redPacketData in this class.
        redPacketData.setValue(data);
    }

    /**
     * 加载红包列表
     *
     * @param delay  延迟ms数
     * @param roomId 房间号
     */
    public LiveData<RedPacketListBean> loadRedPacketList(long delay, String roomId
            , int page, int limit) {
        SingleLiveData<RedPacketListBean> liveData = new SingleLiveData<>();
        HttpParams params = new HttpParams();
        params.put("rid", roomId);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        params.put("access_token", UserSession.getInstance().getAccessToken());

        Disposable disposable = Observable.wrap(((LiveDataRequest) HttpClient.request(ApiUrls.redPacketListPath).params(params))
                .requestClass(RedPacketListBean.class))
                .delay(delay, TimeUnit.MILLISECONDS)
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<RedPacketListBean>) liveData::setValue,
                        throwable -> {
                            liveData.setValue(null);
                            if (throwable instanceof ApiException) {
                                ApiErrorHandler.handle((ApiException) throwable);
                            }
                        });
        compositeDisposable.add(disposable);
        return liveData;
    }

    public LiveData<RedPacketDetailBean> getRedPacketDetail() {
        return redPacketDetail;
    }

    /**
     * 加载红包详情
     *
     * @param redPacketId 红包id
     */
    public LiveData<RedPacketDetailBean> loadRedPacketDetail(String redPacketId, int page, int limit) {
        SingleLiveData<RedPacketDetailBean> liveData = new SingleLiveData<>();
        HttpParams params = new HttpParams();
        params.put("rp_id", redPacketId);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        params.put("access_token", UserSession.getInstance().getAccessToken());

        Disposable disposable = Observable.wrap(((LiveDataRequest) HttpClient.request(ApiUrls.redPacketDetailPath).params(params))
                .requestClass(RedPacketDetailBean.class))
                .compose(new ResponseTransformer<>())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // The raw Consumer casts each item to RedPacketDetailBean and writes it to
                        // both the shared redPacketDetail and this call's liveData.
                        handleDetail((RedPacketDetailBean) object);
                    }

                    public void handleDetail(RedPacketDetailBean data) throws Exception {
                        redPacketDetail.setValue(data);
                        liveData.setValue(data);
                    }
                }, throwable -> {
                    // On failure both LiveData objects receive null, so the shared detail is
                    // cleared as well.
                    redPacketDetail.setValue(null);
                    liveData.setValue(null);
                    if (throwable instanceof ApiException) {
                        ApiErrorHandler.handle((ApiException) throwable);
                    }
                });
        compositeDisposable.add(disposable);
        return liveData;
    }

    public LiveData<Long> getServerTime() {
        SingleLiveData<Long> liveData = new SingleLiveData<>();
        // The URL is apiBaseUrl plus configIndexPath, not a path alone; on success only the
        // timestamp field of ServerTimestamp is emitted, and null is emitted on failure.
        Disposable disposable = Observable.wrap(((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.configIndexPath)
                .param("access_token", UserSession.getInstance().getAccessToken()))
                .requestClass(ServerTimestamp.class))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<ServerTimestamp>) data -> liveData.setValue(data.timestamp),
                        throwable -> {
                            liveData.setValue(null);
                            if (throwable instanceof ApiException) {
                                ApiErrorHandler.handle((ApiException) throwable);
                            }
                        });
        compositeDisposable.add(disposable);
        return liveData;
    }

    /**
     * 倒计时数据
     */
    public LiveData<RedPacketCountDownBean> getCountDownData() {
        return countDownData;
    }


    /**
     * 开始倒计时
     *
     * @param time        时间
     * @param redPacketId 红包id
     */
    public void startCountDown(long time, String redPacketId) {
        // Cancels any running timer first, so at most one timer posts to countDownData at a time.
        stopCountDown();
        // Counts down time milliseconds with a 1000 ms interval; e.g. time 5000 yields ticks with
        // roughly 5000, 4000, … ms left, then onFinish.
        countDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick carries the remaining ms, the packet id and the original total time,
                // so observers can work out progress.
                RedPacketCountDownBean bean =
                        new RedPacketCountDownBean(millisUntilFinished, redPacketId, time);
                countDownData.setValue(bean);
            }

            @Override
            public void onFinish() {
                Logger.log("onFinish ===>");
                // Cleared before posting, so observers of the finished bean already see
                // isCountingDown() as false.
                isCounting = false;
                RedPacketCountDownBean bean =
                        new RedPacketCountDownBean(0L, redPacketId, time);
                // The finished bean has 0 ms remaining and mIsFinished set, which sets it apart
                // from a tick.
                bean.mIsFinished = true;
                countDownData.setValue(bean);
            }
        };
        // Set before start, so isCountingDown() is true as soon as this method returns.
        isCounting = true;
        countDownTimer.start();
    }

    public boolean isCountingDown() {
        return isCounting;
    }

    /**
     * 终止倒计时
     */
    public void stopCountDown() {
        isCounting = false;
        if (null != countDownTimer) {
            // After cancel the timer posts no further ticks and no onFinish, so a stopped
            // countdown leaves no finished bean on the bus.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The timer is stopped first so it cannot write to the bus after clearing; then every
        // pending request is disposed.
        stopCountDown();
        compositeDisposable.dispose();
    }
}
