/*
 * Runs the sign-in entry screen: the user must accept the privacy dialog, then can sign in by
 * phone, one-tap quick login, WeChat or (in debug mode) an overseas OAuth provider. WeChat and
 * OAuth results go to the server, and the returned LoginBean goes through handleLoginResult, which
 * stores session data in UserSession and PreferenceStore and logs into NIM before opening
 * MainActivity. New OAuth users and WeChat responses carrying a sign are sent to another screen
 * instead. Accepting the privacy dialog also starts analytics and anti-fraud SDKs and asks for
 * READ_PHONE_STATE, which leads to hashed IMEI/OAID/Android ID being reported to the server. The
 * shared state is the agreed flag, the quick-login helper (paused while other screens are shown),
 * the current third-party provider and the pending NIM login future.
 */
package com.calvevik.date.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meldetro.thirdplatform.api.ThirdPartyAuth;
import com.meldetro.thirdplatform.api.ThirdPartyAuthCallback;
import com.meldetro.thirdplatform.factory.ThirdPartyAuthFactory;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.PrivacyPolicyDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.callback.SimpleCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.login.bean.LoginBean;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AesUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.AntiFraudUtils;
import com.calvevik.date.utils.FileUtils;
import com.calvevik.date.utils.IpUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.QuickLoginHelper;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.fm.openinstall.OpenInstall;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.ishumei.smantifraud.SmAntiFraud;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tracker.AppStartTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements QuickLoginInitializer.LogListener so that messages from the initializer created in
 * initData reach Logger through onLogMessage.
 */
public class LoginSelectActivity extends BaseActivity implements QuickLoginInitializer.LogListener {

    private LinearLayout phoneRegisterLayout;
    private LinearLayout quickLoginLayout;
    private ImageView wechatIcon;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private ImageView agreeCheckbox;
    private LinearLayout internalLoginLayout;
    private LinearLayout overseasLoginLayout;
    private FrameLayout googleButton;
    private FrameLayout twitterButton;
    private FrameLayout facebookButton;

    private WechatApi wechatApi;
    private QuickLoginHelper authnHelper;
    /**
     * Mirrors the "is_agree_privacy" preference and gates the phone, WeChat and overseas logins.
     * It becomes true only in initData, when the preference is already set, or when the privacy
     * dialog reports onStop.
     */
    private boolean agreed;
    private boolean firstLaunch = true;
    /**
     * Current OAuth provider, replaced on every authorizeThirdParty call; onActivityResult
     * forwards results to it and onDestroy releases it.
     */
    private ThirdPartyAuth thirdPartyAuth;
    /**
     * Pending NIM login; any earlier one is aborted before a new one starts, and each callback
     * resets it to null.
     */
    private AbortableFuture<LoginInfo> loginFuture;
    /**
     * Read from the "logout_event" extra; when true, onCreate finishes every other activity in
     * ActivityStack.
     */
    private boolean logoutEvent;
    private boolean showBanHint;
    /**
     * Set once READ_PHONE_STATE is reported granted, and never reset in this class.
     */
    private boolean permissionGranted;

    // 唯一标识
    private String imei;
    /**
     * imei holds the FileUtils.md5 result of the device IMEI, not the raw value; oaid holds the
     * raw OAID string. reportDeviceInfo sends both.
     */
    private String oaid;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the caller isn't a FragmentActivity, because Android
     * requires a new task to start an activity from a non-activity context such as the
     * application. The ban hint is left at its default of false.
     */
    public static void start(Context context, boolean logoutEvent) {
        Intent intent = new Intent(context, LoginSelectActivity.class);
        if (!(context instanceof FragmentActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("logout_event", logoutEvent);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument start, plus the "key_show_ban_hint" extra; initData shows the
     * disabled-user dialog when it is true.
     */
    public static void start(Context context, boolean logoutEvent, boolean showBanHint) {
        Intent intent = new Intent(context, LoginSelectActivity.class);
        if (!(context instanceof FragmentActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("logout_event", logoutEvent);
        intent.putExtra("key_show_ban_hint", showBanHint);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes every activity ActivityHelper tracks and then registers this one, so this
        // screen is left as the only tracked entry.
        ActivityHelper.finishAll();
        ActivityHelper.addActivity(this);

        Intent intent = getIntent();
        if (intent != null) {
            logoutEvent = intent.getBooleanExtra("logout_event", false);
            showBanHint = intent.getBooleanExtra("key_show_ban_hint", false);
        }
        if (logoutEvent) {
            // 退出登录时关闭除本页以外的所有页面
            ActivityStack.getInstance().removeActivity(this);
            logoutIfNeeded();
            ActivityStack.getInstance().pushActivity(this);
        }

        StatusBarUtils.setDarkFont(this, false);
    }

    @Override
    protected void initView() {
        LinearLayout backgroundLayout = findViewById(R.id.act_login_select_ll);
        // Decodes the background at a fixed 720x1280 size to limit memory, and sets it on the root
        // layout when ready. onLoadCleared is empty, so the drawable stays as the background.
        Glide.with(this).asDrawable()
                .load(R.drawable.me_register_bg)
                .override(720, 1280)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        backgroundLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        phoneRegisterLayout = findViewById(R.id.ll_login_select_cellphone_login_register);
        quickLoginLayout = findViewById(R.id.ll_login_select_cellphone_login_quick);
        wechatIcon = findViewById(R.id.iv_login_select_wechat);
        userAgreementText = findViewById(R.id.tv_login_select_user_services_agreement);
        privacyPolicyText = findViewById(R.id.tv_login_select_user_privacy_policy);
        agreeCheckbox = findViewById(R.id.iv_login_select_agree);
        internalLoginLayout = findViewById(R.id.ll_login_select_internal_login);
        overseasLoginLayout = findViewById(R.id.ll_login_select_overseas_login);
        googleButton = findViewById(R.id.fl_login_select_overseas_google);
        twitterButton = findViewById(R.id.fl_login_select_overseas_twitter);
        facebookButton = findViewById(R.id.fl_login_select_overseas_facebook);

        // In debug mode the domestic login row is hidden and the overseas row shown; the overseas
        // click handlers check the same flag again.
        if (FeatureFlags.isDebugMode) {
            internalLoginLayout.setVisibility(View.GONE);
            overseasLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // A consent stored earlier restores the checked box without a dialog; otherwise the
        // privacy dialog opens at once.
        if (PreferenceStore.getBoolean("is_agree_privacy", false)) {
            agreed = true;
            agreeCheckbox.setImageResource(R.drawable.cb_login_select);
        } else {
            showPrivacyDialog();
        }
        // The quick-login helper and WeChat API are created only outside debug mode; the other
        // methods null-check authnHelper before using it.
        if (!FeatureFlags.isDebugMode) {
            authnHelper = new QuickLoginHelper(this, true, false, false, false);
            wechatApi = WechatApiFactory.create(this, "YOUR_WECHAT_APP_ID", true);
        }
        // Registration makes onMsgEvent receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        if (showBanHint) {
            showKickOutDialog(getString(R.string.user_disable_hint));
        }

        // Exceptions from the initializer are swallowed so the screen still works when quick-login
        // setup fails.
        QuickLoginInitializer initializer = new QuickLoginInitializer(this);
        try {
            initializer.init(this.getApplicationContext());
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void initListener() {
        // Each login click records its analytics event before running the action, so clicks are
        // counted even when the consent gate then shows the dialog.
        phoneRegisterLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.phoneLoginClick);
                LoginSelectActivity.this.loginWithPhone();
            }
        });

        quickLoginLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.quickLoginClick);
                LoginSelectActivity.this.quickLogin();
            }
        });

        wechatIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.wechatLoginClick);
                LoginSelectActivity.this.loginWithWechat();
            }
        });

        userAgreementText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openUserAgreement();
            }
        });

        privacyPolicyText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openPrivacyPolicy();
            }
        });

        agreeCheckbox.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                toggleAgreement();
            }
        });

        // The overseas buttons pass provider ids Google 1, Twitter 3 and Facebook 2, and do
        // nothing outside debug mode.
        googleButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (FeatureFlags.isDebugMode) {
                    loginWithPlatform(1);
                }
            }
        });

        twitterButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (FeatureFlags.isDebugMode) {
                    loginWithPlatform(3);
                }
            }
        });

        facebookButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (FeatureFlags.isDebugMode) {
                    loginWithPlatform(2);
                }
            }
        });
    }

    /**
     * Without consent no provider flow starts; the privacy dialog is shown instead.
     */
    private void loginWithPlatform(int id) {
        if (agreed) {
            authorizeThirdParty(id);
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Pauses the quick-login helper before leaving; onResume unpauses it. LoginActivity gets an
     * empty sign here, unlike the sign passed from handleLoginResult.
     */
    private void loginWithPhone() {
        if (agreed) {
            if (authnHelper != null) {
                authnHelper.setPaused(true);
            }
            ActivityHelper.addActivity(this);
            LoginActivity.start(this, "");
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * The previous provider is logged out and released before a new one is created, so at most one
     * is held. The factory may return null, in which case nothing happens.
     */
    private void authorizeThirdParty(int id) {
        if (thirdPartyAuth != null) {
            thirdPartyAuth.logout();
            thirdPartyAuth.release();
        }
        thirdPartyAuth = ThirdPartyAuthFactory.create(id);
        if (thirdPartyAuth != null) {
            thirdPartyAuth.init(this);
            thirdPartyAuth.login(new ThirdPartyAuthCallback() {
                @Override
                public void onLoginSuccess(Map<String, String> result) {
                    // Reads the keys user_id, user_name and id_token from the provider result. The
                    // token is masked in the log, and the server exchange runs only when a token
                    // is present.
                    String openId = result.get("user_id");
                    String userName = result.get("user_name");
                    String accessToken = result.get("id_token");
                    Logger.i("onAuthSuccess openId=" + openId);
                    Logger.i("onAuthSuccess userName=" + userName);
                    Logger.i("onAuthSuccess idToken=" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                    if (!TextUtils.isEmpty(accessToken)) {
                        loginWithOAuthToken(accessToken, openId, id);
                    }
                }

                @Override
                public void onLoginStart() {

                }
            });
        }
    }

    /**
     * Forwards activity results to the current provider so that its sign-in flow can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (thirdPartyAuth != null) {
            thirdPartyAuth.onActivityResult2(requestCode, resultCode, data);
        }
    }

    /**
     * Only type 1 (Google) and type 2 (Facebook) map to a server path. Any other type, such as 3
     * or 0, leaves url null and returns without a request.
     */
    private void loginWithOAuthToken(String accessToken, String openId, int type) {
        String url = null;
        switch (type) {
            case 0:
            default:
                break;
            case 1:
                url = ApiUrls.apiUrl(ApiUrls.googleLoginPath);
                break;
            case 2:
                url = ApiUrls.apiUrl(ApiUrls.facebookLoginPath);
                break;
        }
        if (url == null) {
            return;
        }
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(url)
                .param("access_token", accessToken)
                .param("user_id", openId);
        request.requestResult(new ResponseCallback<LoginBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(LoginBean response) {
                // A new user's credentials are stored and "login_not_complete_user_info" is set
                // true before RegisterSexActivity opens. NIM login is skipped on this path, and
                // loginNim's success is what clears the flag.
                LoginBean.UserInfoBean userInfoBean = response.getUser_info();
                // user_info 非空且已设置性别表示已注册用户，否则表示新用户
                if (userInfoBean != null && userInfoBean.getSex() != 0) {
                    handleLoginResult(response, true);
                    return;
                }
                UserSession.getInstance().setCredentials(response.getAccess_token(), response.getUser_id());
                UserSession.getInstance().setAgoraRtmToken(response.getRtm_token());
                UserSession.getInstance().setAgoraUid(response.getUnique_id());
                PreferenceStore.setString("access_token", response.getAccess_token());
                PreferenceStore.setString("account", response.getUser_id());
                PreferenceStore.setString("token_encrypt", response.getIm_token());
                PreferenceStore.setBoolean("login_not_complete_user_info", true);
                ActivityHelper.addActivity(LoginSelectActivity.this);
                ActivityNavigator.startActivity(LoginSelectActivity.this, RegisterSexActivity.class);
            }

            @Override
            public void onError(ApiException ae) {
                super.onError(ae);
                // After the default error handling in super, code 403003 also opens the kick-out
                // dialog with the server's message.
                if (ae.getCode() == 403003) {
                    LoginSelectActivity.this.showKickOutDialog(ae.getMessage());
                }
            }
        });
    }

    /**
     * In debug mode authnHelper is null, so this does nothing.
     */
    private void quickLogin() {
        if (authnHelper != null) {
            authnHelper.startLogin();
        }
    }

    private void loginWithWechat() {
        // The install check comes before the consent check, so a missing WeChat app shows a toast
        // even without consent. The sign-in continues only when onMsgEvent receives a type-39
        // event, whose content is used as the auth code.
        if (wechatApi.isWechatInstalled()) {
            if (agreed) {
                if (authnHelper != null) {
                    authnHelper.setPaused(true);
                }
                wechatApi.sendAuthRequest("snsapi_userinfo", "calvevik20200707");
            } else {
                showPrivacyDialog();
            }
        } else {
            ToastUtils.show((Object) getText(R.string.pls_install_wechat).toString());
        }
    }

    /**
     * Pauses quick login while the web page is on top; onResume unpauses it when the user returns.
     */
    private void openUserAgreement() {
        if (authnHelper != null) {
            authnHelper.setPaused(true);
        }
        // 用户服务协议
        WebViewActivity.startWebView(LoginSelectActivity.this, ApiUrls.userAgreementUrl);
    }

    private void openPrivacyPolicy() {
        if (authnHelper != null) {
            authnHelper.setPaused(true);
        }
        // 隐私政策
        WebViewActivity.startWebView(LoginSelectActivity.this, ApiUrls.privacyPolicyUrl);
    }

    /**
     * Unchecking clears the stored consent. Checking always goes through the dialog, so the
     * dialog's onStop is the only place agreed becomes true after startup.
     */
    private void toggleAgreement() {
        if (agreed) {
            PreferenceStore.setBoolean("is_agree_privacy", false);
            agreeCheckbox.setImageResource(R.drawable.cb_login_unselect);
            agreed = false;
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        // A dialog can't be attached to a destroyed activity, so the request is dropped in that
        // case.
        if (isDestroyed()) {
            return;
        }
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                // Dialog onStop counts as acceptance. Consent is stored, then Umeng, anti-fraud
                // and (outside debug mode) OpenInstall, AppStartTracker and the phone permission
                // request start. These SDKs start only after consent, and they start again each
                // time the dialog is accepted.
                PreferenceStore.setBoolean("is_agree_privacy", true);
                agreed = true;
                agreeCheckbox.setImageResource(R.drawable.cb_login_select);
                UMConfigure.init(LoginSelectActivity.this, 1, null);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                AntiFraudUtils.initAntiFraud(LoginSelectActivity.this);
                if (!FeatureFlags.isDebugMode) {
                    // 初始化 OpenInstall
                    OpenInstall.init(MainApplication.getInstance());
                    AppStartTracker.getInstance().init(LoginSelectActivity.this);
                    requestPhonePermission("android.permission.READ_PHONE_STATE");
                }
            }
        });
        dialog.show();
    }

    /**
     * 通过授权码换取 token，用于微信登录
     */
    private void loginWithAuthCode(String code) {
        HttpParams params = new HttpParams();
        // The anti-fraud device id is sent with the code only when it is non-empty.
        String deviceId = SmAntiFraud.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }

        String url = ApiUrls.apiBaseUrl + ApiUrls.wxLoginPath;
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(url)
                .param("code", code)
                .params(params);
        request.requestResult(new ResponseCallback<LoginBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(LoginBean response) {
                handleLoginResult(response, false);
            }

            @Override
            public void onError(ApiException ae) {
                super.onError(ae);
                if (ae.getCode() == 403003) {
                    LoginSelectActivity.this.showKickOutDialog(ae.getMessage());
                }
                // Every failure is also reported to AnalyticsTracker as an unsuccessful login with
                // empty user fields.
                AnalyticsTracker.getInstance().trackLoginSuccess("", "", "", false, ae.getMessage());
            }
        });
    }

    /**
     * A non-empty sign sends the user to LoginActivity only when registered is false (the WeChat
     * path); the OAuth path passes true and always saves. For example, a WeChat response with sign
     * "abc" opens LoginActivity("abc") and stores nothing.
     */
    private void handleLoginResult(LoginBean response, boolean registered) {
        if (!TextUtils.isEmpty(response.getSign()) && !registered) { // 带 sign 时跳转登录页
            ActivityHelper.addActivity(this);
            LoginActivity.start(this, response.getSign());
        } else { // 保存登录信息并登录 NIM

            UserSession.getInstance().setCredentials(response.getAccess_token(), response.getUser_id());
            UserSession.getInstance().setAgoraRtmToken(response.getRtm_token());
            UserSession.getInstance().setAgoraUid(response.getUnique_id());
            LoginBean.UserInfoBean userInfoBean = response.getUser_info();
            if (userInfoBean != null) {
                if (!TextUtils.isEmpty(userInfoBean.getMobile())) {
                    // The mobile number arrives Base64-encoded; it is decoded and stored as text
                    // using the platform default charset.
                    PreferenceStore.setString("login_phone",
                            new String(Base64.decode(userInfoBean.getMobile().getBytes(), Base64.DEFAULT)));
                }
                PreferenceStore.setString("login_phone_area_code", userInfoBean.getArea_code());
                PreferenceStore.setInt("login_sex", userInfoBean.getSex());
            }
            PreferenceStore.setString("access_token", response.getAccess_token());
            PreferenceStore.setString("account", response.getUser_id());
            PreferenceStore.setString("token_encrypt", response.getIm_token());
            PreferenceStore.setString("agora_uid", response.getUnique_id());
            SensorsDataAPI.sharedInstance().login(response.getUser_id());
            // The gender label defaults to man, and only sex == 2 gives woman. A sex of 0 or 1, or
            // missing user info, is reported as man.
            String gender = getString(R.string.man);
            if (userInfoBean != null && userInfoBean.getSex() == 2) gender = getString(R.string.woman);
            AnalyticsTracker.getInstance().trackLoginSuccess(response.getUser_id(),
                    userInfoBean != null ? userInfoBean.getNickname() : "",
                    gender,
                    true, "");
            String token = response.getIm_token();
            // im_token is stored encrypted under "token_encrypt", and AesUtils.decryptBase64 turns
            // it into the NIM password only for this call.
            loginNim(response.getUser_id(), AesUtils.decryptBase64(token));
        }
    }

    /**
     * 使用 NIM 账号登录
     *
     * @param account  NIM 账号
     * @param password NIM 密码
     */
    private void loginNim(String account, String password) {
        // Aborting the older request means only the latest login's callbacks can navigate or show
        // errors.
        if (loginFuture != null) {
            loginFuture.abort();
            loginFuture = null;
        }
        loginFuture = AppFacade.login(new LoginInfo(account, password), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                loginFuture = null;
                // Clearing the incomplete-profile flag, opening MainActivity and finishing all
                // tracked activities plus this one leaves the main screen as the only one running.
                PreferenceStore.setBoolean("login_not_complete_user_info", false);
                ActivityNavigator.startActivity(LoginSelectActivity.this, MainActivity.class);
                ActivityHelper.finishAll();
                finish();
            }

            @Override
            public void onFailed(int code) {
                loginFuture = null;
                // The NIM failure code is appended to the failure text, e.g. the login_failure
                // string followed by the code returned by NIM.
                ToastUtils.show((Object) (LoginSelectActivity.this.getString(R.string.login_failure) + code));
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.show((Object) (LoginSelectActivity.this.getString(R.string.login_failure) + exception.getMessage()));
                loginFuture = null;
            }
        });
    }

    private void showKickOutDialog(String hint) {
        // The dialog can't be cancelled, so the user leaves it only with confirm, which dismisses
        // it.
        TipsDialogFragment dialog = TipsDialogFragment.newInstance(false);
        dialog.setContent(hint);
        dialog.setCancelable(false);
        dialog.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "TipsDialogKickOutFragment");
    }

    private void logoutIfNeeded() {
        if (logoutEvent) {
            ActivityStack.getInstance().finishAllActivities();
        }
    }

    @Override
    protected void onResume() {
        // Undoes the pause set before phone login, WeChat or the web pages, so quick login is
        // active again on return.
        super.onResume();
        if (authnHelper != null) {
            authnHelper.setPaused(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both SDK helpers, stops tracking this activity and unregisters from EventBus,
        // matching the registration in initData.
        super.onDestroy();
        Logger.i("AuthnHelperWrapper onDestroy=========>");
        if (thirdPartyAuth != null) {
            thirdPartyAuth.release();
        }
        if (authnHelper != null) {
            authnHelper.release();
        }
        ActivityHelper.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Only type 39 is handled, and its content is taken as the WeChat auth code.
        if (event.getType() == 39) {
            Logger.d("wechat auth code received");
            loginWithAuthCode(event.getContent());
        }
    }

    private void requestPhonePermission(String phoneStatus) {
        ArrayList<String> permissionNames = new ArrayList<>();
        // requestEach emits one result per permission; here there is one. trackAppInstall runs in
        // all three branches, so the install is tracked whether the permission is granted, denied,
        // or permanently denied.
        new RxPermissions(this).requestEach(phoneStatus).subscribe(granted -> {
            if (granted.granted) {
                if (granted.name.equals(phoneStatus)) {
                    permissionGranted = true;
                }
                // Android 10 以下可以获取 imei
                if (permissionGranted && Build.VERSION.SDK_INT < 29) {
                    fetchImei();
                } else if (permissionGranted) {
                    // Android 10 及以上只获取 oaid
                    fetchOaid(false);
                }
                trackAppInstall();
            } else if (granted.shouldShowRequestPermissionRationale) {
                ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                trackAppInstall();
            } else {
                permissionNames.add(PermissionSettingsUtils.getPermissionName(granted.name));
                PermissionSettingsUtils.showPermissionTips(this, permissionNames);
                trackAppInstall();
            }
        });
    }

    private void trackAppInstall() {
        Logger.d("LoginSelect===========trackAppInstall");
        try {
            JSONObject j = new JSONObject();
            j.put("DownloadChannel", getChannelName());
            SensorsDataAPI.sharedInstance().trackAppInstall(j);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 imei 的 MD5，之后再获取 oaid
     */
    private void fetchImei() {
        // An empty IMEI leaves the field unset, and fetchOaid still runs.
        String imeiStr = DeviceID.getIMEI(this);
        if (!TextUtils.isEmpty(imeiStr)) {
            imei = FileUtils.md5(imeiStr);
            Logger.d(imei);
            FileLogger.write("getImeiResult " + imei);
        }
        fetchOaid(true);
    }

    private void fetchOaid(boolean hasImei) {
        // Report rules: a fetched OAID always triggers a report. On error, or when OAID is
        // unsupported, a report goes out only if a hashed IMEI exists. So an Android 9 device with
        // an IMEI and no OAID support sends imei_md5 alone, while an Android 10 device without
        // OAID support sends nothing.
        if (DeviceID.supportedOAID(this)) {
            DeviceID.getOAID(this, new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaidValue) {
                    oaid = oaidValue;
                    Logger.d(oaidValue);
                    FileLogger.write("onOAIDGetComplete  " + oaidValue);
                    reportDeviceInfo();
                }

                @Override
                public void onOAIDGetError(Exception e) {
                    Logger.d(e.toString());
                    FileLogger.write("onOAIDGetError  " + e.toString());
                    if (hasImei && !TextUtils.isEmpty(imei)) {
                        FileLogger.write("appOpenEvent  获取oaid出错有IMEI提交");
                        reportDeviceInfo();
                    }
                }
            });
        } else {
            Logger.d("不支持获取oaid");
            FileLogger.write("DeviceID  不支持获取oaid");
            if (hasImei && !TextUtils.isEmpty(imei)) {
                FileLogger.write("appOpenEvent  不支持获取oaid有IMEI提交");
                reportDeviceInfo();
            }
        }
    }

    private void reportDeviceInfo() {
        // Empty identifiers are left out, while remote_ip is always added. Both callbacks are
        // empty, so the result is ignored.
        String url = ApiUrls.apiBaseUrl + ApiUrls.authStartPath;
        HttpParams params = new HttpParams();
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei_md5", imei);
        }
        if (!TextUtils.isEmpty(oaid)) {
            params.put("oaid", oaid);
        }
        if (!TextUtils.isEmpty(getChannelName())) {
            params.put("src", getChannelName());
        }
        String androidId = getHashedAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            params.put("android_id", androidId);
        }
        String ip = IpUtils.getIpAddress(this);

        LiveDataRequest request = (LiveDataRequest) HttpClient.post(url).param("remote_ip", ip).params(params);
        request.requestResult(new SimpleCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean response) {
            }

            @Override
            public void onError(ApiException ae) {
            }
        });
    }

    /**
     * 获取渠道名
     */
    private String getChannelName() {
        // Returns an empty string if the package lookup fails. The meta-data key name comes from
        // the calvevik_channel string resource.
        String channel = "";
        try {
            // A missing metaData bundle isn't guarded here; only NameNotFoundException is caught.
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = applicationInfo.metaData.getString(getText(R.string.calvevik_channel).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    private String getHashedAndroidId() {
        // Returns the MD5 of the Android ID, or an empty string when none is available, so
        // reportDeviceInfo leaves the field out.
        String androidId = DeviceID.getAndroidID(this);
        Logger.d(androidId);
        if (TextUtils.isEmpty(androidId)) return "";
        return FileUtils.md5(androidId);
    }

    @Override
    public void onLogMessage(String message) {
        Logger.d(message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_select;
    }
}
