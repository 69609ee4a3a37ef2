/*
 * Sends a list of user ids to the live service and returns the server's string list, wrapped in
 * CommRespData, as a new one-shot LiveData per call. loadOnlineStatus builds the request, and the
 * two static handlers turn a reply or an error into the result. Each subscription goes into a
 * CompositeDisposable that onCleared disposes.
 */
package com.calvevik.date.main.live.viewmodel;

import androidx.lifecycle.LiveData;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.live.request.LiveRewardRequest;
import com.calvevik.date.main.http.live.service.LiveService;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.List;

public class LiveFloatingViewModel extends UserDetailsViewModel {
    private final LiveService liveApi = new LiveService();
    private CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<CommRespData<List<String>>> loadOnlineStatus(List<Long> list) {
        SingleLiveData<CommRespData<List<String>>> data = new SingleLiveData<>();
        LiveRewardRequest request = liveApi.newRequest();
        // If JsonUtils renders ids 12 and 34 as "[12,34]", the two replacements below leave
        // "12,34", the form passed to setIds.
        String userIds = JsonUtils.toJson(list);
        userIds = userIds.replaceAll("\\[", "");
        userIds = userIds.replaceAll("\\]", "");
        request.setIds(userIds)
               .setAccessToken(UserSession.getInstance().getAccessToken());
         disposables.add(
                 Observable.wrap(request.fetchRealRoomIds())
                  .compose(new ResponseTransformer<>())
                  .subscribe((Consumer<HttpResp>) resp -> onStatusLoaded(data, resp),
                          e -> onStatusError(data, e))
         );
        return data;
    }

    private static void onStatusLoaded(SingleLiveData<CommRespData<List<String>>> data, HttpResp resp) throws Exception {
        CommRespData<List<String>> liveRespData = new CommRespData<>();
        // Starts as a failure carrying the server's code and message, so a non-successful reply
        // still reports why.
        liveRespData.success = false;
        liveRespData.errorCode = resp.getCode();
        liveRespData.errorMsg = resp.getMsg();
        if (resp.isSuccessful()) {
            liveRespData.success = true;
            // Unchecked cast of the reply payload; a null payload leaves mData unset even though
            // success is true.
            ResultList<String> result = (ResultList<String>) resp.getInfo();
            if (result != null) {
                liveRespData.mData = result.getList();
            }
        }
        data.setValue(liveRespData);
    }

    private static void onStatusError(SingleLiveData<CommRespData<List<String>>> data, Throwable e) throws Exception {
        CommRespData<List<String>> liveRespData = new CommRespData<>();
        liveRespData.success = false;
        // -1 marks failures with no server reply, such as network errors; errorMsg stays unset.
        liveRespData.errorCode = -1;
        data.setValue(liveRespData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels any lookup still running, so the handlers never set a value after the
        // ViewModel is gone.
        disposables.dispose();
    }
}
