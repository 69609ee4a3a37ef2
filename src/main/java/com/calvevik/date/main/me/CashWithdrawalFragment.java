/*
 * Lets the user withdraw money from the wallet chosen by the wallet_type argument. initData fills
 * the balance from the cached user and requests the withdrawal limits from the server. A tap
 * validates the typed amount against those limits, then opens three dialogs in order: payout
 * account, confirm again and verification code. The last dialog sends the withdrawal request. On
 * success it refreshes the user, posts a WithdrawEvent and closes the host activity. The fragment
 * listens on EventBus from onCreate to onDestroy, so a finished identity check can refresh the
 * user data used in validation.
 */
package com.calvevik.date.main.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.WithDrawAccountDialog;
import com.calvevik.date.dialog.WithdrawAccountVerifyDialog;
import com.calvevik.date.dialog.WithdrawConfirmAgainDialog;
import com.calvevik.date.eventbus.RealNameEvent;
import com.calvevik.date.eventbus.WithdrawEvent;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.LoginActivity;
import com.calvevik.date.main.bean.WithDrawConfigBean;
import com.calvevik.date.main.http.comm.model.WithdrawalsConfig;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CashWithdrawalFragment extends BaseDataFragment {
    private static final String TAG = "CashWithdrawalFragment";
    /**
     * 1 is the main wallet and 2 the activity wallet. With any other value no balance is shown and
     * a tap does nothing.
     */
    private int walletType;
    /**
     * Copied from the user's is_identified. A value of 0 sends wallet-2 withdrawals to the
     * identity screen.
     */
    private int identifiedState;
    /**
     * Fixed to 2 just before each withdrawal request.
     */
    private int payType;
    /**
     * Holds the nick name typed into the account dialog and is sent as real_name.
     */
    private String realName;
    /**
     * Code from the verification dialog, read by applyWithdraw.
     */
    private String verifyCode;

    private TextView walletTypeTextView;
    private TextView valueTextView;
    private EditText inputEditText;
    private TextView actionTextView;

    private UserInfo userInfo;
    /**
     * Filled from the server response in loadWithdrawConfig. If it is still null at submit time,
     * it is taken from GlobalConfigManager's app config.
     */
    private WithdrawalsConfig withdrawalsConfig;

    public static CashWithdrawalFragment newInstance(int walletType) {
        Bundle bundle = new Bundle();
        bundle.putInt("wallet_type", walletType);
        CashWithdrawalFragment fragment = new CashWithdrawalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void parseArguments(@NonNull Bundle args) {
        // A missing argument falls back to the main wallet, 1.
        this.walletType = args.getInt("wallet_type", 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, so EventBus stops delivering to
        // this fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getIsIdentified(RealNameEvent event) {
        if (event.isIdentified()) {
            //更新用户信息
            observeUser();
        }
    }

    @Override
    protected View createContentView(@NonNull ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_cash,
                container, false);
    }

    @Override
    protected void onContentReady() {
        initTopBar();
        walletTypeTextView = findView(R.id.frag_cashw_wallet_type_tv);
        valueTextView = findView(R.id.frag_cash_val_tv);
        inputEditText = findView(R.id.frag_cash_input_edt);
        actionTextView = findView(R.id.frag_cash_action_tv);
    }

    private void initTopBar() {
        setTopBarTitle(getString(R.string.cash_w));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
    }

    @Override
    protected void initData() {
        // The button stays disabled unless a logged-in user is found below.
        actionTextView.setEnabled(false);
        userInfo = UserSession.getInstance().getUser();
        if (null != userInfo) {
            identifiedState = userInfo.getIs_identified();
            // Both wallet types show and prefill real_money, so the input starts at the full
            // balance.
            if (walletType == 1) {
                valueTextView.setText(userInfo.getReal_money());
                inputEditText.setText(userInfo.getReal_money());
            } else if (walletType == 2) {//活动钱包
                valueTextView.setText(userInfo.getReal_money());
                inputEditText.setText(userInfo.getReal_money());
            }
            actionTextView.setEnabled(true);
        } else {
            // Without a cached user the host activity is closed, but the config request below is
            // still sent.
            ToastUtils.show(getString(R.string.no_login));
            finishHostActivity();
        }
        loadWithdrawConfig();

    }

    private void loadWithdrawConfig() {
        // The token is read from preferences here, whereas applyWithdraw takes it from
        // UserSession.
        String token = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.configIndexPath).addParam("access_token", token).execute(new ApiCallback<WithDrawConfigBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(@Nullable WithDrawConfigBean data) {
                saveConfig((WithDrawConfigBean) data);
            }

            @Override
            public void onError(@Nullable ApiException exception) {
                // Failure is only logged. withdrawalsConfig stays null, and submitWithdraw later
                // falls back to the global config.
                Logger.log(TAG, exception.getMessage());
            }

            @Override
            public void onCompleted() {

            }

            public void saveConfig(WithDrawConfigBean withDrawConfigBean) {
                WithDrawConfigBean.WithdrawBean withdrawConfigBean = withDrawConfigBean.getWithdraw();
                // Serialising the server bean and parsing it back copies every field whose JSON
                // name matches into a WithdrawalsConfig. The rest of the class then works with one
                // config type whichever source it came from.
                withdrawalsConfig = new Gson().fromJson(new Gson().toJson(withdrawConfigBean), WithdrawalsConfig.class);
                Logger.log(TAG, new Gson().toJson(withdrawalsConfig));
            }

        });
    }

    @Override
    protected void onDataLoaded() {
        actionTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                submitWithdraw();
            }
        });
    }

    private void submitWithdraw() {
        String inputStr = inputEditText.getText().toString().trim();
        double inputDouble;
        try {
            // An empty or non-numeric amount, for example "abc", ends the tap with no message.
            inputDouble = Double.parseDouble(inputStr);
        } catch (NumberFormatException e) {
            return;
        }
        if (null == withdrawalsConfig) {
            withdrawalsConfig = GlobalConfigManager.getInstance().getAppConfig().getWithdrawalsConfig();
        }
        Logger.log(TAG, new Gson().toJson(withdrawalsConfig));

        if (walletType == 1) {
            // Any has_withdraw value other than 1 counts as a first withdrawal, and only the
            // first-time minimum is checked.
            if (Integer.parseInt(userInfo.getHas_withdraw()) != 1) {//第一次提现
                // Limits are parsed as whole numbers, while the amount may be decimal. With a
                // first minimum of "10", 9.5 is refused with a toast and 10 opens the account
                // dialog.
                if (inputDouble < Integer.parseInt(withdrawalsConfig.getWithdraw_price_first_min())) {
                    ToastUtils.show((Object) String.format(getString(R.string.withdraw_first_price_min), withdrawalsConfig.getWithdraw_price_first_min()));
                } else {
                    showAccountDialog(inputStr);
                }
            } else {
                // Later withdrawals must lie between min and max inclusive. For example, min 10
                // and max 5000 refuse 6000 with the max message.
                if (inputDouble < Integer.parseInt(withdrawalsConfig.getWithdraw_price_min())) {
                    ToastUtils.show((Object) String.format(getString(R.string.withdraw_price_min), withdrawalsConfig.getWithdraw_price_min()));
                } else if (inputDouble > Integer.parseInt(withdrawalsConfig.getWithdraw_price_max())) {
                    ToastUtils.show((Object) String.format(getString(R.string.withdraw_price_max), withdrawalsConfig.getWithdraw_price_max()));
                } else {
                    // The daily cap compares the user's withdraw_count with withdraw_times_in_day.
                    // A count of 3 against a cap of 3 is refused.
                    if (Integer.parseInt(userInfo.getStatistic().getWithdraw_count()) >= Integer.parseInt(withdrawalsConfig.getWithdraw_times_in_day())) {
                        ToastUtils.show((Object) String.format(getString(R.string.withdraw_count), withdrawalsConfig.getWithdraw_times_in_day()));
                    } else {
                        showAccountDialog(inputStr);
                    }
                }
            }

        } else if (walletType == 2) {//活动钱包
            // An unverified user is sent to identity verification instead, unless
            // FeatureFlags.isDebugMode is on. The amount is not checked in that case.
            if (identifiedState == 0 && !FeatureFlags.isDebugMode) {
                RealIdentityActivity.start(requireContext());
            } else {
                // Same checks as the main wallet, but using the activity_ prefixed limits and
                // activity_has_withdraw. The daily count still comes from the shared statistic
                // withdraw_count.
                if (Integer.parseInt(userInfo.getActivity_has_withdraw()) != 1) {//第一次提现
                    if (inputDouble < Integer.parseInt(withdrawalsConfig.getActivity_withdraw_price_first_min())) {
                        ToastUtils.show((Object) String.format(getString(R.string.withdraw_first_price_min), withdrawalsConfig.getActivity_withdraw_price_first_min()));
                    } else {
                        showAccountDialog(inputStr);
                    }
                } else {
                    if (inputDouble < Integer.parseInt(withdrawalsConfig.getActivity_withdraw_price_min())) {
                        ToastUtils.show((Object) String.format(getString(R.string.withdraw_price_min), withdrawalsConfig.getActivity_withdraw_price_min()));
                    } else if (inputDouble > Integer.parseInt(withdrawalsConfig.getActivity_withdraw_price_max())) {
                        ToastUtils.show((Object) String.format(getString(R.string.withdraw_price_max), withdrawalsConfig.getActivity_withdraw_price_max()));
                    } else {
                        if (Integer.parseInt(userInfo.getStatistic().getWithdraw_count()) >= Integer.parseInt(withdrawalsConfig.getActivity_withdraw_times_in_day())) {
                            ToastUtils.show((Object) String.format(getString(R.string.withdraw_count), withdrawalsConfig.getActivity_withdraw_times_in_day()));
                        } else {
                            showAccountDialog(inputStr);
                        }
                    }
                }

            }
        }
    }

    /**
     * Opens the first of three chained dialogs. The validated amount string is carried through the
     * lambdas to the confirm step.
     */
    private void showAccountDialog(final String inputStr) {
        final WithDrawAccountDialog accountDialog = new WithDrawAccountDialog();
        accountDialog.showDialog(this.getChildFragmentManager());
        accountDialog.setOnWithdrawAccountListener((realID, nickName) -> onAccountEntered(inputStr, realID, nickName));
    }

    private void onAccountEntered(String inputStr, String realID, String nickName) {
        realName = nickName;
        // The account and name are stored in preferences before confirmation, so they stay saved
        // even if the user backs out afterwards.
        PreferenceStore.setString("alipay_account", realID);
        PreferenceStore.setString("alipay_nick_name", nickName);
        // The confirm dialog is given the amount string. It and the verify dialog use
        // getFragmentManager, unlike the account dialog, which uses the child manager.
        WithdrawConfirmAgainDialog dialog = WithdrawConfirmAgainDialog.newInstance(inputStr);
        dialog.showDialog(getFragmentManager());
        dialog.setOnConfirmAgainListener(() -> showVerifyDialog(realID));
    }

    private void showVerifyDialog(String realID) {
        WithdrawAccountVerifyDialog accountVerifyDialog = new WithdrawAccountVerifyDialog();
        accountVerifyDialog.showDialog(getFragmentManager());
        accountVerifyDialog.setOnVerifyListener(code -> onCodeEntered(realID, code));
    }

    private void onCodeEntered(String realID, String code) {
        verifyCode = code;
        // realID from the account dialog is passed on and sent as the phone parameter.
        applyWithdraw(realID);
    }

    private void applyWithdraw(String phone) {
        this.payType = 2;
        if (UserSession.getInstance().isLoggedIn()) {
            // The amount is read again from the input at request time rather than taken from the
            // string validated in submitWithdraw.
            String inputStr = inputEditText.getText().toString().trim();
            showLoading(false);
            HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.toWithdrawPath)
                    .addParam("access_token", UserSession.getInstance().getAccessToken())
                    .addParam("money", inputStr)
                    .addParam("order_src", String.valueOf(1))
                    .addParam("wallet_type", String.valueOf(walletType))
                    .addParam("code", verifyCode)
                    .addParam("phone", phone)
                    .addParam("real_name", realName)
                    .addParam("pay_type", String.valueOf(payType))
                    .execute(new ApiCallback<Object>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(@Nullable ApiException exception) {
                            dismissLoading();
                            ToastUtils.show(exception.getMessage());
                        }

                        @Override
                        public void onSuccess(@Nullable Object data) {
                            dismissLoading();
                            observeUser();
                            // Other EventBus subscribers learn that a withdrawal went through
                            // before the host activity is finished.
                            EventBus.getDefault().post(new WithdrawEvent(true));
                            ToastUtils.show(getString(R.string.apply_success));
                            finishHostActivity();
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        } else {
            // Without a session the user is sent to login and no request is made.
            ActivityNavigator.startActivity(requireContext(), LoginActivity.class);
        }
    }

    /**
     * 更新用户信息
     */
    private void observeUser() {
        // Observed with this fragment as the owner, and each delivered user goes to onUserChanged.
        ApiRepository.getInstance().fetchUserInfo(UserSession.getInstance().getAccessToken(), false).observe(this, this::onUserChanged);
    }

    private void onUserChanged(UserInfo userInfo) {
        // A null result is ignored and the previous user is kept. Only the balance label is
        // refreshed, not the input field.
        if (userInfo != null) {
            this.userInfo = userInfo;
            identifiedState = this.userInfo.getIs_identified();
            valueTextView.setText(userInfo.getReal_money());
        }
    }

    /**
     * This screen uses neither the base class's loading page nor its empty page. The withdrawal
     * request shows showLoading instead.
     */
    @Override
    protected boolean hasLoadingPage() {
        return false;
    }

    @Override
    protected boolean hasEmptyPage() {
        return false;
    }
}
