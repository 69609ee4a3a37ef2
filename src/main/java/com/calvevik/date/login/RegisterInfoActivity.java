/*
 * Collects a new user's nickname, gender, birth year and optional avatar, then registers the
 * profile and logs the user into the IM service. Views are bound in initView, data and watchers
 * are set up in initData, and listeners are set up in initListener, which also asks the server for
 * a random nickname. The Next button opens a gender confirmation dialog, and confirming it calls
 * submitRegister. That runs one Rx chain: fetch STS credentials, upload the avatar to OSS if one
 * was picked, send the profile request, then handleLoginResponse saves the tokens and calls
 * loginIm. A successful IM login opens MainActivity and closes every other activity. The nickname,
 * gender, birth year and invite code are read from the fields and views at the moment the request
 * is built.
 */
package com.calvevik.date.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.Logger;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.oss.ImageLoader;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.login.bean.LoginBean;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.bean.RandomNickNameBean;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.main.me.picker.dialog.YearOfBirthPicker;
import com.calvevik.date.model.DialogStyleData;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AesUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.dialog.AppAlertDialogFragment;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册补全信息
 *
 */
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows of the avatar dialog, bound again each time showAvatarDialog inflates a new layout,
     * plus the birth-year label whose text is what the profile request sends.
     */
    private TextView takePhotoText, selectFromAlbumText, cancelText, birthYearText;
    /**
     * Bound to avatarImage in initData; initListener only attaches a listener that logs on success
     * and toasts on error.
     */
    private ImageLoader ossUploader;
    private ImageView avatarImage, nameClearIcon;
    private EditText nickNameEdit, inviteCodeEdit;
    private LinearLayout nicknameLayout;
    private Button nextStepButton;
    /**
     * Built lazily on the first showBirthPicker call and reused after that, so it keeps the user's
     * last scroll position.
     */
    private org.jaaksi.pickerview.picker.OptionPicker birthPicker;
    /**
     * Replaced with a new Dialog on every showAvatarDialog call; the cancel row and the permission
     * callback dismiss the current one.
     */
    private Dialog avatarDialog;
    /**
     * These two flags are never reset, so a permission granted in an earlier request still counts
     * in a later one; the counter is reset per request and tracks how many of the two results have
     * arrived.
     */
    private boolean cameraPermissionGranted;
    private boolean storagePermissionGranted;
    private int permissionResultCount;
    /**
     * An empty avatarPath means no cropped picture was chosen, and the upload is skipped.
     * avatarUrl is the OSS object key set in submitRegister and read back through this.avatarUrl
     * when the avatar address is built.
     */
    private String avatarPath = "", avatarUrl;
    private List<LocalMedia> selectedMedia = new ArrayList<LocalMedia>();
    private int retryCount = 0;
    private String nickName = "";
    /**
     * The pending IM login. It is aborted before a new attempt and cleared in every callback.
     */
    private AbortableFuture<LoginInfo> loginFuture;
    private String pendingText = "";
    private String placeholderText = "";
    private String extraText = "";
    private String remarkText = "";
    /**
     * The current registration chain, disposed before a new submit and in onDestroy.
     */
    private io.reactivex.disposables.Disposable registerDisposable;
    /**
     * Filled in asynchronously by the OpenInstall callback. If it has not arrived, or holds the
     * text "undefined", no invite code is sent.
     */
    private String shareCode;
    /**
     * isFemale and sexValue are always changed together: false maps to 1, true maps to 2, and
     * sexValue is sent as the gender string.
     */
    private boolean isFemale = false;
    private int sexValue = 1;
    /**
     * The birth-year options taken from the global config. showBirthPicker does nothing until this
     * is set.
     */
    private PickerSnapshot profileData;
    private TextView maleText;
    private TextView femaleText;
    private String birthYear;

    @Override
    protected int getLayoutId() {
        // Layout resource that BaseActivity inflates for this screen.
        return R.layout.activity_register_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Binds every view the later setup steps use, so it has to run before initData and
        // initListener touch them.
        avatarImage = findViewById(R.id.iv_register_avatar_set_avatar);
        nickNameEdit = findViewById(R.id.et_nick_name);
        nameClearIcon = findViewById(R.id.iv_register_info_name_clear);
        nicknameLayout = findViewById(R.id.ll_register_info_nickname);
        nextStepButton = findViewById(R.id.btn_register_info_next_step);
        birthYearText = findViewById(R.id.tv_register_info_birth_year);
        inviteCodeEdit = findViewById(R.id.et_register_info_invite_code);
        maleText = findViewById(R.id.act_complete_profile_male_tv);
        femaleText = findViewById(R.id.act_complete_profile_female_tv);
    }

    @Override
    protected void initData() {
        // Starts observing the config loading state first, so a default birth year can be picked
        // as soon as the config is ready.
        observeUserInfo();
        updateSexView(isFemale);
        // initListener calls setListener on this object, so it must exist before initListener
        // runs.
        ossUploader = new ImageLoader(avatarImage, this);
        nickNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A name made only of spaces counts as empty, which hides the clear icon and keeps
                // Next disabled.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    nameClearIcon.setVisibility(View.VISIBLE);
                } else {
                    nameClearIcon.setVisibility(View.GONE);
                }
                updateNextButton();
            }
        });

        // Starts the install-parameter lookup that may supply shareCode, and locks the invite-code
        // field.
        initDialogProvider();
    }

    /**
     * 更新性别角标
     *
     * @param female 性别
     */
    private void updateSexView(boolean female) {
        // Both icons are first tinted color_33 and then the selected one is tinted white again.
        // setBounds is required because setCompoundDrawablesRelative draws each drawable at its
        // own bounds, which start empty.
        Drawable girlPhoto = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_sex_girl, null);
        Drawable boyPhoto = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_sex_boy, null);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
        if (null != girlPhoto && null != boyPhoto) {
            girlPhoto.setBounds(0, 0, iconSize, iconSize);
            boyPhoto.setBounds(0, 0, iconSize, iconSize);
            girlPhoto.setColorFilter(getResources().getColor(R.color.color_33), PorterDuff.Mode.SRC_IN);
            boyPhoto.setColorFilter(getResources().getColor(R.color.color_33), PorterDuff.Mode.SRC_IN);
            if (female) {
                girlPhoto.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                maleText.setSelected(false);
                femaleText.setSelected(true);
            } else {
                boyPhoto.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                maleText.setSelected(true);
                femaleText.setSelected(false);
            }
            maleText.setCompoundDrawablesRelative(boyPhoto, null, null, null);
            femaleText.setCompoundDrawablesRelative(girlPhoto, null, null, null);
        }
        // Shows the gender-specific placeholder only while no cropped avatar is set. It reads the
        // field isFemale rather than the parameter, so callers update isFemale before calling.
        if (TextUtils.isEmpty(avatarPath)) {
            if (isFemale) {
                avatarImage.setImageResource(R.drawable.register_take_photo_girl);
            } else {
                avatarImage.setImageResource(R.drawable.register_take_photo_boy);
            }
        }
    }

    @Override
    protected void initListener() {
        nameClearIcon.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        // Must come after setOnClickListener, because setting a click listener makes a View
        // clickable; updateNextButton later switches this based on the nickname.
        nextStepButton.setClickable(false);
        ossUploader.setListener(new ImageLoader.LoadListener() {

            @Override
            public void onLoaded() {
                Logger.info("uploadOk");
            }

            @Override
            public void onError() {
                ToastUtils.show(getText(R.string.pic_upload_failure).toString());
            }

        });
        // A SafeClickListener is used for the year and gender rows, while the other views go
        // through this activity's onClick.
        birthYearText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showBirthPicker();
            }
        });
        femaleText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Tapping the gender that is already selected does nothing. Switching updates the
                // flag, the code and the icons together.
                if (!isFemale) {
                    isFemale = true;
                    sexValue = 2;
                    updateSexView(true);
                }
            }
        });
        maleText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (isFemale) {
                    isFemale = false;
                    sexValue = 1;
                    updateSexView(false);
                }
            }
        });

        // The reply fills the nickname field, which triggers the text watcher and updates the Next
        // button.
        loadRandomNickName();
    }

    @Override
    public void onClick(View v) {
        // Also handles the avatar dialog rows, because showAvatarDialog registers this activity as
        // their listener.
        switch (v.getId()) {
            case R.id.btn_register_info_next_step:
                // Asks for gender confirmation before submitting; cancel only closes the dialog.
                final DialogStyleData dialogStyleData = new DialogStyleData();
                dialogStyleData.title = getString(R.string.dt_confirm_sex);
                dialogStyleData.titleColor = getResources().getColor(R.color.color_33);
                dialogStyleData.msg = getString(R.string.dt_confirm_sex_hint);
                dialogStyleData.msgColor = getResources().getColor(R.color.color_c3c3);
                dialogStyleData.leftBtnText = getString(R.string.cancel);
                dialogStyleData.leftBtnSelected = true;
                dialogStyleData.rightBtnText = getString(R.string.confirm);
                final AppAlertDialogFragment dialogFragment = AppAlertDialogFragment.newInstanceWithStyle(dialogStyleData);
                dialogFragment.setCancelListener(new CommDialogFragment.CommDialogListener() {
                    @Override
                    public void onConfirm() {
                        dialogFragment.dismiss();
                        // Stores the nickname from the edit text, which is also what the request
                        // reads.
                        PreferenceStore.setString("name", nickNameEdit.getText().toString());
                        submitRegister();
                    }

                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "AppAlertDialogFragment");
                break;
            case R.id.iv_register_avatar_set_avatar:
                showAvatarDialog();
                break;
            case R.id.ll_register_info_nickname:
                loadRandomNickName();
                break;
            case R.id.tv_select_avatar_take_a_photo:
                // Both rows request the same two permissions; the last argument picks what opens
                // once both are granted, 1 for the camera and 2 for the album.
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, 1);
                break;
            case R.id.tv_select_avatar_select_from_album:
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, 2);
                break;
            case R.id.tv_select_avatar_cancel:
                avatarDialog.dismiss();
                break;
            case R.id.iv_register_info_name_clear:
                // Setting empty text already fires the watcher; the extra updateNextButton call
                // leaves the button disabled.
                nickNameEdit.setText("");
                updateNextButton();
                break;
            default:
                break;
        }
        // 插入埋点，不要删除
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initDialogProvider() {
        // Reads the data attached to the install. Only a "shareCode" key in its JSON is kept, and
        // nothing else of it is used here.
        OpenInstall.getInstall(new AppInstallListener() {

            @Override
            public void onInstallFinish(AppData appData, com.fm.openinstall.model.Error error) {
                //处理携带的业务参数 判断是否携带了快速安装参数
                if (appData != null && !TextUtils.isEmpty(appData.getData())) {
                    JSONObject obj = JSON.parseObject(appData.getData());
                    if (obj.containsKey("shareCode")) {
                        String shareCode = obj.getString("shareCode");
                        RegisterInfoActivity.this.shareCode = shareCode;
                    }
                }
            }
        });

        // The invite code is taken only from the install data, never from this field.
        inviteCodeEdit.setEnabled(false);
    }

    /**
     * 监听全局配置加载状态
     */
    private void observeUserInfo() {
        // Observed with this activity as the lifecycle owner, so updates stop when it is
        // destroyed.
        GlobalConfigManager.getInstance().getLoadingLiveData().observe(this, this::onUserInfoChanged);
    }

    /**
     * 全局配置加载状态回调
     */
    private void onUserInfoChanged(Boolean loading) {
        // A null value is ignored. If true and a config is present, a default year is selected; in
        // every other case the config is reloaded, but only while a network is available.
        if (null != loading) {
            if (loading && GlobalConfigManager.getInstance().getAppConfig() != null) {
                selectDefaultBirthYear();
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    GlobalConfigManager.getInstance().loadGlobalConfig(false);
                }
            }
        }
    }

    /**
     * 默认选中出生年份
     */
    private void selectDefaultBirthYear() {
        if (null != GlobalConfigManager.getInstance().getAppConfig()) {
            // Stored even when the user has already picked a year, so the picker always gets the
            // latest options.
            profileData = GlobalConfigManager.getInstance().getAppConfig().getBirthYear().copy();
            // The default is only applied while no year has been chosen, so a later config update
            // never overwrites the user's pick.
            if (TextUtils.isEmpty(birthYear)) {
                List<PickerNode> nodes = profileData.nodes;
                // For example, if getCurrentYear returns Y, the target is the string for Y − 42,
                // and it is only applied if a node's value matches it exactly.
                String year = String.valueOf(TimeUtils.getCurrentYear() - 42);
                int length;
                // A null or empty option list leaves the birth year unset.
                if (null != nodes && nodes.size() > 0) {
                    length = nodes.size();
                } else {
                    return;
                }
                // Looks for the target year among the options; if none matches, the label and
                // birthYear stay unset.
                for (int i = 0; i < length; i++) {
                    if (TextUtils.equals(nodes.get(i).value, year)) {
                        setBirthYear(year);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 显示出生年份选择器
     */
    private void showBirthPicker() {
        // Tapping the year row does nothing until the config has supplied options.
        if (null == profileData) {
            return;
        }
        // The options are taken from profileData when the picker is built, so options loaded later
        // do not reach an existing picker.
        if (birthPicker == null) {
            birthPicker = new YearOfBirthPicker().createPickerView(this, 1, 5,
                    (pickerView, selectedIndex, selected) -> onBirthPicked(pickerView, selectedIndex, selected));

            List<PickerNode> nodes = profileData.nodes;
            // The picker has one column, which is why onBirthPicked reads only selected[0].
            birthPicker.setData(new List[]{nodes});

            // Scrolls to the year already chosen, whether by default or by the user.
            if (!TextUtils.isEmpty(birthYear)) {
                birthPicker.setSelectedWithValues(new String[]{
                        birthYear,
                });
            }
        }
        birthPicker.show();
    }


    /**
     * 选择了年龄出生回调
     *
     * @param pickerView    pickerView
     * @param selectedIndex selectedIndex
     * @param selected      selected
     */
    private void onBirthPicked(final org.jaaksi.pickerview.picker.OptionPicker pickerView,
                               final int[] selectedIndex, final org.jaaksi.pickerview.dataset.OptionDataSet[] selected) {
        // Uses the selected option's value, which is the year string also used by the default
        // selection.
        setBirthYear(selected[0].getValue());
    }

    /**
     * 更新出生时间并改变出生时间显示文字及按钮的可点击状态
     *
     * @param year 出生年份
     */
    private void setBirthYear(final String year) {
        // The label text set here is what buildUserRequest sends; the birthYear field is only used
        // for default and picker selection.
        birthYear = year;
        birthYearText.setText(year);
        birthYearText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
        // The button state depends only on the nickname; the birth year is not required.
        updateNextButton();
    }

    /**
     * 更新下一步按钮状态
     */
    private void updateNextButton() {
        // A nickname that is not blank is the only requirement, so the avatar, birth year and
        // invite code are all optional.
        if (TextUtils.isEmpty(nickNameEdit.getText().toString().trim())) {
            nextStepButton.setBackgroundResource(R.drawable.all_b6b8c5_fifty_big_shape);
            nextStepButton.setClickable(false);
        } else {
            nextStepButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
            nextStepButton.setClickable(true);
        }
    }

    /** 选择头像Dialog */
    private void showAvatarDialog() {
        // A fresh dialog and layout are created on every call, so the row fields always point at
        // the dialog that was just opened.
        avatarDialog = new Dialog(this, R.style.dialog);
        View dialogContent = View.inflate(this, R.layout.dialog_register_select_avatar, null);
        takePhotoText = dialogContent.findViewById(R.id.tv_select_avatar_take_a_photo);
        selectFromAlbumText = dialogContent.findViewById(R.id.tv_select_avatar_select_from_album);
        cancelText = dialogContent.findViewById(R.id.tv_select_avatar_cancel);
        takePhotoText.setOnClickListener(this);
        selectFromAlbumText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        avatarDialog.setContentView(dialogContent);
        // Makes the dialog a full-width sheet at the bottom of the screen.
        Window window = avatarDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        avatarDialog.show();
    }

    /** 加载随机昵称 */
    private void loadRandomNickName() {
        // The call is made from initListener and from each tap on the nickname row. Each call
        // attaches a new observer, tied to this activity's lifecycle.
        LiveData liveData = HttpClient
                .request(ApiUrls.apiBaseUrl + ApiUrls.nicknameGeneratorPath)
                .toLiveData(RandomNickNameBean.class, true);
        if (null != liveData) {
            liveData.observe(this, new Observer() {
                @Override
                public void onChanged(Object o) {
                    handleResponse((LiveDataRespData<RandomNickNameBean>) o);
                }

                public void handleResponse(LiveDataRespData<RandomNickNameBean> liveDataRespData) {
                    // On success a non-null reply replaces the nickname text; on failure the
                    // exception's message is shown.
                    if (liveDataRespData.success) {
                        RandomNickNameBean randomNickNameBean = liveDataRespData.mData;
                        if (null != randomNickNameBean) {
                            nickName = randomNickNameBean.getNickname();
                            nickNameEdit.setText(nickName);
                            updateNextButton();
                        }
                    } else {
                        ToastUtils.showText(liveDataRespData.mException.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 登录云信
     *
     * @param userId 就是 account
     * @param token  就是 token
     */
    private void loginIm(String userId, String token) {
        // 注册上报
        String account = PreferenceStore.getString("account");
        String sex = PreferenceStore.getInt("login_sex") == 1 ? getString(R.string.man) :
                getString(R.string.woman);
        String registerMethod = PreferenceStore.getString("register_method");
        AnalyticsTracker.getInstance().trackCompleteRegistration(account, sex,
                nickNameEdit.getText().toString().trim(), registerMethod);

        // Aborts an IM login still in progress so that only one callback can act on the result.
        if (loginFuture != null) {
            loginFuture.abort();
            loginFuture = null;
        }
        loginFuture = AppFacade.login(new LoginInfo(userId, token), new RequestCallback() {

            @Override
            public void onSuccess(Object param) {
                handleLoginInfo((LoginInfo) param);
            }

            public void handleLoginInfo(LoginInfo param) {
                hideLoading();
                // Clears the temporary registration state, then opens the main screen and finishes
                // every activity on the stack, this one included.
                PreferenceStore.setString("login_temp_id", "");
                PreferenceStore.setString("invitation_code", "");
                PreferenceStore.setBoolean("login_not_complete_user_info", false);
                loginFuture = null;
                ActivityNavigator.startActivity(RegisterInfoActivity.this, MainActivity.class);
                ActivityHelper.finishAll();
                finish();
            }

            @Override
            public void onFailed(int code) {
                hideLoading();
                loginFuture = null;
                ToastUtils.show(getString(R.string.login_failure) + code);
            }

            @Override
            public void onException(Throwable exception) {
                hideLoading();
                ToastUtils.show(getString(R.string.login_failure) + exception.getMessage());
                loginFuture = null;
            }
        });
    }

    /** 提交注册 */
    private void submitRegister() {
        // With no cropped avatar, both path arguments are empty and buildUserRequest skips the OSS
        // upload.
        if (TextUtils.isEmpty(avatarPath)) {
            uploadAndRegister("", "");
        } else {
            // The object key is the personal avatar directory followed by a unique name built from
            // the local path. It is stored in avatarUrl so the request can build the public
            // address.
            avatarUrl = OssUtils.getPersonalAvatarDir() + OssUtils
                    .getUniqueFileName(avatarPath);
            Logger.info(avatarUrl);
            uploadAndRegister(avatarPath, avatarUrl);
        }
    }

    /**
     * 上传并注册
     *
     * @param avatarPath 头像地址
     * @param avatarUrl  头像远程路径
     */
    private void uploadAndRegister(String avatarPath, String avatarUrl) {
        // Any earlier submission is disposed and the loading dialog is shown. Then the STS
        // credentials are fetched, the upload and profile request are chained with flatMap,
        // ResponseTransformer is applied, and the result goes to handleLoginResponse or
        // onRegisterError.
        disposeRequest();
        showLoading(false);
        registerDisposable = (Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials()))
                .flatMap((Function<HttpResp<StsModel>, SingleSource<HttpResp>>) stsResp -> buildUserRequest(avatarPath, avatarUrl, stsResp))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) resp -> handleLoginResponse(resp), err -> onRegisterError(err));
    }

    /**
     * 构建注册请求
     *
     * @param avatarPath 头像地址
     * @param avatarUrl  头像远程路径
     * @param stsResp    stsResp
     * @return SingleSource
     * @throws Exception Exception
     */
    private SingleSource<HttpResp> buildUserRequest(
            String avatarPath, String avatarUrl, HttpResp stsResp) throws Exception {
        // Even the no-avatar branch needs STS to succeed. If STS fails, its info is null, or the
        // upload returns a non-zero code, an empty HttpResp is emitted instead of an error, and
        // handleLoginResponse decides what to show.
        if (stsResp.isSuccessful()) {
            StsModel stsModel = (StsModel) stsResp.getInfo();
            if (stsModel != null) {
                if (TextUtils.isEmpty(avatarPath)) {
                    ProfileRequest request = new UserService2().profile();
                    request.setNickname(nickNameEdit.getText().toString());
                    request.setGender(String.valueOf(sexValue));
                    // The birth year is read from the label text, and only a non-empty label is
                    // sent.
                    if (!TextUtils.isEmpty(birthYearText.getText().toString())) {
                        request.setBirthYear(birthYearText.getText().toString());
                    }
                    // A missing share code, or the literal "undefined", leaves the invite code out
                    // of the request.
                    if (!TextUtils.isEmpty(shareCode) && !TextUtils.equals(shareCode, "undefined")) {
                        request.setInviteCode(shareCode);
                    }
                    // The temporary id saved in preferences is attached when present; the login
                    // success path and onBackPressed clear it.
                    String tempId = PreferenceStore.optString("login_temp_id", "");
                    if (!TextUtils.isEmpty(tempId)) {
                        request.setTempId(tempId);
                    }
                    return Single.<HttpResp>fromObservable(request.execute());
                } else {
                    // The credentials are cached and the OSS client is set up before uploading.
                    // uploadFile returns a code, and only 0 leads to the profile request.
                    StsCache.getInstance().setCachedSts(stsModel);
                    OssUploader.getInstance().initClient(stsModel);
                    int errorCode = OssUploader.getInstance().uploadFile(avatarUrl, avatarPath);
                    if (errorCode == 0) {
                        Logger.debug("上传oss 成功");
                        ProfileRequest request = new UserService2().profile();
                        request
                                .setNickname(nickNameEdit.getText().toString())
                                .setGender(String.valueOf(sexValue))
                                .setAvatar(ServerConfig.baseUrl + ServerConfig.ossEndpoint + "/" + this.avatarUrl);

                        if (!TextUtils.isEmpty(birthYearText.getText().toString())) {
                            request.setBirthYear(birthYearText.getText().toString());
                        }
                        if (!TextUtils.isEmpty(shareCode) && !TextUtils.equals(shareCode, "undefined")) {
                            request.setInviteCode(shareCode);
                        }
                        String tempId = PreferenceStore.optString("login_temp_id", "");
                        if (!TextUtils.isEmpty(tempId)) {
                            request.setTempId(tempId);
                        }
                        return Single.<HttpResp>fromObservable(request.execute());
                    }
                }
            }
        }

        return Single.<HttpResp>just(new HttpResp());
    }

    /**
     * 处理登录的response
     *
     * @param httpResp
     * @throws Exception
     */
    private void handleLoginResponse(HttpResp httpResp) throws Exception {
        // On success the session and preferences are updated before the IM login starts, because
        // loginIm and its analytics event read those values.
        if (httpResp.isSuccessful()) {
            LoginBean loginBean = (LoginBean) httpResp.getInfo();

            // 凭证更新
            UserSession.getInstance().setCredentials(loginBean.getAccess_token(),
                    loginBean.getUser_id());

            // 声网更新
            UserSession.getInstance().setAgoraRtmToken(loginBean.getRtm_token());
            UserSession.getInstance().setAgoraUid(loginBean.getUnique_id());

            PreferenceStore.setString("access_token", loginBean.getAccess_token());
            PreferenceStore.setString("account", loginBean.getUser_id());
            PreferenceStore.setString("token_encrypt", loginBean.getIm_token());
            PreferenceStore.setString("agora_uid", loginBean.getUnique_id());
            PreferenceStore.setInt("login_sex", loginBean.getUser_info().getSex());

            SensorsDataAPI.sharedInstance().login(loginBean.getUser_id());

            // The IM token is stored in its encrypted form under token_encrypt and decrypted only
            // to log in.
            String decode = AesUtils.decryptBase64(loginBean.getIm_token());
            loginIm(loginBean.getUser_id(), decode);
        } else if (httpResp.getCode() == 400005) {
            String userName = PreferenceStore.optString("account", "");
            String password = PreferenceStore.optString("token", "");
            if (TextUtils.isEmpty(password)) {
                // 缓存中是加密后的密文，需先解码
                String decodePassword = AesUtils.decryptBase64(PreferenceStore.optString(
                        "token_encrypt",
                        ""));
                loginIm(userName, decodePassword);
            } else {
                loginIm(userName, password);
            }
        } else {
            // Any other failure hides the loading dialog and shows the server message, leaving the
            // form ready for another try.
            hideLoading();
            ToastUtils.show(httpResp.getMsg());
        }
    }

    /**
     * 注册请求出错时执行.
     * <p>
     * 隐藏LoadingDialog，toast错误提示
     *
     * @param err Throwable
     */
    private void onRegisterError(Throwable err) throws Exception {
        // Shows a generic failure text for any error in the chain, including STS, upload and
        // network errors.
        hideLoading();
        ToastUtils.showText(getString(R.string.request_fail));
    }

    private void disposeRequest() {
        // dispose is called without clearing the field, and calling it again on a disposed chain
        // has no effect.
        if (null != registerDisposable) {
            registerDisposable.dispose();
        }
    }

    /** 请求权限 */
    private void requestPermissions(String writePermission, String cameraPermission, int startPage) {
        // The counter restarts for each request, and requestEach sends one result per permission.
        // Both grant flags must be true before the picker opens, and the permission tips are shown
        // on the second result with whatever names were collected, which may be none.
        permissionResultCount = 0;
        ArrayList<String> deniedList = new ArrayList<String>();
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .requestEach(writePermission, cameraPermission)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handlePermissionResult((Permission) o);
                    }

                    public void handlePermissionResult(Permission permission)
                            throws Exception {
                        permissionResultCount++;
                        if (permission.granted) {
                            // Results are matched by permission name, so the order they arrive in
                            // does not matter.
                            if (permission.name.equals(writePermission)) {
                                storagePermissionGranted = true;
                            } else if (permission.name.equals(cameraPermission)) {
                                cameraPermissionGranted = true;
                            }
                            if (storagePermissionGranted && cameraPermissionGranted) {
                                if (avatarDialog != null && avatarDialog.isShowing()) {
                                    avatarDialog.dismiss();
                                }
                                if (startPage == 1) {
                                    startTakePhoto();
                                } else if (startPage == 2) {
                                    startAlbumPicker();
                                }
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            deniedList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            deniedList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }
                        if (permissionResultCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(RegisterInfoActivity.this, deniedList);
                        }
                    }
                });
    }

    /** 开始拍照 */
    private void startTakePhoto() {
        // Opens the camera for a single image cropped to a fixed 1:1 square of 800 by 800 with
        // compression on. Request code 188 is what onActivityResult matches.
        PictureSelector.create(this)
                .openCamera(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .selectionMode(1)
                .isAndroidQTransform(true)
                .isWeChatStyle(true)
                .isOpenClickSound(false)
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

    /** 开始相册选取 */
    private void startAlbumPicker() {
        // The album uses the same single-image square crop and request code as the camera, shown
        // in a four-column grid with Glide loading the thumbnails.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .loadImageEngine(GlideConfig.getOptions())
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
        // Only RESULT_OK together with request code 188 is handled; a cancelled picker keeps the
        // previous avatar.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 188:
                        // Only a non-empty media.getCutPath() value becomes the avatar. If several results
                        // have one, the last one wins.
                        selectedMedia = PictureSelector.obtainMultipleResult(data);
                        for (LocalMedia media : selectedMedia) {
                            Logger.info("压缩---->" + media.getCompressPath());
                            Logger.info("原图---->" + media.getPath());
                            Logger.info("裁剪---->" + media.getCutPath());
                            if (!TextUtils.isEmpty(media.getCutPath())) {
                                com.calvevik.common.glide.ImageLoader.load(this, media.getCutPath(), avatarImage);
                                avatarPath = media.getCutPath();
                                // The button state still depends only on the nickname, so choosing
                                // an avatar never enables Next by itself.
                                updateNextButton();
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back discards the pending invitation code and temporary registration id.
        super.onBackPressed();
        PreferenceStore.setString("invitation_code", "");
        PreferenceStore.setString("login_temp_id", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any registration chain still running so its callbacks cannot touch this destroyed
        // activity.
        disposeRequest();
        profileData = null;
    }
}
