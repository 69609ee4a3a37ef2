/*
 * Verifies the user by SMS code before a withdrawal: the user passes a captcha, the server sends a
 * code, and the typed code is handed to a listener. onCreateDialog looks up the views and calls
 * setupViews, which prefills the phone from the session, wires the buttons and builds
 * captchaListener; showCaptcha relies on that listener existing. A validated captcha triggers
 * sendVerifyCode, whose success starts a 60-second countdown on the get-code text. The
 * clickability of getCodeTextView is the state switched by the captcha callbacks, the request
 * callback and the countdown, and onDestroy releases both the captcha instance and the countdown
 * subscription.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class WithdrawAccountVerifyDialog extends DialogFragment {
    /**
     * Set from the hosting activity in onCreateDialog and later used to build the captcha
     * configuration.
     */
    private Context context;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button cancelButton;
    private Button confirmButton;
    private TextView getCodeTextView;
    /**
     * Fixed to the simplified Chinese language type for the captcha widget.
     */
    private CaptchaConfiguration.LangType languageType = CaptchaConfiguration.LangType.LANG_ZH_CN;
    private OnVerifyListener listener;
    /**
     * Held so onDestroy can stop the countdown; stays null until the first successful send.
     */
    private Disposable countDownDisposable;
    /**
     * Built in setupViews, so showCaptcha must not run before onCreateDialog has.
     */
    private CaptchaListener captchaListener;

    public void showDialog(FragmentManager appCompatActivity) {
        super.show(appCompatActivity, "WithdrawAccountVerifyDi");
    }


    public interface OnVerifyListener {



        /**
         * Receives the trimmed, non-empty code typed by the user.
         */
        void setOnConfrimClickListener(String code);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(getActivity());
        context = activityWeakReference.get();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        LayoutInflater layoutInflater = activityWeakReference.get().getLayoutInflater();
        View rootView = layoutInflater.inflate(R.layout.dialog_account_verify, null);

        phoneEdit = rootView.findViewById(R.id.edt_account);
        codeEdit = rootView.findViewById(R.id.edt_nickname);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        getCodeTextView = rootView.findViewById(R.id.tv_get_code);

        setupViews();
        builder.setView(rootView);
        android.app.AlertDialog dialog = builder.create();
        setTransparentBackground(dialog);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void setupViews() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            // Prefilled only when a session user exists; otherwise the field keeps its layout
            // state.
            phoneEdit.setText(userInfo.getPhone());
        }

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Trimmed so stray spaces alone do not count as input.
                String verifyCode = codeEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(verifyCode)) {
                    if (listener != null) {
                        listener.setOnConfrimClickListener(verifyCode);
                    }

                } else {
                    ToastUtils.show((Object) getString(R.string.withdrawa_verify_code_hint));
                }

                dismiss();
            }
        });

        getCodeTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showCaptcha();
            }
        });


        /**
         * 添加输入框监听事件，控制确认按钮的可用状态
         */
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly five characters enable confirm; any other length, such as 6 after an
                // extra keystroke or 4 after a deletion, disables it and restores the gray
                // background.
                if (s.length() == 5) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.btn_withdraw_confirm);

                } else {
                    confirmButton.setBackgroundResource(R.drawable.confirm_gray_shape);
                    confirmButton.setEnabled(false);
                }
            }

        });


        // Get-code is made unclickable while a request or countdown is pending. Cancel, close, a
        // captcha error and a failed SMS send make it clickable again.
        captchaListener = new CaptchaListener() {
            @Override
            public void onValidate(String result, String validate, String msg) {

                if (!TextUtils.isEmpty(validate)) {
                    // The captcha's validate token goes to the server as proof, and the text is
                    // locked right after the send is started so a second tap cannot request
                    // another code.
                    sendVerifyCode(validate);
                    getCodeTextView.setClickable(false);
                    Logger.log(validate);
                } else {
                    // An empty validate token counts as failure, so the user can try again at
                    // once.
                    ToastUtils.show((Object) getText(R.string.verification_failure).toString());
                    getCodeTextView.setClickable(true);
                }

            }

            @Override
            public void onCancel() {
                getCodeTextView.setClickable(true);
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onError(int code, String msg) {
                getCodeTextView.setClickable(true);
                ToastUtils.show((Object) getText(R.string.verification_failure).toString());
            }

            @Override
            public void onClose() {
                getCodeTextView.setClickable(true);
            }

        };

    }


    /**
     * 异步请求获取验证码
     */
    private void sendVerifyCode(String validate) {
        String token = PreferenceStore.getString2("access_token");
        // The request carries the stored access token, a fixed type of "3" and the captcha token,
        // and is cast to LiveDataRequest so execute can take a typed callback.
        LiveDataRequest request = (LiveDataRequest) HttpClient
                .newRequest(ApiUrls.apiBaseUrl + ApiUrls.smsSendPath)
                .addParam("access_token", token)
                .addParam("type", "3")
                .addParam("NECaptchaValidate", validate);


        request.execute(new ApiCallback<CommonBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(CommonBean commonBean) {
                onSendSuccess(commonBean);
            }

            @Override
            public void onError(ApiException e) {
                // On failure the server's message is shown and the get-code text unlocks so the
                // user can retry without waiting.
                ToastUtils.show((Object) e.getMessage());
                getCodeTextView.setClickable(true);
            }

            public void onSendSuccess(CommonBean commonBean) {
                // A dialog closed while the code was on its way has no context and no countdown
                // to show.
                if (!isAdded()) {
                    return;
                }
                ToastUtils.show((Object) getText(R.string.verification_code_send_success).toString());
                startCountDown();
            }
        });
    }


    private void startCountDown() {
        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, one per second starting at once,
        // so the label reads 60s, 59s and so on down to 0s across 60 seconds before completing.
        countDownDisposable = io.reactivex.Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getCodeTextView.setText(String.valueOf(60 - aLong) + "s");
                        // Set on every tick so the text stays locked for the whole countdown even
                        // if another callback unlocked it.
                        getCodeTextView.setClickable(false);
                    }
                }).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // After the last tick the label switches to the "get again" text and the
                        // user may request a new code.
                        getCodeTextView.setText(getText(R.string.get_again).toString());
                        getCodeTextView.setClickable(true);
                    }
                })
                .subscribe();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the captcha instance obtained through getInstance, even when no captcha was
        // shown.
        Captcha.getInstance().destroy();
        if (countDownDisposable != null) {
            // Stops pending ticks so they do not touch the views of a destroyed fragment.
            countDownDisposable.dispose();
        }
    }


    private void showCaptcha() {
        // Uses intelligent no-sense mode, a 10000 ms timeout and no dismissal on outside touch,
        // with the id read from the server configuration.
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(ServerConfig.appSecret)
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .listener(captchaListener)
                .timeout(10000)
                .languageType(languageType)
                .touchOutsideDisappear(false).build(context);

        // init must come before validate; the outcome arrives through captchaListener.
        Captcha.getInstance().init(configuration).validate();
    }


    public void setOnVerifyListener(OnVerifyListener listener) {
        this.listener = listener;
    }


    private void setTransparentBackground(AlertDialog dialog) {
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        // Each lifecycle override calls the framework first, then reports the event to the
        // analytics fragment tracker.
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
