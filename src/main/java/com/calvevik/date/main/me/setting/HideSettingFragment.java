/*
 * Settings screen with two switches: one hides the user's level or charm value, the other hides
 * the user from the floating screen. initData seeds both switches from the cached user and starts
 * observing the global config. onDataLoaded attaches the listeners that post each change with the
 * access token. A successful response refreshes the user. A failed response or a null request puts
 * the switch back through setSwitchSilently, so the revert does not send a second request. The
 * level row is made visible only after the global config has loaded and its custom charge is 1.
 */
package com.calvevik.date.main.me.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;

//隐藏魅力值设置
public class HideSettingFragment extends BaseLazyFragment {

    /**
     * Checked means the user's level flag is "0"; toggling sends flag "0" when checked and "1"
     * when unchecked.
     */
    private SwitchMaterial hideSwitch;
    private TextView explainText;
    private TextView contentText;
    private RelativeLayout levelLayout;
    /**
     * Checked means hide_screen is 1; toggling sends status "1" when checked and "0" when
     * unchecked.
     */
    private SwitchMaterial floatingScreenSwitch;

    public static HideSettingFragment newInstance() {
        HideSettingFragment fragment = new HideSettingFragment();
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarTitle(getString(R.string.hide_set));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);

        contentText = (TextView) findView(R.id.hide_setting_content);
        explainText = (TextView) findView(R.id.hide_setting_explain);
        hideSwitch = (SwitchMaterial) findView(R.id.hide_setting_sw);
        floatingScreenSwitch = (SwitchMaterial) findView(R.id.hide_floating_screen_setting_sw);
        levelLayout = (RelativeLayout) findView(R.id.hide_setting_level_rl);
    }

    @Override
    protected void initData() {
        UserInfo user = UserSession.getInstance().getUser();
        // With no cached user there is nothing to show, so the host activity is closed.
        if (user != null) {
            // Female users get the charm wording; others keep the layout's default text.
            if (user.isFemale()) {
                contentText.setText(getString(R.string.hide_your_charm));
                explainText.setText(getString(R.string.open_not_see_your_charm));
            }

            if (user.getUser_level() != null) {
                // A missing level leaves the switch at its layout default.
                hideSwitch.setChecked(TextUtils.equals(user.getUser_level().getFlag(), "0"));
            }
            if (user.getHide_screen()==1){
                floatingScreenSwitch.setChecked(true);
            }
            observeConfigLoading();
        } else {
            finishHostActivity();
        }
    }

    @Override
    protected void onDataLoaded() {
        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.info(isChecked+"===========");
                LiveData<LiveDataRespData<CommonBean>> liveData = ((LiveDataRequest) HttpClient.request(ApiUrls.apiUrl(ApiUrls.userLevelSetFlagPath))
                        .addParam("flag", isChecked ? "0" : "1")
                        .addParam("access_token", UserSession.getInstance().getAccessToken()))
                        .requestLiveData(CommonBean.class, true);

                if (liveData != null) {
                    liveData.observe(getViewLifecycleOwner(), (Observer<? super LiveDataRespData>) response -> {

                        if (response.success) {
                            UserSession.getInstance().refreshUser(false);
                        } else {
                            // Example: the flag was "0" (checked) and the user turns it off, so
                            // flag "1" is sent. If the request fails, setSwitchSilently(true)
                            // restores the checked state without firing this listener again.
                            setSwitchSilently(!isChecked, hideSwitch);
                            ToastUtils.show((Object) response.mException.getMessage());
                        }
                    });
                } else {
                    // A null LiveData means no request was made, so the switch is put back right
                    // away.
                    setSwitchSilently(!isChecked, hideSwitch);
                }

                // The click is tracked whether or not the request later succeeds.
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        floatingScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LiveData<LiveDataRespData<CommonBean>> liveData = ((LiveDataRequest)HttpClient.request(ApiUrls.apiUrl(ApiUrls.userHideScreenPath))
                        .addParam("status", isChecked ? "1" : "0")
                        .addParam("access_token", UserSession.getInstance().getAccessToken()))
                        .requestLiveData(CommonBean.class, true);
                if (liveData != null) {
                    liveData.observe(getViewLifecycleOwner(), (Observer<? super LiveDataRespData>) response -> {
                        if (response.success) {
                            UserSession.getInstance().refreshUser(false);
                        } else {
                            setSwitchSilently(!isChecked, floatingScreenSwitch);
                            ToastUtils.show((Object) response.mException.getMessage());
                        }
                    });
                } else {
                    setSwitchSilently(!isChecked, floatingScreenSwitch);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    private void observeConfigLoading() {
        // Observed with the fragment as owner; each emission rechecks whether the level row should
        // show.
        GlobalConfigManager.getInstance().getLoadingLiveData().observe(this, aBoolean -> {
            updateLevelVisibility(aBoolean);
        });
    }

    private void updateLevelVisibility(Boolean aBoolean) {
        // True means the config is loaded. The row is only ever made visible here and is never
        // hidden by this method.
        if (aBoolean) {
            AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
            if (appConfig != null) {
                if (appConfig.getCustomCharge() == 1) {
                    levelLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // While the config is still unloaded, a reload is started only if the network is up;
            // otherwise the row keeps its current visibility.
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                GlobalConfigManager.getInstance().loadGlobalConfig(false);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hide_setting;
    }

    // Sets the checked state without notifying the listener by raising CompoundButton's mBroadcasting flag
    private void setSwitchSilently(boolean isChecked, SwitchMaterial sw) {
        try {
            // This reaches the grandparent class only when the runtime type is exactly
            // SwitchMaterial. If the field is not found, the exception is caught and the checked
            // state is set with the listeners detached, then the listeners are attached again.
            Class<?> superClazz = sw.getClass().getSuperclass();
            if (superClazz != null) {
                Class clazz = superClazz.getSuperclass();
                if (clazz != null) {
                    Field fieldBroadcasting = clazz.getDeclaredField("mBroadcasting");
                    fieldBroadcasting.setAccessible(true);
                    fieldBroadcasting.set(sw, true);

                    sw.setChecked(isChecked);
                    fieldBroadcasting.set(sw, false);
                }
            }
        } catch (Exception e) {
            // On the fallback path both listeners are replaced, because onDataLoaded rebuilds the
            // listeners on both switches, not only on sw.
            e.printStackTrace();
            sw.setOnCheckedChangeListener(null);
            sw.setChecked(isChecked);
            // Attaches fresh listeners again after the silent set, so later user toggles still
            // send requests.
            onDataLoaded();
        }
    }
}
