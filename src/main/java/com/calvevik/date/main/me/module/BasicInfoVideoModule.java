/*
 * Manages the profile's single video: pick, measure, make a cover, upload, submit for audit and
 * preview. Picking a video needs storage permission and opens a one-item gallery picker.
 * onVideoSelected resolves the file path and shows a loading dialog. fillVideoSize reads the real
 * width and height. generateCover decodes a bitmap, and saveCover writes it as a JPEG.
 * MediaUploader then uploads both files, and submitAudit sends the returned URLs. The selected
 * video (selectedVideo), the loading dialog and the disposables are shared across these steps.
 * Each failure point hides the dialog, and onDestroy stops the uploader and disposes pending work.
 */
package com.calvevik.date.main.me.module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.FileProviderUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.c.MediaUploader;
import com.calvevik.date.main.dynamic.c.ModelCallback;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.model.UserVideoInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * The host must call bindViews before any other method, because the preview views it finds are
 * used without checks elsewhere except in showVideoPreview.
 */
public class BasicInfoVideoModule extends BaseLifecycleImpl {

    private final FragmentActivity activity;
    private final Fragment fragment;

    private MediaUploader uploadTask;
    private FrameLayout videoPreviewLayout;
    private ImageView videoPreviewImage;
    private TextView videoStateText;
    /**
     * Built from the cached user video or after a successful audit submit; the preview click does
     * nothing while it is null.
     */
    private Photo videoPhoto;
    /**
     * Set in onVideoSelected and read again in submitAudit for the width and height, so it must
     * still be the same video when the audit request is built.
     */
    private DynamicVideoInfo selectedVideo;

    private LoadingDialogFragment loadingDialog;

    public BasicInfoVideoModule(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void bindViews(View view) {
        FrameLayout videoLayout = (FrameLayout) findChildView(view, R.id.fl_basic_info_video_add);
        videoPreviewLayout = (FrameLayout) findChildView(view, R.id.video_preview_fl);
        videoPreviewImage = (ImageView) findChildView(view, R.id.video_preview_iv);
        videoStateText = (TextView) findChildView(view, R.id.video_state_tv);
        AppUtils.setRoundCorner(videoPreviewLayout, activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_5));
        AppUtils.setRoundCorner(videoLayout, activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_5));
        videoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The permission request goes into disposables, so onDestroy cancels a pending
                // result and neither callback runs afterwards.
                RxPermissions permissions = new RxPermissions(activity);
                disposables.add(permissions
                        .request("android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(this::onPermissionResult, this::onPermissionError));
            }

            private void onPermissionResult(Boolean result) throws Exception {
                if (result) {
                    openVideoPicker();
                } else {
                    ToastUtils.showToast(activity.getString(R.string.permission_denied));
                }
            }

            private void onPermissionError(Throwable e) throws Exception {
                ToastUtils.showToast(activity.getString(R.string.permission_denied));
            }
        });
        // Both observers are bound to the fragment's lifecycle. getContentIfNotHandled returns
        // each user-info event only once, so a re-delivered event does not rebuild the preview.
        UserSession.getInstance().getUserInfoLive().observe(fragment, new androidx.lifecycle.Observer<Event<UserInfo>>() {
            @Override
            public void onChanged(Event<UserInfo> userInfoEvent) {
                if (userInfoEvent != null) {
                    UserInfo info = userInfoEvent.getContentIfNotHandled();
                    if (info != null) {
                        showVideoInfo(info);
                    }
                }
            }
        });

        UserSession.getInstance().getUserActionLive().observe(fragment, new Observer<UserAction>() {
            @Override
            public void onChanged(UserAction userAction) {
                if (userAction != null) {
                    // 13: the user's video was deleted
                    if (userAction.action == 13) {
                        UserInfo userInfo = UserSession.getInstance().getUser();
                        if (userInfo != null) {
                            // Clearing the cached user_video makes a later showVideoInfo call hide
                            // the preview for this user too.
                            userInfo.user_video = null;
                        }
                        videoPreviewLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        videoPreviewLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (videoPhoto != null) {
                    // 预览视频
                    ArrayList<Photo> photos = new ArrayList<>(1);
                    photos.add(videoPhoto);
                    PicVideoPreviewActivity.start3(activity, photos, 0, true);
                }
            }
        });

        // The cached user is drawn right away, so the preview shows without waiting for a new
        // user-info event.
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            showVideoInfo(userInfo);
        }
    }

    public void showVideoInfo(UserInfo userInfo) {
        UserVideoInfo userVideo = userInfo.user_video;
        // An empty audit_url hides the preview and leaves videoPhoto unchanged.
        if (userVideo == null || TextUtils.isEmpty(userVideo.audit_url)) {
            videoPreviewLayout.setVisibility(View.GONE);
            return;
        }
        videoPhoto = new Photo();
        int status = userVideo.status;
        videoPhoto.setStatus(status);
        // The id 8888 and type 2 are the values this class always gives its video Photo;
        // submitAudit sets the same two values.
        videoPhoto.setId(8888);
        videoPhoto.width = userVideo.width;
        videoPhoto.height = userVideo.high;
        videoPhoto.setCover(userVideo.video_url);
        videoPhoto.setType(2);
        videoPhoto.setPic(userVideo.audit_url);
        // With an audit_url but no video_url, videoPhoto is still replaced, but the preview's
        // visibility is not changed here.
        if (!TextUtils.isEmpty(userVideo.video_url)) {
            String stateTips = "";
            // Status 1 shows no tip, 2 shows the rejection tip and 0 shows the in-audit tip; any
            // other status also shows no tip.
            if (status == 1) {
                stateTips = "";
            } else if (status == 2) {
                stateTips = activity.getString(R.string.audit_reject);
            } else if (status == 0) {
                stateTips = activity.getString(R.string.in_audit);
            }
            showVideoPreview(userVideo.video_url, stateTips);
        }
    }

    private void openVideoPicker() {
        PictureSelector.create(fragment)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                .loadImageEngine(GlideConfig.getEngine())
                .setPictureStyle(PictureStyles.createPictureStyle(fragment.requireContext()))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .selectionMode(1)
                .isGif(false)
                .sizeMultiplier(10.0f)
                .hideBottomControls(false)
                .isPreviewVideo(true)
                .isAndroidQTransform(false)
                .isOpenClickSound(false)
                .isEnableCrop(false)
                .isPreviewImage(true)
                .isCompress(true)
                .forResult(6);
    }

    public void onVideoSelected(List<LocalMedia> selectList) {
        // A null or empty list does nothing, and no loading dialog is shown.
        if (selectList != null && selectList.size() > 0) {
            showLoading();
            List<DynamicVideoInfo> photos = new ArrayList<>();
            boolean androidQ = com.luck.picture.lib.tools.SdkVersionUtils.checkedAndroid_Q();
            for (int i = 0; i < selectList.size(); i++) {
                DynamicVideoInfo photo = new DynamicVideoInfo();
                LocalMedia media = selectList.get(i);
                String path = null;
                if (androidQ) {
                    path = media.getAndroidQToPath();
                }
                if (TextUtils.isEmpty(path)) {
                    path = media.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        if (path.startsWith("content://")) {
                            String contentPath = path;
                            path = media.getRealPath();
                            if (TextUtils.isEmpty(path)) {
                                path = FileProviderUtils.getFilePath(activity, Uri.parse(contentPath));
                            }
                        }
                    }
                }
                // The picker's size is stored first; fillVideoSize replaces it only when it reads
                // non-zero values.
                photo.setPath(path);
                photo.setWidth(media.getWidth());
                photo.setHeight(media.getHeight());
                photos.add(photo);
            }
            // Only the first entry is measured, given a cover and uploaded; any other entries are
            // built but ignored.
            selectedVideo = photos.get(0);
            fillVideoSize(selectedVideo);
            generateCover(selectedVideo);
        }
    }

    private void fillVideoSize(DynamicVideoInfo videoInfo) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int width = 0;
        int height = 0;
        try {
            retriever.setDataSource(videoInfo.getPath());
            // A missing metadata value makes parseInt throw. The catch then leaves width and
            // height at 0, so the picker's size is kept.
            int videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (videoRotation == 90 || videoRotation == 270) {
                // A rotated video reports width and height swapped
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } else {
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
        } catch (Exception e) {
            Logger.warn("selected video invalid");
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                Logger.warn("retriever release failed");
            }
        }
        if (width != 0) {
            videoInfo.setWidth(width);
        }
        if (height != 0) {
            videoInfo.setHeight(height);
        }
    }

    private void generateCover(DynamicVideoInfo videoInfo) {
        // Glide is given the video file path and loads it as a Bitmap. Its onLoadFailed ends the
        // upload with the fail toast, and only a successful load reaches saveCover.
        Glide.with(activity).asBitmap().load(videoInfo.getPath()).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The failure work is posted to the main executor and skipped if the
                        // activity is finishing or destroyed, so no dialog or toast is touched
                        // there.
                        TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isDestroyed() && !activity.isFinishing()) {
                                    hideLoading();
                                    ToastUtils.showMessage(activity.getString(R.string.upload_fail));
                                }
                            }
                        });
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        saveCover(bitmap, videoInfo);
                    }
                });
    }

    private void saveCover(Bitmap bitmap, DynamicVideoInfo videoInfo) {
        // Each cover gets a new timestamped name in the app's external Pictures folder, so earlier
        // covers are never overwritten.
        String path = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpeg";
        this.disposables.add(Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    // Quality 80 JPEG. The callable returns "" when compress fails or videoInfo is
                    // null, and onCoverSaved treats "" as a failed upload.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                        if (videoInfo != null) {
                            videoInfo.setCoverPath(path);
                            return path;
                        }
                    }
                }
                return "";
            }
        }).compose(new ResponseTransformer<>())
                .subscribe(s -> {
                    onCoverSaved(videoInfo, s);
                }, e -> {
                    // An exception, for example from opening the file, reaches onCoverSaveError,
                    // which only closes the dialog and shows no message.
                    onCoverSaveError(e);
                }));
    }

    private void onCoverSaved(DynamicVideoInfo videoInfo, String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            hideLoading();
            ToastUtils.showMessage(activity.getString(R.string.upload_fail));
        } else {
            // The cover path is read back from videoInfo, where the save callable set it, rather
            // than from the emitted path.
            uploadVideo(videoInfo.getPath(), videoInfo.getCoverPath());
        }
    }

    private void onCoverSaveError(Throwable e) throws Exception {
        hideLoading();
    }

    private void uploadVideo(String videoPath, String coverPath) {
        // One uploader is created lazily and reused for later uploads, so its callback is the one
        // set up on the first call.
        if (uploadTask == null) {
            uploadTask = new MediaUploader(activity, new ModelCallback() {
                @Override
                public void onCallback(int code, Object object) {
                    Logger.debug("onCallback====" + code);
                    // 0: upload succeeded, 1: upload failed
                    switch (code) {
                        case 1:
                            hideLoading();
                            ToastUtils.showMessage(activity.getString(R.string.upload_fail));
                            break;
                        case 0:
                            // On success the callback object must be a TXPublishResult, because it
                            // is cast without a check.
                            com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXPublishResult fileInfo = (com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXPublishResult) object;
                            // videoURL and coverURL are passed in that order.
                            submitAudit(fileInfo.videoURL, fileInfo.coverURL);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        uploadTask.uploadVideo(videoPath, coverPath);
    }

    private void submitAudit(String coverUrl, String videoUrl) {
        String accessToken = UserSession.getInstance().getAccessToken();
        // The first argument is sent as auditUrl and the second as videoUrl. The height and width
        // come from selectedVideo after fillVideoSize.
        LiveDataRequest request =
                (LiveDataRequest) HttpClient.createRequest(ApiUrls.getApiUrl("/user/auth/auditUserVideo"))
                        .addParam("access_token", accessToken)
                        .addParam("auditUrl", coverUrl)
                        .addParam("videoUrl", videoUrl)
                        .addParam("high", String.valueOf(selectedVideo.getHeight()))
                        .addParam("width", String.valueOf(selectedVideo.getWidth()));
        disposables.add(request.executeWithDisposable(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean result) {
                hideLoading();
                ToastUtils.showMessage(activity.getString(R.string.upload_success));
                // videoPhoto is rebuilt with status 0, so tapping the preview opens the newly
                // submitted video.
                videoPhoto = new Photo();
                videoPhoto.setStatus(0);
                videoPhoto.setId(8888);
                videoPhoto.width = selectedVideo.getWidth();
                videoPhoto.height = selectedVideo.getHeight();
                videoPhoto.setCover(videoUrl);
                videoPhoto.setType(2);
                videoPhoto.setPic(coverUrl);
                // The cached user is updated in place so a later showVideoInfo call shows the same
                // in-audit state without a reload.
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo != null) {
                    UserVideoInfo userVideo = userInfo.user_video;
                    if (userVideo == null) {
                        userVideo = new UserVideoInfo();
                        userInfo.user_video = userVideo;
                    }
                    userVideo.status = 0;
                    userVideo.audit_url = coverUrl;
                    userVideo.video_url = videoUrl;
                    userVideo.high = selectedVideo.getHeight();
                    userVideo.width = selectedVideo.getWidth();
                }
                showVideoPreview(videoUrl, activity.getString(R.string.in_audit));
            }

            @Override
            public void onError(ApiException e) {
                hideLoading();
                // Failures go to the shared API error handler after the dialog is closed.
                ApiErrorHandler.handle(e);
            }
        }));
    }

    private void showVideoPreview(String videoUrl, String stateTips) {
        // The null check covers calls made before bindViews; in that case nothing is shown.
        if (videoPreviewLayout != null) {
            if (!TextUtils.isEmpty(stateTips)) {
                videoStateText.setVisibility(View.VISIBLE);
                videoStateText.setText(stateTips);
            } else {
                videoStateText.setVisibility(View.GONE);
            }
            // The preview image is loaded from the video URL, not from the cover URL.
            Glide.with(videoPreviewImage).load(videoUrl).into(videoPreviewImage);
            videoPreviewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        // Any open dialog is dismissed first, so at most one loading dialog is tracked at a time.
        hideLoading();
        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.show(fragment.getChildFragmentManager(), "LoadingDialogFragment");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The uploader is released first, then every pending permission, cover-save and audit
        // subscription is disposed, so none of their callbacks touch the views after destroy.
        if (uploadTask != null) {
            uploadTask.onDestroy();
        }
        disposables.dispose();
    }
}
