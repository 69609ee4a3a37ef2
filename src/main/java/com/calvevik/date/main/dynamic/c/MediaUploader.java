/*
 * Uploads a moment's video (with a cover) or a voice file and reports the outcome to its
 * ModelCallback. Codes 0 and 1 mean video success and failure; codes 2 and 3 mean voice success
 * and failure. When directUpload is true, as its initializer sets it, each request fetches STS
 * credentials, uploads the file (plus a video's cover) to OSS inside an Rx chain, and wraps the
 * OSS URLs in the same TXUGCPublish result types the SDK path produces. Otherwise TXUGCPublish
 * uploads with a signature cached per day in PreferenceStore, and a new one is fetched through
 * SignatureCallback when needed. onDestroy drops the callback and disposes pending Rx uploads.
 */
package com.calvevik.date.main.dynamic.c;

import android.content.Context;
import android.text.TextUtils;

import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.UploadMediaBean;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.TimeUtils;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef;

import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

public class MediaUploader extends BaseCallbackModel {
    /**
     * Chooses between the OSS path and the TXUGCPublish path. uploader is created only when this
     * flag is false, so the SDK upload methods depend on that branch.
     */
    private boolean directUpload = true;
    private TXUGCPublish uploader;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MediaUploader(Context context, ModelCallback callback) {
        super(callback);
        if (!directUpload) {
            uploader = new TXUGCPublish(context.getApplicationContext(), "independence_android");
            // Both the video and the media listener are registered. Which one fires depends on
            // whether publishVideo or publishMedia is later called.
            uploader.setListener(videoUploadListener);
            uploader.setListener(voiceUploadListener);
        }
    }

    /**
     * On success the receiver gets code 0 with a TXPublishResult holding videoURL and coverURL. On
     * failure it gets code 1 with a message, or with null when the signature request itself
     * failed.
     */
    public void uploadVideo(String videoPath, String coverPath) {
        if (directUpload) {
            UploadMediaBean uploadMediaBean = new UploadMediaBean();
            uploadMediaBean.isVideo = true;
            uploadMediaBean.cover = coverPath;
            uploadMediaBean.path = videoPath;
            uploadMedia(uploadMediaBean);
        } else {
            // A signature fetched earlier on the same day is reused from PreferenceStore.
            // Otherwise requestSignature fetches a new one, and SignatureCallback resumes the
            // upload with it.
            long lastRequestVideoSignatureTime = PreferenceStore.getLong("get_dynamic_video_signature_time", 0L);
            if (TimeUtils.isSameDay(System.currentTimeMillis(), lastRequestVideoSignatureTime)) {
                String videoSignature = PreferenceStore.getString("TX_DYNAMIC_VIDEO_SIGNATURE", "");
                uploadVideoFile(videoPath, videoSignature, coverPath);
            } else {
                requestSignature(true, videoPath, coverPath);
            }
        }
    }

    private TXUGCPublishTypeDef.ITXVideoPublishListener videoUploadListener = new TXUGCPublishTypeDef.ITXVideoPublishListener() {
        @Override
        public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
            Logger.debug(result.retCode + " Msg:" + (result.retCode == 0 ? result.videoURL + "***" + result.coverURL : result.descMsg));
            // A retCode of 0 is the only success case; any other value is sent as code 1 with the
            // code appended to the failure text.
            if (result.retCode == 0) {
                callback(0, result);
            } else {
                callback(1, "上传视频失败，错误码：" + result.retCode);
            }

        }

        @Override
        public void onPublishProgress(long uploadedSize, long totalSize) {

        }
    };

    /**
     * Voice results arrive as code 2 with a TXMediaPublishResult whose mediaURL is set, or as code
     * 3 with a message.
     */
    public void uploadVoice(String voicePath) {
        if (directUpload) {
            UploadMediaBean uploadMediaBean = new UploadMediaBean();
            uploadMediaBean.isVideo = false;
            uploadMediaBean.path = voicePath;
            uploadMedia(uploadMediaBean);
        } else {
            // The same per-day reuse as for video applies, but with separate voice keys, so the
            // two signatures are cached and expire independently.
            long lastRequestVoiceSignatureTime = PreferenceStore.getLong("get_dynamic_voice_signature_time", 0L);
            if (TimeUtils.isSameDay(System.currentTimeMillis(), lastRequestVoiceSignatureTime)) {
                String voiceSignature = PreferenceStore.getString("TX_DYNAMIC_VOICE_SIGNATURE", "");
                uploadVoiceFile(voicePath, voiceSignature);
            } else {
                requestSignature(false, voicePath, null);
            }
        }
    }

    private TXUGCPublishTypeDef.ITXMediaPublishListener voiceUploadListener = new TXUGCPublishTypeDef.ITXMediaPublishListener() {
        @Override
        public void onMediaPublishComplete(TXUGCPublishTypeDef.TXMediaPublishResult result) {
            Logger.debug(result.retCode + " Msg:" + (result.retCode == 0 ? result.mediaURL : result.descMsg));
            if (result.retCode == 0) {
                callback(2, result);
            } else {
                callback(3, "上传语音失败，错误码：" + result.retCode);
            }
        }

        @Override
        public void onMediaPublishProgress(long uploadedSize, long totalSize) {

        }
    };

    /**
     * Carries the original upload arguments across the signature request so the upload can resume
     * once the sign arrives.
     */
    private class SignatureCallback extends ResponseCallback<CommonBean> {

        private boolean isVideo;
        private String path;
        private String cover;

        public SignatureCallback(boolean isVideo, String path, String cover) {
            super(null);
            this.isVideo = isVideo;
            this.path = path;
            this.cover = cover;
        }

        @Override
        public void onSuccess(CommonBean object) {
            saveSignature((CommonBean) object);
        }

        @Override
        public void onError(ApiException errorException) {
            // On failure the callback gets code 1 or 3 with a null payload, unlike the other
            // failure paths, which pass a message string.
            super.onError(errorException);
            if (isVideo) {
                callback(1, null);
            } else {
                callback(3, null);
            }
        }

        /**
         * Stores the sign and its fetch time before uploading, so any later upload on the same day
         * skips the request.
         */
        public void saveSignature(CommonBean result) {
            if (isVideo) {
                //记录请求签名的时间，用来判断后面是否需要重新请求签名
                PreferenceStore.setLong("get_dynamic_video_signature_time", System.currentTimeMillis());
                PreferenceStore.setString("TX_DYNAMIC_VIDEO_SIGNATURE", result.getSign());
                uploadVideoFile(path, result.getSign(), cover);
            } else {
                PreferenceStore.setLong("get_dynamic_voice_signature_time", System.currentTimeMillis());
                PreferenceStore.setString("TX_DYNAMIC_VOICE_SIGNATURE", result.getSign());
                uploadVoiceFile(path, result.getSign());
            }
        }
    }


    /**
     * The three steps run in order: fetch STS credentials, upload to OSS in flatMap, then pass the
     * result through ResponseTransformer. The disposable is kept in disposables so that onDestroy
     * cancels an in-flight chain; once a CompositeDisposable is disposed, it also disposes
     * anything added afterwards. A thrown error is reported with its getMessage(), which can be
     * null and then appears as "null" in the text.
     */
    private void uploadMedia(UploadMediaBean uploadMedia) {
        // 1.get sts
        disposables.add(Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                // 2.upload to oss
                .flatMap((Function) ((Function<HttpResp, SingleSource>) response -> uploadAfterSts(uploadMedia, response)))
                // 3.apply response transformer
                .compose(new ResponseTransformer())
                // 4.update ui
                .subscribe((Consumer<HttpResp>) resp -> onUploadResult(resp), (Consumer<Throwable>) error -> notifyUploadError(uploadMedia.isVideo, error.getMessage())));
    }


    /**
     * Adapter for the flatMap lambda; it declares Exception so that it fits the signature of Rx's
     * Function.apply.
     */
    private SingleSource uploadAfterSts(UploadMediaBean uploadMedia, HttpResp response) throws Exception {
        return uploadToOss(response, uploadMedia);
    }

    /**
     * Both outcomes read the UploadMediaBean from info, which every result built in uploadToOss
     * carries.
     */
    private void onUploadResult(HttpResp response) throws Exception{
        if (response.isSuccessful()) {
            notifyUploadSuccess((UploadMediaBean) response.getInfo());
        } else {
            notifyUploadError(((UploadMediaBean) response.getInfo()).isVideo, response.getMsg());
        }
    }

    /**
     * The err text is appended after the error-code wording, so OSS messages and exception
     * messages share one format under codes 1 and 3.
     */
    private void notifyUploadError(boolean isVideo, String err) {
        if (isVideo) {
            callback(1, "上传视频失败，错误码：" + err);
        } else {
            callback(3, "上传语音失败，错误码：" + err);
        }
    }

    /**
     * Reuses the SDK result types so that receivers handle both upload paths alike; only the URL
     * fields are filled.
     */
    private void notifyUploadSuccess(UploadMediaBean mediaBean) {
        if (mediaBean.isVideo) {
            TXUGCPublishTypeDef.TXPublishResult videoResult = new TXUGCPublishTypeDef.TXPublishResult();
            videoResult.coverURL = mediaBean.ossCover;
            videoResult.videoURL = mediaBean.ossPath;
            callback(0, videoResult);
        } else {
            TXUGCPublishTypeDef.TXMediaPublishResult result = new TXUGCPublishTypeDef.TXMediaPublishResult();
            result.mediaURL = mediaBean.ossPath;
            callback(2, result);
        }
    }

    /**
     * Runs inside flatMap on the Rx thread. OssUploader.uploadFile returning 0 counts as success.
     * For example, a video whose file uploads but whose cover fails falls through to the shared
     * failure result, with ossPath already set but success still false.
     */
    private Single<HttpResp<UploadMediaBean>> uploadToOss(HttpResp<StsModel> response, UploadMediaBean uploadMediaBean) {
        // A failed STS response yields a result carrying only the bean; no message is set here.
        if(!response.isSuccessful()) {
            HttpResp<UploadMediaBean> result = new HttpResp<UploadMediaBean>();
            result.setInfo(uploadMediaBean);
            return Single.just(result);
        }
        StsModel sts = response.getInfo();
        // Valid credentials are cached and used to re-initialise the OSS client before any file is
        // sent, so uploads always use the latest STS.
        if(null == sts) {
            HttpResp<UploadMediaBean> result = new HttpResp<UploadMediaBean>();
            result.setInfo(uploadMediaBean);
            result.setMsg(MainApplication.getInstance().getString(R.string.upload_fail));
            return Single.just(result);
        }
        // 设置缓存
        StsCache.getInstance().setCachedSts(sts);
        // 重新登录oss
        OssUploader.getInstance().initClient(sts);

        // 上传文件
        String dir = null;
        // dirImg stays null for voice, which never uploads a cover.
        String dirImg = null;
        if(uploadMediaBean.isVideo) {
            dir = OssUtils.getVideoDir();
            dirImg = OssUtils.getMomentImageDir();
        } else {
            dir = OssUtils.getVoiceDir();
        }
        // The object key is the media directory plus a unique name built from the local path. The
        // public URL is that key appended to OssUtils.getBasePath().
        String objectKey = dir + OssUtils.getUniqueFileName(uploadMediaBean.path);
        if(OssUploader.getInstance().uploadFile(objectKey, uploadMediaBean.path) == 0) {
            String ossUrl = OssUtils.getBasePath() + objectKey;
            Logger.info("上传源文件oss 成功===>" + ossUrl + ": thread=" + Thread.currentThread().getName());
            HttpResp<UploadMediaBean> result = new HttpResp<UploadMediaBean>();
            uploadMediaBean.ossPath = ossUrl;
            result.setInfo(uploadMediaBean);
            result.setCode(ApiUrls.environmentType);
            // A voice upload is finished after one file; a video still needs its cover uploaded
            // into the moment image directory.
            if(!uploadMediaBean.isVideo) {
                uploadMediaBean.success = true;
                return Single.just(result);
            } else {
                // 上传封面
                String imgKey = dirImg + OssUtils.getUniqueFileName(uploadMediaBean.cover);
                if(OssUploader.getInstance().uploadFile(imgKey, uploadMediaBean.cover) == 0) {
                    ossUrl = OssUtils.getBasePath() + imgKey;
                    Logger.info("上传封面oss 成功===>" + ossUrl);
                    uploadMediaBean.ossCover = ossUrl;
                    uploadMediaBean.success = true;
                    return Single.just(result);
                }
            }

        }
        // Reached when either the main file or the video cover fails to upload.
        Logger.info("上传oss 失败===>");
        HttpResp<UploadMediaBean> result = new HttpResp<UploadMediaBean>();
        result.setInfo(uploadMediaBean);
        result.setMsg(MainApplication.getInstance().getString(R.string.upload_fail));
        return Single.just(result);
    }

    /**
     * The type parameter tells the signature endpoint whether a video or voice sign is wanted.
     * SignatureCallback then stores the sign and starts the upload.
     */
    private void requestSignature(boolean isVideo, String path, String cover) {
        String accessToken = PreferenceStore.getString("access_token");
        String type = isVideo ? "3" : "4";
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.videoSignPath)
                .addParam("access_token", accessToken)
                .addParam("type", type);
        request.requestResult(new SignatureCallback(isVideo, path, cover));
    }

    @Override
    public void onDestroy() {
        // The callback is cleared first, so nothing is delivered while the pending uploads are
        // being disposed.
        super.onDestroy();
        disposables.dispose();
        uploader = null;
    }

    /**
     * Returns without any callback when uploader is null, as it is whenever directUpload is true
     * or after onDestroy.
     */
    private void uploadVideoFile(String videoPath, String videoSignature, String coverPath) {
        if(null == uploader) {
            return;
        }
        TXUGCPublishTypeDef.TXPublishParam videoInfo = new TXUGCPublishTypeDef.TXPublishParam();
        videoInfo.signature = videoSignature;
        videoInfo.videoPath = videoPath;
        // When no cover is given, the SDK's getCoverPath supplies one taken from the video.
        videoInfo.coverPath = TextUtils.isEmpty(coverPath) ? uploader.getCoverPath(videoPath) : coverPath;
        Logger.debug(coverPath);
        int ret = uploader.publishVideo(videoInfo);
        // A nonzero return means publishing did not start, so code 1 is sent here at once;
        // otherwise the result comes later through videoUploadListener.
        if (ret != 0) {
            callback(1, "上传视频失败，错误码：" + ret);
        }
    }

    /**
     * Results come through voiceUploadListener. A nonzero return from publishMedia is reported
     * immediately as code 3.
     */
    private void uploadVoiceFile(String voicePath, String voiceSignature) {
        TXUGCPublishTypeDef.TXMediaPublishParam voiceInfo = new TXUGCPublishTypeDef.TXMediaPublishParam();
        voiceInfo.signature = voiceSignature;
        voiceInfo.mediaPath = voicePath;
        Logger.debug(voicePath);
        int ret = uploader.publishMedia(voiceInfo);
        if (ret != 0) {
            callback(3, "上传语音失败，错误码：" + ret);
        }
    }
}
