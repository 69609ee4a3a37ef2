/*
 * Lets the signed-in user view and change what others pay them for private text chat, voice calls
 * and video calls, and whether voice and video calls are enabled. At start two requests run: one
 * fetches the user's current prices and switch flags, and the other fetches the lists of allowed
 * prices for each channel. Tapping a price row builds a picker dialog from the matching list.
 * Picking an option updates the label and posts the choice to the server. The server may answer
 * with a corrected value, which then replaces the label. Toggling a switch posts the new flag, and
 * if the request fails the switch is turned back without firing its listener again.
 */
package com.calvevik.date.main.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.GrayBtnIKnowDialog;
import com.calvevik.date.dialog.PrivateChatPriceDialog;
import com.calvevik.date.dialog.VideoPricePickerDialog;
import com.calvevik.date.dialog.VoicePricePickerDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.ChargePriceBean;
import com.calvevik.date.main.bean.ChargeSettingBean;
import com.calvevik.date.main.bean.ChargeSettingListBean;
import com.calvevik.date.main.bean.ChargeSettingResultBean;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jaaksi.pickerview.picker.OptionPicker;
import org.jaaksi.pickerview.widget.PickerView;
import org.jaaksi.pickerview.widget.DefaultCenterDecoration;

/**
 * Serves as the picker callback for all three pickers. onOptionSelect tells them apart by the
 * integer tag each show method sets: 1 for chat, 2 for voice and 3 for video.
 */
public class ChargeSettingFragment extends BaseDataFragment implements OptionPicker.OnOptionSelectListener {
    private LinearLayout privateChatPriceLayout;
    private LinearLayout voicePriceLayout;
    private LinearLayout videoPriceLayout;
    private TextView privateChatPriceText;
    private TextView voicePriceText;
    private TextView videoPriceText;
    private SwitchMaterial voiceSwitch;
    private SwitchMaterial videoSwitch;
    private TextView charmValueText;
    /**
     * A new picker is built each time its row is tapped, so these fields only hold the most
     * recently shown one.
     */
    private OptionPicker privateChatPicker;
    private OptionPicker voicePicker;
    private OptionPicker videoPicker;
    /**
     * Allowed price options per channel, filled by loadChargeSettingList. Until that request
     * succeeds they are empty, and a picker opened before then has no options.
     */
    private List<ChargeSettingListBean.ChatMoneyBean> privateChatPrices;
    private List<ChargeSettingListBean.ChatMoneyBean> voicePrices;
    private List<ChargeSettingListBean.ChatMoneyBean> videoPrices;

    public static ChargeSettingFragment newInstance() {
        return new ChargeSettingFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // The layout must contain every id looked up in onContentReady, or findView will yield
        // views that later calls dereference.
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_charge_setting, container, false);
    }

    @Override
    protected void onContentReady() {
        // Binds every view the network callbacks write to. applyChargeSetting and the pickers
        // assume these fields are already set when they run.
        setTopBarTitle(getString(R.string.charge_setting));
        setTopBarLeftIconResource(R.drawable.back_black);
        privateChatPriceLayout = findView(R.id.ll_chargepage_filter_private_chat_price);
        voicePriceLayout = findView(R.id.ll_chargepage_filter_voice_price);
        videoPriceLayout = findView(R.id.ll_chargepage_filter_video_price);
        privateChatPriceText = findView(R.id.tv_chargepage_filter_private_chat_price);
        voicePriceText = findView(R.id.tv_chargepage_filter_voice_price);
        videoPriceText = findView(R.id.tv_chargepage_filter_video_price);
        voiceSwitch = findView(R.id.switch_charge_setting_voice);
        videoSwitch = findView(R.id.switch_charge_setting_video);
        charmValueText = findView(R.id.tv_charge_setting_increase_charm_value);
    }

    @Override
    protected void initData() {
        // Fresh lists are created before the load starts because applyChargeSettingList only
        // appends to them.
        privateChatPrices = new ArrayList<>();
        voicePrices = new ArrayList<>();
        videoPrices = new ArrayList<>();
        // The two requests are independent and their callbacks may arrive in either order. One
        // fills the labels and switches, the other fills the option lists.
        loadChargeSetting();
        loadChargeSettingList();
    }

    @Override
    protected void onDataLoaded() {
        // Each price row opens its own picker. The picker contents are rebuilt from the current
        // list on every tap.
        privateChatPriceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showPrivateChatPicker();
            }
        });
        voicePriceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showVoicePicker();
            }
        });
        videoPriceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showVideoPicker();
            }
        });
        charmValueText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Opens a web page under ApiUrls.inviteBaseUrl with a fixed fragment path
                // appended, using WebViewActivity's mode launch with an empty title argument.
                String url = ApiUrls.inviteBaseUrl + "/#/galmer";
                WebViewActivity.startWebViewWithMode(requireActivity(), url, "", true);
            }
        });
    }

    /**
     * Attaches listeners only after applyChargeSetting has set the switches from the server.
     * Attaching them earlier would make that initial setChecked post the loaded flags straight
     * back to the server.
     */
    private void bindSwitchListeners() {
        // The voice switch sends type "1" to the flag endpoint. This numbering differs from
        // submitChargePrice, where "1" means text chat.
        voiceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.log(isChecked + "===========");
            String accessToken = UserSession.getInstance().getAccessToken();
            // status is "1" when the switch is turned on and "0" when it is turned off. The
            // request result comes back as a LiveData rather than a callback.
            LiveData baseBeanLiveData = HttpClient.newRequest(ApiUrls.apiUrl(ApiUrls.oneConverseSetFlagPath))
                    .param("status", isChecked ? "1" : "0")
                    .param("type", "1")
                    .param("access_token", accessToken)
                    .requestLiveData(CommonBean.class, true);
            // A null LiveData means no request is in flight, so the switch is reverted at once and
            // no message is shown.
            if (baseBeanLiveData != null) {
                // The observer is tied to the view lifecycle, so it stops receiving results once
                // the fragment's view is destroyed.
                baseBeanLiveData.observe(getViewLifecycleOwner(), (Observer<LiveDataRespData>) response -> {
                    if (!response.success) {
                        // On failure the switch is restored to its previous state without
                        // triggering this listener. A normal setChecked here would send a second
                        // request and could loop.
                        setSwitchCheckedSilently(!isChecked, voiceSwitch);
                        ToastUtils.show((Object) response.mException.getMessage());
                    }
                });
            } else {
                // The switch goes back to its earlier state so the UI does not show a flag the
                // server never received.
                setSwitchCheckedSilently(!isChecked, voiceSwitch);
            }
            // Reports the toggle to the analytics SDK as a view click, once per change, after the
            // request has been started.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        // Same flow as the voice switch, but sends type "2" to mark the video flag.
        videoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.log(isChecked + "===========");
            String accessToken = UserSession.getInstance().getAccessToken();
            LiveData baseBeanLiveData = HttpClient.newRequest(ApiUrls.apiUrl(ApiUrls.oneConverseSetFlagPath))
                    .param("status", isChecked ? "1" : "0")
                    .param("type", "2")
                    .param("access_token", accessToken)
                    .requestLiveData(CommonBean.class, true);
            if (baseBeanLiveData != null) {
                baseBeanLiveData.observe(getViewLifecycleOwner(), (Observer<LiveDataRespData>) response -> {
                    if (!response.success) {
                        setSwitchCheckedSilently(!isChecked, videoSwitch);
                        ToastUtils.show((Object) response.mException.getMessage());
                    }
                });
            } else {
                setSwitchCheckedSilently(!isChecked, videoSwitch);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
    }

    /**
     * Changes the checked state without running the OnCheckedChangeListener. It sets
     * CompoundButton's private mBroadcasting flag to true, and while that flag is set, setChecked
     * updates the state but returns before notifying listeners.
     */
    @SuppressLint({"DiscouragedPrivateApi", "SoonBlockedPrivateApi"})
    private void setSwitchCheckedSilently(boolean isChecked, SwitchMaterial switchMaterial) {
        try {
            // The field is looked up two superclasses above the switch's runtime class. If either
            // superclass is missing, the method returns early and the switch is left unchanged.
            Class<?> materialSwitchClz = switchMaterial.getClass();
            Class<?> compoundButtonClz = materialSwitchClz.getSuperclass();
            if (compoundButtonClz == null) {
                return;
            }
            Class<?> absCompoundButtonClz = compoundButtonClz.getSuperclass();
            if (absCompoundButtonClz == null) {
                return;
            }
            // getDeclaredField only sees fields declared on that exact class. If the field is
            // absent, the exception is caught below and the switch keeps its current state.
            Field mBroadcasting = absCompoundButtonClz.getDeclaredField("mBroadcasting");
            mBroadcasting.setAccessible(true);
            // The flag must be raised before setChecked and lowered afterwards. Leaving it true
            // would silence every later user toggle.
            mBroadcasting.set(switchMaterial, true);
            switchMaterial.setChecked(isChecked);
            mBroadcasting.set(switchMaterial, false);
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or denied access, is only printed.
            // The switch and the server then disagree until the next load.
            e.printStackTrace();
        }
    }

    private void loadChargeSetting() {
        // The token is read from preferences here, while the switch requests take it from
        // UserSession. Both are sent as access_token.
        String token = PreferenceStore.getString2("access_token");
        String userId = UserSession.getInstance().getAccount();
        // Fetches this user's saved prices and call flags. A success passes the bean to
        // applyChargeSetting.
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.oneConverseUserConfigPath)
                .param("access_token", token)
                .param("user_id", userId)
                .execute(new ResponseCallback<ChargeSettingBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(ChargeSettingBean chargeSettingBean) {
                        applyChargeSetting(chargeSettingBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    // Each price arrives as a string. An empty value leaves its label untouched,
                    // "0" shows the free text, and any other number is shown followed by the unit.
                    // For example, chat "30" becomes "30" plus flower_strip, and voice "20"
                    // becomes "20" plus flower_minute.
                    public void applyChargeSetting(ChargeSettingBean chargeSettingBean) {
                        if (!TextUtils.isEmpty(chargeSettingBean.getChat_money())) {
                            // Integer.valueOf throws NumberFormatException for text that is not an
                            // integer. Such a value would end this method before the switches are
                            // set and their listeners bound.
                            if (Integer.valueOf(chargeSettingBean.getChat_money()) == 0) {
                                privateChatPriceText.setText(R.string.free);
                            } else {
                                privateChatPriceText.setText(chargeSettingBean.getChat_money() + getText(R.string.flower_strip).toString());
                            }
                        }
                        if (!TextUtils.isEmpty(chargeSettingBean.getVoice_money())) {
                            if (Integer.valueOf(chargeSettingBean.getVoice_money()) == 0) {
                                voicePriceText.setText(R.string.free);
                            } else {
                                voicePriceText.setText(chargeSettingBean.getVoice_money() + getText(R.string.flower_minute).toString());
                            }
                        }
                        if (!TextUtils.isEmpty(chargeSettingBean.getVideo_money())) {
                            if (Integer.valueOf(chargeSettingBean.getVideo_money()) == 0) {
                                videoPriceText.setText(R.string.free);
                            } else {
                                videoPriceText.setText(chargeSettingBean.getVideo_money() + getText(R.string.flower_minute).toString());
                            }
                        }
                        // Only a flag of exactly 1 turns the switch on. Any other value, including
                        // 0, turns it off.
                        if (chargeSettingBean.getVoice_flag() == 1) {
                            voiceSwitch.setChecked(true);
                        } else {
                            voiceSwitch.setChecked(false);
                        }
                        if (chargeSettingBean.getVideo_flag() == 1) {
                            videoSwitch.setChecked(true);
                        } else {
                            videoSwitch.setChecked(false);
                        }
                        // This is the only place the switch listeners are attached, so they exist
                        // only after a successful settings load.
                        bindSwitchListeners();
                    }
                });
    }

    /**
     * Fetches the allowed price options for all three channels in one request.
     */
    private void loadChargeSettingList() {
        String token = PreferenceStore.getString2("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.oneConverseConfigPath)
                .param("access_token", token)
                .execute(new ResponseCallback<ChargeSettingListBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(ChargeSettingListBean chargeSettingListBean) {
                        applyChargeSettingList(chargeSettingListBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    // Appends rather than replaces, so if this callback ran twice the pickers
                    // would list every option twice.
                    public void applyChargeSettingList(ChargeSettingListBean chargeSettingListBeans) {
                        LogUtil.i("ChargeSettingFragment", chargeSettingListBeans.toString());
                        // The chat, video and voice lists from the bean feed
                        // showPrivateChatPicker, showVideoPicker and showVoicePicker respectively.
                        privateChatPrices.addAll(chargeSettingListBeans.getChat_money());
                        videoPrices.addAll(chargeSettingListBeans.getVideo_money());
                        voicePrices.addAll(chargeSettingListBeans.getVoice_money());
                    }
                });
    }

    /**
     * Turns each allowed chat price into a picker option. The option carries the server id, the
     * numeric money value and a display label in flower.
     */
    private void showPrivateChatPicker() {
        List<ChargePriceBean> optionsList = new ArrayList<>();
        for (int i = 0; i < privateChatPrices.size(); i++) {
            // A value of 0 gets the free text as its label, with no unit or level note.
            if (privateChatPrices.get(i).getValue() == 0) {
                ChargePriceBean chargePriceBean = new ChargePriceBean();
                chargePriceBean.id = privateChatPrices.get(i).getId();
                chargePriceBean.flower = getText(R.string.free).toString();
                chargePriceBean.money = privateChatPrices.get(i).getValue();
                optionsList.add(chargePriceBean);
            } else {
                ChargePriceBean chargePriceBean = new ChargePriceBean();
                chargePriceBean.id = privateChatPrices.get(i).getId();
                // The level decides the label. Level 1 shows only value and unit, while any other
                // level appends Charm_level_optional formatted with that level. For example, value
                // 50 at level 3 becomes "50", then flower_strip, then the level text for 3.
                int power = privateChatPrices.get(i).getLevel();
                if (power == 1) {
                    chargePriceBean.flower = privateChatPrices.get(i).getValue() + getText(R.string.flower_strip).toString();
                } else {
                    chargePriceBean.flower = privateChatPrices.get(i).getValue() + getText(R.string.flower_strip).toString() + getString(R.string.Charm_level_optional, power);
                }
                chargePriceBean.money = privateChatPrices.get(i).getValue();
                optionsList.add(chargePriceBean);
            }
        }
        // The decoration is created per call and captured by the interceptor below. It gives the
        // centre band a zero-width line and the same light fill colour for its line and drawable.
        DefaultCenterDecoration centerDecoration = new DefaultCenterDecoration(getActivity());
        centerDecoration.setLineWidth(0f).setLineColor(Color.parseColor("#F5F4F6")).setDrawable(Color.parseColor("#F5F4F6")).setMargin(1, 1, 1, 1);
        // Builds a one-column picker that reports to this fragment and shows inside
        // PrivateChatPriceDialog. The interceptor styles each PickerView with five visible rows,
        // fixed colours and text sizes.
        privateChatPicker = new OptionPicker.Builder(getActivity(), 1, this).dialog(new PrivateChatPriceDialog()).setInterceptor(new org.jaaksi.pickerview.picker.BasePicker.Interceptor() {
            @Override
            public void intercept(PickerView view, LinearLayout.LayoutParams params) {
                view.setVisibleItemCount(5);
                view.setColor(Color.parseColor("#FF008A"), Color.parseColor("#999999"));
                view.setCenterDecoration(centerDecoration);
                view.setTextSize(16, 18);
            }
        }).create();
        // getDialog() is called right after create(), so the code relies on the picker dialog
        // already having its Dialog at this point. Otherwise the calls below would fail.
        privateChatPicker.setPadding(0, 0, 0, 0);
        PrivateChatPriceDialog dialogFragment = (PrivateChatPriceDialog) privateChatPicker.dialog();
        // 给 DialogFragment 点外面设置不让消失
        Dialog dialog = dialogFragment.getDialog();
        // The picker sits at the bottom of the window.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The listener does no work of its own. onConfirm simply returns true and onCancel is
        // empty, so the selection is handled through onOptionSelect.
        dialogFragment.setListener(new org.jaaksi.pickerview.dialog.OnPickerChooseListener() {
            @Override
            public boolean onConfirm() {
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
        // Tag 1 routes this picker's result to the chat branch in onOptionSelect.
        privateChatPicker.setTag(1);
        // setData takes one list per column, so an array with a single list gives one column.
        privateChatPicker.setData(new List[]{optionsList});
        privateChatPicker.show();
    }

    /**
     * Same steps as the chat picker, but over voicePrices, with the per-minute unit and
     * VoicePricePickerDialog.
     */
    private void showVoicePicker() {
        List<ChargePriceBean> optionsList = new ArrayList<>();
        for (int i = 0; i < voicePrices.size(); i++) {
            if (voicePrices.get(i).getValue() == 0) {
                ChargePriceBean chargePriceBean = new ChargePriceBean();
                chargePriceBean.id = voicePrices.get(i).getId();
                chargePriceBean.flower = getText(R.string.free).toString();
                chargePriceBean.money = voicePrices.get(i).getValue();
                optionsList.add(chargePriceBean);
            } else {
                ChargePriceBean chargePriceBean = new ChargePriceBean();
                chargePriceBean.id = voicePrices.get(i).getId();
                int power = voicePrices.get(i).getLevel();
                if (power == 1) {
                    // Voice and video labels use flower_minute, while chat uses flower_strip.
                    chargePriceBean.flower = voicePrices.get(i).getValue() + getText(R.string.flower_minute).toString();
                } else {
                    chargePriceBean.flower = voicePrices.get(i).getValue() + getText(R.string.flower_minute).toString() + getString(R.string.Charm_level_optional, power);
                }
                chargePriceBean.money = voicePrices.get(i).getValue();
                optionsList.add(chargePriceBean);
            }
        }
        DefaultCenterDecoration centerDecoration = new DefaultCenterDecoration(getActivity());
        centerDecoration.setLineWidth(0f).setLineColor(Color.parseColor("#F5F4F6")).setDrawable(Color.parseColor("#F5F4F6")).setMargin(1, 1, 1, 1);
        voicePicker = new OptionPicker.Builder(getActivity(), 1, this).dialog(new VoicePricePickerDialog()).setInterceptor(new org.jaaksi.pickerview.picker.BasePicker.Interceptor() {
            @Override
            public void intercept(PickerView view, LinearLayout.LayoutParams params) {
                view.setVisibleItemCount(5);
                view.setColor(Color.parseColor("#FF008A"), Color.parseColor("#999999"));
                view.setCenterDecoration(centerDecoration);
                view.setTextSize(16, 18);
            }
        }).create();
        voicePicker.setPadding(0, 0, 0, 0);
        VoicePricePickerDialog dialogFragment = (VoicePricePickerDialog) voicePicker.dialog();
        // 给 DialogFragment 点外面设置不让消失
        Dialog dialog = dialogFragment.getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialogFragment.setListener(new org.jaaksi.pickerview.dialog.OnPickerChooseListener() {
            @Override
            public boolean onConfirm() {
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
        // Tag 2 routes this result to the voice branch.
        voicePicker.setTag(2);
        voicePicker.setData(new List[]{optionsList});
        voicePicker.show();
    }

    /**
     * Same steps as the voice picker, but over videoPrices and VideoPricePickerDialog.
     */
    private void showVideoPicker() {
        List<ChargePriceBean> optionsList = new ArrayList<>();
        for (int i = 0; i < videoPrices.size(); i++) {
            if (videoPrices.get(i).getValue() == 0) {
                ChargePriceBean chargePriceBean = new ChargePriceBean();
                chargePriceBean.id = videoPrices.get(i).getId();
                chargePriceBean.flower = getText(R.string.free).toString();
                chargePriceBean.money = videoPrices.get(i).getValue();
                optionsList.add(chargePriceBean);
            } else {
                ChargePriceBean chargePriceBean = new ChargePriceBean();
                chargePriceBean.id = videoPrices.get(i).getId();
                int power = videoPrices.get(i).getLevel();
                if (power == 1) {
                    chargePriceBean.flower = videoPrices.get(i).getValue() + getText(R.string.flower_minute).toString();
                } else {
                    chargePriceBean.flower = videoPrices.get(i).getValue() + getText(R.string.flower_minute).toString() + getString(R.string.Charm_level_optional, power);
                }
                chargePriceBean.money = videoPrices.get(i).getValue();
                optionsList.add(chargePriceBean);
            }
        }
        DefaultCenterDecoration centerDecoration = new DefaultCenterDecoration(getActivity());
        centerDecoration.setLineWidth(0f).setLineColor(Color.parseColor("#F5F4F6")).setDrawable(Color.parseColor("#F5F4F6")).setMargin(1, 1, 1, 1);
        videoPicker = new OptionPicker.Builder(getActivity(), 1, this).dialog(new VideoPricePickerDialog()).setInterceptor(new org.jaaksi.pickerview.picker.BasePicker.Interceptor() {
            @Override
            public void intercept(PickerView view, LinearLayout.LayoutParams params) {
                view.setVisibleItemCount(5);
                view.setColor(Color.parseColor("#FF008A"), Color.parseColor("#999999"));
                view.setCenterDecoration(centerDecoration);
                view.setTextSize(16, 18);
            }
        }).create();
        videoPicker.setPadding(0, 0, 0, 0);
        VideoPricePickerDialog dialogFragment = (VideoPricePickerDialog) videoPicker.dialog();
        // 给 DialogFragment 点外面设置不让消失
        Dialog dialog = dialogFragment.getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialogFragment.setListener(new org.jaaksi.pickerview.dialog.OnPickerChooseListener() {
            @Override
            public boolean onConfirm() {
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
        // Tag 3 routes this result to the video branch.
        videoPicker.setTag(3);
        videoPicker.setData(new List[]{optionsList});
        videoPicker.show();
    }

    /**
     * Handles a confirmed pick from any of the three pickers. It shows the chosen label at once
     * and then posts the choice, so the label changes before the server has replied.
     */
    @Override
    public void onOptionSelect(OptionPicker picker, int[] selectedPositions, org.jaaksi.pickerview.dataset.OptionDataSet[] selectedOptions) {
        // The cast assumes every picker given to this listener had an Integer tag set. A tag other
        // than 1, 2 or 3 is ignored.
        if ((int) picker.getTag() == 1) {
            // There is one column, so index 0 holds the chosen option. It is the ChargePriceBean
            // built in the show method.
            ChargePriceBean chargePriceBean = (ChargePriceBean) selectedOptions[0];
            // With no selection, nothing is shown or sent.
            if (chargePriceBean == null) return;
            if (chargePriceBean.money == 0) {
                privateChatPriceText.setText(chargePriceBean.flower);
            } else {
                String flowerValue;
                // For a price above 0, only the part of the label before the first "(" is shown,
                // if there is one. For example, "50X(Y)" is shown as "50X". A label without "(" is
                // shown whole.
                if (!chargePriceBean.flower.contains("(")) {
                    flowerValue = chargePriceBean.flower;
                } else {
                    flowerValue = chargePriceBean.flower.substring(0, chargePriceBean.flower.indexOf("("));
                }
                privateChatPriceText.setText(flowerValue);
            }
            // Sends the option id, its numeric value and the type. "1" marks text chat here.
            submitChargePrice(String.valueOf(chargePriceBean.id), String.valueOf(chargePriceBean.money), "1");
        } else if ((int) picker.getTag() == 2) {
            ChargePriceBean chargePriceBean = (ChargePriceBean) selectedOptions[0];
            if (chargePriceBean == null) return;
            if (chargePriceBean.money == 0) {
                voicePriceText.setText(chargePriceBean.flower);
            } else {
                String flowerValue;
                if (!chargePriceBean.flower.contains("(")) {
                    flowerValue = chargePriceBean.flower;
                } else {
                    flowerValue = chargePriceBean.flower.substring(0, chargePriceBean.flower.indexOf("("));
                }
                voicePriceText.setText(flowerValue);
            }
            // Type "2" marks the voice price.
            submitChargePrice(String.valueOf(chargePriceBean.id), String.valueOf(chargePriceBean.money), "2");
        } else if ((int) picker.getTag() == 3) {
            ChargePriceBean chargePriceBean = (ChargePriceBean) selectedOptions[0];
            if (chargePriceBean == null) return;
            if (chargePriceBean.money == 0) {
                videoPriceText.setText(chargePriceBean.flower);
            } else {
                String flowerValue;
                if (!chargePriceBean.flower.contains("(")) {
                    flowerValue = chargePriceBean.flower;
                } else {
                    flowerValue = chargePriceBean.flower.substring(0, chargePriceBean.flower.indexOf("("));
                }
                videoPriceText.setText(flowerValue);
            }
            // Type "3" marks the video price.
            submitChargePrice(String.valueOf(chargePriceBean.id), String.valueOf(chargePriceBean.money), "3");
        }
    }

    /**
     * @param type  1:文字价格， 2：语音价格，3：视频价格
     */
    private void submitChargePrice(String id, String money, final String type) {
        // Posts the chosen price for one channel, where type is "1" for chat, "2" for voice and
        // "3" for video. id and money come straight from the picked ChargePriceBean.
        String token = PreferenceStore.getString2("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.oneConverseSetUserConfigPath)
                .param("access_token", token)
                .param("type", type)
                .param("id", id)
                .param("money", money)
                .execute(new ResponseCallback<ChargeSettingResultBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(ChargeSettingResultBean chargeSettingResultBean) {
                        applyChargeResult(chargeSettingResultBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // After the default error handling, any failed save closes the host
                        // activity instead of leaving the screen open.
                        finishHostActivity();
                    }

                    // A flag of 0 means the server did not keep the picked price. Its message is
                    // shown in a dialog, and the label is overwritten with the value the server
                    // returned plus that channel's unit. Any other flag leaves the label as set in
                    // onOptionSelect.
                    public void applyChargeResult(ChargeSettingResultBean chargeSettingResultBean) {
                        if (chargeSettingResultBean.getFlag() == 0) {
                            GrayBtnIKnowDialog grayBtnIKnowDialog = new GrayBtnIKnowDialog(requireActivity(), chargeSettingResultBean.getMsg());
                            grayBtnIKnowDialog.show();
                            // type is compared as a string because it was passed through as a
                            // request parameter. A value outside "1" to "3" changes no label,
                            // though the dialog is still shown.
                            if (TextUtils.equals("1", type)) {
                                privateChatPriceText.setText(chargeSettingResultBean.getValue() + getString(R.string.flower_strip));
                            } else if (TextUtils.equals("2", type)) {
                                voicePriceText.setText(chargeSettingResultBean.getValue() + getString(R.string.flower_minute));
                            } else if (TextUtils.equals("3", type)) {
                                videoPriceText.setText(chargeSettingResultBean.getValue() + getString(R.string.flower_minute));
                            }
                        }
                    }
                });
    }
}
