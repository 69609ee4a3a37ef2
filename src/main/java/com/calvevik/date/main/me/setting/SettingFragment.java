/*
 * Builds the settings screen: initView finds the rows, wires the beauty row and shows the rows
 * that depend on the user, and initData loads the stored switch state, starts the upgrade check
 * and creates the WeChat client. onDataLoaded wires the other click handlers and the invitation
 * switch. Most rows just open other screens through CommActivity or WebViewActivity, while the
 * invitation switch, WeChat bind/unbind and the upgrade check go through HttpClient and update
 * this fragment's fields when the reply arrives. WeChat binding takes two steps: sendAuthRequest
 * starts authorisation, and the resulting code arrives later as an EventBus MsgEvent that triggers
 * bindWechat.
 */
package com.calvevik.date.main.me.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.ConfirmNoBgDialog;
import com.calvevik.date.dialog.ExitLoadingDialogFragment;
import com.calvevik.date.dialog.UpgradeDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.UpgradeBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides views found in initView, the fields hold state shared between the async callbacks and
 * the click handlers.
 */
public class SettingFragment extends BaseLazyFragment {
    private RelativeLayout safetyCenterLayout, feedbackLayout, checkUpgradeLayout, blackListLayout,
            contactCsLayout, hideLayout;
    private TextView versionText, upgradeHintText, exitText, userAgreementText, privacyPolicyText;
    private View upgradeCircleHint;
    private RelativeLayout callSettingLayout;
    private RelativeLayout chargeSettingLayout;
    private SwitchMaterial invitationSwitch;
    /**
     * Created only when FeatureFlags.isDebugMode is false (see initData); while null, the bind row
     * behaves as if WeChat were not installed.
     */
    private WechatApi wechatApi;
    private RelativeLayout bindWechatLayout;
    private View bindWechatView;
    private TextView bindWechatStatusText;
    /**
     * Set only by checkUpgrade when the server reports need_upgrade == 1; while null, tapping the
     * upgrade row shows the 'already newest' toast instead of a dialog.
     */
    private UpgradeBean upgradeBean;
    /**
     * Decides whether tapping the bind row unbinds or starts authorisation; seeded from is_band_wx
     * in initView and flipped by bindWechat and unbindWechat on success.
     */
    private boolean wechatBound;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarTitle(getString(R.string.me_setting));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        versionText = findView(R.id.me_setting_version_tv);
        callSettingLayout = findView(R.id.me_setting_call_setting_rl);
        chargeSettingLayout = findView(R.id.me_setting_charge_setting_rl);
        invitationSwitch = findView(R.id.me_setting_invitation_sw);
        blackListLayout = findView(R.id.me_setting_black_list_rl);
        safetyCenterLayout = findView(R.id.me_setting_safety_center_rl);
        feedbackLayout = findView(R.id.me_setting_feedback_rl);
        checkUpgradeLayout = findView(R.id.me_setting_check_upgrade_rl);
        hideLayout = findView(R.id.me_setting_hide_rl);
        upgradeHintText = findView(R.id.upgrade_hint_tv);
        upgradeCircleHint = findView(R.id.upgrade_circle_hint_v);
        bindWechatLayout = findView(R.id.me_setting_bind_wechat_rl);
        bindWechatView = findView(R.id.me_setting_bind_wechat_view);
        bindWechatStatusText = findView(R.id.me_setting_bind_wechat_status_tv);
        exitText = findView(R.id.me_setting_exit_tv);
        userAgreementText = findView(R.id.user_agreement_tv);
        privacyPolicyText = findView(R.id.user_privacy_policy);
        contactCsLayout = findView(R.id.me_setting_contact_cs_rl);
        // Debug builds hide the upgrade row, matching initData, which skips checkUpgrade in that
        // mode.
        if (FeatureFlags.isDebugMode) {
            checkUpgradeLayout.setVisibility(View.GONE);
        }
        findView(R.id.me_setting_beauty_rl).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Beauty settings are refused while a video call is active, the same guard
                // openCallSetting uses.
                if (VideoCallManager.getInstance().isCalling()) {
                    ToastUtils.show((Object) getString(R.string.calling_state));
                    return;
                }
                openBeautySetting();
            }
        });
        final UserInfo userInfo = UserSession.getInstance().getUser();
        // With no logged-in user, neither the user-dependent rows nor the config observer are set
        // up, so those rows keep their layout visibility.
        if (userInfo != null) {
            // A sex value of 2 gets the call-setting row; any other value gets the WeChat bind row
            // and its divider instead.
            if (userInfo.getSex() == 2) {
                callSettingLayout.setVisibility(View.VISIBLE);
            } else {
                bindWechatView.setVisibility(View.VISIBLE);
                bindWechatLayout.setVisibility(View.VISIBLE);
                if (userInfo.getIs_band_wx() == 1) {  // 已绑定微信
                    bindWechatStatusText.setText(getString(R.string.remove_bind));
                    wechatBound = true;
                }
            }
            // Observes the global-config loading flag with this fragment as owner: when it reads
            // true the charge row may be shown, and while it is false a reload is requested if the
            // network is up; LiveData calls this again when the flag changes.
            GlobalConfigManager.getInstance().getLoadingLiveData().observe(this, globalFetched -> {
                if (globalFetched) {
                    // 只有配置自定义价格，并且是女用户才显示
                    if (userInfo.isFemale()) {
                        final AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
                        if (appConfig != null) {
                            if (appConfig.getCustomCharge() == 1) {
                                chargeSettingLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(requireContext())) {
                        GlobalConfigManager.getInstance().loadGlobalConfig(false);
                    }
                }
            });
        }
    }

    private void openBeautySetting() {
        launchActivity(BeautySettingActivity.class);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // Initial switch state comes from local settings; the listener that sends changes to the
        // server is attached in onDataLoaded.
        invitationSwitch.setChecked(AppSettings.getInstance().isSpeedMatchEnabled());
        setVersionText();
        // Starts with the red dot hidden; checkUpgrade may turn it on once the server answers.
        showUpgradeHint(false);
        if (!FeatureFlags.isDebugMode) {
            checkUpgrade();
            wechatApi = WechatApiFactory.create(requireActivity(), "YOUR_WECHAT_APP_ID", true);
        }
    }

    @Override
    protected void onDataLoaded() {
        // 是否接受聊天邀请
        invitationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.log(isChecked + "===========");
            // Each toggle sends the new state as status 1 or 0; the local setting and the
            // analytics event are updated only after a successful reply.
            LiveData<LiveDataRespData<CommonBean>> liveData =
                    HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.userMatchAlwaysNoTipsPath))
                            .param("status", isChecked ? "1" : "0")
                            .param("access_token", UserSession.getInstance().getAccessToken())
                            .requestLiveData(CommonBean.class, true);
            if (liveData != null) {
                liveData.observe(getViewLifecycleOwner(), respData -> {
                    if (respData.success) {
                        AppSettings.getInstance().setSpeedMatchEnabled(isChecked, !isChecked);
                        syncInvitationStatus(isChecked);
                    } else {
                        // The switch is put back without firing this listener, because a plain
                        // setChecked would re-enter here and send another request with the
                        // reverted value.
                        setSwitchSilently(!isChecked);
                        ToastUtils.show((Object) respData.mException.getMessage());
                    }
                });
            } else {
                // A null LiveData means no request was made, so the toggle is undone the same
                // silent way, without a toast.
                setSwitchSilently(!isChecked);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        blackListLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openBlackList();
            }
        });
        callSettingLayout.setOnClickListener(v -> {
            openCallSetting();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        chargeSettingLayout.setOnClickListener(v -> {
            openChargeSetting();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        safetyCenterLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openSafetyCenter();
            }
        });
        feedbackLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                buildDialog();
            }
        });
        checkUpgradeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showUpgradeDialog();
            }
        });
        exitText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                logout();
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
        contactCsLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                P2PMessageActivity.start(requireContext(), "t88888888", null);
            }
        });
        bindWechatLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                if (wechatBound) {
                    showRemoveBindDialog();
                } else {
                    // A missing client and an uninstalled WeChat both end in the install-WeChat
                    // toast. The authorisation result is not handled here; it comes back through
                    // onMsgEvent.
                    if (wechatApi != null && wechatApi.isWechatInstalled()) {
                        wechatApi.sendAuthRequest("snsapi_userinfo", "appauth20200707");
                    } else {
                        ToastUtils.show((Object) getText(R.string.pls_install_wechat).toString());
                    }
                }
            }
        });
        hideLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startHideSetting(requireContext());
            }
        });
    }

    /**
     * Sets the switch to restore without notifying its OnCheckedChangeListener. It goes two
     * superclasses up from the switch's class (CompoundButton for SwitchMaterial), raises the
     * private mBroadcasting flag that CompoundButton.setChecked checks before calling the
     * listener, and then lowers it again. If the field is missing or access fails, the exception
     * is only printed and the switch keeps the state the user gave it.
     */
    private void setSwitchSilently(boolean restore) {
        try {
            Class<?> fatherClazz = invitationSwitch.getClass().getSuperclass();
            if (fatherClazz != null) {
                Class<?> grandClazz = fatherClazz.getSuperclass();
                if (grandClazz != null) {
                    Field field = grandClazz.getDeclaredField("mBroadcasting");
                    field.setAccessible(true);
                    field.set(invitationSwitch, true);  // 阻断broadcasting事件
                    invitationSwitch.setChecked(restore);   // 还原switch状态
                    field.set(invitationSwitch, false); // 解除阻断broadcasting事件
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unbindWechat runs from the dialog's onStop callback; onStart does nothing.
     */
    private void showRemoveBindDialog() {
        final ConfirmNoBgDialog confirmDialog = new ConfirmNoBgDialog(requireActivity(),
                getString(R.string.remove_bind_wechat_hint), "", 1);
        confirmDialog.setListener(new AnimationCallback() {
            @Override
            public void onStop() {
                //  解绑
                unbindWechat();
            }

            @Override
            public void onStart() {
            }
        });
        confirmDialog.show();
    }

    /**
     * Reports the new invitation state to analytics along with the user's id, name and sex; it is
     * skipped when no user is logged in.
     */
    private void syncInvitationStatus(final boolean status) {
        final UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        AnalyticsTracker.trackAllowSwitch(userInfo.getId(), userInfo.getName(), userInfo.getSex(), status, 2);
    }

    /**
     * 检测版本更新
     */
    private void checkUpgrade() {
        // The installed versionCode is sent as the id parameter; if the package info can't be
        // read, the check is dropped without any message.
        final PackageManager packageManager = requireActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(requireActivity().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }
        final String accessToken = PreferenceStore.getString("access_token");
        getCompositeDisposable().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.upgradePath)
                .param("id", "" + packageInfo.versionCode)
                .param("access_token", accessToken)
                .execute(new HttpCallback2<UpgradeBean>() {
                    @Override
                    public void onSuccess(UpgradeBean result) {
                        // Replies that arrive after the host activity is gone are dropped before
                        // they touch any view.
                        if (isActivityUnavailable()) {
                            return;
                        }
                        // 需要升级
                        if (result.getNeed_upgrade() == 1) {
                            upgradeBean = result;
                            showUpgradeHint(true);
                        }
                    }

                    // Errors are ignored, which leaves upgradeBean null, so the upgrade row then
                    // reports the current version as newest.
                    @Override
                    public void onError(ApiException ex) {

                    }
                }));
    }

    /**
     * 打开隐私政策
     */
    private void openPrivacyPolicy() {
        WebViewActivity.startWebView(requireActivity(), ApiUrls.privacyPolicyUrl);
    }

    /**
     * 打开服务协议
     */
    private void openUserAgreement() {
        WebViewActivity.startWebView(requireActivity(), ApiUrls.userAgreementUrl);
    }

    private void buildDialog() {
        CommActivity.startFeedback(requireContext());
    }

    /**
     * 显示升级提示框
     */
    private void showUpgradeDialog() {
        // Version, description, type, download URL and size for the dialog all come from the
        // new_version part of the stored upgrade reply.
        if (upgradeBean != null) {
            final UpgradeDialog upgradeDialog = new UpgradeDialog(requireActivity(),
                    upgradeBean.getNew_version().getVersion(), upgradeBean.getNew_version().getDesc(),
                    upgradeBean.getNew_version().getType(), upgradeBean.getNew_version().getApp_url(),
                    upgradeBean.getNew_version().getSize());
            upgradeDialog.show();
        } else {
            ToastUtils.show((Object) getText(R.string.already_is_newest_version).toString());
        }
    }


    /**
     * 计费设置
     */
    private void openChargeSetting() {
        CommActivity.startChargeSetting(requireContext());
    }

    /**
     * 通话设置
     */
    private void openCallSetting() {
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.show((Object) getString(R.string.calling_state));
            return;
        }
        CommActivity.startCallSetting(requireContext());

    }

    /**
     * 安全中心
     */
    private void openSafetyCenter() {
        CommActivity.startSafetyCenter(requireContext());
    }

    /**
     * The confirmation dialog is shown on the child fragment manager; only onConfirm logs out, and
     * cancel just closes it.
     */
    private void logout() {
        final TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(true);
        tipsDialog.setContent(getString(R.string.logout_hint));
        tipsDialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                // 退出登录
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent162);
                tipsDialog.dismiss();
                // The exit loading dialog goes on the activity's fragment manager, after which the
                // login flow is started with the host activity.
                showExitLoadingDialog();
                ActivityNavigator.startLoginFlow(requireContext(), (AppCompatActivity) requireActivity(), true);
            }

            @Override
            public void onCancel() {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show(getChildFragmentManager(), "TipsDialogFragment");

    }

    private void openBlackList() {
        CommActivity.startBlackList(requireContext());
    }

    /**
     * Only the show case rewrites the text; hiding uses INVISIBLE rather than GONE, so the dot
     * keeps its layout space.
     */
    private void showUpgradeHint(final boolean show) {
        if (show) {
            upgradeHintText.setText(getString(R.string.new_version));
        }
        upgradeCircleHint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置版本号
     */
    private void setVersionText() {
        try {
            // A NameNotFoundException is only printed, which leaves the text as the layout set it.
            upgradeHintText.setText(FileUriUtils.getVersionName(requireContext().getApplicationContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showExitLoadingDialog() {
        ExitLoadingDialogFragment.newInstance().show(requireActivity().getSupportFragmentManager(), "ExitLoadingDialogFragment");
    }

    /**
     * Sends the WeChat auth code from onMsgEvent to the server. The loading indicator is dismissed
     * first in both callbacks, so it is cleared even when the activity is gone. On success the row
     * switches to 'remove bind' and the cached user is refreshed; on error the server message is
     * shown as a toast.
     */
    private void bindWechat(final String code) {
        showLoading(true);
        final String accessToken = PreferenceStore.getString("access_token");
        getCompositeDisposable().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.authBindWxPath)
                .param("access_token", accessToken)
                .param("code", code)
                .execute(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean result) {
                        dismissLoading();
                        if (isActivityUnavailable()) {
                            return;
                        }
                        wechatBound = true;
                        bindWechatStatusText.setText(getString(R.string.remove_bind));
                        UserSession.getInstance().refreshUser(false);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        dismissLoading();
                        ToastUtils.show((Object) ex.getMessage());
                    }
                }));
    }

    /**
     * Works like bindWechat but sends no code: on success wechatBound becomes false, the label
     * changes to 'go bind' and the user is refreshed.
     */
    private void unbindWechat() {
        showLoading(true);
        final String accessToken = PreferenceStore.getString("access_token");
        getCompositeDisposable().add(HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.authUnBindWxPath)
                .param("access_token", accessToken)
                .execute(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean result) {
                        dismissLoading();
                        if (isActivityUnavailable()) {
                            return;
                        }
                        wechatBound = false;
                        bindWechatStatusText.setText(getString(R.string.go_bind));
                        UserSession.getInstance().refreshUser(false);
                    }

                    @Override
                    public void onError(ApiException ex) {
                        dismissLoading();
                        ToastUtils.show((Object) ex.getMessage());
                    }
                }));
    }

    /**
     * Delivered on the main thread, so bindWechat can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(final MsgEvent msgEvent) {
        // 39: 微信授权回调，内容为授权 code
        if (msgEvent.getType() == 39) {
            bindWechat(msgEvent.getContent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; without it EventBus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
