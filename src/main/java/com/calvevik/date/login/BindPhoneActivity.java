/*
 * Binds a phone number to the account in two steps: request an SMS code, then submit the number
 * and code. A get-code tap checks the number, shows a captcha, and only a non-empty captcha token
 * from CaptchaListener.onValidate triggers the SMS request. A successful SMS request starts a
 * 60-second countdown. A submit tap checks both fields and posts them to the SMS login path.
 * Repeated requests are blocked by turning clickability of the get-code text and submit button off
 * while work is pending, and back on when it fails or ends.
 */
package com.calvevik.date.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvevik.base.click.PatternUtils;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.utils.IpUtils;
import com.calvevik.date.view.CnCellphoneEditText;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Every click on the title back icon, the clear icon, the get-code text and the submit button is
 * routed through this activity's onClick.
 */
@Deprecated
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout titleLayout;
    private ImageView backIcon;
    private TextView titleText;
    private ImageView rightIcon;
    private CnCellphoneEditText phoneInput;
    private ImageView clearPhoneIcon;
    private EditText codeInput;
    private TextView getCodeText;
    private Button submitButton;
    /**
     * Built in initListener and passed to every captcha configuration, so showCaptcha must not run
     * before initListener.
     */
    private CaptchaListener captchaListener;
    /**
     * Stays null until the first successful SMS request. It is disposed in onDestroy so the
     * countdown stops touching views after the screen is gone.
     */
    private Disposable countdownDisposable;
    /**
     * Passed to the captcha on each showCaptcha call and never changed here.
     */
    private CaptchaConfiguration.LangType languageType = CaptchaConfiguration.LangType.LANG_ZH_CN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses titleLayout right after super.onCreate, so the view must already be looked up by
        // the time the base class returns.
        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.fl_title_common);
        backIcon = findViewById(R.id.iv_title_common_back);
        titleText = findViewById(R.id.tv_title_common_content);
        rightIcon = findViewById(R.id.iv_title_common_right);
        phoneInput = findViewById(R.id.et_login_phone_number);
        clearPhoneIcon = findViewById(R.id.iv_login_phone_number_clear);
        codeInput = findViewById(R.id.et_login_code);
        getCodeText = findViewById(R.id.tv_login_get_code);
        submitButton = findViewById(R.id.btn_login_sure);
        // Focuses the phone field as soon as the views are bound.
        phoneInput.requestFocus();
        phoneInput.setFocusableInTouchMode(true);
    }

    @Override
    protected void initData() {
        titleText.setText(getText(R.string.bind_phone).toString());
    }

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text, so tapping it always has
                // something to remove.
                if (s.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
                // The displayed length is tested against 13, while getBankCardText is checked for
                // 11 characters elsewhere. When the number matches PatternUtils, the get-code text
                // is highlighted and focus jumps to the code field. Nothing here reverses that
                // styling if the number is later edited.
                if (s.length() == 13 && PatternUtils.isPatternValid(phoneInput.getBankCardText())) {
                    getCodeText.setBackgroundResource(R.drawable.all_red_rose_shape);
                    getCodeText.setTextColor(ContextCompat.getColor(BindPhoneActivity.this, R.color.white));
                    codeInput.requestFocus();
                }
                // Repeats the code watcher's rule so the submit style stays right whichever field
                // changed last. The full style needs exactly 5 code characters and 11 from
                // getBankCardText; any other count, such as 4 or 6, gives the faded style.
                if (codeInput.getText().toString().length() == 5 && phoneInput.getBankCardText().length() == 11) {
                    submitButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                } else {
                    submitButton.setBackgroundResource(R.drawable.all_red_rose_fifty_big_shape);
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only styles the button and does not block taps. initDialogProvider still runs
                // its own checks on submit.
                if (s.length() == 5 && phoneInput.getBankCardText().length() == 11) {
                    submitButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                } else {
                    submitButton.setBackgroundResource(R.drawable.all_red_rose_fifty_big_shape);
                }
            }
        });
        captchaListener = new CaptchaListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onValidate(String result, String validate, String message) {
                // validate is the captcha token sent as NECaptchaValidate. An empty value counts as a
                // failed check. The get-code button stays unclickable until the SMS request fails
                // or the countdown finishes.
                if (!TextUtils.isEmpty(validate)) {
                    requestSmsCode(validate);
                    getCodeText.setClickable(false);
                    Logger.debug(validate);
                } else {
                    ToastUtils.show((Object) getText(R.string.verification_failure).toString());
                    getCodeText.setClickable(true);
                }
            }

            // Captcha errors, cancel and close each re-enable the get-code text, so the user can
            // retry after any way out of the captcha.
            @Override
            public void onError(int code, String message) {
                getCodeText.setClickable(true);
                ToastUtils.show((Object) getText(R.string.verification_failure).toString());
            }

            @Override
            public void onCancel() {
                getCodeText.setClickable(true);
            }

            @Override
            public void onClose() {
                getCodeText.setClickable(true);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The analytics call after the switch runs for every click,
        // including unmatched ids.
        switch (v.getId()) {
            case R.id.iv_login_phone_number_clear:
                phoneInput.setText("");
                break;
            case R.id.iv_title_common_back:
                finish();
                break;
            case R.id.tv_login_get_code:
                onGetCodeClick();
                break;
            case R.id.btn_login_sure:
                initDialogProvider();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty number, PatternUtils
     * mismatch, fewer than 11 characters, empty code, then fewer than 5 code characters. The code
     * is only checked for a minimum length, so 6 characters pass here.
     */
    private void initDialogProvider() {
        if (TextUtils.isEmpty(phoneInput.getBankCardText())) {
            ToastUtils.show((Object) getText(R.string.cellphone_can_not_empty).toString());
            return;
        } else if (!PatternUtils.isPatternValid(phoneInput.getBankCardText())) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        } else if (phoneInput.getBankCardText().length() < 11) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtils.show((Object) getText(R.string.verification_code_can_not_empty).toString());
            return;
        } else if (codeInput.getText().toString().length() < 5) {
            ToastUtils.show((Object) getText(R.string.verification_code_error).toString());
            return;
        }
        // Disabled before the request to stop duplicate submits; bindPhone's onError turns it back
        // on.
        submitButton.setClickable(false);
        bindPhone();
    }

    /**
     * Applies the same three phone checks as submit, but not the code checks, before any captcha
     * is shown.
     */
    private void onGetCodeClick() {
        if (TextUtils.isEmpty(phoneInput.getBankCardText())) {
            ToastUtils.show((Object) getText(R.string.cellphone_can_not_empty).toString());
            return;
        } else if (!PatternUtils.isPatternValid(phoneInput.getBankCardText())) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        } else if (phoneInput.getBankCardText().length() < 11) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        }
        showCaptcha();
    }

    private void showCaptcha() {
        // Uses the intelligent no-sense mode with a 10 * 1000 = 10,000 ms timeout.
        // touchOutsideDisappear(false) keeps the captcha from closing on outside taps, so leaving
        // it goes through onCancel or onClose, and both re-enable the get-code text.
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(ServerConfig.CAPTCHA_ID)
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .listener(captchaListener)
                .timeout(10 * 1000)
                .languageType(languageType)
                .touchOutsideDisappear(false)
                .build(this);
        // Re-initialises the shared Captcha instance with this configuration before every validate
        // call; onDestroy releases it.
        Captcha.getInstance().init(configuration).validate();
    }

    private void requestSmsCode(String captchaVerify) {
        // Sends the number from getBankCardText with the captcha token under NECaptchaValidate,
        // the parameter name this request uses for it.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.smsAuthPath)
                .addParam("phone", phoneInput.getBankCardText())
                .addParam("NECaptchaValidate", captchaVerify)
                .requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        onVerified(commonBean);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        // Keeps the base callback's error handling and then re-enables the
                        // get-code text, which onValidate had disabled.
                        super.onError(exception);
                        getCodeText.setClickable(true);
                    }

                    public void onVerified(CommonBean commonBean) {
                        // The countdown starts only after the server accepts the SMS request, so a
                        // failed request leaves the get-code text ready for another try.
                        startCountdown();
                    }
                });
    }

    private void bindPhone() {
        // Posts to the SMS login path with the number, the typed code and the device IP from
        // IpUtils.
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.smsLoginPath)
                .addParam("phone", phoneInput.getBankCardText())
                .addParam("code", codeInput.getText().toString())
                .addParam("remote_ip", IpUtils.getIpAddress(this))
                .requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean commonBean) {
                        onBound(commonBean);
                    }

                    public void onBound(CommonBean commonBean) {

                    }

                    @Override
                    public void onError(ApiException exception) {
                        // Runs the base error handling, then re-enables the submit button that
                        // initDialogProvider disabled.
                        super.onError(exception);
                        submitButton.setClickable(true);
                    }
                });
    }

    // Counts down from 60 seconds before another code can be requested
    private void startCountdown() {
        // intervalRange(0, 61, 0, 1, SECONDS) emits 61 values, 0 through 60: the first at once,
        // then one per second. Each value n shows 60 − n, so the text runs from 60s down to 0s
        // over 60 seconds; for example, n = 10 shows 50s. Values are delivered on the main thread
        // because they update views.
        countdownDisposable = Flowable.intervalRange(0L, 61L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getCodeText.setText(String.valueOf(60 - aLong) + "s");
                        // Keeps the text unclickable on every tick in case a captcha callback
                        // re-enabled it during the countdown.
                        getCodeText.setClickable(false);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion restores the text and lets the user request a new code.
                        getCodeText.setText(getText(R.string.get_again).toString());
                        getCodeText.setClickable(true);
                    }
                })
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared captcha instance that showCaptcha set up.
        Captcha.getInstance().destroy();
        // The null check covers screens closed before any code was requested, when no countdown
        // was ever started.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }
}
