/*
 * Posts a comment or reply on a short video and reports the outcome through a LiveData returned
 * for each call. It uses the request factory shortVideoApi and the disposables inherited from
 * ShortVideoViewModel.
 */
package com.calvevik.date.main.home.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Single;

public class PublishVideoCommentViewModel extends ShortVideoViewModel {

    public LiveData<CommRespData<VideoComment>> publishComment(
            String commentText,
            String videoId,
            String sourceCommId,
            String toUserId){
        SingleLiveData<CommRespData<VideoComment>> liveData = new SingleLiveData<>();

        // Content, video id and the current access token are always set. toUserId and sourceCommId
        // are added only when non-empty, so null and empty strings are treated alike.
        ShortVideoRequest request = shortVideoApi.newRequest();
        request.setContent(commentText)
                .setVideoId(videoId)
                .setAccessToken(UserSession.getInstance().getAccessToken());
        if (!TextUtils.isEmpty(toUserId)){
            request.setToUserId(toUserId);
        }
        if (!TextUtils.isEmpty(sourceCommId)){
            request.setSourceCommentId(sourceCommId);
        }

        // The subscription is held in the inherited disposables; success and failure are both
        // mapped into a CommRespData on the returned LiveData.
        disposables.add(Single.fromObservable(request.commitComment())
                .compose(new ResponseTransformer<>())
                .subscribe(
                        resp -> {
                            handleResult(liveData, resp);
                        },
                        e -> {
                            handleError(liveData, e);
                        }));

        return liveData;
    }

    /**
     * Stream failures carry code -1 and no message, unlike the server failures in handleResult.
     */
    private static void handleError(SingleLiveData<CommRespData<VideoComment>> liveData, Throwable throwable) throws Exception {
        CommRespData<VideoComment> data = new CommRespData<>();
        data.success = false;
        data.errorCode = -1;
        liveData.setValue(data);
    }

    private static void handleResult(SingleLiveData<CommRespData<VideoComment>> liveData, HttpResp<VideoComment> resp) throws Exception {
        // A successful response with no comment body still reports success, with mData left unset.
        if (resp.isSuccessful()){
            VideoComment videoComment = resp.getInfo();
            CommRespData<VideoComment> data = new CommRespData<>();
            data.success = true;
            if (videoComment != null){
                data.mData = videoComment;
            }
            liveData.setValue(data);
        }else{
            CommRespData<VideoComment> data = new CommRespData<>();
            data.success = false;
            data.errorCode = resp.getCode();
            data.errorMsg = resp.getMsg();
            liveData.setValue(data);
        }
    }
}
