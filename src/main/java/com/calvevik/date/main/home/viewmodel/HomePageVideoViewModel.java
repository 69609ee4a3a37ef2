/*
 * Loads the video type labels for the home page and exposes them as one LiveData of CommRespData.
 * loadVideoTypes runs the label request through ResponseTransformer, sorts a successful list by
 * its sort field and writes the wrapped result. Stream errors become a failure entry with code -1.
 * getVideoTypes and loadVideoTypes return the same videoTypeLiveData, and onCleared disposes any
 * pending request.
 */
package com.calvevik.date.main.home.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.main.http.live.request.LiveRewardRequest;
import com.calvevik.date.main.http.live.service.LiveService;
import com.calvevik.date.main.http.shortvideo.model.VideoTypeBean;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomePageVideoViewModel extends ViewModel {

    /**
     * Shared by every load; each result or error replaces the previous value.
     */
    private final SingleLiveData<CommRespData<List<VideoTypeBean>>> videoTypeLiveData = new SingleLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final LiveService liveRepo = new LiveService();

    public LiveData<CommRespData<List<VideoTypeBean>>> getVideoTypes() {
        return videoTypeLiveData;
    }

    public LiveData<CommRespData<List<VideoTypeBean>>> loadVideoTypes(String type){
        LiveRewardRequest liveRewardRequest = liveRepo.newRequest();
        // The argument is the access token, which the label request sends.
        liveRewardRequest.setAccessToken(type);

        // Subscriptions are held so that onCleared can dispose a pending request.
        disposables.add(Single.fromObservable(liveRewardRequest.fetchVideoLabels())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        new Consumer<HttpResp<ResultList<VideoTypeBean>>>() {
                            @Override
                            public void accept(HttpResp<ResultList<VideoTypeBean>> resp) throws Exception {
                                handleResponse(resp);
                            }

                            public void handleResponse(HttpResp<ResultList<VideoTypeBean>> resp) {
                                // The server code and message are copied in all cases. success
                                // becomes true only for a successful response, even when the list
                                // is empty or null and mData stays unset.
                                CommRespData<List<VideoTypeBean>> commData = new CommRespData<>();
                                commData.errorCode = resp.getCode();
                                commData.errorMsg = resp.getMsg();
                                commData.success = false;
                                if (resp.isSuccessful()) {
                                    commData.success = true;
                                    ResultList<VideoTypeBean> resultList = resp.getInfo();
                                    if (resultList != null) {
                                        List<VideoTypeBean> videoTypes = resultList.getList();
                                        if (videoTypes != null && videoTypes.size() > 0) {
                                            // Sorts in place, ascending by sort: values 3, 1, 2
                                            // become 1, 2, 3, because compare returns first.sort
                                            // minus second.sort.
                                            Collections.sort(videoTypes, new Comparator<VideoTypeBean>() {
                                                public int compareByOrder(VideoTypeBean first, VideoTypeBean second) {
                                                    return first.sort - second.sort;
                                                }

                                                @Override
                                                public int compare(VideoTypeBean videoTypeBean, VideoTypeBean t1) {
                                                    return compareByOrder(videoTypeBean, t1);
                                                }
                                            });
                                            commData.mData = videoTypes;
                                        }
                                    }
                                }
                                videoTypeLiveData.setValue(commData);
                            }
                        },
                        e -> onLoadError(e)
                ));

        // Returns the shared LiveData right away; the value is written later, when the request
        // completes.
        return videoTypeLiveData;
    }

    private void onLoadError(Throwable e) throws Exception {
        CommRespData<List<VideoTypeBean>> commData = new CommRespData<>();
        commData.errorMsg = e.getMessage();
        // Code -1 marks a failure raised in the stream, which carries the exception message but no
        // server code.
        commData.errorCode = -1;
        commData.success = false;
        videoTypeLiveData.setValue(commData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.dispose();
    }
}
