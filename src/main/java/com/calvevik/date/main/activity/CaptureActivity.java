/*
 * Scans a QR code with the camera, or decodes one from a gallery image, then acts on the text it
 * finds. Text with a "calvevik_user_id=" parameter opens that user's detail page. Text with a
 * "calvevik_group_id=" parameter sends a team join request. Any other text shows a "cannot be
 * recognized" dialog that closes the screen. The camera path goes from captureManager into
 * onResultCallback. The gallery path goes from the storage permission to the picker (request code
 * 188), then onActivityResult, a background decode, and the same dispatch on the main thread.
 * EventBus registration spans initData to onDestroy, so a type 25 event can close the screen.
 */
package com.calvevik.date.main.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.dialog.ConfirmDialog;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.UrlUtil;
import com.calvevik.date.view.AnimationCallback;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.king.zxing.util.CodeUtils;
import com.king.zxing.camera.CameraManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaptureActivity extends BaseActivity implements View.OnClickListener, OnCaptureCallback {
    private SurfaceView surfaceView;
    private ViewfinderView viewfinder;
    private FrameLayout titleLayout;
    private ImageView backButton;
    private TextView albumText;
    private LinearLayout flashlightLayout;
    private ImageView flashlightIcon;
    private TextView flashlightText;

    /**
     * Created in initView and driven by this activity's lifecycle and touch callbacks; every
     * method that forwards to it relies on initView having run.
     */
    private CaptureHelper captureManager;
    private CameraManager cameraManager;
    /**
     * Local record of the torch state; it starts false, so the first tap turns the torch on.
     */
    private boolean flashOn;
    /**
     * Replaced by the picker's result list on each successful pick.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        // Needs titleLayout to be set already, and it is assigned only in initView.
        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        surfaceView = findViewById(R.id.surfaceView_capture);
        viewfinder = findViewById(R.id.viewfinderView_capture);
        titleLayout = findViewById(R.id.fl_capture_title);
        backButton = findViewById(R.id.iv_capture_back);
        albumText = findViewById(R.id.tv_capture_album);
        flashlightLayout = findViewById(R.id.ll_capture_flashlight);
        flashlightIcon = findViewById(R.id.iv_capture_flashlight);
        flashlightText = findViewById(R.id.tv_capture_flashlight_touch);

        // The helper draws preview frames on surfaceView and the scan frame on viewfinder; the
        // last argument is left null.
        captureManager = new CaptureHelper(this, surfaceView, viewfinder, null);
        // Registers this activity so that camera decode results arrive in onResultCallback.
        captureManager.setOnCaptureCallback(this);
        captureManager.onCreate();
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // Must run after initView, because captureManager is only created there; the torch toggle
        // uses this reference.
        cameraManager = captureManager.getCameraManager();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        albumText.setOnClickListener(this);
        flashlightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_capture_back:
                finish();
                break;
            case R.id.tv_capture_album:
                // The picker opens only after the storage permission is granted; see
                // requestStoragePermission.
                requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.ll_capture_flashlight:

                // The icon and text are set to describe the next action: after turning the torch
                // on, the text offers to close it.
                if (flashOn) {
                    cameraManager.setTorch(false);
                    flashlightIcon.setImageResource(R.drawable.flashlight_off);
                    flashlightText.setText(getText(R.string.touch_open));
                } else {
                    cameraManager.setTorch(true);
                    flashlightIcon.setImageResource(R.drawable.flashlight_on);
                    flashlightText.setText(getText(R.string.touch_close));
                }
                // The flag flips after the torch call, so it always matches the state just set.
                flashOn = !flashOn;
                break;
        }
        // Every click, including those with no matching id, is reported to the analytics tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public boolean onResultCallback(String s) {
        Logger.log(s);
        // The user check comes first, so text that holds both a user and a group parameter opens
        // the user page.
        if (s.contains("calvevik_user_id=")) {
            // The URL's query parameters are turned into JSON text, and the id is then read by
            // key.
            String url = UrlUtil.urlParamsToJson(s);
            JSONObject json = JSONObject.parseObject(url);
            String user_id = json.getString("calvevik_user_id");
            UserDetailActivity.start(this, user_id);
            finish();
        } else if (s.contains("calvevik_group_id=")) {
            String g = UrlUtil.urlParamsToJson(s);
            JSONObject json = JSONObject.parseObject(g);
            String group_id = json.getString("calvevik_group_id");
            String group_user_id = json.getString("calvevik_username");
            // This branch does not finish the activity itself; the join request's callbacks decide
            // whether to close.
            joinGroup(group_id);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this, getText(R.string.the_qrcode_cannot_be_recognized).toString(), 0);
            dialog.setCanceledOnTouchOutside(true);
            // Dismissing the dialog in either way closes the scanner, so an unreadable code ends
            // the scan session.
            dialog.setListener(new AnimationCallback() {

                @Override
                public void onStart() {
                    finish();
                }

                @Override
                public void onStop() {
                    finish();
                }
            });
            dialog.show();
        }

        return true;
    }

    private void joinGroup(String team_id) {
        requestJoinGroup(team_id);
    }

    /**
     * Sends the stored access_token and the scanned team_id to the team join endpoint; the outcome
     * picks the next screen.
     */
    private void requestJoinGroup(String team_id) {
        String access_token = PreferenceStore.getString("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.teamJoinPath;
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(url)
                .param("access_token", access_token)
                .param("team_id", team_id);
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean commonBean) {
                // A successful join opens the group chat and closes the scanner.
                GroupMessageActivity.openChat(CaptureActivity.this, team_id, false);
                finish();
            }

            @Override
            public void onError(ApiException t) {
                // The base error handling runs first; the code-specific branches then add their
                // own action.
                super.onError(t);
                if (t.getCode() == 400008) {
                    // Code 400008 shows a verification dialog for this team and leaves the scanner
                    // open behind it.
                    new GroupVerificationDialog(CaptureActivity.this.context, team_id).show();
                } else if (t.getCode() == 400009) {
                    // Code 400009 is treated like success: the group chat opens.
                    GroupMessageActivity.openChat(CaptureActivity.this, team_id, false);
                    finish();
                } else {
                    // Any other error code just closes the scanner.
                    finish();
                }
            }
        });
    }

    private void initDialogProvider() {
        // Opens the image gallery for a single square pick; the request code 188 must match the
        // check in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(4)
                .imageEngine(GlideConfig.create())
                .setPictureStyle(PictureStyles.createPictureStyle(this))
                .isWeChatStyle(true)
                .selectionMode(1)
                .isSingleDirectReturn(true)
                .isOpenClickSound(false)
                .freeStyleCropEnabled(false)
                .isCamera(true)
                .withAspectRatio(1, 1)
                .showCropFrame(true)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or a cancelled pick, are ignored.
        if (resultCode == RESULT_OK && requestCode == 188) {
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            // Each selected image is decoded on its own, so a multi-item result could start
            // several dispatches.
            for (LocalMedia media : selectedMedia) {
                Logger.log("压缩---->" + media.getCompressPath());
                Logger.log("原图---->" + media.getPath());
                Logger.log("裁剪---->" + media.getCutPath());
                Logger.log("Android Q 特有Path::" + media.getAndroidQToPath());
                // On Android Q and later, the picker's copied path is decoded instead of the
                // original path.
                if (SdkVersionUtils.checkedAndroid_Q()) {
                    decodeQrFromFile(media.getAndroidQToPath());
                } else {
                    decodeQrFromFile(media.getPath());
                }
            }
        }
    }

    private void decodeQrFromFile(String path) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Decoding runs on a new thread so that reading and parsing the image does not
                // block the UI.
                String qr = CodeUtils.parseQRCode(path);
                Logger.log(qr);
                // A failed decode is sent as "" because RxJava 2 rejects null in onNext; the empty
                // text then reaches the unrecognized-code dialog.
                emitter.onNext(qr == null ? "" : qr);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Logger.log(s);
                        // This dispatch matches onResultCallback: a user id opens the profile, a
                        // group id joins, and anything else shows the dialog.
                        if (s.contains("calvevik_user_id=")) {
                            String url = UrlUtil.urlParamsToJson(s);
                            JSONObject json = JSONObject.parseObject(url);
                            String user_id = json.getString("calvevik_user_id");
                            UserDetailActivity.start(CaptureActivity.this, user_id);
                            finish();
                        } else if (s.contains("calvevik_group_id=")) {
                            String g = UrlUtil.urlParamsToJson(s);
                            JSONObject json = JSONObject.parseObject(g);
                            String group_id = json.getString("calvevik_group_id");
                            String group_user_id = json.getString("calvevik_username");
                            joinGroup(group_id);
                        } else {
                            ConfirmDialog dialog = new ConfirmDialog(CaptureActivity.this, getText(R.string.the_qrcode_cannot_be_recognized).toString(), 0);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setListener(new AnimationCallback() {

                                @Override
                                public void onStart() {
                                    finish();
                                }

                                @Override
                                public void onStop() {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    private void requestStoragePermission(String permission) {
        // A new list is made for each request, so the settings tip names only this permission.
        final ArrayList<String> permissionList = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission result for each permission requested, here exactly one.
        rxPermissions.requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            initDialogProvider();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            // 加入需要弹出提示的权限
                            permissionList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                            // 提示打开权限
                            PermissionSettingsUtils.showPermissionTips(CaptureActivity.this, permissionList);
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread; only events of type 25 are acted on, and they close the
     * scanner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.getType()) {
            case 25:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every touch first; the default handling still decides the return value.
        captureManager.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is resumed only after the activity itself has resumed.
        captureManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
        // Unregisters what initData registered, so that no event reaches the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

}
