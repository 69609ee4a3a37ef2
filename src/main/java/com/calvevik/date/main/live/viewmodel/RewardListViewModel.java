/*
 * Loads a reward list for one of three scopes and reports it as a CommRespData. loadRewardList
 * picks the LiveService request by type and wraps it in an Observable. The outcome passes through
 * onRewardSuccess or onRewardError into a new SingleLiveData, which is returned at once.
 * Subscriptions are held in compositeDisposable until onCleared disposes them.
 */
package com.calvevik.date.main.live.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.LiveRewardListData;
import com.calvevik.date.main.http.live.request.LiveRewardRequest;
import com.calvevik.date.main.http.live.service.LiveService;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import java.util.List;

public class RewardListViewModel extends ViewModel {

    private CompositeDisposable compositeDisposable;

    private final LiveService liveApi;

    public RewardListViewModel() {
        compositeDisposable = new CompositeDisposable();
        liveApi = new LiveService();
    }

    public LiveData<CommRespData<List<LiveRewardListData>>> loadRewardList(int type,
                                                                           String rid,
                                                                           String uid,
                                                                           String toUid) {
        SingleLiveData<CommRespData<List<LiveRewardListData>>> liveData = new SingleLiveData<>();
        LiveRewardRequest request = liveApi.newRequest();
        request.setAccessToken(UserSession.getInstance().getAccessToken());
        ObservableSource<HttpResp<ResultList<LiveRewardListData>>> observable = null;
        // Type 0 loads a room's rewards using rid and toUid, type 1 a user's rewards using uid,
        // and type 2 the list without either; arguments a branch does not use are never set on the
        // request.
        switch (type) {
            case 0:
                request.setRoomId(rid).setToUserId(toUid);
                observable = request.loadRoomRewards();
                break;
            case 1:
                request.setUserId(uid);
                observable = request.loadUserRewards();
                break;
            case 2:
                observable = request.loadRewards();
                break;
        }
        // Any other type leaves observable null, so the caller gets an immediate failure with
        // errorCode -1 and no request is sent.
        if (observable == null) {
            CommRespData<List<LiveRewardListData>> data = new CommRespData<>();
            data.errorCode = -1;
            data.success = false;
            liveData.setValue(data);
            return liveData;
        }

        Disposable disposable = Observable.wrap(observable)
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp<ResultList<LiveRewardListData>>>) response -> {
                            onRewardSuccess(liveData, response);
                        },
                        throwable -> {
                            onRewardError(liveData, throwable);
                        });
        compositeDisposable.add(disposable);
        return liveData;
    }

    /**
     * Server code and message are always copied; success and the list from info are set only when
     * isSuccessful() is true, so a rejected response still carries its code and message.
     */
    private static void onRewardSuccess(SingleLiveData<CommRespData<List<LiveRewardListData>>> liveData, HttpResp<ResultList<LiveRewardListData>> response) throws Exception {
        CommRespData<List<LiveRewardListData>> data = new CommRespData<>();
        data.errorCode = response.getCode();
        data.success = false;
        data.errorMsg = response.getMsg();
        if (response.isSuccessful()) {
            data.success = true;
            data.mData = response.getInfo().getList();
        }
        liveData.setValue(data);
    }

    /**
     * Transport and other errors are reduced to errorCode -1 with no message; the throwable itself
     * is not inspected.
     */
    private static void onRewardError(SingleLiveData<CommRespData<List<LiveRewardListData>>> liveData, Throwable throwable) throws Exception {
        CommRespData<List<LiveRewardListData>> data = new CommRespData<>();
        data.errorCode = -1;
        data.success = false;
        liveData.setValue(data);
    }

    @Override
    protected void onCleared() {
        // Disposing cancels in-flight requests, so no LiveData is set after the ViewModel is
        // cleared.
        compositeDisposable.dispose();
        super.onCleared();
    }
}
