/*
 * Shows an incoming voice or video call invitation from a match message, lets the user answer or
 * reject it, and lets a non-female user flip the speed-match setting from the same dialog. The
 * SpeedMatchMsg passed to newInstance is read in handleArguments and then drives every view and
 * request. Answering first asks for runtime permissions, then either calls the accept endpoint or
 * starts the call from the message payload. Rejecting cancels the invite on the server or just
 * closes. The global switch-match-pop flag is set to true in initView and set back to false on
 * each exit path: cancel, both dismiss variants, onStart without an activity, and onDestroy.
 */
package com.calvevik.date.view.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoVoiceAnswerDialogFragment extends BaseDialogFragment {
    private TextView agreeTv;
    private TextView rejectTv;
    private TextView switchTv;
    /**
     * True only while the accept request is in flight. The reject button checks it so the invite
     * is not cancelled while an answer is pending.
     */
    private boolean requesting;
    /**
     * Holds at most one loading dialog at a time. showLoading replaces it and dismissLoading
     * clears it.
     */
    private LoadingDialogFragment loadingDialog;
    /**
     * Read from the "data" argument. onDestroy sets it to null after the invite observer that
     * reads it is removed.
     */
    private SpeedMatchMsg speedMatchMsg;

    public static VideoVoiceAnswerDialogFragment newInstance(SpeedMatchMsg speedMatchMsg) {
        Bundle arguments = new Bundle();
        // The key "data" must match the one handleArguments reads.
        arguments.putParcelable("data", speedMatchMsg);
        VideoVoiceAnswerDialogFragment fragment = new VideoVoiceAnswerDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        speedMatchMsg = args.getParcelable("data");
    }

    @Override
    protected void initView(View view) {
        // Marks a match popup as showing. Every dismissal path below clears the flag again.
        GlobalConfigManager.getInstance().setSwitchMatchPop(true);
        AppUtils.setRoundCorner(view, getResources().getDimensionPixelSize(R.dimen.sw_dp_8));
        agreeTv = findView(view, R.id.agree_tv);
        rejectTv = findView(view, R.id.reject_tv);
        TextView titleTv = findView(view, R.id.match_answer_title_tv);
        switchTv = findView(view, R.id.switch_tv);
        ImageView avatarIv = findView(view, R.id.match_answer_avatar_iv);
        TextView nicknameTv = findView(view, R.id.match_answer_nickname_tv);
        TextView ageTv = findView(view, R.id.user_age_tv);
        ImageView sexIv = findView(view, R.id.iv_user_sex);
        TextView coinTv = findView(view, R.id.charge_tv);
        // The price text is the message's coin value followed by the per-minute suffix string.
        coinTv.setText(speedMatchMsg.coin + getString(R.string.flower_minute));
        setSexAndAgeView(speedMatchMsg.age, speedMatchMsg.sex, sexIv, ageTv);
//       用户认证
        TextView userAuthTv = findView(view, R.id.user_certification_tv);
        TextView reminderHintTv = findView(view, R.id.charge_reminder_hint_tv);
        // When there is no logged-in user, isFemale falls back to false, so the non-female layout
        // is used.
        boolean isFemale = UserSession.getInstance().getUser() != null ? UserSession.getInstance().getUser().isFemale() : false;
        // A mediaType of 2 selects the video title and icon. agreeTv later passes the same test to
        // requestCallPermissions to decide whether to ask for the camera.
        if (speedMatchMsg.mediaType == 2) {
            titleTv.setText(getString(R.string.invite_to_video_call));
            agreeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_match_video_call, 0, 0, 0);
        } else {
            agreeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_match_answer, 0, 0, 0);
            titleTv.setText(getString(R.string.invite_to_voice_call));
        }
        // A female user never sees the switch. Her hint depends on feeTime: 0 gives the plain
        // hint, and for example 3 gives the reminder text filled with "3".
        if (isFemale) {
            switchTv.setVisibility(View.GONE);
            if (speedMatchMsg.feeTime == 0) {
                reminderHintTv.setText(getString(R.string.answer_hint));
            } else {
                // 以几分钟为准?
                String formatString = getString(R.string.recharge_reminder_hint, String.valueOf(speedMatchMsg.feeTime));
                reminderHintTv.setText(formatString);
            }
            if (speedMatchMsg.isSpeedMatchInvite()) {
                agreeTv.setText(getString(R.string.answer_now));
            } else {
                // If the message is not a speed-match invite and feeTime is 0, the hint set just
                // above is replaced with the call-specific hint.
                if (speedMatchMsg.feeTime == 0) {
                    reminderHintTv.setText(getString(R.string.answer_call_hint));
                }
                titleTv.setText(getString(R.string.invite_to_first_call));
                agreeTv.setText(getString(R.string.call_now));
            }
        } else {
            // For a non-female user, the agree label carries the free time when feeTime is
            // non-zero, for example free_answer_hint filled with "3". Otherwise it reads
            // answer_now.
            rejectTv.setText(getString(R.string.refuse_fate));
            reminderHintTv.setText(getString(R.string.answer_hint));
            if (speedMatchMsg.feeTime == 0) {
                agreeTv.setText(getString(R.string.answer_now));
            } else {
                String formatString = getString(R.string.free_answer_hint, String.valueOf(speedMatchMsg.feeTime));
                agreeTv.setText(formatString);
            }
        }
        findView(view, R.id.agree_ll).setSelected(true);
        // The badge rule depends on sex. With sex 2 the boolean userAuth decides and the
        // real-certification text is shown. With any other sex, only nameAuth equal to 1 shows the
        // real-identity text.
        if (speedMatchMsg.sex == 2) {
            if (speedMatchMsg.userAuth) {  // 实名认证
                userAuthTv.setText(getString(R.string.real_certification_title));
                userAuthTv.setVisibility(View.VISIBLE);
            } else {
                userAuthTv.setVisibility(View.GONE);
            }
        } else {
            if (speedMatchMsg.nameAuth == 1) {
                userAuthTv.setText(getString(R.string.real_identity));
                userAuthTv.setVisibility(View.VISIBLE);
            } else {
                userAuthTv.setVisibility(View.GONE);
            }
        }
        nicknameTv.setText(speedMatchMsg.nick_name);
        Glide.with(this)
                .load(speedMatchMsg.avatar)
                .placeholder(R.drawable.icon_dynamic_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(avatarIv);
        // Draws the switch icon from the current setting and reports that state once when the view
        // is built.
        setupKeyListener();
        switchTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The current setting is sent as status. With the setting enabled, 1 is sent, and
                // on success the local setting becomes disabled.
                int status = AppSettings.getInstance().isSpeedMatchEnabled() ? 1 : 0;
                String url = ApiUrls.buildUrl(ApiUrls.SWITCH_MATCH_STATUS);
                LiveData<LiveDataRespData<CommonBean>> data = HttpClient.newRequest(url)
                        .param("status", String.valueOf(status))
                        .param("access_token", UserSession.getInstance().getAccessToken())
                        .asLiveData(CommonBean.class, true);
                if (data != null) {
                    data.observe(getViewLifecycleOwner(), new Observer<LiveDataRespData<CommonBean>>() {
                        @Override
                        public void onChanged(LiveDataRespData<CommonBean> respData) {
                            if (respData.success) {
                                AppSettings.getInstance().setSpeedMatchEnabled(status != 1, false);
                                // Redraws the switch icon from the new setting. This also reports
                                // the switch analytics event again.
                                setupKeyListener();
                            } else {
                                ToastUtils.show((Object) respData.mException.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Draws the switch icon from the stored speed-match setting: cb_unselect while it is enabled
     * and icon_checked_blue while it is disabled. Both icons are scaled to an 11dp square, then
     * the inverse of the setting is reported as the open state.
     */
    private void setupKeyListener() {
        boolean isActive = AppSettings.getInstance().isSpeedMatchEnabled();
        Drawable leftDrawable;
        if (isActive) {
            leftDrawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.cb_unselect);
        } else {
            leftDrawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.icon_checked_blue);
        }
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.sw_dp_11);
        if (leftDrawable != null) {
            // setCompoundDrawablesRelative uses the drawable's own bounds, so the bounds must be
            // set before the call.
            leftDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
        }
        switchTv.setCompoundDrawablesRelative(leftDrawable, null, null, null);
        reportCallSwitch(!isActive);
    }

    /**
     * Sends the allow-switch event with the current user's id, name and sex. It sends nothing when
     * no user is logged in.
     */
    private void reportCallSwitch(boolean open) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        AnalyticsTracker.trackAllowSwitch(
                userInfo.getId(),
                userInfo.getName(),
                userInfo.getSex(),
                open,
                1);
    }

    /**
     * When age is non-zero, the age label is shown with a sex-coloured background. Sex 1 gets the
     * blue shape and is unselected, and sex 2 gets the pink shape and is selected. When age is 0,
     * the sex icon is shown instead. Any other sex value leaves the background or image untouched.
     */
    private void setSexAndAgeView(int age, int sex, ImageView sexIv, TextView ageTv) {
        if (age != 0) {
            ageTv.setVisibility(View.VISIBLE);
            sexIv.setVisibility(View.GONE);
            if (sex == 1) {
                ageTv.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ageTv.setSelected(false);
            } else if (sex == 2) {
                ageTv.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ageTv.setSelected(true);
            }
            ageTv.setText(String.valueOf(age));
        } else {
            ageTv.setVisibility(View.GONE);
            sexIv.setVisibility(View.VISIBLE);
            if (sex == 1) {
                sexIv.setImageResource(R.drawable.sex_male_with_background);
            } else if (sex == 2) {
                sexIv.setImageResource(R.drawable.sex_female_with_background);
            }
        }
    }

    @Override
    protected void initData() {
        // observeForever is not tied to a lifecycle, so onDestroy must remove this observer.
        LiveFloatingManager.getInstance().getInviteLiveData().observeForever(speedMatchInviteObserver);
        UserSession.getInstance().getUserInfoLive().observe(this, new Observer<Event<UserInfo>>() {
            @Override
            public void onChanged(Event<UserInfo> event) {
                // peekContent reads the user without consuming the event, so other observers of
                // the same event still see it.
                UserInfo userInfo = event.peekContent();
                if (userInfo != null && !userInfo.isFemale()) {
                    Logger.debug("更新用户花花数量============>");
                    // Keeps the male user's coin balance current. answerCall compares this balance
                    // with the call price.
                    speedMatchMsg.maleUserCoin = userInfo.getCoin();
                }
            }
        });
        agreeTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                requestCallPermissions(speedMatchMsg.mediaType == 2);
            }
        });
        rejectTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (requesting) {
                    Logger.debug("正在调用接听接口中===============>");
                    return;
                }
                UserInfo userInfo = UserSession.getInstance().getUser();
                // For a female user, the message is handed to the floating manager with both flags
                // false before the server cancel or dismissal.
                if (userInfo != null && userInfo.isFemale()) {
                    LiveFloatingManager.getInstance().handleSpeedMatchMsg(speedMatchMsg, false, false);
                }
                // Rejecting a speed-match invite cancels it by matchId, but only for a non-female
                // user, and a female user just closes. Rejecting any other message cancels the
                // call by cid when it carries a payload and just closes when it has none.
                if (speedMatchMsg.isSpeedMatchInvite()) {
                    if (userInfo != null && !userInfo.isFemale()) {
                        cancelInvite(true);
                    } else {
                        dismiss();
                    }
                } else {
                    if (!TextUtils.isEmpty(speedMatchMsg.payload)) {
                        cancelInvite(false);
                    } else {
                        dismiss();
                    }
                }
            }
        });
    }

    private void requestCallPermissions(boolean video) {
        // Microphone and storage are always requested. Camera is added only for video, so the list
        // holds at most 3 entries.
        List<String> permissions = new ArrayList<>(3);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (video) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // The permission request is added to the fragment's disposables, which hold it under the
        // fragment's lifetime.
        getDisposables().add(
                PermissionRequester.requestPermissions(permissions, this, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onAllGranted() {
                        answerCall();
                    }

                    @Override
                    public void onDenied(List<String> shouldRequestPermissions) {
                        // Converts each denied permission into its display name for the settings
                        // tip. The caller's list is then cleared.
                        ArrayList<String> permissionNames = new ArrayList<>(shouldRequestPermissions.size());
                        for (String permission : shouldRequestPermissions) {
                            permissionNames.add(PermissionSettingsUtils.getPermissionName(permission));
                        }
                        shouldRequestPermissions.clear();
                        PermissionSettingsUtils.showPermissionTips(requireActivity(), permissionNames);
                    }
                }));
    }

    /**
     * 接听
     */
    private void answerCall() {
        // Speed-match invites, and messages with no payload, are accepted through the server by
        // matchId. A message with a payload starts the call directly from that payload.
        if (speedMatchMsg.isSpeedMatchInvite() || TextUtils.isEmpty(speedMatchMsg.payload)) {
            // Set before the request so a reject tap made during it is ignored until the response
            // arrives.
            requesting = true;
            String url = ApiUrls.buildUrl(ApiUrls.ACCEPT_MATCH_CALL);
            LiveData<LiveDataRespData<CreateCallBean>> data = HttpClient.newRequest(url)
                    .param("access_token", UserSession.getInstance().getAccessToken())
                    .param("matchId", speedMatchMsg.matchId)
                    .retryCount(0)
                    .asLiveData(CreateCallBean.class, true);
            if (data != null) {
                showLoading();
                data.observe(getViewLifecycleOwner(), new Observer<LiveDataRespData<CreateCallBean>>() {
                    @Override
                    public void onChanged(LiveDataRespData<CreateCallBean> respData) {
                        // The flag and the loading dialog are cleared on every response, whether
                        // it succeeds or fails.
                        requesting = false;
                        dismissLoading();
                        if (respData.success) {
                            dismiss();
                            ActivityNavigator.startCallWithBean(respData.mData, requireActivity());
                        } else {
                            int code = respData.mException.getCode();
                            // These two error codes open the recharge dialog and leave this dialog
                            // open. Any other error shows its message and closes.
                            if (code == 10007 ||
                                    code == 600100) {
                                showRechargeDialog();
                            } else {
                                ToastUtils.show((Object) respData.mException.getMessage());
                                dismiss();
                            }
                        }
                    }
                });
            }
        } else {
            // The recharge dialog opens only when no free time remains and the balance does not
            // exceed the price. For example, feeTime 0 with maleUserCoin 50 and coin 50 opens
            // recharge, while maleUserCoin 51 starts the call.
            if (speedMatchMsg.feeTime <= 0 && speedMatchMsg.maleUserCoin <= speedMatchMsg.coin) {
                showRechargeDialog();
            } else {
                ActivityNavigator.startCallFromPush(JSONObject.parseObject(speedMatchMsg.payload), requireActivity());
                dismissAllowingStateLoss();
            }
        }
    }

    private void showLoading() {
        // Dismisses any previous loading dialog first, so only one is ever shown.
        dismissLoading();
        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.setCancelable(false);
        loadingDialog.show(getChildFragmentManager(), "LoadingDialogFragment");
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showRechargeDialog() {
        NewRechargeDialogFragment.newInstance(13)
                .show(getChildFragmentManager(), "NewRechargeDialogFragment");
    }

    /**
     * When speedMatchInvite is true, the match invite is cancelled by matchId on the buildUrl
     * endpoint. When it is false, the call is cancelled by cid on the buildBaseUrl endpoint. The
     * dialog closes on any response, whether or not it succeeded.
     */
    private void cancelInvite(boolean speedMatchInvite) {
        Logger.debug("cancelInvite==" + speedMatchInvite);
        HttpParams params = new HttpParams();
        params.put("access_token", UserSession.getInstance().getAccessToken());
        String url;
        if (speedMatchInvite) {
            url = ApiUrls.buildUrl(ApiUrls.CANCEL_MATCH_INVITE);
            params.put("matchId", speedMatchMsg.matchId);
        } else {
            url = ApiUrls.buildBaseUrl(ApiUrls.CANCEL_CALL);
            params.put("cid", speedMatchMsg.cid);
        }
        LiveData<LiveDataRespData<CreateCallBean>> data = HttpClient.newRequest(url)
                .params(params)
                .asLiveData(CreateCallBean.class, true);
        if (data != null) {
            data.observe(this, new Observer<LiveDataRespData<CreateCallBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CreateCallBean> respData) {
                    dismiss();
                }
            });
        }
    }

    private final Observer<SpeedMatchInviteMsg> speedMatchInviteObserver = new Observer<SpeedMatchInviteMsg>() {
        @Override
        public void onChanged(SpeedMatchInviteMsg speedMatchInviteMsg) {
            Logger.debug("getInvitationNewMsg ===" + speedMatchInviteMsg);
            // Only invalid messages matter. A non-speed-match message that has a cid is matched by
            // cid, and every other message is matched by matchId. The dialog closes with an expiry
            // toast only when the ids are equal.
            if (speedMatchInviteMsg != null && !speedMatchInviteMsg.isValid) {
                if (!speedMatchMsg.isSpeedMatchInvite() && !TextUtils.isEmpty(speedMatchMsg.cid)) {
                    if (TextUtils.equals(speedMatchMsg.cid, speedMatchInviteMsg.cid)) {
                        ToastUtils.show((Object) getString(R.string.call_msg_expired));
                        dismissAllowingStateLoss();
                    }
                } else {
                    if (TextUtils.equals(speedMatchMsg.matchId, speedMatchInviteMsg.matchId)) {
                        ToastUtils.show((Object) getString(R.string.call_msg_expired));
                        dismissAllowingStateLoss();
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Without an activity the dialog cannot be shown, so the popup flag is cleared and the
        // dialog closes at once.
        if (getActivity() == null) {
            GlobalConfigManager.getInstance().setSwitchMatchPop(false);
            dismissAllowingStateLoss();
            return;
        }
        // Sizes the dialog with the factors 0.83 and 0 through the base class.
        setDialogSize(0.83f, 0f);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        GlobalConfigManager.getInstance().setSwitchMatchPop(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        GlobalConfigManager.getInstance().setSwitchMatchPop(false);
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        GlobalConfigManager.getInstance().setSwitchMatchPop(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer reads speedMatchMsg, so it is removed before the field is cleared.
        LiveFloatingManager.getInstance().getInviteLiveData().removeObserver(speedMatchInviteObserver);
        speedMatchMsg = null;
        GlobalConfigManager.getInstance().setSwitchMatchPop(false);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_voice_vidoe_match_answer_layout;
    }

}
