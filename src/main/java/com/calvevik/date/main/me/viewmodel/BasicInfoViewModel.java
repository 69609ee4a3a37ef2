/*
 * Keeps the state of a slogan-editing screen and runs its two slogan requests. The sys value,
 * loading flag, slogan item, saving flag and chosen slogan live here, so they outlast
 * configuration changes; the observable ones are SingleLiveData fields that callers set through
 * setters and watch through getters. loadSlogans and saveSlogan each build a fresh SingleLiveData,
 * start a request whose callback fills it with one CommRespData, and return it at once. Each
 * request's Disposable is collected so onCleared can dispose all of them together.
 */
package com.calvevik.date.main.me.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.SloganBean;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.SloganListBean;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class BasicInfoViewModel extends ViewModel {

    /**
     * Private and final, so only setSys changes it; outside code sees it through getSys as
     * read-only LiveData.
     */
    private final SingleLiveData<Integer> sys = new SingleLiveData<>();

    /**
     * Public and reassignable, unlike sys; getLoading hands back this same object typed as plain
     * LiveData.
     */
    public SingleLiveData<Boolean> loading = new SingleLiveData<>();

    /**
     * slogan数据
     */
    public SingleLiveData<SloganBean> sloganData = new SingleLiveData<>();

    /**
     * 保存情况
     */
    public SingleLiveData<Boolean> saving = new SingleLiveData<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<Boolean> getSaving() {
        return saving;
    }

    public void setSaving(boolean isSaving) {
        saving.setValue(isSaving);
    }

    /**
     * A plain field, not LiveData: nothing is notified when setSlogan changes it, so readers must
     * call getSlogan when they need the value.
     */
    private String selectedSlogan;

    public void setSlogan(String slogan) {
        selectedSlogan = slogan;
    }

    public String getSlogan() {
        return selectedSlogan;
    }


    public LiveData<SloganBean> getSloganData() {
        return sloganData;
    }

    public void setSloganData(SloganBean value) {
        sloganData.setValue(value);
    }

    public void setLoading(boolean value) {
        loading.setValue(value);
    }

    public LiveData<Boolean> getLoading() {
        return this.loading;
    }

    public LiveData<Integer> getSys() {
        return sys;
    }

    public void setSys(int value) {
        sys.setValue(value);
    }


    /**
     * The sys parameter shadows the sys field, so the query uses the int passed in and not the
     * LiveData; for example sys 1, page 2 and pageSize 20 send page=2, limit=20 and sys=1 with the
     * session access token. The returned LiveData holds no value until the response or error
     * arrives.
     */
    public LiveData<CommRespData<List<SloganBean>>> loadSlogans(int sys, boolean isLoadMore, int page, int pageSize) {
        SingleLiveData<CommRespData<List<SloganBean>>> result = new SingleLiveData<>();
        disposables.add(HttpClient.get(ApiUrls.apiUrl(ApiUrls.userSloganListPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("page", String.valueOf(page))
                .param("limit", String.valueOf(pageSize))
                .param("sys", String.valueOf(sys))
                .requestResult(new HttpCallback2<SloganListBean>() {
                    @Override
                    public void onSuccess(SloganListBean respData) {
                        onSlogansLoaded(respData);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        CommRespData<List<SloganBean>> data = new CommRespData<>();
                        data.errorCode = exception.getCode();
                        data.errorMsg = exception.getMessage();
                        // isLoadMore is copied into both the error and the success result, so the
                        // observer can tell whether the finished request was a first load or an
                        // append.
                        data.isLoadMore = isLoadMore;
                        result.setValue(data);
                    }

                    private void onSlogansLoaded(SloganListBean list) {
                        CommRespData<List<SloganBean>> data = new CommRespData<>();
                        // The server list is passed on as it comes, null or empty included; no
                        // check is made here.
                        data.mData = list.list;
                        data.isLoadMore = isLoadMore;
                        data.success = true;
                        result.setValue(data);
                    }
                }));
        return result;
    }

    public LiveData<CommRespData<Void>> saveSlogan(String slogan) {
        SingleLiveData<CommRespData<Void>> result = new SingleLiveData<>();
        // The slogan text travels as a query parameter of a GET request; success is reported only
        // as a flag, with no data.
        disposables.add(HttpClient.get(ApiUrls.apiUrl(ApiUrls.userAddSloganPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("slogan", slogan)
                .requestResult(new HttpCallback2<Void>() {
                    @Override
                    public void onSuccess(Void respData) {
                        onSaved(respData);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        CommRespData<Void> data = new CommRespData<>();
                        data.errorCode = exception.getCode();
                        data.errorMsg = exception.getMessage();
                        result.setValue(data);
                    }

                    private void onSaved(Void ignore) {
                        CommRespData<Void> data = new CommRespData<>();
                        data.success = true;
                        result.setValue(data);
                    }
                }));
        return result;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes, in one call, every request that loadSlogans and saveSlogan started on this
        // instance.
        disposables.dispose();
    }

}
