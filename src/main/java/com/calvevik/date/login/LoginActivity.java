/*
 * Phone-number login screen, which also binds a phone number when it is opened with a non-empty
 * "sign" extra. Tapping "get code" validates the number, runs a captcha, requests an SMS code and
 * starts a 60-second countdown. Tapping login validates the form and chains three requests:
 * submitLogin gets a sign_token, loginWithSignToken checks it, and requestLogin logs in or binds.
 * That last step either routes an unfinished account to RegisterInfoActivity or stores the session
 * and logs into IM before opening MainActivity. Shared fields carry areaCode, sign, signToken and
 * device ids between the steps, and loginButton's clickable flag blocks a second submit while the
 * chain runs.
 */
package com.calvevik.date.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.PatternUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.dialog.InviteCodeDialog;
import com.calvevik.date.dialog.LoginDisabledDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.login.bean.LoginBean;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.AesUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.IpUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.FileUtils;
import com.calvevik.date.view.CnCellphoneEditText;
import com.calvevik.date.view.dialog.ChooseAreaCodeDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.ishumei.smantifraud.SmAntiFraud;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleText;
    private ImageView backImage;
    private CnCellphoneEditText phoneEditText;
    private EditText newPhoneEditText;
    private ImageView clearPhoneIcon;
    private EditText codeEditText;
    private TextView getCodeText;
    private Button loginButton;
    private EditText inviteCodeEditText;
    /**
     * Read from the "logout_event" extra in onCreate; when true, every other activity on
     * ActivityStack is finished so this screen is left alone.
     */
    private boolean logoutEvent=false;
    /**
     * Read from the "key_show_ban_hint" extra; initData then shows the user_disable_hint text in
     * LoginDisabledDialog.
     */
    private boolean showBanHint=false; // 封禁提示
    private TextView areaCodeText;
    /**
     * Passed to the captcha configuration; the shown code only assigns it here, so the captcha
     * always uses Simplified Chinese.
     */
    private CaptchaConfiguration.LangType langType = CaptchaConfiguration.LangType.LANG_ZH_CN;
    /**
     * Replaced in initListener by the stored "login_phone_area_code" and later by the picker. It
     * is sent with the SMS and login requests, and "86" switches on the 11-digit number rule.
     */
    private String areaCode = "86"; // 区号默认是中国大陆

    /**
     * Built in initListener and captured by the captcha configuration in startCaptcha.
     * initListener must therefore run before the first tap on "get code".
     */
    private CaptchaListener captchaListener;


    /**
     * Pending IM login; loginIm aborts any earlier one first, and every callback outcome sets it
     * back to null.
     */
    private AbortableFuture<LoginInfo> loginFuture;

    /**
     * Non-empty means bind-phone mode. It selects the title, bindPhonePath, the extra "sign"
     * parameter and the registration method that gets recorded.
     */
    private String sign;

    /**
     * Set only when READ_PHONE_STATE is granted; it gates reading the IMEI and OAID.
     */
    private boolean phonePermissionGranted;

    /**
     * Returned by submitLogin and sent again by loginWithSignToken and requestLogin, so those two
     * calls only make sense after it is set.
     */
    private String signToken = "";


    /**
     * Filled asynchronously after the permission result; a login sent before it arrives simply
     * omits the "oaid" parameter.
     */
    private String oaid;
    /**
     * MD5 of the IMEI, set only on devices below Android Q when the permission is granted and an
     * IMEI is returned.
     */
    private String imeiMd5;

    /**
     * Countdown subscription from startCountdown; onDestroy disposes it so ticks stop updating a
     * dead view.
     */
    private Disposable timerDisposable;

    private InviteCodeDialog inviterDialog;
    private String shareCode = "";

    /**
     * Use a null or empty sign for a plain login and a non-empty sign to open the bind-phone flow.
     */
    public static void start(Context context, String sign) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("sign", sign);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getIntent can be checked for null here; without an intent both flags keep their false
        // defaults.
        if (intent != null) {
            logoutEvent = intent.getBooleanExtra("logout_event", false);
            showBanHint = intent.getBooleanExtra("key_show_ban_hint", false);
        }

        // backImage is only assigned in initView, so this line needs initView to have run during
        // super.onCreate.
        ImmersionBar.setTitleBarMarginTop(this, backImage);
        if (logoutEvent) {
            // Removing this activity first keeps finishAllActivities from closing it; pushing it
            // back afterwards leaves the login screen as the only tracked activity.
            ActivityStack.getInstance().removeActivity(LoginActivity.this);
            initDialogProvider();
            ActivityStack.getInstance().pushActivity(LoginActivity.this);

        }

        // Decoding the background at a fixed 720x1280 size limits its memory use, and dontAnimate
        // skips Glide's fade-in.
        Glide.with(this).load(R.drawable.bg_register_info).centerCrop().dontAnimate().override(720, 1280).into((ImageView) findViewById(R.id.login_act_bg_iv));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


    /**
     * Closes every activity held by ActivityStack, but only when the screen was opened after a
     * logout.
     */
    private void initDialogProvider() {
        if (logoutEvent) {
            ActivityStack.getInstance().finishAllActivities();
        }
    }

    @Override
    protected void initView() {
        backImage = findViewById(R.id.iv_title_common_back);
        titleText = findViewById(R.id.tv_login_title);
        phoneEditText = findViewById(R.id.et_login_phone_number);
        newPhoneEditText = findViewById(R.id.et_login_phone_number_new);
        clearPhoneIcon = findViewById(R.id.iv_login_phone_number_clear);
        codeEditText = findViewById(R.id.et_login_code);
        getCodeText = findViewById(R.id.tv_login_get_code);
        loginButton = findViewById(R.id.btn_login_sure);
        inviteCodeEditText = findViewById(R.id.et_invite_code);
        areaCodeText = findViewById(R.id.tv_area_code);


        // Both fields ask for focus; phoneEditText asks last, so it ends up focused when both can
        // take it.
        newPhoneEditText.requestFocus();
        newPhoneEditText.setFocusableInTouchMode(true);

        phoneEditText.requestFocus();
        phoneEditText.setFocusableInTouchMode(true);

    }

    @Override
    protected void initData() {
        // sign has to be read before the title below is chosen from it.
        readIntent(getIntent());

        if (TextUtils.isEmpty(sign)) {
            titleText.setText(getText(com.calvevik.date.R.string.login).toString());
        } else {
            titleText.setText(getText(com.calvevik.date.R.string.bind_phone).toString());
        }
        //测试模式不申请
        if (!com.calvevik.common.config.FeatureFlags.isDebugMode) {
            // Skipped in debug mode, so there imeiMd5 and oaid stay null and are never sent.
            requestPermission(Manifest.permission.READ_PHONE_STATE);
        }


        if (showBanHint) {
            showErrorDialog(getString(R.string.user_disable_hint));
        }

    }

    @Override
    protected void initListener() {

        // This listener replaces any other on the back view, so the click is tracked here by hand
        // instead of through onClick.
        backImage.setOnClickListener(v -> {
            this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        clearPhoneIcon.setOnClickListener(this);

        areaCodeText.setOnClickListener(this);

        getCodeText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
               // 取消原来的验证码
                codeEditText.setText("");

                // The old code is cleared first so a stale code cannot be submitted with a newly
                // requested one.
                validatePhone();
            }
        });

        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The click only triggers validation; submitting depends on every check in
                // validateLoginForm passing.
                validateLoginForm();
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shared with newPhoneEditText, so whichever field changed last
                // decides whether it shows.
                if (s.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }

                // Eleven or more characters from getBankCardText highlight "get code" and move
                // focus to the code field.
                if (phoneEditText.getBankCardText().length() >= 11) {
                    getCodeText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_FE3EAA));
                    codeEditText.requestFocus();

                } else {
                    getCodeText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.gray_text));
                }
                // The login button only changes background here; it stays clickable, and the real
                // checks run on click.
                if (codeEditText.getText().toString().length() == 5 && phoneEditText.getBankCardText().length() == 11) {
                    loginButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                } else {
                    loginButton.setBackgroundResource(R.drawable.all_b6b8c5_fifty_big_shape);
                }
            }
        });

        newPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }

                // 不一样的显示样式
                updateButtonState();
            }
        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This uses the looser 8-character rule for any area code; validateLoginForm still
                // enforces 11 digits for "86" on submit.
                if (s.length() == 5 && newPhoneEditText.getText().toString().length() >= 8) {
                    loginButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                } else {
                    loginButton.setBackgroundResource(R.drawable.all_b6b8c5_fifty_big_shape);
                }
            }
        });


        captchaListener = new CaptchaListener() {
            @Override
            public void onClose() {
                // Every outcome except a successful validation makes "get code" tappable again.
                getCodeText.setClickable(true);
            }

            @Override
            public void onValidate(String result, String validate, String message) {
                if (!TextUtils.isEmpty(validate)) {
                    // 校验成功
                    requestSmsCode(validate);
                    getCodeText.setClickable(false);
                    // Logs the captcha validate string through Logger.
                    Logger.show(validate);
                } else {
                    // 校验失败
                    ToastUtils.show((Object) getText(R.string.verification_failure).toString());
                    getCodeText.setClickable(true);
                }
            }

            @Override
            public void onCancel() {
                getCodeText.setClickable(true);
            }

            @Override
            public void onError(int code, String message) {
                getCodeText.setClickable(true);
                ToastUtils.show((Object) getText(R.string.verification_failure).toString());
            }

            @Override
            public void onReady() {

            }
        };

        // Restores the last phone number that led to a successful login. It is written to both
        // fields, and the highlight is set directly because the watchers may not cover the
        // restored state.
        String savactionBankCard = PreferenceStore.getString3("login_phone", "");
        if (!TextUtils.isEmpty(savactionBankCard)) {
            phoneEditText.setText(savactionBankCard);
            newPhoneEditText.setText(savactionBankCard);
            getCodeText.setTextColor(ContextCompat.getColor(this, R.color.color_FE3EAA));
        }

        // Defaults to "86" when nothing is stored; requestLogin saves this value together with the
        // phone on success.
        areaCode = PreferenceStore.getString3("login_phone_area_code", "86");
        areaCodeText.setText("+" + areaCode);
    }

    @Override
    public void onClick(View v) {
        // Only the three listed views reach this switch. The back view has its own listener, so
        // that case is not hit through the back image.
        switch (v.getId()) {
            case R.id.tv_area_code:
                showAreaCodePicker();
                break;
            case R.id.iv_title_common_back:
                finish();
                break;
            case R.id.iv_login_phone_number_clear:
                phoneEditText.setText("");
                newPhoneEditText.setText("");
            default:
        }

        // Runs for every click routed here, whichever case matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A null intent leaves sign as it was.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            sign = intent.getStringExtra("sign");
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. For example, with areaCode
     * "86", "1380013800" (10 digits) passes the 8-character check but fails the 11-digit rule. The
     * invite code is optional: empty passes, 1 to 5 characters fail, and 6 or more pass. Codes
     * shorter than 5 fail, but longer ones are not rejected here.
     */
    private void validateLoginForm() {
        if (TextUtils.isEmpty(newPhoneEditText.getText().toString())) {
            ToastUtils.show((Object) getText(R.string.cellphone_can_not_empty).toString());
            return;
        }

        if (!PatternUtils.isPatternValid(newPhoneEditText.getText().toString())) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        }

        if (newPhoneEditText.getText().toString().length() < 8) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        }

        // 大陆手机号11位
        if ("86".equals(areaCode) && newPhoneEditText.getText().toString().length() < 11) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        }

        if (TextUtils.isEmpty(codeEditText.getText().toString())) {
            ToastUtils.show((Object) getText(R.string.verification_code_can_not_empty).toString());
            return;
        }

        if (codeEditText.getText().toString().length() < 5) {
            ToastUtils.show((Object) getText(R.string.verification_code_error).toString());
            return;
        }

        if (inviteCodeEditText.getText().toString().length() > 0 && inviteCodeEditText.getText().toString().length() < 6) {
            ToastUtils.show((Object) getText(R.string.invite_code_error).toString());
            return;
        }

        // Locking the button blocks a second submit; every failure or cancel path in the request
        // chain unlocks it again.
        loginButton.setClickable(false);
        submitLogin();
    }

    /**
     * Applies the same phone checks as validateLoginForm, then hands off to the captcha instead of
     * submitting.
     */
    private void validatePhone() {
        if (TextUtils.isEmpty(newPhoneEditText.getText().toString())) {
            ToastUtils.show((Object) getText(R.string.cellphone_can_not_empty).toString());
            return;
        }

        if (!PatternUtils.isPatternValid(newPhoneEditText.getText().toString())) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        }

        if (newPhoneEditText.getText().toString().length() < 8) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        }

        // 大陆手机号11位
        if ("86".equals(areaCode) && newPhoneEditText.getText().toString().length() < 11) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        }

        startCaptcha();
    }

    /**
     * 开始验证码验证
     */
    private void startCaptcha() {
        // The captcha id comes from ServerConfig.appSecret, and results arrive in captchaListener.
        // The 10000 ms timeout and the disabled touch-outside dismissal keep the dialog until the
        // user acts.
        CaptchaConfiguration config = new CaptchaConfiguration.Builder()
                .captchaId(ServerConfig.appSecret)
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .listener(captchaListener)
                .timeout(10000)
                .languageType(langType)
                .touchOutsideDisappear(false)
                .build(this);
        // The singleton is re-initialised with a fresh configuration on each request; onDestroy
        // releases it.
        Captcha.getInstance().init(config).validate();
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode(String NECaptchaValidate) {
        // Sends the phone, the captcha validate token and the area code. Success shows a toast and
        // starts the countdown, and failure unlocks "get code" after the callback's default error
        // handling.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.smsAuthPath)
                .addParam("phone", newPhoneEditText.getText().toString())
                .addParam("NECaptchaValidate", NECaptchaValidate)
                .addParam("area_code", areaCode)
                .requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, true) {

                    @Override
                    public void onSuccess(CommonBean result) {
                        handleCommonBean(result);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                        getCodeText.setClickable(true);
                    }

                    public void handleCommonBean(CommonBean result) {
                        ToastUtils.show((Object) getText(R.string.verification_code_send_success).toString());
                        startCountdown();
                    }
                });
    }

    /**
     * 提交登录请求
     */
    private void submitLogin() {
        // Optional fields go in only when non-empty, so a missing device id or channel leaves the
        // key out entirely.
        HttpParams params = new HttpParams();

        if (!TextUtils.isEmpty(imeiMd5)) {
            params.put("imei_md5", imeiMd5);
        }

        if (!TextUtils.isEmpty(oaid)) {
            params.put("oaid", oaid);
        }

        // getChannel reads the package meta-data on every call, here twice.
        if (!TextUtils.isEmpty(getChannel())) {
            params.put("src", getChannel());
        }

        // First step of login: exchanges the phone and SMS code for a sign_token.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.authGetSignPath)
                .addParam("phone", newPhoneEditText.getText().toString())
                .addParam("code", codeEditText.getText().toString())
                .addParam("remote_ip", IpUtils.getRemoteIp(this))
                .addParam("area_code", areaCode)
                .withParams(params)
                .requestResult(new ResponseCallback<LoginBean>(dialogProvider, true, true) {

                    @Override
                    public void onSuccess(LoginBean result) {
                        handleLoginBean(result);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                        loginButton.setClickable(true);
                       // For code 403003 the server's message is shown in LoginDisabledDialog;
                       // other codes get only the default error handling.
                       if (apiException.getCode() == 403003)  {
                           showErrorDialog(apiException.getMessage());
                       }
                    }

                    public void handleLoginBean(LoginBean result) {
                        // Without a sign_token the chain stops here and the button is unlocked so
                        // the user can retry.
                        if (result.getSign_token() != null) {
                            signToken = result.getSign_token();

                            loginWithSignToken(signToken);
                        } else {
                            loginButton.setClickable(true);
                        }
                    }

                    @Override
                    public void onCancelProgress() {
                        // Cancelling the progress dialog also unlocks the button, since no result
                        // callback will re-enable it.
                        super.onCancelProgress();
                        loginButton.setClickable(true);
                    }
                });
    }

    /**
     * Second step: queries authHasInvitePath with the sign_token. It shares the same 403003
     * handling and unlock rules as submitLogin.
     */
    private void loginWithSignToken(String signToken) {
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.authHasInvitePath)
                .addParam("sign_token", signToken)
                .requestResult(new ResponseCallback<LoginBean>(dialogProvider, true, true) {

                    @Override
                    public void onSuccess(LoginBean result) {
                        handleLoginBean(result);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                        loginButton.setClickable(true);
                        if (apiException.getCode() == 403003)  {
                            showErrorDialog(apiException.getMessage());
                        }
                    }

                    public void handleLoginBean(LoginBean result) {
                        // Both values of need_invite lead to requestLogin, so this step only stops
                        // the chain on error or cancel.
                        if (result.getNeed_invite() == 1) {
                            requestLogin();
                        } else {
                            requestLogin();
                        }
                    }

                    @Override
                    public void onCancelProgress() {
                        super.onCancelProgress();
                        loginButton.setClickable(true);
                    }
                });
    }


    /**
     * Final step: sends signToken with device, channel and analytics ids to the bind-phone
     * endpoint when sign is set, and otherwise to SMS login.
     */
    private void requestLogin() {
        HttpParams params = new HttpParams();

        if (!TextUtils.isEmpty(shareCode)) {
            params.put("share_code", shareCode);
        }

        if (!TextUtils.isEmpty(sign)) {
            params.put("sign", sign);
        }

        if (!TextUtils.isEmpty(imeiMd5)) {
            params.put("imei_md5", imeiMd5);
        }

        if (!TextUtils.isEmpty(oaid)) {
            params.put("oaid", oaid);
        }

        String httpPath = !TextUtils.isEmpty(sign) ? ApiUrls.bindPhonePath : ApiUrls.smsLoginPath;


        if (!TextUtils.isEmpty(getChannel())) {
            params.put("src", getChannel());
        }

        // The analytics anonymous id and the anti-fraud device id are added only when they are
        // available.
        String distinctId = SensorsDataAPI.sharedInstance().getAnonymousId();
        if (!TextUtils.isEmpty(distinctId)) {
            params.put("distinct_id", distinctId);
        }

        String deviceId = SmAntiFraud.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        // remote_ip is recomputed here rather than reused from submitLogin.
        HttpClient.request(ApiUrls.apiBaseUrl + httpPath)
                .addParam("sign_token", signToken)
                .addParam("remote_ip", IpUtils.getRemoteIp(this))
                .withParams(params)
                .requestResult(new ResponseCallback<LoginBean>(dialogProvider, true, true) {

                    @Override
                    public void onSuccess(LoginBean result) {
                        handleLoginBean(result);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                        loginButton.setClickable(true);
                        if (apiException.getCode() == 403003)  {
                            showErrorDialog(apiException.getMessage());
                        }else if (apiException.getCode() == 800006) {
                            //邀请码错误
                            ToastUtils.show(context.getResources().getString(R.string.bind_inviter_err));
                        }
                        // Every error, whatever its code, is tracked as a failed login together
                        // with the server message.
                        AnalyticsTracker.getInstance().trackLoginSuccess("", "", "", false, apiException.getMessage());
                    }

                    public void handleLoginBean(LoginBean result) {
                        // The phone and area code are saved before branching, so the next launch
                        // prefills them through initListener.
                        PreferenceStore.setString("login_phone", newPhoneEditText.getText().toString());
                        PreferenceStore.setString("login_phone_area_code", areaCode);
                        // 判断用户是否完成注册步骤
                        if (!TextUtils.isEmpty(result.getTemp_id())) {
                            // A non-empty temp_id marks an account without finished registration.
                            // Its temp id and invitation code are kept for RegisterInfoActivity.
                            PreferenceStore.setString("invitation_code", result.getInvitation_code());
                            PreferenceStore.setString("login_temp_id", result.getTemp_id());

                            // The registration method is taken from sign: empty records phone
                            // login and non-empty records the other method.
                            if (TextUtils.isEmpty(sign)) {
                                AnalyticsTracker.getInstance().trackEnterRegistration(result.getUser_id(),
                                        getString(R.string.other_mobile_phone_number_login));
                                PreferenceStore.setString("register_method", getString(R.string.other_mobile_phone_number_login));
                            } else {
                                AnalyticsTracker.getInstance().trackEnterRegistration(result.getUser_id(),
                                        getString(R.string.wechat_login));
                                PreferenceStore.setString("register_method", getString(R.string.wechat_login));
                            }

                            // Stays true until loginIm succeeds, which marks an account whose
                            // login did not complete.
                            PreferenceStore.setBoolean("login_not_complete_user_info", true);
                            // This activity stays alive under RegisterInfoActivity, so the button
                            // is unlocked for a return visit.
                            loginButton.setClickable(true);
                            ActivityHelper.prepareForNavigation(LoginActivity.this);
                            ActivityNavigator.startActivity(LoginActivity.this, RegisterInfoActivity.class);
                        } else {
                            // inviterDialog is only dismissed, with a success toast, when it is
                            // currently showing.
                            if (inviterDialog != null && inviterDialog.isShowing()) {
                                inviterDialog.dismiss();
                                ToastUtils.show(context.getResources().getString(R.string.bind_inviter_success));
                            }

                            // Credentials go both into the in-memory UserSession and into
                            // PreferenceStore under "access_token", "account" and "agora_uid".
                            UserSession.getInstance().setCredentials(result.getAccess_token(), result.getUser_id());
                            UserSession.getInstance().setAgoraRtmToken(result.getRtm_token());
                            UserSession.getInstance().setAgoraUid(result.getUnique_id());

                            PreferenceStore.setString("access_token", result.getAccess_token());
                            PreferenceStore.setString("account", result.getUser_id());
                            // The IM token is stored as received; it is only decrypted when passed
                            // to loginIm.
                            PreferenceStore.setString("token_encrypt", result.getIm_token());

                            PreferenceStore.setString("agora_uid", result.getUnique_id());
                            // getUser_info() is dereferenced without a null check, so this branch
                            // expects the response to carry user info.
                            PreferenceStore.setInt("login_sex", result.getUser_info().getSex());

                            SensorsDataAPI.sharedInstance().login(result.getUser_id());

                            // Only sex value 2 maps to woman; any other value, including 0, is
                            // reported as man.
                            String gender = getString(R.string.man);
                            if (result.getUser_info().getSex() == 2) {
                                gender = getString(R.string.woman);
                            }

                            AnalyticsTracker.getInstance().trackLoginSuccess(result.getUser_id(), result.getUser_info().getNickname(), gender, true, "");

                            // The IM login is the last step; only its success finishes this
                            // activity.
                            loginIm(result.getUser_id(), AesUtils.decryptBase64(result.getIm_token()));
                        }
                    }

                    @Override
                    public void onCancelProgress() {
                        super.onCancelProgress();
                        loginButton.setClickable(true);
                    }
                });
    }

    /**
     * 登录云信
     */
    private void loginIm(final String account, String token) {
        // Aborting before starting means at most one IM login is in flight; a repeated submit
        // replaces the earlier one.
        if (loginFuture != null) {
            loginFuture.abort();
            loginFuture = null;
        }

        loginFuture = AppFacade.login(new LoginInfo(account, token), new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleLoginSuccess((LoginInfo) o);
            }

            // Clears the incomplete-login flag, opens MainActivity, lets ActivityHelper finish its
            // navigation step, then closes this screen.
            public void handleLoginSuccess(LoginInfo result) {
                loginFuture = null;
                // 设置登录状态为完成
                PreferenceStore.setBoolean("login_not_complete_user_info", false);
                ActivityNavigator.startActivity(LoginActivity.this, MainActivity.class);
                ActivityHelper.completeNavigation();
                finish();
            }

            // Failure shows login_failure followed by the numeric code and unlocks the login
            // button.
            @Override
            public void onFailed(int code) {
                loginFuture = null;
                loginButton.setClickable(true);
                ToastUtils.show((Object) (getText(R.string.login_failure).toString() + code));
            }

            // The exception message is appended to the toast the same way the failure code is.
            @Override
            public void onException(Throwable throwable) {
                loginButton.setClickable(true);
                ToastUtils.show((Object) (getText(R.string.login_failure).toString() + throwable.getMessage()));
                loginFuture = null;
            }
        });
    }

    /**
     * The dialog is shown on the top activity from ActivityStack, which may not be this one. If
     * that activity is not a FragmentActivity or is finishing or destroyed, nothing is shown.
     */
    private void showErrorDialog(String hintContent) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof FragmentActivity && !((FragmentActivity) activity).isFinishing() && !((FragmentActivity) activity).isDestroyed()) {
            new LoginDisabledDialog((FragmentActivity) activity, hintContent).show();
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // intervalRange(0, 61, 0, 1 s) emits 0 at once and then one value per second up to 60, so
        // the label runs from "60s" down to "0s". For example, aLong = 10 gives "50s". Completion
        // after the last value restores "get again".
        timerDisposable = io.reactivex.Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getCodeText.setText((60 - aLong) + "s");
                        // Setting clickable false on every tick keeps "get code" locked even if a
                        // captcha callback unlocks it mid-countdown.
                        getCodeText.setClickable(false);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        getCodeText.setText(getText(R.string.get_again).toString());
                        getCodeText.setClickable(true);
                    }
                })
                .subscribe();
    }


    /**
     * Each choice sets areaCode and its "+" label, then calls updateButtonState so the 11-digit
     * rule for "86" applies at once.
     */
    private void showAreaCodePicker() {
        ChooseAreaCodeDialogFragment chooseAreaCodeDialogFragment = ChooseAreaCodeDialogFragment.newInstance();
        chooseAreaCodeDialogFragment.setCancelListener(new ChooseAreaCodeDialogFragment.AreaCodeListener() {
            @Override
            public void onMainlandSelected() {
                areaCode = "86";
                areaCodeText.setText("+" + areaCode);

                updateButtonState();
            }

            @Override
            public void onHongKongSelected() {
                areaCode = "852";
                areaCodeText.setText("+" + areaCode);
                updateButtonState();
            }

            @Override
            public void onMacauSelected() {
                areaCode = "853";
                areaCodeText.setText("+" + areaCode);

                updateButtonState();
            }

            @Override
            public void onTaiwanSelected() {
                areaCode = "886";
                areaCodeText.setText("+" + areaCode);
                updateButtonState();
            }
        });
        chooseAreaCodeDialogFragment.show(getSupportFragmentManager(), "ChooseAreaCodeDialogFragment");
    }

    /**
     * With at least 8 characters, "get code" turns pink for any area except "86", which needs
     * exactly 11. For example, "91234567" is pink with "852" but gray with "86". Focus jumps to
     * the code field at exactly 11 characters regardless of area, and the button turns active when
     * the code is 5 characters and the phone has at least 8.
     */
    private void updateButtonState() {
        if (newPhoneEditText.getText().toString().length() >= 8) {
            if ("86".equals(areaCode)) {
                if (newPhoneEditText.getText().toString().length() == 11) {
                    getCodeText.setTextColor(ContextCompat.getColor(this, R.color.color_FE3EAA));
                } else {
                    getCodeText.setTextColor(ContextCompat.getColor(this, R.color.gray_text));
                }
            } else {
                getCodeText.setTextColor(ContextCompat.getColor(this, R.color.color_FE3EAA));
            }
        } else {
            getCodeText.setTextColor(ContextCompat.getColor(this, R.color.gray_text));
        }

        if (newPhoneEditText.getText().toString().length() == 11) {
            codeEditText.requestFocus();
        }

        if (codeEditText.getText().toString().length() == 5 && newPhoneEditText.getText().toString().length() >= 8) {
            loginButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
        } else {
            loginButton.setBackgroundResource(R.drawable.all_b6b8c5_fifty_big_shape);
        }
    }

    private void requestPermission(String permission) {
        // A new list is made per request and captured by the callback, so denied names from
        // separate requests are not combined.
        ArrayList<String> ungrantedPermissions = new ArrayList<>();
        new RxPermissions(this)
                .requestEach(permission)
                .subscribe(permissionResult -> onPermissionResult(permission, ungrantedPermissions, permissionResult));
    }

    /**
     * If granted, the flag is set. Below Android Q both the IMEI and the OAID are read; on Q and
     * later only the OAID. A denial that can still be asked again shows a toast. A permanent
     * denial shows the settings tips after 500 ms with the permission's display name.
     */
    private void onPermissionResult(String permission, ArrayList<String> ungrantedPermissions, Permission permissionResult) throws Exception {
        if (permissionResult.granted) {
            // 用户允许这次授权申请
            if (permissionResult.name.equals(permission)) {
                phonePermissionGranted = true;
            }
            if (phonePermissionGranted && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                fetchImei();
            } else if (phonePermissionGranted) {
                fetchOaid(false);
            }
        } else if (permissionResult.shouldShowRequestPermissionRationale) {
            // 用户拒绝了这次授权申请，但没有选择“不再询问”
            ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
        } else {
            // 用户拒绝了这次授权申请，并选择了“不再询问”
            ungrantedPermissions.add(PermissionSettingsUtils.getPermissionName(permissionResult.name));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionSettingsUtils.showPermissionTips(LoginActivity.this, ungrantedPermissions);
                }
            }, 500);
        }
    }

    private void fetchOaid(boolean fetchIme) {
        // On unsupported devices oaid stays null and requestLogin simply omits it.
        if (!com.github.gzuliyujiang.oaid.DeviceID.supportedOAID(this)) {
            Logger.show("不支持获取oaid");
            FileLogger.writeLog("DeviceID  不支持获取oaid");
            return;
        }

        // The result arrives later through this callback and is stored in the oaid field; errors
        // are only logged.
        com.github.gzuliyujiang.oaid.DeviceID.getOAID(this, new com.github.gzuliyujiang.oaid.IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                LoginActivity.this.oaid = oaid;
                Logger.show(oaid);
                FileLogger.writeLog("onOAIDGetComplete  " + oaid);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                Logger.show(error.toString());
                FileLogger.writeLog("onOAIDGetError  " + error.toString());
            }
        });
    }

    private void fetchImei() {
        // On a device without an IMEI, or when it cannot be read, imeiMd5 stays null but the OAID
        // is still requested.
        String result = com.github.gzuliyujiang.oaid.DeviceID.getIMEI(this);

        if (!TextUtils.isEmpty(result)) {
            // Only the MD5 of the IMEI is kept and sent, never the raw value.
            imeiMd5 = FileUtils.md5(result);
            Logger.show(imeiMd5);
            FileLogger.writeLog("getImeiResult " + imeiMd5);
        }

        fetchOaid(true);
    }

    /**
     * Reads the channel from manifest meta-data under the key held in R.string.calvevik_channel. It
     * returns "" only when the package lookup throws.
     */
    private String getChannel() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            // The meta-data key is the string resource's text, not the resource id.
            return applicationInfo.metaData.getString(getText(R.string.calvevik_channel).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing through ActivityHelper comes first. The captcha singleton and any running
        // countdown are torn down next, so neither calls back into this activity after
        // destruction.
        ActivityHelper.releaseActivity(this);

        Captcha.getInstance().destroy();

        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

}
