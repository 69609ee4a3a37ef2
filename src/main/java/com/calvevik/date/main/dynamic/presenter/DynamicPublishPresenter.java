/*
 * Publishes two kinds of content, a dynamic post and a template, from the view through file
 * uploads to a server request. publishDynamic and publishTemplate set a shared publishing flag and
 * store the pending data. They then either start a media upload, whose MediaUploader callback
 * resumes the flow, or go straight to submission. Submission fetches STS credentials, uploads any
 * local images to object storage inside the flatMap, rewrites the data with the remote URLs, and
 * sends a parameter map to the server. Every result, failure or error ends in reset, which clears
 * the flag so another publish can start; successful location fixes are also relayed to the view.
 */
package com.calvevik.date.main.dynamic.presenter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.calvevik.common.log.Logger;
import com.calvevik.common.mvp.BasePresenter;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.location.LocationService;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.bean.PublishDynamicData;
import com.calvevik.date.main.dynamic.bean.VoteInfo;
import com.calvevik.date.main.dynamic.c.MediaUploader;
import com.calvevik.date.main.dynamic.c.ModelCallback;
import com.calvevik.date.main.http.dynamic.api.GreetApiProvider;
import com.calvevik.date.main.http.dynamic.api.PostApiProvider;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.me.data.PublishNewTemplateData;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.PostPublishData;
import com.calvevik.date.utils.BitmapSizeUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the publish screen; it also receives location updates because it registers itself
 * with LocationService in the constructor.
 */
public class DynamicPublishPresenter extends BasePresenter<PublishView> implements AMapLocationListener {
    private Context context;
    private LocationService locationHelper; // 定位帮助类
    private CompositeDisposable disposables;
    private final PostApiProvider dynamicApi; // 动态接口封装
    private final GreetApiProvider templateApi;     // 模板接口封装
    /**
     * True from the start of a publish until notifySuccess, notifyFailure or notifyPublishError.
     * Dynamic and template publishes share this flag, so either one blocks the other while it is
     * running.
     */
    private boolean publishing = false;
    private MediaUploader dynamicUploader; // 媒体文件（视频、语音）上传器
    private MediaUploader templateUploader; // 模板语音上传器

    private PublishDynamicData dynamicData; // 待发布的动态数据
    private PublishNewTemplateData templateData; // 待发布的模板数据

    public DynamicPublishPresenter(Context context) {
        // Only this field keeps the application context; the two uploaders below receive the
        // context as it was passed in.
        this.context = context.getApplicationContext();
        locationHelper = LocationService.getInstance(this.context);
        // This registration is undone in onDestroy; without that, the shared LocationService would
        // keep calling this presenter.
        locationHelper.addListener(this);
        disposables = new CompositeDisposable();
        dynamicApi = new PostApiProvider();
        templateApi = new GreetApiProvider();
        // dynamicCallback and templateCallback are field initializers, which run before the
        // constructor body, so they are already non-null when the uploaders are built here.
        dynamicUploader = new MediaUploader(context, dynamicCallback);
        templateUploader = new MediaUploader(context, templateCallback);
    }

    /***********************************
     * Lifecycle methods-生命周期
     ***********************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        // reset runs first and clears publishing, so any upload callback that arrives late fails
        // the publishing check and does nothing.
        reset();
        dynamicUploader.onDestroy();
        templateUploader.onDestroy();
        // Disposing cancels any submit chain still in flight, so its result never reaches
        // onDynamicResult or onTemplateResult.
        disposables.dispose();
        if (null != locationHelper) {
            locationHelper.removeListener(this);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (!isViewAttached()) {
            return;
        }
        // Only fixes with error code 0 reach the view; failed fixes are dropped without notice.
        if (location.getErrorCode() == 0) {
            getView().showLocation(location);
        }
    }

    public void stopLocation() {
        if (null != locationHelper) {
            locationHelper.start();
        }
    }
    /**
     * 发布动态类和模板类
     */

    public void publishTemplate(PublishNewTemplateData data) {
        // A second call while any publish is running is ignored silently, and the view gets no
        // callback.
        if (publishing) {
            return;
        }
        publishing = true;
        if (isViewAttached()) {
            getView().onConnected();
        }
        templateData = data;
        // When audio is present it is uploaded first, and templateCallback resumes the flow
        // through onTemplateImageUploaded into submitTemplate.
        if (hasAudioContent(data)) {
            // 需要上传语音
            templateUploader.uploadVoice(data.getAudioContent());
        } else {
            // 不需要上传文件，直接发布话题
            submitTemplate(data);
        }
    }

    public void publishDynamic(PublishDynamicData data) {
        if (publishing) {
            // 防止重复发布
            return;
        }

        publishing = true;
        if (isViewAttached()) {
            getView().onConnected();
        }
        dynamicData = data;
        // Video takes precedence over audio. With both present the chain is uploadVideo, then
        // callback type 0, then uploadVoice in onVideoUploaded, then callback type 2, then
        // submitDynamic, so the two files upload one after the other.
        if (hasVideo(data)) {
            // 需要上传视频和封面
            DynamicVideoInfo videoInfo = data.getVideoInfo();
            dynamicUploader.uploadVideo(videoInfo.getPath(), videoInfo.getCoverPath());
        } else if (hasAudio(data)) {
            // 单独上传语音
            AudioInfo audioInfo = data.getAudioInfo();
            dynamicUploader.uploadVoice(audioInfo.getAudioFilePath());
        } else {
            // 不需要上传文件，直接发布话题
            submitDynamic(data);
        }
    }

    private boolean hasVideo(PublishDynamicData data) {
        return data.getVideoInfo() != null;
    }

    private boolean hasAudio(PublishDynamicData data) {
        return data.getAudioInfo() != null;
    }

    private boolean hasImages(PublishDynamicData data) {
        return data.getImages() != null && data.getImages().size() > 0;
    }

    private boolean hasVote(PublishDynamicData data) {
        // Only vote type 2 counts here, because imagesToUpload treats its options as local image
        // paths that must be uploaded.
        return data.getVoteInfo() != null && data.getVoteInfo().getVoteType() == 2;
    }

    private boolean hasImageContent(PublishNewTemplateData data) {
        return data.getImgCotent() != null;
    }
    private boolean hasAudioContent(PublishNewTemplateData data) {
        return data.getAudioContent() != null;
    }

    /**
     * 发布模板
     */
    private void submitTemplate(PublishNewTemplateData data) {
        // Credentials are fetched on every submit, even when no image has to be uploaded; the
        // resolve step decides whether they are used. The disposable is kept so onDestroy can
        // cancel the chain.
        disposables.add(Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                .flatMap((Function) ((Function<HttpResp, SingleSource>) resp -> resolveTemplateUpload(data, resp)))
                .compose(new ResponseTransformer())
                .subscribe((Consumer<HttpResp>) resp -> onTemplateResult(resp),
                        (Consumer<Throwable>) error -> onTemplateError(error)));
    }

    private SingleSource resolveTemplateUpload(PublishNewTemplateData data, HttpResp resp)
            throws Exception {
        // Without image content the template is sent as it is, whether or not audio is present;
        // any audio was already uploaded through templateUploader before this point.
        if (!hasImageContent(data) && !hasAudioContent(data)) {
            return Single.fromObservable(templateRequest(data));
        }
        if (hasImageContent(data) == false) {
            return Single.fromObservable(templateRequest(data));
        } else {
            return uploadTemplateImage((HttpResp<StsModel>) resp, data);
        }
    }

    private void onTemplateResult(HttpResp resp) throws Exception {
        // Server replies, and the message-only responses that uploadTemplateImage builds when an
        // upload fails, both arrive here. Only a successful one is shown as a posted result.
        if (resp.isSuccessful()) {
            notifySuccess((Post) resp.getInfo());
        } else {
            notifyFailure(resp.getMsg());
        }
    }

    /**
     * Any exception in the chain, including a failed credential fetch, is reported to the view as
     * a disconnection instead of a post result.
     */
    private void onTemplateError(Throwable error) throws Exception {
        notifyPublishError();
    }

    /**
     * 发布动态
     */
    private void submitDynamic(PublishDynamicData data) {
        disposables.add(Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                .flatMap((Function) ((Function<HttpResp, SingleSource>) resp -> resolveDynamicUpload(data, resp)))
                .compose(new ResponseTransformer())
                .subscribe((Consumer<HttpResp>) resp -> onDynamicResult(resp),
                        (Consumer<Throwable>) error -> onDynamicError(error)));
    }

    private SingleSource resolveDynamicUpload(PublishDynamicData data, HttpResp resp) throws Exception {
        // Images or type-2 vote options must be uploaded to object storage first. Otherwise the
        // request goes out with whatever video or audio URLs the upload callbacks already set.
        if (!hasImages(data) && !hasVote(data)) {
            return Single.fromObservable(dynamicRequest(data));
        }
        return uploadDynamicImages((HttpResp<StsModel>) resp, data);
    }

    private void onDynamicResult(HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            notifySuccess((Post) resp.getInfo());
        } else {
            notifyFailure(resp.getMsg());
        }
    }

    private void onDynamicError(Throwable error) throws Exception {
        notifyPublishError();
    }

    private Single<HttpResp<Post>> uploadTemplateImage(HttpResp<StsModel> stsInfo, PublishNewTemplateData data) {
        // 解析STS返回，如果成功则初始化ossClient
        if (!stsInfo.isSuccessful()) {
            // A failed credential response yields an empty response with no message, and the
            // template is not sent.
            return Single.just(new HttpResp());
        }
        StsModel sts = stsInfo.getInfo();
        if (null == sts) {
            HttpResp<Post> response = new HttpResp<>();
            response.setMsg(MainApplication.getInstance().getString(R.string.upload_pic_failure));
            return Single.just(response);
        }
//重新初始化oss client
        StsCache.getInstance().setCachedSts(sts);
        OssUploader.getInstance().initClient(sts);
        String filePaths =  data.getImgCotent();
        List<String> remoteUrls = new ArrayList<>();
        // The object key is the image directory plus a unique name. It stays relative here, and
        // setTemplateImageUrl adds the base path later.
        String objectKey = OssUtils.getMomentImageDir() + OssUtils.getUniqueFileName(filePaths);
        // A return value of 0 counts as success; any other value stops the publish with a failure
        // message.
        if (OssUploader.getInstance().uploadFile(objectKey, filePaths) == 0) {
            remoteUrls.add(objectKey);
        } else {
            Logger.e("上传oss 失败===>" + filePaths);
            HttpResp<Post> response = new HttpResp<>();
            response.setMsg(MainApplication.getInstance().getString(R.string.upload_pic_failure));
            return Single.just(response);
        }
        // Overwrites the local path in the caller's data object with the full remote URL, which
        // buildTemplateParams then sends as img_content.
        setTemplateImageUrl(remoteUrls.get(0), data);
        return Single.fromObservable(templateRequest(data));
    }

    private Single<HttpResp<Post>> uploadDynamicImages(HttpResp<StsModel> stsInfo, PublishDynamicData data) {
        // 解析STS返回，如果成功则初始化ossClient
        if (!stsInfo.isSuccessful()) {
            return Single.just(new HttpResp());
        }

        StsModel sts = stsInfo.getInfo();
        if (null == sts) {
            HttpResp<Post> response = new HttpResp<>();
            response.setMsg(MainApplication.getInstance().getString(R.string.upload_pic_failure));
            return Single.just(response);
        }
        // 重新初始化oss client
        StsCache.getInstance().setCachedSts(sts);
        OssUploader.getInstance().initClient(sts);

        List<String> imagesToUpload = imagesToUpload(data);
        List<String> remoteUrls = new ArrayList<>(imagesToUpload.size());
        // Stops at the first failed image and returns a failure response; the remaining images are
        // not attempted and the post is not sent.
        for (int i = 0; i < imagesToUpload.size(); ++i) {
            String objectKey = OssUtils.getMomentImageDir() + OssUtils.getUniqueFileName(imagesToUpload.get(i));
            if (OssUploader.getInstance().uploadFile(objectKey, imagesToUpload.get(i)) == 0) {
                remoteUrls.add(objectKey);
            } else {
                Logger.e("上传oss 失败===>" + imagesToUpload.get(i));
                HttpResp<Post> response = new HttpResp<>();
                response.setMsg(MainApplication.getInstance().getString(R.string.upload_pic_failure));
                return Single.just(response);
            }
        }
        setDynamicImageUrls(remoteUrls, data);
        return Single.fromObservable(dynamicRequest(data));
    }

    private List<String> imagesToUpload(PublishDynamicData data) {
        VoteInfo voteInfo = data.getVoteInfo();
        // A type-2 vote replaces the images entirely: when both are present only the vote options
        // are uploaded. setDynamicImageUrls makes the same check, so the list of keys it receives
        // matches this list.
        if (null != voteInfo && voteInfo.getVoteType() == 2) {
            return voteInfo.getVoteOptions();
        } else {
            return data.getImages();
        }
    }

    private void setTemplateImageUrl(String remoteUrl, PublishNewTemplateData data) {
        data.setImgCotent(OssUtils.getBasePath() + remoteUrl);
    }

    private void setDynamicImageUrls(List<String> remoteUrls, PublishDynamicData data) {
        VoteInfo voteInfo = data.getVoteInfo();
        if (null != voteInfo && voteInfo.getVoteType() == 2) {
            // For example, options ["a.jpg", "b.jpg"] upload to keys k1 and k2 and become
            // basePath+k1 and basePath+k2. buildDynamicParams later serializes these as
            // vote_options.
            List<String> voteUrls = new ArrayList<>(remoteUrls.size());
            for (int i = 0; i < remoteUrls.size(); ++i) {
                voteUrls.add(OssUtils.getBasePath() + remoteUrls.get(i));
            }
            voteInfo.setVoteOptions(voteUrls);
        } else {
            // Index i pairs each remote key with the local path at the same position. This needs
            // remoteUrls to have the same order and length as the list imagesToUpload returned.
            List<String> imgPaths = data.getImages();
            List<PostPublishData> postDataList = new ArrayList<>(remoteUrls.size());
            for (int i = 0; i < remoteUrls.size(); ++i) {
                PostPublishData postData = new PostPublishData();
                postData.setUrl(OssUtils.getBasePath() + remoteUrls.get(i));
                // 计算本地图片宽高
                Point size = BitmapSizeUtils.getImageSize(imgPaths.get(i));
                postData.setWidth(size.x);
                postData.setHeight(size.y);
                postDataList.add(postData);
            }
            data.setImageUrls(postDataList);
        }
    }

    /**
     * 发布成功
     */
    private void notifySuccess(Post post) {
        if (isViewAttached()) {
            // A successful result carries an empty message string.
            getView().showPostResult(true, post, "");
        }
        reset();
    }

    /**
     * 发布失败
     */
    private void notifyFailure(String error) {
        if (isViewAttached()) {
            getView().showPostResult(false, null, error);
        }
        reset();
    }

    private void notifyPublishError() {
        if (isViewAttached()) {
            // Errors get onDisconnected instead of showPostResult, so the view can tell a network
            // failure apart from a rejected post.
            getView().onDisconnected();
        }
        reset();
    }

    private void reset() {
        // Only dynamicData is cleared; templateData stays set. Late template callbacks are still
        // ignored, because onTemplateImageUploaded checks publishing first.
        publishing = false;
        dynamicData = null;
    }

    private Observable<HttpResp<Post>> dynamicRequest(PublishDynamicData data) {
        return dynamicApi.createPostRequest().publish(buildDynamicParams(data));
    }

    private Observable<HttpResp<Post>> templateRequest(PublishNewTemplateData data) {
        return templateApi.createGreetRequest().publish(buildTemplateParams(data));
    }

    private Map<String, String> buildTemplateParams(PublishNewTemplateData data) {
        Map<String, String> map = new HashMap<>();
        // The token is always sent; each optional field is added only when it is non-empty.
        map.put("access_token", UserSession.getInstance().getAccessToken());
        if (!TextUtils.isEmpty(data.getName())) {
            map.put("name", data.getName());
        }

        if (!TextUtils.isEmpty(data.getAudioContent())) {
            // The audio_content key carries data.getUrl(), the remote URL stored by
            // onTemplateImageUploaded, and it is added only when the local audio path is
            // non-empty.
            map.put("audio_content", data.getUrl());
        }

        if (!TextUtils.isEmpty(data.getAudioDur())) {
            map.put("audio_dur", data.getAudioDur());
        }

        if (!TextUtils.isEmpty(data.getAudioMd5())) {
            map.put("audio_md5",  data.getAudioMd5());
        }

        if (!TextUtils.isEmpty(data.getAudioExt())) {
            map.put("audio_ext", data.getAudioExt());
        }

        if (!TextUtils.isEmpty(data.getAudioSize())) {
            map.put("audio_size", data.getAudioSize());
        }


        // This is a null check rather than an emptiness check. After uploadTemplateImage has run,
        // the value holds the full remote URL.
        if (hasImageContent(data)) {
            map.put("img_content", data.getImgCotent());
        }

        if (!TextUtils.isEmpty(data.getImgName())) {
            map.put("img_name", data.getImgName());
        }

        if (!TextUtils.isEmpty(data.getImgMd5())) {
            map.put("img_md5",  data.getImgMd5());
        }

        if (!TextUtils.isEmpty(data.getImgExt())) {
            map.put("img_ext", data.getImgExt());
        }

        if (!TextUtils.isEmpty(data.getImgWidth())) {
            map.put("img_width", data.getImgWidth());
        }
        if (!TextUtils.isEmpty(data.getImgHeight())) {
            map.put("img_height", data.getImgHeight());
        }
        if (!TextUtils.isEmpty(data.getImgSize())) {
            map.put("img_size", data.getImgSize());
        }

        if (!TextUtils.isEmpty(data.getContent())) {
            map.put("content", data.getContent());
        }

        // 日志中不输出登录凭证
        Map<String, String> loggedParams = new HashMap<>(map);
        loggedParams.remove("access_token");
        Logger.d("param-------->" + loggedParams.toString());
        return map;
    }
    private Map<String, String> buildDynamicParams(PublishDynamicData data) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", UserSession.getInstance().getAccessToken());
        if (!TextUtils.isEmpty(data.getText())) {
            map.put("text", data.getText());
        }

        if (!TextUtils.isEmpty(data.getLocation())) {
            map.put("address_desc", data.getLocation());
        }

        if (!TextUtils.isEmpty(data.getLatitude())) {
            map.put("latitude", data.getLatitude());
        }

        if (!TextUtils.isEmpty(data.getLongitude())) {
            map.put("longitude", data.getLongitude());
        }

        AccessType accessType = data.getAccessType();
        // accessType must be non-null because it is read without a check. Type 2 adds uids, a JSON
        // array of the specific ids.
        map.put("access_type", String.valueOf(accessType.getType()));
        if (accessType.getType() == 2) {
            map.put("uids", new Gson().toJson(accessType.getSpecificIds()));
        }

        VoteInfo voteInfo = data.getVoteInfo();
        // Vote fields are sent for any vote type. Only type 2 has had its options replaced with
        // remote URLs first.
        if (null != voteInfo) {
            map.put("vote_type", String.valueOf(voteInfo.getVoteType()));
            map.put("vote_title", voteInfo.getVoteTitle());
            map.put("vote_options", new Gson().toJson(voteInfo.getVoteOptions()));
        }
        if (!TextUtils.isEmpty(data.getTopicId())) {
            map.put("topic_id", data.getTopicId());
        }
        if (hasImages(data)) {
            // The presence check looks at the local image list, but what is sent is getImageUrls,
            // the url, width and height entries built in setDynamicImageUrls.
            map.put("images", new Gson().toJson(data.getImageUrls()));
        }

        // This Gson serializes only fields marked with @Expose for the video and audio objects,
        // unlike the plain Gson used above.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (hasVideo(data)) {
            map.put("video", gson.toJson(data.getVideoInfo()));
        }

        if (hasAudio(data)) {
            map.put("audio", gson.toJson(data.getAudioInfo()));
        }

        return map;
    }

    /**
     * 上传结果回调
     */
    private ModelCallback dynamicCallback = (type, result) -> {
        // Type codes: 0 means the video is uploaded, 2 means the voice is uploaded, and 1 or 3
        // mean failure with a message string. Any other code is ignored.
        switch (type) {
            case 0:
                // 视频上传成功
                onVideoUploaded((TXUGCPublishTypeDef.TXPublishResult) result);
                break;
            case 1:
            case 3:
                // 上传失败
                notifyFailure((String) result);
                break;
            case 2:
                // 语音上传成功
                onAudioUploaded((TXUGCPublishTypeDef.TXMediaPublishResult) result);
                break;
        }
    };
    /**
     * The template uploader only reports 2 for a finished upload and 3 for failure; any other code
     * is ignored.
     */
    private ModelCallback templateCallback = (int type, Object result) -> {
        switch (type) {
            case 2:
                // 本地文件上传成功
                onTemplateImageUploaded((TXUGCPublishTypeDef.TXMediaPublishResult) result);
                break;
            case 3:
                // 本地文件上传失败
                notifyFailure((String) result);
                break;
        }
    };

    /**
     * 视频已上传
     */
    private void onVideoUploaded(TXUGCPublishTypeDef.TXPublishResult uploadResult) {
        // The guard drops callbacks that arrive after reset or onDestroy, so a stale upload never
        // submits.
        if (publishing && null != dynamicData) {
            DynamicVideoInfo videoInfo = dynamicData.getVideoInfo();
            videoInfo.setUrl(uploadResult.videoURL);
            videoInfo.setCover(uploadResult.coverURL);
            // Audio follows video one step at a time, so the dynamic is submitted only after both
            // URLs are set.
            if (hasAudio(dynamicData)) {
                AudioInfo audioInfo = dynamicData.getAudioInfo();
                dynamicUploader.uploadVoice(audioInfo.getAudioFilePath());
            } else {
                // 不需要单独的语音文件，可直接提交至后台
                submitDynamic(dynamicData);
            }
        }
    }

    /**
     * 语音已上传
     */
    private void onAudioUploaded(TXUGCPublishTypeDef.TXMediaPublishResult uploadResult) {
        if (publishing && null != dynamicData) {
            // The URL must be set before submitDynamic, since buildDynamicParams serializes the
            // audio info with it.
            dynamicData.getAudioInfo().setUrl(uploadResult.mediaURL);
            // 文件已上传完毕，可直接提交至后台
            submitDynamic(dynamicData);
        }
    }

    /**
     * 模板文件已上传
     */
    private void onTemplateImageUploaded(TXUGCPublishTypeDef.TXMediaPublishResult uploadResult) {
        if (publishing && null != templateData) {
            // The stored URL is what buildTemplateParams sends as audio_content.
            templateData.setUrl(uploadResult.mediaURL);
            // 文件已上传完毕，可直接提交至后台
            submitTemplate(templateData);
        }
    }
}
