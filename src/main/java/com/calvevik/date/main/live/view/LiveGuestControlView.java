/*
 * Drives the guest and link-mic controls on a live room screen. It binds views under rootView and
 * shows them according to role (anchor or audience), room type, the stored login sex and
 * SeatStatus, then routes clicks either to dialogs or to HTTP requests. For an audience member,
 * tapping the apply control runs requestPermissions for camera and audio, then applyLinkMic once
 * both are granted, which sets isApplying. Tapping again while isApplying is set runs
 * cancelLinkMic instead. For the anchor, onRoomMessage reloads the pending apply list and animates
 * the applicant's avatar. loginSex is read only in showPanel, so the methods that branch on it see
 * 0 until showPanel has run.
 */
package com.calvevik.date.main.live.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.dialog.AudienceManageDialogFragment;
import com.calvevik.date.dialog.AudienceOperateDialog;
import com.calvevik.date.dialog.ExitLiveDialog;
import com.calvevik.date.dialog.InviteManageDialogFragment;
import com.calvevik.date.dialog.LiveRoomBanNewDialogFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.ScreenUtils;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class LiveGuestControlView implements Animator.AnimatorListener, View.OnClickListener {

    private FragmentActivity activity;
    private AnimatorSet animatorSet;

    private boolean isAnchor;
    private String roomType;
    private boolean freeBlindDate;
    /**
     * Sent as the aid parameter when applying for the mic.
     */
    private int applyId;
    private int roomId;
    private String inviteCode;
    private int loginSex;
    /**
     * Set when an apply succeeds. While it is true, clicks on the apply and invite controls cancel
     * the request instead of starting a new one.
     */
    private boolean isApplying;
    private LiveRoomCallback liveRoomCallback;
    private SeatStatus seatStatus;

    // Views
    private View rootView;
    private TextView manInviteView;
    private TextView womanInviteView;

    private LinearLayout audienceManageLayout;
    private ImageView audienceManageIcon;
    private TextView audienceManageStatus;
    private ImageView applyAnimAvatar;

    private ImageView audienceManageImage;
    private LinearLayout applyAnimLayout;
    private LinearLayout audienceControlLayout;
    private LinearLayout applyControlLayout;
    private ImageView applyControlIcon;
    private TextView audienceStatusText;
    private TextView applyFlowersText;

    /**
     * Counts the permission results received in the current request, so the code can tell when
     * both camera and audio have answered.
     */
    private int permissionGrantCount;
    private boolean cameraGranted;
    private boolean audioGranted;
    /**
     * Holds the currently shown loading dialog; dismissLoading dismisses it and sets the field
     * back to null.
     */
    protected LoadingDialogFragment loadingDialog;

    public LiveGuestControlView(Context context, View rootView,
                                boolean isAnchor,
                                String roomType,
                                boolean freeBlindDate,
                                int applyId,
                                int roomId,
                                String inviteCode,
                                LiveRoomCallback liveRoomCallback,
                                SeatStatus seatStatus) {
        this.activity = (FragmentActivity) context;
        this.rootView = rootView;
        this.isAnchor = isAnchor;
        this.roomType = roomType;
        this.freeBlindDate = freeBlindDate;
        this.applyId = applyId;
        this.roomId = roomId;
        this.inviteCode = inviteCode;
        this.liveRoomCallback = liveRoomCallback;
        this.seatStatus = seatStatus;

        // The views must be bound before initListener attaches click handlers to them.
        initId();
        initListener();
    }

    /**
     * Replaces the configuration fields only; views keep their current state until refreshView
     * runs through showPanel or resetView.
     */
    public void updateConfig(boolean isAnchor, String roomType, boolean freeBlindDate, int applyId, int roomId, String inviteCode) {
        this.isAnchor = isAnchor;
        this.roomType = roomType;
        this.freeBlindDate = freeBlindDate;
        this.applyId = applyId;
        this.roomId = roomId;
        this.inviteCode = inviteCode;
    }

    private void initId() {
        manInviteView = rootView.findViewById(R.id.tv_live_guests_man_invite);
        womanInviteView = rootView.findViewById(R.id.tv_live_guests_woman_invite);
        audienceManageLayout = rootView.findViewById(R.id.ll_live_audience_manage);
        audienceManageIcon = rootView.findViewById(R.id.iv_live_audience_manage_icon);
        audienceManageStatus = rootView.findViewById(R.id.tv_live_audience_manage_status);
        audienceManageImage = rootView.findViewById(R.id.iv_live_audience_manage);
        applyAnimLayout = rootView.findViewById(R.id.ll_live_apply_anim);
        applyAnimAvatar = rootView.findViewById(R.id.iv_live_apply_anim_avatar);
        audienceControlLayout = rootView.findViewById(R.id.ll_live_audience_control);
        applyControlLayout = rootView.findViewById(R.id.ll_live_audience_control_apply);
        applyControlIcon = rootView.findViewById(R.id.iv_live_audience_control_apply_icon);
        audienceStatusText = rootView.findViewById(R.id.tv_live_audience_control_audience_status);
        applyFlowersText = rootView.findViewById(R.id.tv_live_audience_control_apply_flowers_number);
    }

    public void showPanel() {
        audienceControlLayout.setVisibility(View.VISIBLE);
        loginSex = PreferenceStore.getInt("login_sex");
        refreshView();
    }

    private void initListener() {
        manInviteView.setOnClickListener(this);
        womanInviteView.setOnClickListener(this);
        applyControlLayout.setOnClickListener(this);
        audienceManageLayout.setOnClickListener(this);
        audienceManageImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fast repeated click still records the analytics view click, but no action is taken.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_live_audience_manage:
            case R.id.ll_live_audience_manage:
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent61);
                // The anchor gets the audience management dialog, filled from the shared link-mic
                // data. In room type "1", an audience member gets the manage dialog while the
                // owner is live and the ban dialog otherwise.
                if (isAnchor){
                    new AudienceManageDialogFragment(roomId,LiveLinkMicData.getInstance().getLinkMicData()).show(activity.getSupportFragmentManager(), "dialog");
                } else {
                    if (!TextUtils.isEmpty(roomType) && TextUtils.equals(roomType, "1")) {
                        if (seatStatus.isOwnerLive()) {
                            showManageDialog();
                        } else {
                            showBanDialog();
                        }
                    } else {
                        showManageDialog();
                    }
                }
                break;
            case R.id.ll_live_audience_control_apply:
                // The bottom apply control acts as a toggle, driven by isApplying.
                if (isApplying) {
                    cancelLinkMic(false, 0);
                } else {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent64);
                    requestPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                }
                break;
            case R.id.tv_live_guests_man_invite:
                // For the anchor, the two invite views open the invite dialog for seat type 1 or
                // 2. For the audience, they act as the same apply/cancel toggle as the apply
                // control.
                if (isAnchor) {
                    showInviteDialog(1);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent58);
                } else {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent62);
                    if (isApplying) {
                        cancelLinkMic(false, 0);
                    } else {
                        requestPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                    }
                }
                break;
            case R.id.tv_live_guests_woman_invite:
                if (isAnchor) {
                    showInviteDialog(2);
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent59);
                } else {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent63);
                    if (isApplying) {
                        cancelLinkMic(false, 0);
                    } else {
                        requestPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                    }
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only ever makes the invite views visible and never hides them, so callers that need them
     * hidden must do that first, as resetView does.
     */
    private void refreshView() {
        if (isAnchor) {
            manInviteView.setVisibility(View.VISIBLE);
            womanInviteView.setVisibility(View.VISIBLE);
            audienceManageImage.setVisibility(View.VISIBLE);
        } else {
            boolean isFirstBlindDate = PreferenceStore.getBoolean("first_blind_date", false);
            // In room type "1", audience members see the manage image with an end icon. The apply
            // slot for their own sex is shown only when SeatStatus does not allow that call type.
            if (!TextUtils.isEmpty(roomType) && TextUtils.equals(roomType, "1")) {
                audienceManageImage.setVisibility(View.VISIBLE);
                audienceManageImage.setImageResource(R.drawable.live_super_end_general);
                if (loginSex == 1) {
                    if (!seatStatus.isCallTypeAllowed(1)) {
                        manInviteView.setVisibility(View.VISIBLE);
                        manInviteView.setText(activity.getText(R.string.apply_linkmic).toString());
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_add);
                        manInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                } else if (loginSex == 2) {
                    if (!seatStatus.isCallTypeAllowed(2)) {
                        womanInviteView.setVisibility(View.VISIBLE);
                        womanInviteView.setText(activity.getText(R.string.apply_linkmic).toString());
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_add);
                        womanInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                }
            } else {
                audienceManageImage.setVisibility(View.GONE);
                applyControlLayout.setVisibility(View.VISIBLE);
                // A man sees the free-blind-date text without the flowers count only while
                // freeBlindDate is true and the first_blind_date flag is still unset. Otherwise he
                // sees the paid apply text with the count.
                if (loginSex == 1) {
                    if (freeBlindDate && !isFirstBlindDate) {
                        applyFlowersText.setVisibility(View.GONE);
                        audienceStatusText.setText(activity.getText(R.string.free_blind_date).toString());
                    } else {
                        applyFlowersText.setVisibility(View.VISIBLE);
                        audienceStatusText.setText(activity.getText(R.string.apply_blind_date).toString());
                    }
                    if (!seatStatus.isCallTypeAllowed(1)) {
                        manInviteView.setVisibility(View.VISIBLE);
                        manInviteView.setText(activity.getText(R.string.apply_linkmic).toString());
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_add);
                        manInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                } else if (loginSex == 2) {
                    applyFlowersText.setVisibility(View.GONE);
                    audienceStatusText.setText(activity.getText(R.string.free_blind_date).toString());
                    if (!seatStatus.isCallTypeAllowed(2)) {
                        womanInviteView.setVisibility(View.VISIBLE);
                        womanInviteView.setText(activity.getText(R.string.apply_linkmic).toString());
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_add);
                        womanInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                }
                applyControlIcon.setImageResource(R.drawable.audience_manage_icon);
            }
        }
    }

    /**
     * Clears the applying state and switches the controls to the linked state: the apply control
     * is hidden and the manage image shows the link-mic icon.
     */
    public void resetApplyState() {
        isApplying = false;
        if (loginSex == 1) {
            // Sets first_blind_date once for men, so later refreshView calls no longer offer the
            // free blind-date text.
            boolean isFirstBlindDate = PreferenceStore.getBoolean("first_blind_date", false);
            if (!isFirstBlindDate) {
                PreferenceStore.setBoolean("first_blind_date", true);
            }
        }

        if (loginSex == 1) {
            // The slot is hidden, but its text and icon go back to the apply state so that it
            // reads correctly if it is shown again.
            manInviteView.setVisibility(View.GONE);
            manInviteView.setText(activity.getText(R.string.apply_linkmic).toString());
            Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_add);
            manInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else if (loginSex == 2) {
            womanInviteView.setVisibility(View.GONE);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_add);
            womanInviteView.setText(activity.getText(R.string.apply_linkmic).toString());
            womanInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        applyControlLayout.setVisibility(View.GONE);
        audienceManageImage.setVisibility(View.VISIBLE);
        audienceManageImage.setImageResource(R.drawable.live_link_micing_general);
    }

    /**
     * This method can only hide a slot. It makes no change when isLinked is true; manageType 1
     * hides the man slot, and any other value hides the woman slot.
     */
    public void setInviteSlotVisible(int manageType, boolean isLinked) {
        if (isLinked) {
            return;
        }
        if (manageType == 1) {
            manInviteView.setVisibility(View.GONE);
        } else {
            womanInviteView.setVisibility(View.GONE);
        }
    }

    /**
     * The anchor may reveal either slot, with any manageType other than 1 meaning the woman slot.
     * An audience member can reveal only the slot that matches its own loginSex.
     */
    public void showInviteSlot(int manageType) {
        if (isAnchor) {
            if (manageType == 1) {
                manInviteView.setVisibility(View.VISIBLE);
            } else {
                womanInviteView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loginSex == 1 && manageType == 1) {
                manInviteView.setVisibility(View.VISIBLE);
            } else if (loginSex == 2 && manageType == 2) {
                womanInviteView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onCloseClick() {
        if (seatStatus.isOwnerLive()) {
            ExitLiveDialog exitLiveDialog = new ExitLiveDialog(activity, activity.getText(R.string.audience_exit_live_hint).toString());
            exitLiveDialog.show();
        } else {
            // A pending apply is cancelled first with closeLiveRoom set, so the room is closed
            // from that request's success callback. If the cancel request fails, the room stays
            // open.
            if (isApplying) {
                cancelLinkMic(true, 0);
            } else {
                FileLogger.write("closeLiveRoom onExitedChatRoom ===>");
                liveRoomCallback.onMicStateChanged(true);
            }
        }
    }

    /**
     * Only a successful response switches the mode to 1 and resets the apply state. On error the
     * server message is shown and the mode is left as it was.
     */
    public void quitLinkMic() {
        // Posts only the access token and the room id.
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.URL_PREFIX + ApiUrls.ROOM_V1_INVITE_CONFIRM_PATH)
                .addParam("access_token", token)
                .addParam("rid", roomId + "");
        request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                handleSuccess((CommonBean) data);
            }

            @Override
            public void onError(ApiException apiException) {
                ToastUtils.showToast(apiException.getMessage());
            }

            public void handleSuccess(CommonBean data) {
                if (liveRoomCallback != null) {
                    liveRoomCallback.onModeChanged(1);
                }
                resetApplyState();
            }
        });
    }

    public void inviteAudience(int aid) {
        // The loading dialog is dismissed on both success and error.
        showLoading(false);
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.URL_PREFIX + ApiUrls.ROOM_V1_UPPER_WHEAT_PATH)
                .addParam("access_token", token)
                .addParam("aid", aid + "");
        request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                handleSuccess((CommonBean) data);
            }

            @Override
            public void onError(ApiException apiException) {
                dismissLoading();
                ToastUtils.showToast(apiException.getMessage());
            }

            public void handleSuccess(CommonBean data) {
                dismissLoading();
                // After a successful invite, the pending apply list is reloaded so the count and
                // avatar stay current.
                refreshApplyList();
            }
        });
    }

    /**
     * Requests to join the link mic.
     */
    private void applyLinkMic() {
        showLoading(false);
        LogHelper.log(TrackConstants.applyTrackEvent, TrackConstants.applyTrackLabel);
        String token = PreferenceStore.getString("access_token");
        // Applies using applyId as the aid parameter; on success the apply and invite controls
        // switch to the "already applied" state.
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.URL_PREFIX + ApiUrls.APPLY_WHEAT_PATH)
                .addParam("access_token", token)
                .addParam("aid", applyId + "");
        request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                handleSuccess((CommonBean) data);
            }

            @Override
            public void onError(ApiException apiException) {
                ToastUtils.showToast(apiException.getMessage());
                // One specific error code also calls onLoadFinish on the callback; any other error
                // only shows the server message.
                if (apiException.getCode() == 600100 && liveRoomCallback != null) {
                    liveRoomCallback.onLoadFinish();
                }
                dismissLoading();
            }

            public void handleSuccess(CommonBean data) {
                dismissLoading();
                isApplying = true;
                audienceStatusText.setText(activity.getText(R.string.already_apply).toString());
                applyFlowersText.setVisibility(View.GONE);
                applyControlIcon.setImageResource(R.drawable.already_apply_icon);
                // Reads login_sex again from preferences instead of using the loginSex field, so
                // this works even if showPanel has not yet run.
                int sex = PreferenceStore.getInt("login_sex");
                if (sex == 1) {
                    manInviteView.setText(activity.getText(R.string.already_apply).toString());
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_already);
                    manInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } else if (sex == 2) {
                    womanInviteView.setText(activity.getText(R.string.already_apply).toString());
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.live_invite_already);
                    womanInviteView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
            }
        });

    }

    /**
     * cancel apply
     */
    public void cancelLinkMic(boolean closeLiveRoom, int type) {
        // Posts the room id together with the current account id.
        showLoading(false);
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.URL_PREFIX + ApiUrls.CANCEL_WHEAT_PATH)
                .addParam("access_token", token)
                .addParam("rid", roomId + "")
                .addParam("uid", AppFacade.getAccountId());
        request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                handleSuccess((CommonBean) data);
            }

            @Override
            public void onError(ApiException apiException) {
                dismissLoading();
                // For type 2, an error is handled like a success: the view is refreshed and
                // onLoadStart is called, with no toast. For any other type, the server message is
                // shown.
                if (type == 2) {
                    refreshView();
                    if (liveRoomCallback != null) {
                        liveRoomCallback.onLoadStart();
                    }
                } else {
                    ToastUtils.showToast(apiException.getMessage());
                }
            }

            public void handleSuccess(CommonBean data) {
                dismissLoading();
                // With closeLiveRoom set, the callback closes the room, and the view and
                // isApplying are left unchanged.
                if (closeLiveRoom) {
                    liveRoomCallback.onMicStateChanged(true);
                } else {
                    refreshView();
                    // Only type 0 clears isApplying. Types 1 and 2 keep the flag and call
                    // onLoadStart instead.
                    if (type == 0) {
                        isApplying = false;
                    } else if ((type == 1 || type == 2) && liveRoomCallback != null) {
                        liveRoomCallback.onLoadStart();
                    }
                }
            }
        });
    }

    public void refreshApplyList() {
        String token = PreferenceStore.getString("access_token");
        // Always asks for page 1 with a limit of 1000, so the whole pending list comes back in a
        // single request.
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.URL_PREFIX + ApiUrls.WHEAT_LIST_PATH)
                .addParam("access_token", token)
                .addParam("rid", roomId + "")
                .addParam("page", "1")
                .addParam("limit", "1000");
        request.requestResult(new HttpCallback2<AudienceApplyBean>() {
            @Override
            public void onSuccess(AudienceApplyBean data) {
                handleLoaded((AudienceApplyBean) data);
            }

            // Errors are ignored, so the manage views keep whatever they showed before.
            @Override
            public void onError(ApiException apiException) {
            }

            public void handleLoaded(AudienceApplyBean data) {

                if (data.getList().size() > 0) {
                    audienceManageLayout.setVisibility(View.VISIBLE);
                    audienceManageImage.setVisibility(View.GONE);
                    // The last entry in the list supplies the icon. A nonzero is_shadow shows a
                    // placeholder instead of that entry's avatar.
                    if (data.getList().get(data.getList().size() - 1).getIs_shadow() == 0){
                        ImageLoader.loadImage(activity, data.getList().get(data.getList().size() - 1).getAvatar(), audienceManageIcon, R.drawable.icon_user_default_avatar);
                    } else {
                        audienceManageIcon.setImageResource(R.drawable.mysterious_person_white);
                    }
                    // The count is placed in front of the waiting text; for example, 3 entries
                    // give "3" followed by the people_wait string.
                    audienceManageStatus.setText(data.getList().size() + activity.getText(R.string.people_wait).toString());
                } else {
                    audienceManageLayout.setVisibility(View.GONE);
                    audienceManageImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The message is acted on only when its rid matches this room's id. A missing or non-numeric
     * rid, or a parse failure, is caught and logged. attachStr is not read.
     */
    public void onRoomMessage(String body, String attachStr) {
        try {
            JSONObject jsonObject = JSON.parseObject(body);
            if (jsonObject.containsKey("rid") && roomId == Integer.parseInt(jsonObject.getString("rid"))) {
                if (isAnchor) {
                    JSONObject userinfo = JSON.parseObject(jsonObject.getString("userinfo"));
                    refreshApplyList();
                    // The avatar comes from the nested userinfo JSON. A missing is_shadow is read
                    // as 0 by getIntValue, so the real avatar is shown.
                    showApplyAnimation(userinfo.getString("avatar"), jsonObject.getIntValue("is_shadow"));
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Same room-id check as the two-argument overload, but it only reloads the pending list for
     * the anchor, without the animation.
     */
    public void onRoomMessage(String s) {
        try {
            JSONObject jsonObject = JSON.parseObject(s);
            if (jsonObject.containsKey("rid") && roomId == Integer.parseInt(jsonObject.getString("rid"))) {
                if (isAnchor) {
                    refreshApplyList();
                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    private void showApplyAnimation(String avatar, int isShadow) {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        if (isShadow == 0){
            ImageLoader.loadImage(activity, avatar, applyAnimAvatar, R.drawable.icon_user_default_avatar);
        } else {
            applyAnimAvatar.setImageResource(R.drawable.mysterious_person_white);
        }
        // If an earlier animation is still showing, it is cancelled and cleared before the new one
        // starts, so only one runs at a time.
        if (applyAnimLayout.getVisibility() == View.VISIBLE) {
            animatorSet.cancel();
            applyAnimLayout.setVisibility(View.GONE);
            animatorSet = null;
        }
        applyAnimLayout.setVisibility(View.VISIBLE);
        // The layout slides right by the screen width minus the sw_dp_74 dimension and then slides
        // back to its start.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(applyAnimLayout, "translationX", 0, screenWidth - activity.getResources().getDimension(R.dimen.sw_dp_74));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(applyAnimLayout, "translationX",  screenWidth - activity.getResources().getDimension(R.dimen.sw_dp_74), 0);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2);
        // The duration applies to each of the two sequential animators, so a full slide out and
        // back takes 8000 ms.
        animatorSet.setDuration(4000);
        animatorSet.addListener(this);
        animatorSet.start();
    }

    private void showManageDialog() {
        AudienceOperateDialog dialog = new AudienceOperateDialog(activity, seatStatus.getOwnerUid());
        dialog.setCanceledOnTouchOutside(true);
        // The window layout is set before show, so the dialog opens as a full-width panel anchored
        // to the bottom of the screen.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showBanDialog() {
        LiveRoomBanNewDialogFragment dialog = new LiveRoomBanNewDialogFragment(roomId);
        dialog.show(activity.getSupportFragmentManager(), "LiveRoomBanNewDialogFragment");
    }

    private void showInviteDialog(int manageType) {
        LogHelper.log(TrackConstants.inviteTrackEvent, TrackConstants.inviteTrackLabel);
        InviteManageDialogFragment fragment = new InviteManageDialogFragment(roomId, inviteCode, manageType);
        fragment.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * 显示加载弹窗
     */
    protected void showLoading(boolean cancelable) {
        // Any earlier dialog is dismissed first. Because dismissLoading also clears the field, the
        // null check always passes and each call creates and shows a new dialog.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancelable);
        }
        loadingDialog.show(activity.getSupportFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * 取消加载弹窗
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void requestPermissions(String permissionCamera, String permissionRecord) {
        // The counter is reset for this request, but the denied list is local to each call.
        permissionGrantCount = 0;
        List<String> denyPermissionList = new ArrayList<>();
        RxPermissions permissions = new RxPermissions(activity);
        permissions.requestEach(permissionCamera, permissionRecord)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // requestEach emits one result per requested permission, so the count
                        // reaching 2 means both results have arrived.
                        permissionGrantCount++;
                        if (permission.granted) {
                            if (permission.name.equals(permissionCamera)) {
                                cameraGranted = true;
                            } else if (permission.name.equals(permissionRecord)) {
                                audioGranted = true;
                            }
                            // The link-mic apply starts only when both camera and audio are
                            // granted. The flags are then cleared for the next request.
                            if (cameraGranted && audioGranted) {
                                cameraGranted = false;
                                audioGranted = false;
                                applyLinkMic();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            denyPermissionList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            denyPermissionList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }
                        // The tips are shown once both results have arrived, with a copy of the
                        // denied names; the copy can be empty when both were granted.
                        if (permissionGrantCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(activity, new java.util.ArrayList<>(denyPermissionList));
                        }
                    }
                });
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Hides the layout and clears the set, so showApplyAnimation will treat the next animation
        // as starting fresh.
        applyAnimLayout.setVisibility(View.GONE);
        animatorSet = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public void resetView() {
        isApplying = false;
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            applyAnimLayout.setVisibility(View.GONE);
        }
        // Both slots are hidden first because refreshView can only make them visible again.
        manInviteView.setVisibility(View.GONE);
        womanInviteView.setVisibility(View.GONE);
        refreshView();
    }
}
