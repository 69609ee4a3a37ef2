/*
 * Uploads recorded short videos one at a time. Each video goes first to cloud storage through
 * TXUGCPublish, and then its video and cover URLs, together with the entity's metadata, are
 * published to the app server. A batch starts from submitVideo, addPendingVideo or
 * loadPendingVideos. These pair a cached or freshly requested upload signature with the videos,
 * stamp it on them and fill pendingVideos. uploadNext then drains that queue, driven by the
 * TXUGCPublish callbacks and the server responses, while each step saves the entity's upload state
 * through VideoRepository and posts start, progress and finish events on the
 * "video_operation_event" bus.
 */
package com.calvevik.date.business.upload;

import android.text.TextUtils;

import com.calvevik.base.BaseApplication;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.db.repository.VideoRepository;
import com.calvevik.date.eventbus.VideoOperationEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.http.shortvideo.request.ShortVideoRequest;
import com.calvevik.date.main.http.shortvideo.service.ShortVideoService;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.SignatureData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.TimeUtils;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as the listener of its own uploader, so onPublishProgress and onPublishComplete
 * act on activeVideo.
 */
public final class VideoUploadManager implements TXUGCPublishTypeDef.ITXVideoPublishListener {

    /**
     * Set by startPipeline and cleared when the queue drains, nothing is loaded, the load fails,
     * or a publish completes with no active video. While it is set, startPipeline returns at once,
     * and addPendingVideo queues new videos instead of starting a batch.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * FIFO of videos waiting their turn. It is created lazily and changed only under the
     * ShortVideoCache.class monitor, which addPendingVideo, onPendingLoaded, containsVideo and
     * pollNextVideo share.
     */
    private LinkedList<VideoEntity> pendingVideos;

    private TXUGCPublish uploader;
    private VideoEntity activeVideo;
    /**
     * Id carried by progress and finish events. It is -1 when no video is in flight and is reset
     * after each finish event.
     */
    private int currentVideoId = -1;
    /**
     * Latest signature set by attachSignature, given to videos that are added while no video is
     * active.
     */
    private String uploadSignature;
    private Disposable subscription;
    private VideoRepository videoDao;
    /**
     * Server record of the last successful publish. It is attached to the next success finish
     * event and then cleared by resetProgress.
     */
    private ShortVideoInfo publishedInfo;

    public void deleteFileAsync(String path) {
        if (!TextUtils.isEmpty(path)) {
            // The delete runs on the work executor; null or empty paths are ignored.
            TaskExecutor.getInstance().getWorkExecutor().execute(() -> deleteFile(path));
        }
    }

    private static void deleteFile(String path) {
        try {
            // Exceptions from the delete are dropped, so a failed delete is silent.
            new java.io.File(path).delete();
        } catch (Exception e) {
            // No-op
        }
    }

    public void submitVideo(VideoEntity videoEntity) {
        initDao();
        List<VideoEntity> videos = new ArrayList<>(1);
        videos.add(videoEntity);
        // Runs a one-video batch. While another batch is running, startPipeline drops this call.
        startPipeline(Observable.just(videos));
    }

    public void loadPendingVideos() {
        initDao();
        int state = 0;
        UserSession session = UserSession.getInstance();
        // The batch is the session account's stored videos with state 0.
        startPipeline(videoDao.observeVideos(state, session.getAccount()));
    }

    private void initDao() {
        if (null == videoDao) {
            videoDao = RepositoryFactory.getVideoRepository(BaseApplication.getInstance());
        }
    }

    private void startPipeline(Observable<List<VideoEntity>> videoFlow) {
        if (running.get()) {
            return;
        }
        running.set(true);
        // zip pairs the first signature with the first video list. onPendingLoaded disposes the
        // subscription, so later emissions from the repository's video stream are not processed.
        subscription = Observable
                .zip(fetchSignature(), videoFlow, (signatureData, videoEntities)
                        -> attachSignature(signatureData, videoEntities))
                .subscribeOn(Schedulers.io())
                .subscribe(VideoUploadManager.this::onPendingLoaded,
                        throwable -> onPendingLoadFailed(throwable));
    }

    private List attachSignature(SignatureData signatureData, List videoEntities) throws Exception {
        // Only a freshly fetched signature is cached here, stamped with the current time as
        // periodTime, which fetchSignature compares later to decide whether to reuse it.
        if (!signatureData.isCache) {
            signatureData.isCache = true;
            signatureData.periodTime = System.currentTimeMillis();
            Logger.log("缓存签名数据==========>");
            CacheManager.getInstance().getCache().put("tx_ugc_signature", JsonUtils.toJson(signatureData));
        }

        uploadSignature = signatureData.sign;
        List<VideoEntity> nonEmptyVideos = new ArrayList<>();
        for (VideoEntity videoEntity : (List<VideoEntity>) videoEntities) {
            // Videos with an empty path are dropped here and never reach the queue; the rest carry
            // this signature.
            if (!TextUtils.isEmpty(videoEntity.mVideoPath)) {
                videoEntity.mUgcSignature = signatureData.sign;
                nonEmptyVideos.add(videoEntity);
            }
        }
        return nonEmptyVideos;
    }

    private void onPendingLoaded(List result) throws Exception {
        disposeSubscription();
        // Goes on if the load returned videos or addPendingVideo queued some during the load;
        // otherwise the batch ends here.
        if (result.size() > 0 || (null != pendingVideos && pendingVideos.size() > 0)) {
            // The loaded list goes ahead of any videos queued while the pipeline was waiting.
            synchronized (ShortVideoCache.class) {
                if (null == pendingVideos) {
                    pendingVideos = new LinkedList<>();
                }
                // Queued videos hold the signature known when they were added, which can be older
                // than the one just fetched, so they are restamped.
                for (VideoEntity queued : pendingVideos) {
                    queued.mUgcSignature = uploadSignature;
                }
                pendingVideos.addAll(0, result);
            }
            uploadNext();
        } else {
            Logger.log("当前数据库没有未上传的数据==========>");
            running.set(false);
        }
    }

    private void onPendingLoadFailed(Throwable throwable) throws Exception {
        disposeSubscription();
        running.set(false);
        Logger.log("获取未上传的视频数据失败==========>");
    }

    private void disposeSubscription() {
        if (null != subscription) {
            subscription.dispose();
            subscription = null;
        }
    }

    public boolean isRunning() {
        return running.get();
    }

    private void uploadCurrent() {
        initUploader();
        if (null != activeVideo) {
            // If the local file is missing, the database row is deleted and the queue skips to the
            // next video instead of uploading.
            if (!new File(activeVideo.mVideoPath).exists()) {
                if (null != videoDao) {
                    videoDao.deleteVideo(activeVideo.mId)
                            .subscribeOn(Schedulers.io()).subscribe(VideoUploadManager.this::skipCurrent);
                }
                return;
            }
            VideoEntity videoInfo = activeVideo;
            TXUGCPublishTypeDef.TXPublishParam publishParam = new TXUGCPublishTypeDef.TXPublishParam();
            publishParam.signature = videoInfo.mUgcSignature;
            publishParam.videoPath = videoInfo.mVideoPath;
            publishParam.coverPath = videoInfo.mVideoCoverPath;
            postStartEvent();
            // State -1 is saved before the upload starts. Only a successful server publish changes
            // it to 2, so a video whose upload is cut off stays at -1.
            videoInfo.mUploadState = -1;
            saveVideoState(videoInfo);
            int resultCode = uploader.publishVideo(publishParam);
            // On a nonzero code the video stays at -1 and the queue moves on at once.
            if (resultCode != 0) {
                videoInfo.mUploadState = -1;
                saveVideoState(videoInfo);
                uploadNext();
                Logger.log("上传视频错误 publishVideo resultCode=" + resultCode);
            }
        }
    }

    private void skipCurrent() throws Exception {
        // The row is already deleted, so this state is not saved. It only makes the finish event
        // that uploadNext posts report failure.
        activeVideo.mUploadState = -1;
        uploadNext();
    }

    private void postStartEvent() {
        VideoOperationEvent videoOperationEvent = new VideoOperationEvent();
        videoOperationEvent.type = 1;
        videoOperationEvent.mLocalVideoId = activeVideo.mId;
        videoOperationEvent.videoCover = activeVideo.mVideoCoverPath;
        BusLiveDataManager.getInstance().getLiveData("video_operation_event").postValue(videoOperationEvent);
    }

    private void saveVideoState(VideoEntity videoInfo) {
        if (null != videoDao) {
            // Saves on the io scheduler; the caller does not wait for the save to finish.
            videoDao.saveVideo(videoInfo).subscribeOn(Schedulers.io()).subscribe(VideoUploadManager::logStateUpdated);
        }
    }

    private static void logStateUpdated() throws Exception {
        Logger.log("更新数据库当前视频文件上传状态=");
    }

    public void addPendingVideo(VideoEntity videoEntity) {
        synchronized (ShortVideoCache.class) {
            // While a video is active, the new one reuses its signature and is appended to the
            // queue. Otherwise it takes the last signature and, if idle, starts a new pipeline,
            // which stamps a fresh one; while a pipeline is still loading, it joins the queue.
            if (null != activeVideo) {
                videoEntity.mUgcSignature = activeVideo.mUgcSignature;
                if (null != pendingVideos) {
                    pendingVideos.addLast(videoEntity);
                }
            } else {
                videoEntity.mUgcSignature = uploadSignature;
                if (isRunning()) {
                    if (null == pendingVideos) {
                        pendingVideos = new LinkedList<>();
                    }
                    pendingVideos.addLast(videoEntity);
                }
            }
        }
        // Checked after the lock is released. With no batch running, the video was not queued
        // above and instead starts its own one-video batch through submitVideo.
        if (!isRunning()) {
            submitVideo(videoEntity);
        }
    }

    private void initUploader() {
        if (null == uploader) {
            uploader = new TXUGCPublish(BaseApplication.getInstance(), "independence_android");
            uploader.setListener(VideoUploadManager.this);
        }
    }

    private Observable<SignatureData> fetchSignature() {
        String data = CacheManager.getInstance().getCache().getString("tx_ugc_signature");
        if (JsonUtils.isJson(data)) {
            SignatureData signatureData = JsonUtils.fromJson(data, SignatureData.class);
            // Marked as cached so that attachSignature does not store it again.
            signatureData.isCache = true;
            // Reused only while TimeUtils.isSameDay holds for the current time and the stored
            // periodTime; otherwise a new signature is requested.
            if (TimeUtils.isSameDay(System.currentTimeMillis(), signatureData.periodTime)) {
                Logger.log("获取上传腾讯云签名 当前缓存还没有失效");
                return Observable.just(signatureData);
            }
        }
        String token = UserSession.getInstance().getAccessToken();
        // Requests a new signature with the session access token and type "2"; attachSignature
        // then caches the result.
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.apiBaseUrl + ApiUrls.videoSignPath)
                .addParam("access_token", token)
                .addParam("type", "2");
        return request.requestClass(SignatureData.class);
    }

    @Override
    public void onPublishProgress(long progress, long max) {
        VideoOperationEvent videoOperationEvent = new VideoOperationEvent();
        videoOperationEvent.type = 2;
        videoOperationEvent.mLocalVideoId = currentVideoId;
        // The percentage is computed in float and truncated: 3,500,000 of 10,000,000 gives 35.
        videoOperationEvent.uploadProgress = (int) (progress * 1.0f / max * 100);
        BusLiveDataManager.getInstance().getLiveData("video_operation_event").postValue(videoOperationEvent);
    }

    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        Logger.log("onPublishComplete  result=" + result);
        // With no active video there is nothing to publish, so a failure finish event is posted
        // and the batch ends.
        if (null != activeVideo) {
            Logger.log("视频文件开始上传服务器端=====");
            handlePublishResult(result);
        } else {
            postFinishEvent(false);
            running.set(false);
            Logger.log("视频文件已上传完成=====");
        }
    }

    private void handlePublishResult(TXUGCPublishTypeDef.TXPublishResult result) {
        // A zero code goes on to the server publish, sending result.videoURL and result.coverURL as url2
        // (the url field) and cover.
        if (result.retCode == 0) {
            String videoUrl = result.videoURL;
            String videoCoverUrl = result.coverURL;
            ShortVideoRequest request = new ShortVideoService().newRequest();
            // The duration is mVideoDuration divided by 1000 with integer truncation, so 15,500
            // becomes 15.
            request.setUrl2(videoUrl)
                    .setCover(videoCoverUrl)
                    .setAllowDuet(activeVideo.mVideoHeight)
                    .setVisibility(activeVideo.mSayHelloState)
                    .setDuration(activeVideo.mVideoDuration / 1000L)
                    .setCategory(activeVideo.mSyncDynamicState)
                    .setAllowComment(activeVideo.mVideoWidth);
            if (!TextUtils.isEmpty(activeVideo.mTitle)) {
                request.setTitle(activeVideo.mTitle);
            }
            // Tags come from mAddress. Coordinates are sent only with a non-empty address and a
            // latitude that is not NaN; the longitude is not checked.
            if (!TextUtils.isEmpty(activeVideo.mAddress)) {
                request.setTags(activeVideo.mAddress);
                if (!Double.isNaN(activeVideo.mLat)) {
                    request.setLatitude(activeVideo.mLat).setLongitude(activeVideo.mLng);
                }
            }
            request.setAccessToken(UserSession.getInstance().getAccessToken());
            // The server publish ends in onServerUploadResponse or onServerUploadFailure, and each
            // of them advances the queue.
            Single.fromObservable(request.publishVideo())
                    .compose(new ResponseTransformer<>())
                    .subscribe((Consumer<HttpResp>) httpResp -> {
                        onServerUploadResponse(videoUrl,videoCoverUrl,httpResp);
                    }, (Consumer<Throwable>) throwable -> {
                        onServerUploadFailure(videoUrl,videoCoverUrl,throwable);
                    });
        } else {
            // The cloud upload failed, so the video is saved as -1 with no uploaded paths and a
            // retry uploads the file again.
            if (null != activeVideo) {
                activeVideo.mUploadState = -1;
                saveVideoState(activeVideo);
            }
            uploadNext();
            Logger.log("上传视频失败===" + result.retCode);
        }
    }

    private void onServerUploadResponse(String uploadedVideoPath,String uploadedVideoCoverPath, HttpResp resp) throws Exception {
        // On success the state becomes 2 and the cloud URLs are recorded. The returned
        // ShortVideoInfo gets the local id, local paths and the session user's profile, and is
        // kept in publishedInfo for the finish event.
        if (resp.isSuccessful()) {
            Logger.log("上传视频到服务器端完成=");
            VideoEntity videoInfo = activeVideo;
            if (null != videoInfo) {
                videoInfo.mUploadState = 2;
                videoInfo.uploadedVideoPath = uploadedVideoPath;
                videoInfo.uploadedVideoCoverPath = uploadedVideoCoverPath;
                ShortVideoInfo info = (ShortVideoInfo) resp.getInfo();
                if (null != info) {
                    info.mVideoLocalId = videoInfo.mId;
                    FromBean fromBean = new FromBean();
                    info.setFrom(fromBean);
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    if (null != userInfo) {
                        // user_id comes from the server record; the other fields come from the
                        // session user.
                        fromBean.setUser_id(info.getUser_id());
                        fromBean.setAge(userInfo.getAge());
                        fromBean.setAvatar(userInfo.getAvatar());
                        fromBean.setHeight(userInfo.getHeight());
                        fromBean.setName(userInfo.getName());
                        fromBean.setSex(userInfo.getSex());
                        fromBean.setPlace(userInfo.getPlace());
                    }
                    info.setVideoLocalPath(activeVideo.mVideoPath);
                    info.setVideoCoverLocalPath(activeVideo.mVideoCoverPath);
                    info.setAlbumPath(activeVideo.albumVideoPath);
                    videoInfo.mVideoServiceId = String.valueOf(info.getId());
                    publishedInfo = info;
                }
                saveVideoState(videoInfo);
            }
            // publishedInfo must already be set here, because this call posts the success finish
            // event and then clears it.
            uploadNext();
        } else {
            Logger.log("上传视频到服务器端失败 errorCode=" + resp.getCode());
            ToastUtils.show(resp.getMsg());
            // Keeping the cloud URLs lets a later attempt at this entity skip the cloud upload in
            // uploadNext and go straight to the server publish.
            saveUploadedPaths(uploadedVideoPath, uploadedVideoCoverPath);
            uploadNext();
        }
    }

    private void onServerUploadFailure(String uploadedVideoPath,String uploadedVideoCoverPath, Throwable throwable) throws Exception {
        // As with a rejected response, the cloud URLs are kept with state -1 so that only the
        // server publish has to be repeated.
        saveUploadedPaths(uploadedVideoPath,uploadedVideoCoverPath);
        uploadNext();
        Logger.log("上传视频到服务器端失败===");
    }

    private void saveUploadedPaths(String videoPath, String videoCoverPath) {
        if (null != activeVideo) {
            activeVideo.uploadedVideoPath = videoPath;
            activeVideo.uploadedVideoCoverPath = videoCoverPath;
            activeVideo.mUploadState = -1;
            saveVideoState(activeVideo);
        }
    }

    /**
     * Posts the finish event for the previous video, then takes the next one from the queue.
     */
    private void uploadNext() {
        if (null != activeVideo) {
            // Success is judged only by state 2, which onServerUploadResponse sets.
            postFinishEvent(activeVideo.mUploadState == 2);
        }
        activeVideo = pollNextVideo();
        if (null != activeVideo) {
            currentVideoId = activeVideo.mId;
            // An entity that already has uploadedVideoPath skips the cloud upload, and a zero-code
            // result built from its stored URLs goes straight to handlePublishResult.
            if (TextUtils.isEmpty(activeVideo.uploadedVideoPath)) {
                uploadCurrent();
            } else {
                Logger.log("视频文件和封面图已上传到云服务器 ===");
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                result.retCode = 0;
                result.videoURL = activeVideo.uploadedVideoPath;
                result.coverURL = activeVideo.uploadedVideoCoverPath;
                handlePublishResult(result);
            }
        } else {
            Logger.log("当前所有视频文件处理完成===");
            // The queue is empty, so the batch ends and a new one can start.
            running.set(false);
        }
    }

    private void postFinishEvent(boolean uploadSuccess) {
        VideoOperationEvent videoOperationEvent = new VideoOperationEvent();
        videoOperationEvent.type = 3;
        videoOperationEvent.success = uploadSuccess;
        // The server record is attached only on success. resetProgress then clears it and the id
        // so that the next video starts with neither.
        if (uploadSuccess) {
            videoOperationEvent.mVideoInfo = publishedInfo;
        }
        videoOperationEvent.mLocalVideoId = currentVideoId;
        BusLiveDataManager.getInstance().getLiveData("video_operation_event").postValue(videoOperationEvent);
        resetProgress();
    }

    public boolean containsVideo(int videoId) {
        synchronized (ShortVideoCache.class) {
            // The active video is checked as well as the queue.
            if (null != pendingVideos && pendingVideos.size() > 0) {
                for (VideoEntity entry : pendingVideos) {
                    if (entry.mId == videoId) {
                        return true;
                    }
                }
            }
            // The active video has already been polled off the queue, so it has to be checked
            // separately.
            if (null != activeVideo && activeVideo.mId == videoId) {
                return true;
            }
            return false;
        }
    }

    private void resetProgress() {
        currentVideoId = -1;
        publishedInfo = null;
    }

    public VideoEntity pollNextVideo() {
        synchronized (ShortVideoCache.class) {
            LinkedList<VideoEntity> videos = pendingVideos;
            // Returns null when the queue was never created or is empty.
            return null != videos ? videos.pollFirst() : null;
        }
    }

    private static final class SingletonHolder {
        /**
         * Built on the first getInstance call, when the holder class is initialized; the JVM runs
         * class initialization once.
         */
        static final VideoUploadManager instance = new VideoUploadManager();
    }

    public static VideoUploadManager getInstance() {
        return SingletonHolder.instance;
    }

    private VideoUploadManager() {
    }

}
