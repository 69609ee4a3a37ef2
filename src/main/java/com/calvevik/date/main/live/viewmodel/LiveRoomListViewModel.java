/*
 * Loads pages of recommended live rooms and checks whether a room can be entered, handing each
 * result back as a new one-shot LiveData. The page counter is shared between calls: a refresh
 * resets it to 1, and a reply advances it only when the server returned a full page of 100.
 * Requests are held in a CompositeDisposable that onCleared disposes.
 */
package com.calvevik.date.main.live.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.List;

public class LiveRoomListViewModel extends ViewModel {
    private CompositeDisposable disposables = new CompositeDisposable();

    private SingleLiveData<Integer> pageCountData = new SingleLiveData<>();
    /**
     * Server pages start at 1. The page grows on loading more and returns to 1 on a refresh.
     */
    private int page = 1;

    public LiveData<CommRespData<IsEnterLiveBean>> checkEnterRoom(String roomId) {
        // Delegates entirely to LiveEnterRepository with the current session token; nothing here
        // is tracked or disposed.
        return LiveEnterRepository.getInstance().enterLive(UserSession.getInstance().getAccessToken(), roomId);
    }

    public LiveData<CommRespData<LiveRoomListBean>> loadRoomList(int type, boolean isLoadMore) {
        SingleLiveData<CommRespData<LiveRoomListBean>> data = new SingleLiveData<>();
        // A refresh resets the counter before the request is built; load-more reuses whatever page
        // the last full reply left.
        if (!isLoadMore) {
            page = 1;
        }
        String url = ApiUrls.apiBaseUrl + ApiUrls.roomV1RecommendsPath;

        disposables.add(
                Observable.wrap(HttpClient.newRequest(url)
                              .param("access_token", UserSession.getInstance().getAccessToken())
                              .param("page", String.valueOf(page))
                              .param("limit", String.valueOf(100))
                              .param("type", String.valueOf(type))
                              .param("city_code", PreferenceStore.getString("now_city_code", ""))
                              .requestClass(LiveRoomListBean.class))
                  .compose(new ResponseTransformer<>())
                  .subscribe((Consumer<LiveRoomListBean>) mData -> onRoomListLoaded(isLoadMore, data, mData),
                          e -> onRoomListError(isLoadMore, data, e))
        );

        return data;
    }

    private void onRoomListLoaded(boolean isLoadMore, SingleLiveData<CommRespData<LiveRoomListBean>> data, LiveRoomListBean mData) throws Exception {
        // 返回满页时页码递增
        List<LiveRoomListBean.ListBean> list = mData.getList();
        // Example: page 1 returns 100 rooms, so page becomes 2 for the next load-more; if it
        // returns 60, page stays 1 and a load-more asks for page 1 again. The counter moves only
        // on reply, so two load-mores sent before a reply request the same page.
        if (list != null && list.size() >= 100) {
            page++;
        }

        CommRespData<LiveRoomListBean> liveRespData = new CommRespData<>();
        liveRespData.success = true;
        // isLoadMore is echoed back so the observer can tell whether to append or replace.
        liveRespData.isLoadMore = isLoadMore;
        liveRespData.mData = mData;
        data.setValue(liveRespData);
    }

    private static void onRoomListError(boolean isLoadMore, SingleLiveData<CommRespData<LiveRoomListBean>> data, Throwable e) throws Exception {
        CommRespData<LiveRoomListBean> liveRespData = new CommRespData<>();
        liveRespData.isLoadMore = isLoadMore;
        // Only ApiException carries a code and message; other errors arrive with those fields
        // unset.
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            liveRespData.errorCode = exception.getCode();
            liveRespData.errorMsg = exception.getMessage();
        }
        data.setValue(liveRespData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.dispose();
    }
}
