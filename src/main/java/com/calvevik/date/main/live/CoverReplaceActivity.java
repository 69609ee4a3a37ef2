/*
 * Lets the user replace a cover image. It shows the current cover from the "cover" intent extra,
 * asks for storage permission, opens the gallery for a square-cropped pick, and uploads that pick
 * on confirm. The upload chain fetches STS credentials, initialises the OSS client with them,
 * uploads the file under a generated object key, and then sends the resulting URL through the
 * profile request. On success the same URL goes back to the caller as the "cover" result and the
 * activity finishes. localCoverPath (set by the gallery result) decides what preview shows and
 * whether submit does anything, and uploadDisposable holds the one upload subscription.
 */
package com.calvevik.date.main.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.FastClickUtils;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.PictureStyles;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换封面
 */
public class CoverReplaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counts permission callbacks for the current request; requestStoragePermission resets it to 0
     * and opens the tips dialog when it reaches 1.
     */
    private int permissionCount;
    /**
     * Replaced wholesale by the gallery result list in onActivityResult.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private FrameLayout titleLayout;
    private ImageView backView;
    private TextView previewView;//预览
    private ImageView coverView;//封面
    private TextView replaceView;//本地更换
    private TextView standardView;//封面规范
    private Button submitView;//确定

    /**
     * Read from the "cover" intent extra; previewed while no local image has been picked.
     */
    private String coverUrl;//旧封面
    /**
     * Null until a gallery result arrives, then the crop output path of the last returned item;
     * preview and submit both branch on whether it is empty.
     */
    private String localCoverPath;//本地封面路径
    private Disposable uploadDisposable;
    /**
     * Written by submitCover before the upload starts and read back by uploadToOss and
     * onUploadSuccess, so both build the URL from the same key.
     */
    private String ossObjectKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops the subscriber from calling hideLoading, setResult or
        // finish on an activity that is being destroyed.
        disposeUpload();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cover_replace;
    }


    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.fl_cover_replace_title);
        backView = findViewById(R.id.iv_cover_replace_back);
        previewView = findViewById(R.id.tv_cover_replace_preview);
        coverView = findViewById(R.id.iv_cover_replace_cover);
        replaceView = findViewById(R.id.tv_cover_replace_replace);
        standardView = findViewById(R.id.tv_cover_replace_standard);
        submitView = findViewById(R.id.btn_cover_replace_submit);

        // ImmersionBar's titleBar offsets the title layout so it sits below the status bar.
        ImmersionBar create = ImmersionBar.with(this);
        create.titleBar(titleLayout).init();
    }

    @Override
    protected void initData() {
        loadCoverFromIntent(getIntent());
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        replaceView.setOnClickListener(this);
        standardView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fast repeat tap is dropped, but it is still reported to the analytics tracker before
        // returning, as a normal tap is at the end.
        if (FastClickUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_cover_replace_back:
                finish();
                break;
            case R.id.tv_cover_replace_preview://预览。  缓存路径or服务器url空判断
                // The integer passed to CoverPreviewActivity is 1 for the old server URL and 2 for
                // the new local file path.
                if (TextUtils.isEmpty(localCoverPath)) {//预览旧封面
                    CoverPreviewActivity.start(this, coverUrl, 1);
                } else {
                    //预览新封面
                    CoverPreviewActivity.start(this, localCoverPath, 2);

                }


                break;
            case R.id.tv_cover_replace_replace:
                //更换
                requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.tv_cover_replace_standard:
                //封面规范
                WebViewActivity.startWebView(this, ApiUrls.coverStandardUrl);
                break;
            case R.id.btn_cover_replace_submit:
                //确定
                if (!TextUtils.isEmpty(localCoverPath)) {
                    submitCover();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A null intent leaves coverUrl null and the image view is left unloaded.
     */
    private void loadCoverFromIntent(Intent intent) {
        if (intent != null) {
            coverUrl = intent.getStringExtra("cover");
            ImageLoader.loadImage(this, coverUrl, coverView);

        }
    }

    private void submitCover() {
        // The object key is the personal avatar directory followed by a unique file name derived
        // from the local path.
        String objectKey = OssUtils.getPersonalAvatarDir() + OssUtils.getUniqueFileName(localCoverPath);

        // Kept in the field because uploadToOss and onUploadSuccess read ossObjectKey, not the
        // parameter.
        ossObjectKey = objectKey;
        uploadCover(localCoverPath, objectKey);
    }

    private void uploadCover(String filePath, String objectKey) {
        // Any earlier upload subscription is disposed first, so only the newest upload's result
        // reaches the handlers.
        disposeUpload();
        final String localFilePath = filePath; // 保存局部变量（文件路径）
        final String ossKey = objectKey; // 保存局部变量
        showLoading(false);
        // The STS response feeds uploadToOss through flatMap, the result passes through
        // ResponseTransformer, and then it goes to the two handlers; an exception thrown inside
        // uploadToOss also ends in onUploadFailure.
        uploadDisposable = Observable.wrap(ApiRepository.getInstance().fetchStsCredentials()).flatMap(stsResp ->
                uploadToOss(ossKey, localFilePath, stsResp))
                .compose(new ResponseTransformer<>())
                .subscribe(profileResp -> {
                    onUploadSuccess(profileResp);
                }, throwable -> {
                    onUploadFailure(throwable);
                });

    }


    /**
     * 处理获取到的STS凭证，初始化OSS客户端并上传文件。
     */

    private ObservableSource<HttpResp> uploadToOss(String ossKey, String filePath, HttpResp stsResp) throws Exception {
        // If the STS call fails, carries no model, or the upload code is not 0, the method falls
        // through to a default HttpResp rather than an error, and onUploadSuccess then decides
        // from its isSuccessful().
        if (stsResp.isSuccessful()) {
            StsModel model = (StsModel) stsResp.getInfo();
            if (model != null) {
                // The credentials are cached and handed to the client before uploadFile, which
                // needs an initialised client.
                StsCache.getInstance().setCachedSts(model);
                OssUploader.getInstance().initClient(model);
                // The int result is checked right away, and 0 is the only value taken as a
                // successful upload.
                int uploadCode = OssUploader.getInstance().uploadFile(ossKey, filePath);
                if (uploadCode == 0) {
                    //文件上传到OSS成功后，将封面地址同步到服务端
                    Logger.debug("上传oss 成功");
                    String accessToken = PreferenceStore.getString2("access_token");
                    ProfileRequest request = new UserService2().profile().withToken(accessToken);
                    // The cover URL is the base URL, the OSS endpoint, "/", and the object key;
                    // for key K it is baseUrl + ossEndpoint + "/" + K, and this is also the value
                    // returned to the caller.
                    request.setToken(ServerConfig.baseUrl + ServerConfig.ossEndpoint + "/" + ossObjectKey);

                    return Observable.wrap((ObservableSource<HttpResp>) request.removePhoto());
                }
            }
        }
        // Fallback response used for every failed branch above.
        return Observable.just(new HttpResp());
    }

    private void onUploadSuccess(HttpResp resp) throws Exception {
        hideLoading();
        // The caller receives RESULT_OK with a "cover" extra equal to the URL sent to the server.
        if (resp.isSuccessful()) {
            Intent intent = new Intent();
            intent.putExtra("cover", ServerConfig.baseUrl + ServerConfig.ossEndpoint + "/" + ossObjectKey);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // A response that is not successful shows the server's message and keeps the activity
            // open so the user can retry.
            ToastUtils.showToast((Object) resp.getMsg());
        }
    }

    private void onUploadFailure(Throwable throwable) throws Exception {
        hideLoading();
        // Every error path shows the same generic request_fail text; the loading state is cleared
        // here as in the success handler.
        ToastUtils.showToast(getString(R.string.request_fail));
    }


    /*打开相册*/
    private void openPictureSelector() {
        // Opens a single-selection image gallery with 1:1 cropping at 800x800 and compression;
        // request code 188 must match the check in onActivityResult.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .loadImageEngine(GlideConfig.getRequestOptions())
                .setPictureStyle(PictureStyles.createPictureStyle(this))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .selectionMode(1)
                .isAndroidQTransform(true)
                .isOpenClickSound(true)
                .isEnableCrop(true)
                .isPreviewImage(true)
                .hideBottomControls(false)
                .isCompress(true)
                .withAspectRatio(1, 1)
                .cropImageWideHigh(800, 800)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 188 is handled; cancelling leaves the previous pick
        // and localCoverPath unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectedMedia) {
                    Logger.info("压缩---->" + media.getCompressPath());
                    Logger.info("原图---->" + media.getPath());
                    Logger.info("裁剪---->" + media.getCutPath());
                    // If several items come back, each overwrites the preview and path in turn, so
                    // the last item's crop output wins.
                    ImageLoader.loadCoverImage(this, media.getCutPath(), coverView);
                    localCoverPath = media.getCutPath();
                }
            }
        }
    }

    private void requestStoragePermission(String requestPermission) {
        // A fresh counter and tips list for each request, so names from earlier denials are not
        // carried over.
        permissionCount = 0;
        ArrayList tipsNames = new ArrayList();
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .requestEach(requestPermission)
                .subscribe(new Consumer<Permission>() {

                    @Override
                    public void accept(Permission permission) throws Exception {
                        permissionCount++;
                        // Both denial branches, a plain denial and "don't ask again", add the
                        // readable permission name to the tips list.
                        if (permission.granted) {
                            //1.允许
                            openPictureSelector();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //2.拒绝
                            tipsNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            //3.不再提醒
                            tipsNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }

                        // With one permission requested, requestEach emits a single result, so the
                        // tips helper is called once per request with whatever names were
                        // collected.
                        if (permissionCount == 1) {
                            PermissionSettingsUtils.showPermissionTips(CoverReplaceActivity.this, tipsNames);
                        }
                    }
                });

    }

    /**
     * 关闭上传任务
     */
    private void disposeUpload() {
        // Null before the first upload, so there is nothing to dispose then.
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }

    }

}
