/*
 * Serves the common-phrases list and the tag picker. loadWords fetches phrases through
 * ShortVideoService and publishes every outcome, success or failure, on one shared LiveData, with
 * the isLoadMore flag passed back in the result. getRecommendLabels and submitTags each return a
 * new single-event LiveData per call, which their HttpCallback2 sets once. Every request's
 * Disposable joins one CompositeDisposable that onCleared disposes, which cancels any request
 * still in flight when the ViewModel is cleared.
 */
package com.calvevik.date.main.home.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.main.bean.RecommendLabelRespData;
import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.http.shortvideo.service.ShortVideoService;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.List;

public class CommWordViewModel extends ViewModel {

    /**
     * Holds only the latest phrase result. Each load, whether it succeeds or fails, overwrites it.
     */
    private final MutableLiveData<CommRespData<List<ShortVideoCommWords>>> wordsLiveData = new MutableLiveData<>();

    /**
     * Shared by all three request methods; it is emptied and disposed only in onCleared.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final ShortVideoService repository;

    public CommWordViewModel() {
        repository = new ShortVideoService();
    }

    public LiveData<CommRespData<List<ShortVideoCommWords>>> getWords() {
        return wordsLiveData;
    }

    /**
     * content is the phrase kind (sent as type), count the page (sent as page) and page the page
     * size (sent as limit); isLoadMore is only echoed back in the result.
     */
    public void loadWords(boolean isLoadMore, String content, int count, int page) {
        ShortVideoRequest request = repository.newRequest();
        request.setType(content)
                .setKeyword(String.valueOf(count))
                .setPage(page)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        // Single.fromObservable fails if the request completes without an item or emits more than
        // one, and that failure reaches onWordsError. Both callbacks use LiveData.setValue, which
        // must run on the main thread.
        disposables.add(Single.fromObservable(request.fetchCommentWords())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        (Consumer<HttpResp>) resp -> {
                            onWordsSuccess(isLoadMore, resp);
                        },
                        (Consumer<Throwable>) e -> {
                            onWordsError(isLoadMore, e);
                        }));
    }

    /**
     * success starts false, and the message and code are copied in every case. Only a successful
     * response sets success and takes the list from the ResultList info. A successful response
     * with null info therefore yields success = true with mData still null.
     */
    private void onWordsSuccess(boolean isLoadMore, HttpResp resp) throws Exception {
        CommRespData commRespData = new CommRespData<>();
        commRespData.success = false;
        commRespData.isLoadMore = isLoadMore;
        commRespData.errorMsg = resp.getMsg();
        commRespData.errorCode = resp.getCode();
        if (resp.isSuccessful()) {
            commRespData.success = true;
            ResultList result = (ResultList) resp.getInfo();
            if (result != null) {
                commRespData.mData = result.getList();
            }
        }
        wordsLiveData.setValue(commRespData);
    }

    /**
     * A failure carries errorCode -1 and no message. The Throwable itself is not inspected.
     */
    private void onWordsError(boolean isLoadMore, Throwable e) throws Exception {
        CommRespData<List<ShortVideoCommWords>> commRespData = new CommRespData<>();
        commRespData.success = false;
        commRespData.errorCode = -1;
        commRespData.isLoadMore = isLoadMore;
        wordsLiveData.setValue(commRespData);
    }

    public LiveData<RecommendLabelRespData> getRecommendLabels() {
        // Each call gets its own SingleLiveData, so callers must observe the returned instance
        // rather than a shared field.
        SingleLiveData<RecommendLabelRespData> liveData = new SingleLiveData<>();
        Disposable disposable = HttpClient.createRequest(ApiUrls.apiUrl(ApiUrls.tagPopupPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .requestResult(new HttpCallback2<RecommendLabelRespData>() {
                    @Override
                    public void onSuccess(RecommendLabelRespData result) {
                        deliver((RecommendLabelRespData) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // After ApiErrorHandler has handled the error, a null value tells the
                        // observer that the labels failed to load.
                        ApiErrorHandler.handle(e);
                        liveData.setValue(null);
                    }

                    public void deliver(RecommendLabelRespData data) {
                        liveData.setValue(data);
                    }
                });
        disposables.add(disposable);
        return liveData;
    }

    public LiveData<Boolean> submitTags(String tagJson) {
        // The result is true when the call succeeds, whatever the response body holds, and false
        // after an error has been handled.
        SingleLiveData<Boolean> liveData = new SingleLiveData<>();
        Disposable disposable = HttpClient.createRequest(ApiUrls.apiUrl(ApiUrls.tagSelectPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("tag_json", tagJson)
                .requestResult(new HttpCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        deliver((Void) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ApiErrorHandler.handle(e);
                        liveData.setValue(false);
                    }

                    public void deliver(Void data) {
                        liveData.setValue(true);
                    }
                });
        disposables.add(disposable);
        return liveData;
    }

    @Override
    protected void onCleared() {
        // Disposing cancels every request still tracked. A CompositeDisposable that is already
        // disposed also disposes anything added to it later.
        disposables.dispose();
        super.onCleared();
    }
}
