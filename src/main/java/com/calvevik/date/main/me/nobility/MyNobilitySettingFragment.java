/*
 * Lets a noble turn invisibility, the shadow flag, on or off. Arguments give the current flag and
 * noble class. initData shows the flag on the switch, and the change listener is attached
 * separately in onDataLoaded. For classes below 10, turning it on is refused with a tip naming the
 * duke level. Otherwise, a change away from the known flag is sent to the server. Success stores
 * the new flag and posts a type-78 MsgEvent for MyNobilityFragment; failure puts the switch back.
 */
package com.calvevik.date.main.me.nobility;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.dialog.NobilitySettingDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.dynamic.view.TopBarHolder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class MyNobilitySettingFragment extends BaseDataFragment {

    private TopBarHolder titleBar;

    private SwitchMaterial invisibilitySwitch;

    /**
     * 1 means invisible, 0 visible. It holds the last value known to the server and changes only
     * after a successful save.
     */
    private int isShadow;
    /**
     * Noble class from MyNobilityFragment's table, or -1 when the user has no noble.
     */
    private int nobleClass;

    /**
     * The save request in flight. It is disposed before a newer one starts and in onDestroyView.
     */
    private Disposable request;

    public static MyNobilitySettingFragment newInstance(int isShadow, int nobleClass) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_is_shadow", isShadow);
        bundle.putInt("key_noble_class", nobleClass);

        MyNobilitySettingFragment fragment = new MyNobilitySettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_my_nobility_setting, container, false);
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        isShadow = bundle.getInt("key_is_shadow", 0);
        nobleClass = bundle.getInt("key_noble_class", -1);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return false;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected void onContentReady() {
        invisibilitySwitch = (SwitchMaterial) findView(R.id.mSwitchInvisibility);
    }

    @Override
    protected void initData() {
        setupTitleBar();
        // Only a value of exactly 1 shows the switch as on.
        invisibilitySwitch.setChecked(isShadow == 1);
    }

    @Override
    protected void onDataLoaded() {
        invisibilitySwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        super.onDestroyView();
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // 10 is the duke class in MyNobilityFragment's table. Anything lower forces the switch
        // back off when turned on and shows a tip instead of saving.
        if (nobleClass < 10) {
            if (isChecked) {
                invisibilitySwitch.setChecked(false);
                showTipDialog(getString(R.string.setting_only_available_over, getString(R.string.duke)));
            }

            // The click is reported to Sensors Data analytics on this path as well as the saving
            // path.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            return;
        }

        // A request is only sent when the switch differs from isShadow, so moving it back to the
        // saved state sends nothing.
        if (isChecked && isShadow == 0) {
            requestShadowSetting(true);
        } else if (!isChecked && isShadow == 1) {
            requestShadowSetting(false);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    private void setupTitleBar() {
        ImmersionBar.setTitleBar(this, findView(R.id.fl_my_nobility_setting_title_bar));
        titleBar = new TopBarHolder(findView(R.id.fl_my_nobility_setting_title_bar));
        titleBar.setTitle(getString(R.string.my_nobility_setting));
        titleBar.setLeftIcon(R.drawable.back_black);
        titleBar.setLeftClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                exitPage();
            }
        });
    }

    private void showTipDialog(String textContent) {
        NobilitySettingDialog tipDialog = new NobilitySettingDialog(requireContext(), textContent);
        tipDialog.show();
    }

    private void requestShadowSetting(boolean isOpen) {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        // Disposing the older request keeps its callbacks from touching the switch or isShadow
        // after a newer toggle.
        if (request != null) {
            request.dispose();
        }

        String accessToken = PreferenceStore.getString2("access_token");
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(ApiUrls.apiBaseUrl);
        urlStr.append(ApiUrls.nobleSetPath);
        request = ((LiveDataRequest) HttpClient.newRequest(urlStr.toString())
                .param("access_token", accessToken)
                .param("is_shadow", isOpen ? "1" : "0"))
                .requestResult(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(CommonBean o) {
                        onSettingSaved((CommonBean) o);
                    }

                    // Worked case: with isShadow 0, turning the switch on sends 1. If that fails,
                    // the switch is set back off. The listener then sees off with isShadow still
                    // 0, so no second request goes out. Code 800005 shows the server's message in
                    // a tip dialog; other codes use the base handling.
                    @Override
                    public void onError(ApiException apiException) {
                        if (800005 == apiException.getCode()) {
                            showTipDialog(apiException.getMessage());
                        } else {
                            super.onError(apiException);
                        }

                        // 设置失败，还原初始状态
                        invisibilitySwitch.setChecked(!isOpen);
                    }

                    // isShadow and the posted event carry the same new value. MyNobilityFragment
                    // copies it into its resultBean.
                    public void onSettingSaved(CommonBean o) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(78);
                        if (isOpen) {
                            isShadow = 1;
                            msgEvent.setIsShadow(1);
                        } else {
                            isShadow = 0;
                            msgEvent.setIsShadow(0);
                        }
                        EventBus.getDefault().post(msgEvent);
                    }
                });
    }
}
