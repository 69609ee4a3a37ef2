/*
 * Lets the user reset the two private-message passwords after verifying the login phone number
 * with an SMS code. Tapping the get-code view runs a captcha, and a successful validation token
 * triggers the SMS request and a 60-second countdown. Text watchers enable the commit button once
 * all inputs pass length checks. A successful reset stores both passwords locally and fetches the
 * private chat list; the recent sessions and chat history of those contacts are then deleted
 * before exitPage is called. The fields privateList, recentContacts and matchedContacts carry data
 * between these asynchronous callbacks.
 */
package com.calvevik.date.main.me;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.GetPrivateListBean;
import com.calvevik.date.main.bean.PrivateResultBean;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.MyEditText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ForgetPrivateMessagePwdFragment extends BaseDataFragment {
    /**
     * Kept so onDestroyView can stop the countdown ticker once the view is gone.
     */
    private Disposable countdownDisposable;
    /**
     * Starts empty and is replaced by the filtered session list inside loadRecentContacts.
     */
    private List<RecentContact> recentContacts;
    private TextView getCodeView;
    private EditText verificationCodeInput;
    private TextView phoneNumberView;
    private TextView commitButton;
    private MyEditText confirmPrivatePwdInput;
    private MyEditText newPrivatePwdInput;
    private CaptchaConfiguration.LangType languageType;
    /**
     * Stays null until loadPrivateList succeeds; loadRecentContacts iterates it, so it is only
     * called after this is set.
     */
    private List<GetPrivateListBean.ListBean> privateList;
    /**
     * Recent sessions whose contact id appears in privateList; rebuilt on every loadRecentContacts
     * run.
     */
    private List<RecentContact> matchedContacts;
    private CaptchaListener captchaListener;

    public ForgetPrivateMessagePwdFragment() {
        this.languageType = CaptchaConfiguration.LangType.LANG_ZH_CN;
        recentContacts = new ArrayList<>();
    }

    public static ForgetPrivateMessagePwdFragment newInstance() {
        return new ForgetPrivateMessagePwdFragment();
    }

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        return LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_forget_private_message_pwd, viewGroup, false);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.forget_private_pwd_title));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);

        newPrivatePwdInput = (MyEditText) findView(R.id.et_private_pwd_new_one);
        confirmPrivatePwdInput = (MyEditText) findView(R.id.et_private_pwd_new_two);
        commitButton = (TextView) findView(R.id.tv_commit);
        phoneNumberView = (TextView) findView(R.id.tv_phone_number);
        getCodeView = (TextView) findView(R.id.tv_get_code);
        verificationCodeInput = (EditText) findView(R.id.et_verification_code);

        // Starts disabled; only updateCommitButtonState enables it. The phone view has no watcher,
        // so the state is re-checked only when the code or a password is edited.
        commitButton.setEnabled(false);
        // Falls back to an empty phone number, which fails the length check in
        // updateCommitButtonState.
        phoneNumberView.setText(PreferenceStore.getStringOrDefault("login_phone", ""));
    }

    @Override
    protected void onDataLoaded() {

        // Relies on the views that onContentReady looked up; they are used here without null
        // checks.
        commitButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                submitNewPassword();
            }
        });
        getCodeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showCaptcha();
            }
        });

        // Only afterTextChanged does work, so the button state is re-evaluated after each edit is
        // applied.
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButtonState();
            }
        });

        addPwdWatcher(newPrivatePwdInput);
        addPwdWatcher(confirmPrivatePwdInput);
        /** 验证码返回参数监听 */
        captchaListener = new CaptchaListener() {
            @Override
            public void onValidate(String result, String validate, String message) {
                // A non-empty validate token means the captcha passed. The view is made
                // unclickable so a second SMS request cannot start while one is pending. It
                // becomes clickable again when the send fails or the countdown ends.
                if (!TextUtils.isEmpty(validate)) {
                    requestSmsCode(validate);
                    getCodeView.setClickable(false);
                    Logger.log(validate);
                } else {
                    ToastUtils.show((Object) getText(R.string.verification_failure).toString());
                    getCodeView.setClickable(true);
                }

            }

            @Override
            public void onError(int code, String msg) {
                // onError, onCancel and onClose all make the get-code view clickable again so the
                // user can retry the captcha.
                getCodeView.setClickable(true);
                ToastUtils.show((Object) getText(R.string.verification_failure).toString());
            }

            @Override
            public void onCancel() {
                getCodeView.setClickable(true);
            }

            @Override
            public void onClose() {
                getCodeView.setClickable(true);
            }

            @Override
            public void onReady() {

            }
        };
    }

    @Override
    protected void initData() {
    }

    private void loadRecentContacts() {
        // The query is asynchronous; all filtering, matching and deletion happen inside onResult.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                // Any code other than 200, or a null list, only logs and returns, so exitPage is
                // not reached and the page stays open.
                if (code != 200 || recents == null) {
                    Logger.log("获取数据错误" + code);
                    return;
                }
                Logger.log(recents.size()+"==>消息大小");
                ArrayList<RecentContact> list = new ArrayList<>(recents.size());
                // keep contacts that have content, unread messages or a draft
                int n = recents.size();
                for (int i = 0; i < n; i++) {
                    RecentContact r = recents.get(i);
                    // A session is kept if it has content, unread messages, or a non-empty string
                    // under the "draft" key of its extension map.
                    if (!TextUtils.isEmpty(r.getContent()) ||
                            r.getUnreadCount() > 0 ||
                            r.getExtension() != null && !TextUtils.isEmpty((String)r.getExtension().get("draft"))) {
                        list.add(r);
                    }
                }
                recentContacts = list;

                matchedContacts = new ArrayList<>();
                // Pairs each private-list id with every recent session. For example, ids [a, b]
                // and sessions [b, c] give matchedContacts [b].
                for (int i = 0; i < privateList.size(); i++) {
                    for (int j = 0; j < recentContacts.size(); j++) {
                        String id = privateList.get(i).getId();
                        // Private-list entries with an empty id are skipped, so they never match a
                        // session.
                        if (!TextUtils.isEmpty(id) && id.equals(recentContacts.get(j).getContactId())) {
                            matchedContacts.add(recentContacts.get(j));
                        }
                    }
                }
                // remove the sessions and chat history of the private contacts
                if (matchedContacts.size() > 0) {
                    for (int m = 0; m < matchedContacts.size(); m++) {
                        // For each matched contact, deletes the session entry, then clears its
                        // chat history using the contact id and session type.
                        NIMClient.getService(MsgService.class).deleteRecentContact(matchedContacts.get(m));
                        NIMClient.getService(MsgService.class).clearChattingHistory(matchedContacts.get(m).getContactId(), matchedContacts.get(m).getSessionType());
                    }
                }
                exitPage();
            }
        });
    }

    private void loadPrivateList() {
        String access_token = PreferenceStore.getString("access_token");
        // Only the access token is sent; the response lists the private chat contacts whose
        // sessions are cleared.
        LiveDataRequest req = (LiveDataRequest) HttpClient.request(ApiUrls.BASE_URL + ApiUrls.PRIVATE_CHAT_LIST)
                .param("access_token", access_token);
        req.execute(new ResponseCallback<GetPrivateListBean>(dialogProvider, true,false) {
            @Override
            public void onSuccess(GetPrivateListBean data) {
                handlePrivateList(data);
            }

            @Override
            public void onError(ApiException e) {
                // On failure nothing is deleted and exitPage is not called, so the user stays on
                // this page.
                super.onError(e);

            }

            private void handlePrivateList(GetPrivateListBean bean) {
                // An empty list skips the contact query and exits immediately.
                privateList = bean.getList();
                if (privateList.size() > 0) {
                    loadRecentContacts();
                } else {
                    exitPage();
                }
            }
        });
    }

    private void submitNewPassword() {
        String access_token = PreferenceStore.getString("access_token");
        // The first password input is sent as new_scan_pwd and the second as new_hidden_pwd. They
        // are separate values, not a confirmation pair, and the code never checks that they are
        // equal.
        LiveDataRequest req = (LiveDataRequest) HttpClient.request(ApiUrls.BASE_URL + ApiUrls.RESET_PRIVATE_PWD)
                .param("access_token", access_token)
                .param("phone", phoneNumberView.getText().toString().trim())
                .param("code", verificationCodeInput.getText().toString().trim())
                .param("area_code", PreferenceStore.getStringOrDefault("login_phone_area_code", ""))
                .param("new_scan_pwd", newPrivatePwdInput.getText().toString().trim())
                .param("new_hidden_pwd", confirmPrivatePwdInput.getText().toString().trim());
        req.execute(new HttpCallback2<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator shown here is dismissed in both handlePrivateResult and
                // onError.
                showLoading(true);
            }

            @Override
            public void onSuccess(String data) {
                handlePrivateResult(data);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                ToastUtils.show(e.getMessage());
            }

            private void handlePrivateResult(String result) {
                dismissLoading();
                // The raw response string is parsed as JSON; a code of 0 counts as success, and
                // any other code shows the server's msg.
                PrivateResultBean bean = JSONObject.parseObject(result).toJavaObject(PrivateResultBean.class);
                if (bean.getCode() == 0) {
                    // loadPrivateList runs asynchronously, so both passwords are stored locally
                    // before the list request returns.
                    loadPrivateList();
                    PreferenceStore.setString("private_message_true_pwd", newPrivatePwdInput.getText().toString().trim());
                    PreferenceStore.setString("private_message_fake_pwd", confirmPrivatePwdInput.getText().toString().trim());
                    ToastUtils.show(bean.getInfo());
                } else {
                    ToastUtils.show(bean.getMsg());
                }
            }
        });
    }

    /**
     * Attaches the same re-check as the code input, so editing either password re-evaluates the
     * commit button.
     */
    private void addPwdWatcher(MyEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButtonState();
            }
        });
    }

    private void updateCommitButtonState() {
        // The phone needs more than 6 characters, the code exactly 5, and each password at least 6
        // after trimming. For example, the code "1234" keeps the button disabled, while "12345"
        // with a 7-digit phone and two 6-character passwords enables it.
        boolean phoneValid = phoneNumberView.getText().toString().trim().length() > 6;
        boolean codeValid = verificationCodeInput.getText().toString().trim().length() == 5;
        boolean newPrivatePwdValid = newPrivatePwdInput.getText().toString().trim().length() > 5;
        boolean confirmPrivatePwdValid = confirmPrivatePwdInput.getText().toString().trim().length() > 5;

        // The non-short-circuit & evaluates every check, but the outcome matches && because all
        // operands are plain booleans.
        if (phoneValid & codeValid & newPrivatePwdValid & confirmPrivatePwdValid) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    private void requestSmsCode(String validate) {
        // The phone text is sent untrimmed here, while submitNewPassword trims it.
        LiveDataRequest req = (LiveDataRequest) HttpClient.request(ApiUrls.BASE_URL + ApiUrls.SEND_SMS_CODE)
                .param("phone", phoneNumberView.getText().toString())
                .param("NECaptchaValidate", validate)
                .param("area_code", PreferenceStore.getStringOrDefault("login_phone_area_code", ""));

        req.execute(new ResponseCallback<CommonBean>(dialogProvider, true,false) {
            @Override
            public void onSuccess(CommonBean data) {
                handleSmsResult(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Makes the get-code view clickable again after a failed send, because no
                // countdown will start.
                getCodeView.setClickable(true);
            }

            private void handleSmsResult(CommonBean data) {
                ToastUtils.show((Object) getText(R.string.verification_code_send_success).toString());
                // The countdown starts only after the server accepts the SMS request.
                startCountdown();
            }
        });
    }

    private void startCountdown() {
        // intervalRange(0, 61, 0, 1s) emits 0 through 60, the first immediately and the rest one
        // second apart. The label therefore reads 60s down to 0s over about 60 seconds, then
        // completes.
        countdownDisposable = Flowable.intervalRange(0L, (long) 60 + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long num) throws Exception {
                        getCodeView.setText(String.valueOf((long) 60 - num) + "s");
                        // Set on every tick, so the view stays unclickable for the whole
                        // countdown.
                        getCodeView.setClickable(false);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // On completion the label switches to the retry text and taps are accepted
                        // again.
                        getCodeView.setText(getText(R.string.get_again).toString());
                        getCodeView.setClickable(true);
                    }
                }).subscribe();
    }

    private void showCaptcha() {
        // Uses the no-sense intelligent mode with a 10000 ms timeout; touching outside does not
        // dismiss the captcha. Results go to captchaListener, which is built in onDataLoaded.
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(ServerConfig.appSecret)
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .listener(captchaListener)
                .timeout(10000)
                .languageType(languageType)
                .touchOutsideDisappear(false)
                .build(getActivity());

        // init must run before validate; the outcome arrives asynchronously through
        // captchaListener.
        Captcha.getInstance().init(configuration).validate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the captcha singleton and disposes the countdown, so later ticks do not update
        // views that no longer exist.
        Captcha.getInstance().destroy();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }
}
