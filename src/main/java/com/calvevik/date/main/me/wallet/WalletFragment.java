/*
 * Wallet screen that shows the user's balances and offers withdrawal, exchange and bill
 * navigation. It starts on a loading page, then observes the global config manager's loading
 * LiveData. Once that reports success, it sets the free-charge label from the withdrawal config,
 * asks the session to refresh the user and binds every user-info update to the balance views. An
 * exchange runs from the dialog through doExchange and requestExchange to onExchangeResult, and
 * the isExchanging flag carries a success into the next user-info update, which closes the loading
 * view and shows a toast. A WithdrawEvent from the EventBus reloads only the main balance.
 */
package com.calvevik.date.main.me.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.WithdrawEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.http.comm.model.WithdrawalsConfig;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.ExchangeDialogFragment;
import com.calvevik.date.view.dialog.PromptDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletFragment extends BaseDataFragment {

    /**
     * Factory. It returns a new instance with no arguments.
     */
    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    /**
     * View fields are looked up in onContentReady and are null before it, so every method that
     * writes to them depends on that hook having run.
     */
    private TextView tvMoney;
    private TextView tvRealMoney;
    private TextView tvLockMoney;
    private TextView tvDayReward;
    private TextView tvFreezeMoney;
    private LinearLayout llCurrExchange;
    private LinearLayout llCurrIncome;
    private TextView tvFreeCharge;
    private TextView tvExchangeFlower;
    /**
     * Set only after a successful exchange request and cleared by the next user-info update, so
     * the success toast appears once per exchange.
     */
    private boolean isExchanging;

    @Override
    protected View createContentView( ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(
                R.layout.fragment_wallet, container, false);
    }

    @Override
    protected View createEmptyView( ViewGroup container) {
        // No empty view is supplied, which matches hasEmptyPage returning false below.
        return null;
    }

    @Override
    protected View createLoadingView( ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container,
                false);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return false;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so refreshMoney receives events for the
        // fragment's whole life and the default bus drops its reference afterwards.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the UI thread because of ThreadMode.MAIN, and only events flagged as a withdrawal
     * trigger a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMoney(WithdrawEvent withdrawEvent) {
        if (withdrawEvent.isWithdraw()) {
            reloadMoney();
        }
    }

    /**
     * Fetches fresh user info with the current access token but updates only the main balance,
     * unlike bindUserInfo, which fills every balance field.
     */
    private void reloadMoney() {
        ApiRepository.getInstance().fetchUserInfo(UserSession.getInstance().getAccessToken(), false)
                .observe(this, this::showMoney);

    }

    private void showMoney(UserInfo userInfo) {
        // A null result leaves the previous balance on screen.
        if (userInfo != null) {
            tvMoney.setText(userInfo.getMoney());
        }
    }

    @Override
    protected void onContentReady() {
        setupTitleBar();
        tvMoney = (TextView) findView(R.id.frag_wallet_ww_val_tv);
        tvRealMoney = (TextView) findView(R.id.frag_wallet_real_tv);
        tvLockMoney = (TextView) findView(R.id.frag_wallet_lock_tv);
        tvExchangeFlower = (TextView) findView(R.id.frag_wallet_exchange_flower_tv);
        tvDayReward = (TextView) findView(R.id.frag_wallet_ww_curr_income_val_tv);
        tvFreezeMoney = (TextView) findView(R.id.frag_wallet_ww_exm_curr_income_val_tv);

        final TextView cashView = (TextView) findView(R.id.frag_wallet_cash_tv);

        // Tapping the balance block opens the withdrawal rules dialog.
        findView(R.id.frag_wallet_ww_ll).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showWithdrawalRules();
            }
        });

        cashView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The analytics event is tracked before goWithdraw decides where the user goes.
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent129);
                goWithdraw();
            }
        });

        llCurrIncome = (LinearLayout) findView(R.id.frag_wallet_ww_curr_income_ll);
        llCurrExchange = (LinearLayout) findView(R.id.frag_wallet_ww_curr_exc_ll);
        tvFreeCharge = (TextView) findView(R.id.frag_wallet_income_free_charge_tv);
    }

    private void showWithdrawalRules() {
        // Returns without a dialog when the config has no withdrawal section, and the rule text
        // comes from that config, not from resources.
        final WithdrawalsConfig config = GlobalConfigManager.getInstance().getAppConfig().getWithdrawalsConfig();
        if (config == null) {
            return;
        }

        final PromptDialogFragment promptDialog = PromptDialogFragment
                .newInstance(false);
        promptDialog.setTitleText(getString(R.string.income_withdrawal_rules));
        // Repeated blank lines in the configured rule text are collapsed before display.
        promptDialog.setMessage(trimRepeatedNewlines(config.getWithdraw_rude()));
        promptDialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                promptDialog.dismiss();
            }

            @Override
            public void onCancel() {
                promptDialog.dismiss();
            }
        });
        promptDialog.show(getChildFragmentManager(), "PromptDialogFragment");
    }

    /**
     * Collapses each run of two or more newline characters into one: the regex captures a newline
     * that is followed by repeats of itself, and the replacement keeps a single copy, so
     * "a\n\n\nb" becomes "a\nb". Null or empty input is returned unchanged.
     */
    private String trimRepeatedNewlines( String input) {
        if (!TextUtils.isEmpty(input)) {
            return input.replaceAll("(\\n)\\1+", "$1");
        } else {
            return input;
        }
    }

    /**
     * Float.parseFloat throws NumberFormatException on non-numeric text and NullPointerException
     * on null.
     */
    private float parseFloatValue( String value) {
        return Float.parseFloat(value);
    }

    /**
     * Puts the minimum amount into the exchange_rules string and shows it in a tips dialog that
     * either button simply closes.
     */
    private void showExchangeRules( String withdraw_price_min) {
        final TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(false);
        tipsDialog.setTipsText(getString(R.string.exchange_rules, withdraw_price_min));
        tipsDialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                tipsDialog.dismiss();
            }

            @Override
            public void onCancel() {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    /**
     * The right-hand text of the top bar opens the bill list, as handled in
     * onTopBarRightTextClick.
     */
    private void setupTitleBar() {
        setTopBarTitle(getString(R.string.me_wallet));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarRightText(getString(R.string.bill));
        setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_33));
        setTopBarBottomLineVisible(true);
    }

    @Override
    protected void onTopBarRightTextClick() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent130);
        // Passes 0 to startAccountBill, the same value the income row uses, while the exchange row
        // passes 2.
        CommActivity.startAccountBill(requireContext(), 0);
    }

    @Override
    protected void onFirstLoad() {
        // Wallet loading starts only on first load, by observing the config manager's loading
        // state.
        observeWithdrawConfig();
    }

    private void observeWithdrawConfig() {
        GlobalConfigManager.getInstance().getLoadingLiveData().observe(this, this::onWithdrawConfigLoaded);
    }

    /**
     * A true value initialises the wallet and swaps the loading page for content. A false value
     * with a network available asks for the global config again, and because the observer stays
     * registered, a later value posted to the same LiveData calls this method again. Without a
     * network only a toast is shown, and showContent is not called.
     */
    private void onWithdrawConfigLoaded(Boolean success) {
        if (success) {
            initWalletInfo();
            showContent();
            return;
        }
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            GlobalConfigManager.getInstance().loadGlobalConfig(false);
        } else {
            ToastUtils.show(getString(R.string.network_error));
        }
    }

    /**
     * The free-charge label is shown only when the configured withdraw rate is exactly "0", and a
     * missing config or withdrawal section leaves the label as laid out. The user refresh is
     * requested before the observer is attached to the session's user-info LiveData, whose updates
     * go to onUserInfoChanged.
     */
    private void initWalletInfo() {
        final AppConfig config = GlobalConfigManager.getInstance()
                .getAppConfig();
        if (config != null) {
            WithdrawalsConfig withdrawalsConfig = config.getWithdrawalsConfig();
            if (withdrawalsConfig != null) {
                if (isFreeCharge(withdrawalsConfig.getWithdraw_rate())) {
                    tvFreeCharge.setVisibility(View.VISIBLE);
                } else {
                    tvFreeCharge.setVisibility(View.GONE);
                }
            }
        }
        UserSession.getInstance().refreshUserInfo(false, true);
        UserSession.getInstance().getUserInfoLive().observe(this, this::onUserInfoChanged);
    }

    /**
     * When an exchange is pending, loading is dismissed first. A null event falls back to the
     * session's cached user, and a non-null event with null content binds nothing. After binding,
     * a pending exchange is cleared and reported with a success toast.
     */
    private void onUserInfoChanged(Event<UserInfo> event) {
        if (isExchanging) {
            dismissLoading();
        }
        UserInfo user = null;
        if (event != null) {
            user = event.peekContent();
            if (user != null) {
                bindUserInfo(user);
            }
        } else {
            bindUserInfo(UserSession.getInstance().getUser());
        }
        if (isExchanging) {
            isExchanging = false;

            ToastUtils.show(getString(R.string.exchange_success));
        }
    }

    /**
     * Money, day reward and freeze money are shown as returned, while real and locked money get
     * their resource labels prepended: a real money of "12.5" shows as the money_real string
     * followed by 12.5.
     */
    private void bindUserInfo(UserInfo user) {
        if (user != null) {
            tvMoney.setText(user.getMoney());
            tvRealMoney.setText(getString(R.string.money_real) + user.getReal_money());
            tvLockMoney.setText(getString(R.string.money_lock) + user.getLock_money());
            tvDayReward.setText(user.getDay_reward());
            tvFreezeMoney.setText(user.getFreeze_money());
        }
    }

    /**
     * This is a plain string comparison: "0" counts as free, while "0.0", "0.00", an empty rate or
     * a null rate do not.
     */
    private boolean isFreeCharge( String rate) {
        Logger.debug("isFreeCharge rate===>" + rate);
        return !TextUtils.isEmpty(rate) && "0".equals(rate);
    }

    @Override
    protected void initData() {
        // showContent in onWithdrawConfigLoaded is the call that replaces this loading page.
        showLoading2();
    }

    /**
     * The income row opens the bill list with 0 and the exchange row opens it with 2. The exchange
     * text opens the exchange dialog with reSetting false.
     */
    @Override
    protected void onDataLoaded() {
        //个人钻石 - 收益
        llCurrIncome.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startAccountBill(requireContext(), 0);
            }
        });
        //个人钻石 - 兑换
        llCurrExchange.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startAccountBill(requireContext(), 2);
            }
        });

        tvExchangeFlower.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent128);
                showExchangeDialog(false);
            }
        });
    }

    /**
     * Requires a logged-in session with a cached user and a real-money balance above zero, so
     * "0.00" or an empty value shows the no-balance toast instead. The dialog cannot be cancelled,
     * and the amount entered in it goes to doExchange together with the reSetting flag.
     */
    private void showExchangeDialog(boolean reSetting) {
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser()
                != null) {
            String money = UserSession.getInstance().getUser().getReal_money();
            if (TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0) {
                ToastUtils.show(getString(R.string.no_balance));
                return;
            }
            final ExchangeDialogFragment exchangeDialog = ExchangeDialogFragment.newInstance(money);
            exchangeDialog.setCancelable(false);
            exchangeDialog.setConfirmText(getString(R.string.confirm_exchange));
            exchangeDialog.setOnExchangeListener(new ExchangeDialogFragment.OnExchangeListener() {
                @Override
                public void onExchange( String editMoney) {
                    doExchange(exchangeDialog, reSetting, editMoney);
                }
            });
            exchangeDialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
                @Override
                public void onConfirm() {
                    exchangeDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    exchangeDialog.dismiss();
                }
            });
            exchangeDialog.show(getChildFragmentManager(), "ExchangeDialogFragment");
        } else {
            ToastUtils.show(getString(R.string.no_login));
        }
    }

    /**
     * The dialog is dismissed first, and an empty amount ends the flow after only a log line.
     */
    private void doExchange(ExchangeDialogFragment exchangeDialog, boolean reSetting, String editMoney) {
        exchangeDialog.dismiss();
        final String message = "onExchange===>" + editMoney;
        Logger.info(message);
        if (!TextUtils.isEmpty(editMoney)) {
            requestExchange(editMoney, reSetting);
        }
    }

    /**
     * Login is checked again here, separately from the check made before the dialog opened. The
     * request sends the token, the amount, "2" when reSetting is true or "1" otherwise, and "1" as
     * the last argument.
     */
    private void requestExchange( String amount, boolean reSetting) {
        if (UserSession.getInstance().isLoggedIn()) {
            showLoading(true);
            String token = UserSession.getInstance().getAccessToken();
            ApiRepository.getInstance().updateSettings(token, amount, String.valueOf(reSetting ? 2 : 1), String.valueOf(1))
                    .observe(this, this::onExchangeResult);
        } else {
            ToastUtils.show(getString(R.string.no_login));
        }
    }

    /**
     * On success the loading view stays up and isExchanging is set, so the next user-info update
     * handled by onUserInfoChanged closes it and shows the toast. On failure the loading view
     * closes at once with no message.
     */
    private void onExchangeResult(Boolean success) {
        if (success) {
            isExchanging = true;
            UserSession.getInstance().refreshUser(false);
        } else {
            dismissLoading();
        }
    }

    /**
     * Nothing happens without a withdrawal config and a cached user, and outside debug mode an
     * unidentified user is sent to real-name identification. When the session treats
     * activity_has_withdraw as true the minimum is withdraw_price_min, otherwise
     * withdraw_price_first_min. With a balance of "5" and a minimum of "10", 5 < 10 shows the
     * exchange rules dialog, while a balance of "10" or an empty minimum opens the withdrawal web
     * page.
     */
    private void goWithdraw() {
        final WithdrawalsConfig config = GlobalConfigManager.getInstance().getAppConfig().getWithdrawalsConfig();
        final UserInfo user = UserSession.getInstance().getUser();
        if (config != null && user != null) {
            if (!FeatureFlags.isDebugMode && !UserSession.getInstance().isTrueValue(String.valueOf(user.getIs_identified()))) {
                ToastUtils.showToast(getString(R.string.pls_first_real_identity));
                RealIdentityActivity.start(requireActivity());
                return;
            }
            String ww_val = user.getMoney();
            //钻石体现
            final String withdraw_price_first_min;
            if (UserSession.getInstance().isTrueValue(user.getActivity_has_withdraw())) {
                withdraw_price_first_min = config.getWithdraw_price_min();
            } else {
                withdraw_price_first_min = config.getWithdraw_price_first_min();
            }

            Logger.debug("===>" + ww_val + ": ==" + withdraw_price_first_min);

            if (!TextUtils.isEmpty(withdraw_price_first_min)
                    && parseFloatValue(ww_val) < parseFloatValue(withdraw_price_first_min)) {
                showExchangeRules(withdraw_price_first_min);
            } else {
                WebViewActivity.startWebView(requireActivity(), ApiUrls.withdrawUrl);
            }
        }
    }
}
