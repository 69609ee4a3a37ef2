/*
 * Serves a video screen with two groups of data. It forwards saves and queries for local video
 * records to the VideoRepository it is given, and it fetches and checks server-side word content.
 * The word types land in one long-lived MutableLiveData that loadCommWordsTypes returns and
 * getCommWordsTypes exposes, and they are sorted by their sort field before they are published.
 * submitCommWords returns a fresh SingleLiveData for each check. commWordsData is a plain holder
 * that callers write to and observe. All request subscriptions are collected in one
 * CompositeDisposable and disposed in onCleared.
 */
package com.calvevik.date.main.home.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.db.repository.VideoRepository;
import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.http.comm.facade.CommFacade;
import com.calvevik.date.main.http.comm.service.CommConfigService;
import com.calvevik.date.main.http.shortvideo.model.VideoCommWordsType;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;
import com.calvevik.date.main.http.shortvideo.service.ShortVideoService;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 小视频通用绑定类
 *
 */

public class VideoDataSourceViewModel extends ViewModel {

    private CompositeDisposable disposables;
    private final VideoRepository videoDao;
    private ShortVideoService shortVideoApi;
    private CommFacade commApi;

    private MutableLiveData<CommRespData<List<VideoCommWordsType>>> commWordsTypes; // 常用语分类
    /**
     * Holds whatever setCommWordsData last posted. Nothing in this class fills it on its own.
     */
    private MutableLiveData<Event<ShortVideoCommWords>> commWordsData;

    /**
     * Takes the repository from outside, so it must be built through VideoViewModelFactory or an
     * equivalent.
     */
    public VideoDataSourceViewModel(VideoRepository videoDao) {
        this.videoDao = videoDao;
        shortVideoApi = new ShortVideoService();
        disposables = new CompositeDisposable();
        commWordsTypes = new MutableLiveData<>();
        commWordsData = new MutableLiveData<>();
    }

    public LiveData<Event<ShortVideoCommWords>> getCommWordsData() {
        return commWordsData;
    }

    public void setCommWordsData(Event<ShortVideoCommWords> data) {
        // setValue is used, so the caller must be on the main thread.
        commWordsData.setValue(data);
    }

    public LiveData<CommRespData<List<VideoCommWordsType>>> getCommWordsTypes() {
        return commWordsTypes;
    }

    /**
     * Returns the repository's Completable unchanged; what it does until subscribed depends on the
     * repository.
     */
    public Completable insertVideo(VideoEntity videoEntity) {
        // 增
        return videoDao.saveVideo(videoEntity);
    }

    /**
     * Returns a plain List, so the result is produced on the calling thread.
     */
    public List<VideoEntity> queryVideos(String userId) {
        // 查
        return videoDao.getUploadedVideos(userId);
    }

    /**
     * Each call gets its own LiveData. commWords goes into withSince and isSend into withText.
     */
    public LiveData<CommRespData<Boolean>> submitCommWords(String isSend, String commWords) {
        SingleLiveData<CommRespData<Boolean>> data = new SingleLiveData<>();
        // The facade is created on first use and reused afterwards.
        if (commApi == null) {
            commApi = new CommFacade();
        }

        CommConfigService configService = commApi.config();
        // The first argument is the text to check and the second its scene ("7" = video title).
        configService.withSince(commWords).withText(isSend)
                .setAccessToken(UserSession.getInstance().getAccessToken());

        // Success is decided only by the response's isSuccessful; no payload is read.
        disposables.add(Single.fromObservable(configService.checkContent())
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) val -> applyCommResult(data, val), error -> onCommFailure(data, error)));

        return data;
    }

    /**
     * A failed check carries the server code and message so the caller can show why the content
     * was refused.
     */
    private static void applyCommResult(SingleLiveData<CommRespData<Boolean>> data, HttpResp val) throws Exception {
        CommRespData<Boolean> respData = new CommRespData<>();
        if (val.isSuccessful()) {
            respData.success = true;
        } else {
            respData.success = false;
            respData.errorCode = val.getCode();
            respData.errorMsg = val.getMsg();
        }
        data.setValue(respData);
    }

    /**
     * A thrown error is reported as success false with errorCode -1.
     */
    private static void onCommFailure(SingleLiveData<CommRespData<Boolean>> data, Throwable error) throws Exception {
        CommRespData<Boolean> respData = new CommRespData<>();
        respData.success = false;
        respData.errorCode = -1;
        data.setValue(respData);
    }

    // 获取常用语类型
    public LiveData<CommRespData<List<VideoCommWordsType>>> loadCommWordsTypes() {
        // 请求参数配置
        ShortVideoRequest request = shortVideoApi.newRequest();
        request.setAccessToken(UserSession.getInstance().getAccessToken());
        // Results are pushed into the shared commWordsTypes rather than a new LiveData, so every
        // observer of it sees each reload.
        disposables.add(Single.fromObservable(request.fetchVideoCategories())
                .compose(new ResponseTransformer<>())
                .subscribe(val -> handleCommWordsResp(val), error -> handleCommWordsError(error)));
        // The same instance is returned on every call, so the return value is available before the
        // request finishes.
        return commWordsTypes;
    }

    /**
     * Code and message are copied even on success. mData is set only for a non-empty list, so an
     * empty list reads as success without data.
     */
    private void handleCommWordsResp(HttpResp val) throws Exception {
        CommRespData<List<VideoCommWordsType>> data = new CommRespData<>();
        data.success = false;
        data.errorCode = val.getCode();
        data.errorMsg = val.getMsg();
        if (val.isSuccessful()) {
            data.success = true;
            ResultList<VideoCommWordsType> resultList = (ResultList<VideoCommWordsType>) val.getInfo();
            if (resultList != null) {
                List<VideoCommWordsType> typeList = resultList.getList();
                if (typeList != null && typeList.size() > 0) {
                    // Sorts in place in ascending order of sort; for example, values 3, 1, 2
                    // become 1, 2, 3.
                    Collections.sort(typeList, new Comparator<VideoCommWordsType>() {
                        @Override
                        public int compare(VideoCommWordsType o1, VideoCommWordsType o2) {
                            return compareTypes(o1, o2);
                        }

                        public int compareTypes(VideoCommWordsType o1, VideoCommWordsType o2) {
                            return o1.sort - o2.sort;
                        }
                    });
                    data.mData = typeList;
                }
            }
        }
        commWordsTypes.setValue(data);
    }

    /**
     * Replaces whatever value commWordsTypes held with a failure carrying errorCode -1.
     */
    private void handleCommWordsError(Throwable error) throws Exception {
        CommRespData<List<VideoCommWordsType>> data = new CommRespData<>();
        data.success = false;
        data.errorCode = -1;
        commWordsTypes.setValue(data);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels the checks and type loads still in flight.
        disposables.dispose();
    }
}
