/*
 * Runs the account-cancellation screen: the user confirms a phone number, passes a captcha,
 * receives an SMS code and submits it to destroy the account. On success it starts the login flow
 * and finishes the host activity. Getting a code is a chain: the get-code button leads to the
 * captcha listener and SDK, then sendVerifyCode, then a 61-second countdown that locks the button.
 * codeSent and countingDown are shared between these steps and the text watchers. The static
 * hostActivity set in newInstance is cleared in onDestroy.
 */
package com.calvevik.date.main.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calvevik.base.click.PatternUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.CnCellphoneEditText;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;

/**
 * 用户注销
 */
public class CancellationActionFragment extends BaseLazyFragment {
    /**
     * This is a static field holding the last activity passed to newInstance. It is cleared when
     * the fragment is destroyed.
     */
    private static AppCompatActivity hostActivity;
    private TextView getCodeButton, confirmButton;
    private CnCellphoneEditText phoneInput;
    private EditText codeInput;
    private ImageView clearPhoneButton;
    private Captcha captcha;
    private CaptchaListener captchaListener;
    /**
     * Set only after the server confirms a code was sent, and cleared each time a new captcha
     * starts, so submit rejects codes from an earlier round.
     */
    private boolean codeSent;
    /**
     * While true the phone watcher leaves the get-code button alone, so typing cannot re-enable it
     * mid-countdown.
     */
    private boolean countingDown;

    /**
     * Stores the activity in the static field before the fragment is created.
     */
    public static CancellationActionFragment newInstance(AppCompatActivity activity) {
        hostActivity = activity;
        return new CancellationActionFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        confirmButton = (TextView) findView(R.id.frag_cancellation_confirm_tv);
        phoneInput = (CnCellphoneEditText) findView(R.id.et_login_phone_number);
        codeInput = (EditText) findView(R.id.et_login_code);
        clearPhoneButton = (ImageView) findView(R.id.iv_login_phone_number_clear);
        getCodeButton = (TextView) findView(R.id.tv_login_get_code);
        countingDown = false;
    }

    @Override
    protected void initData() {
        // A stored login phone is shown and locked, so the code goes to that number; without one,
        // the get-code button starts unclickable.
        String phone = PreferenceStore.getStringOrDefault("login_phone", "");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setEnabled(false);
            phoneInput.setText(phone);
            updateGetCodeButton(phone);
        } else {
            getCodeButton.setClickable(false);
        }
        // Submit stays disabled until updateSubmitButton sees a 5-character code and an 11-digit
        // phone.
        confirmButton.setEnabled(false);
    }

    @Override
    protected void onDataLoaded() {
        // Despite its name this attaches the phone-number watcher; together with bindCodeWatcher
        // it drives the enabled state of both buttons.
        buildDialog();
        bindCodeWatcher();
        clearPhoneButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                phoneInput.setText("");
            }
        });
        getCodeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                onFetchCodeClick();
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                submit();
            }
        });
    }


    /**
     * 核对验证码
     */
    private void submit() {
        // Checks run in a fixed order and stop at the first failure: empty phone, bad phone
        // format, no code sent yet, empty code, then a code shorter than 5 characters.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneInput.getBankCardText())) {
            ToastUtils.show((Object) getText(R.string.cellphone_can_not_empty).toString());
            return;
        } else if (!PatternUtils.isPatternValid(phoneInput.getBankCardText())) {
            ToastUtils.show((Object) getText(R.string.cellphone_incorrect_format).toString());
            return;
        } else if (!codeSent) {
            ToastUtils.show((Object) getText(R.string.pls_get_verification_code_first).toString());
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show((Object) getText(R.string.verification_code_can_not_empty).toString());
            return;
        } else if (code.length() < 5) {
            ToastUtils.show((Object) getText(R.string.verification_code_error).toString());
            return;
        }
        checkVerifyCode(code);
    }

    /**
     * 核对验证码提交
     */
    private void checkVerifyCode(String code) {
        // The destroy request is made only while the session reports a logged-in user; its result
        // arrives through the returned observable, tied to this fragment's lifecycle.
        showLoading(false);
        if (UserSession.getInstance().isLoggedIn()) {
            ApiRepository.getInstance().destroyAccount(UserSession.getInstance().getAccessToken(), code)
                    .observe(this, (isSet) -> onVerifyResult(isSet));
        }
    }


    private void onVerifyResult(Boolean isSet) {
        dismissLoading();
        // Only a true result leaves the screen; false just removes the loading view.
        if (isSet) {
            startLoginFlow();
            finishHostActivity();
        }
    }

    private void startLoginFlow() {
        ActivityNavigator.startLoginFlow(requireContext(), (AppCompatActivity) requireActivity(), true);
    }


    /**
     * 点击获取验证码
     */
    private void onFetchCodeClick() {
        Logger.debug("fetchVerifyCodeClick ===>");
        // The listener must exist before initCaptcha builds the configuration, because the
        // configuration takes whatever captchaListener holds at build time.
        initCaptchaListener();
        initCaptcha();
    }

    private void initCaptcha() {
        // Starting a new captcha invalidates any earlier sent code until a new send succeeds.
        codeSent = false;
        // The SDK instance is configured only on the first request and reused after that; later
        // taps just validate again.
        if (captcha == null) {
            CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                    .captchaId(ServerConfig.appSecret)
                    .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                    .listener(captchaListener)
                    .timeout(10000)
                    .languageType(CaptchaConfiguration.LangType.LANG_ZH_CN)
                    .touchOutsideDisappear(false)
                    .build(requireContext());
            captcha = Captcha.getInstance().init(configuration);
            Logger.debug("initCaptcha ===>");
        }
        captcha.validate();
    }

    private void initCaptchaListener() {
        // The button is locked before the captcha appears, so repeat taps cannot start a second
        // validation. Each failure callback below unlocks it.
        getCodeButton.setClickable(false);
        if (captchaListener != null) {
            return;
        }
        Logger.debug("initCaptchaListener ===>");
        captchaListener = new CaptchaListener() {
            @Override
            public void onValidate(String result, String validate, String message) {
                // Callbacks that arrive after the activity is gone are dropped before any view is
                // touched.
                if (isActivityUnavailable()) {
                    return;
                }
                // A non-empty validate value means the captcha passed
                requireActivity().runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(validate)) {
                        sendVerifyCode(validate);
                        getCodeButton.setClickable(false);
                        Logger.info(validate);
                    } else {
                        ToastUtils.show((Object) getText(R.string.verification_failure).toString());
                        getCodeButton.setClickable(true);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (isActivityUnavailable()) {
                    return;
                }
                // SDK callbacks may arrive off the main thread, so view changes are posted to the
                // main executor.
                TaskExecutor.getInstance().getMainExecutor().execute(() -> {
                    getCodeButton.setClickable(true);
                    ToastUtils.show((Object) getText(R.string.verification_failure).toString());

                });
            }

            @Override
            public void onCancel() {
                if (isActivityUnavailable()) {
                    return;
                }
                TaskExecutor.getInstance().getMainExecutor().execute(() -> {
                    getCodeButton.setClickable(true);
                });
            }

            @Override
            public void onClose() {
                if (isActivityUnavailable()) {
                    return;
                }
                TaskExecutor.getInstance().getMainExecutor().execute(() -> {
                    getCodeButton.setClickable(true);
                });
            }


            @Override
            public void onReady() {

            }
        };
    }

    private void sendVerifyCode(String verified) {
        showLoading(true);
        // Requests the SMS code with the captcha result and type "2"; the outcome comes back
        // through the observer.
        ApiRepository.getInstance().sendSettingCode(UserSession.getInstance().getAccessToken(), "2", verified)
                .observe(this, (isSend) -> onSendCodeResult(isSend));
    }

    private void onSendCodeResult(Boolean isSend) {
        dismissLoading();
        // Success starts the countdown, which keeps the button locked. Failure unlocks it at once
        // for a retry.
        if (isSend) {
            codeSent = true;
            startCountdown();
            ToastUtils.show((Object) getText(R.string.verification_code_send_success).toString());
        } else {
            getCodeButton.setClickable(true);
        }
    }

    /**
     * Starts the 61-second resend countdown.
     */
    private void startCountdown() {
        // intervalRange(0, 61, 0, 1 s) emits 0 through 60, the first value at once and then one
        // per second. The subscription is kept in the fragment's disposables.
        getDisposables().add(Flowable.intervalRange(0L, 61L, 0L, 1L, TimeUnit.SECONDS).compose(CancellationActionFragment::buildCountdown)
                .doOnSubscribe(this::onCountdownStart)
                .subscribe(this::onCountdownTick));
    }

    private static org.reactivestreams.Publisher<Long> buildCountdown(Flowable<Long> timer) {
        // The timer runs on the io scheduler, and ticks are delivered on the main thread because
        // they update the button.
        return timer.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Marks the countdown as running, greys the button and shows 61 before the first tick arrives.
     */
    private void onCountdownStart(Subscription subscription) throws Exception {
        countingDown = true;
        setGetCodeStyle(R.drawable.all_gray_shape, R.color.gray_text);
        showCountdown(61L);
    }

    private void onCountdownTick(Long count) throws Exception {
        // Each tick shows 60 minus its value: tick 0 shows 60 and tick 60 shows 0, which ends the
        // countdown.
        showCountdown(61L - (count + 1L));
    }

    private void showCountdown(long seconds) {
        getCodeButton.setText(getString(R.string.countdown_time, seconds));
        // At zero the label returns to its normal text and the button is re-evaluated against the
        // current phone number.
        if (seconds == 0) {
            getCodeButton.setText(getString(R.string.get));
            countingDown = false;
            updateGetCodeButton(phoneInput.getBankCardText());
        }
    }

    private void bindCodeWatcher() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
    }

    private void buildDialog() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the phone field has text.
                if (s.length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
                if (!countingDown) {
                    // Spaces are stripped before the length check, so a number typed in spaced
                    // groups counts only its 11 digits.
                    updateGetCodeButton(s.toString().replaceAll(" ", ""));
                }
                updateSubmitButton();
            }
        });
    }

    private void updateGetCodeButton(String phone) {
        // The button is enabled only when the phone is exactly 11 characters and passes the
        // pattern check, and a valid number moves focus to the code field.
        if (phone.length() == 11 && PatternUtils.isPatternValid(phoneInput.getBankCardText())) {
            getCodeButton.setClickable(true);
            setGetCodeStyle(R.drawable.all_red_rose_shape, R.color.white);
            codeInput.requestFocus();
        } else {
            getCodeButton.setClickable(false);
            setGetCodeStyle(R.drawable.all_gray_shape, R.color.gray_text);
        }
    }

    private void setGetCodeStyle(int backgroundRes, int colorRes) {
        getCodeButton.setBackgroundResource(backgroundRes);
        getCodeButton.setTextColor(ContextCompat.getColor(requireContext(), colorRes));
    }

    private void updateSubmitButton() {
        // Submit needs exactly 5 code characters and an 11-digit phone; submit itself also rejects
        // codes under 5 characters.
        if (codeInput.getText().toString().length() == 5 && phoneInput.getBankCardText().length() == 11) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cancellation_action;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static activity reference and tears down the shared captcha SDK instance.
        hostActivity = null;
        Captcha.getInstance().destroy();
    }
}
