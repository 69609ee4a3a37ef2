/*
 * Drives the bottom bar of a personal live room. It shows either the anchor controls or the
 * audience controls, and turns each tap into a dialog or a request through LiveRoomApi, plain HTTP
 * calls or the NIM chat-room service. Results go back to the host through LiveRoomCallback and
 * LiveActionListener. State that the host pushes in through setters (chat mode, PK status, seat
 * list, one-to-one mode) decides which actions are allowed. Seat applications, one-to-one calls
 * and the switch to a private room run over several steps: a request, then a confirm dialog, then
 * peer messages passed to onGuestConnected or onGuestAccepted, sharing the flags oneToOneApplied,
 * liveStatus and guestUniqueId. The constructor binds every view, so it must come first; release
 * frees the request manager and the share countdown.
 */
package com.calvevik.date.main.live.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.dialog.RechargeDialogFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.chatroom.format.ChatRoomExtHelper;
import com.calvevik.date.dialog.AudienceMoreDialog;
import com.calvevik.date.dialog.ApplyPrivateRoomConfirmDialog;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.dialog.ChooseCallTypeDialogFragment;
import com.calvevik.date.dialog.CreatePkDialog;
import com.calvevik.date.dialog.FeeSettingDialog;
import com.calvevik.date.dialog.LiveShareDialog;
import com.calvevik.date.dialog.LiveToolBoxDialog;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.dialog.LinkMicPicker;
import com.calvevik.date.dialog.OneToOneAgreeDialog;
import com.calvevik.date.dialog.OneToOneSureDialog;
import com.calvevik.date.dialog.ParticipateDialog;
import com.calvevik.date.dialog.PersonalLiveApplySeatDialog;
import com.calvevik.date.dialog.PersonalLiveChangingToPrivateRoomDialog;
import com.calvevik.date.dialog.PersonalLivePKInvitationListDialog;
import com.calvevik.date.dialog.PersonalLiveRewardPkDialog;
import com.calvevik.date.dialog.PkIntroDialog;
import com.calvevik.date.dialog.PrivateRoomAgreeDialog;
import com.calvevik.date.dialog.PrivateRoomPicker;
import com.calvevik.date.dialog.RandomMatchingDialog;
import com.calvevik.date.dialog.SeatManagementDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.bean.UserActivitiesBean;
import com.calvevik.date.main.live.PrivateRoomLiveActivity;
import com.calvevik.date.main.live.api.LiveRoomApi;
import com.calvevik.date.main.live.api.ResultCallback2;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.dialog.LiveEditCommentDialog;
import com.calvevik.date.main.live.dialog.RoomManagerListDialog;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.room.RtmManager;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.DensityUtils;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.AnimationCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vellarex.live.LiveSettings;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener, so every button bound in setClickListeners reaches the single
 * onClick switch below, which tells them apart by view id.
 */
public class PersonalLiveBottomController implements View.OnClickListener {

    /**
     * Seat index from the last successful applySeat. It starts at 1, goes back to 1 when
     * cancelApplySeat succeeds or setOneToOneMode(true) runs, and is handed to
     * PersonalLiveApplySeatDialog each time the dialog opens.
     */
    private int applySeatIndex = 1;
    private ConstraintLayout bottomOptionLayout;
    private ConstraintLayout audienceControlLayout;
    private ImageView giftIcon;
    private ImageView pkIcon;
    private RelativeLayout shareLayout;
    private ImageView moreIcon;
    private ConstraintLayout anchorControlLayout;
    private ImageView audienceGiftIcon;
    private ImageView flowerIcon;
    private ImageView callIcon;
    private ImageView rechargeIcon;
    private RelativeLayout audienceShareLayout;
    private ImageView audienceMoreIcon;
    private TextView saySomethingText;
    private LinearLayout inputLayout;
    private EditText inputEdit;
    private TextView sendMsgText;
    /**
     * True for the room owner. It picks which control layout initLayout shows and branches the
     * one-to-one, private-room and permission flows below.
     */
    private boolean isAnchor;
    /**
     * Set to 1 when a private room starts (onPrivateRoomStart, openPrivateRoom) and to 2 once
     * PrivateRoomLiveActivity has been launched; resetPrivateState puts it back to 0.
     * isLiveStarted is true only while it is 1.
     */
    private int liveStatus = 0;
    /**
     * Grant flags that the permission callbacks share; each turns true when its permission is
     * granted, and both are cleared once both are true.
     */
    private boolean hasAudioPermission;
    private boolean hasCameraPermission;
    private String chatRoomId;
    /**
     * Chat mode from the host; the value 1 lets every viewer speak (see isChatEnabled).
     */
    private int chatMode;
    private LiveRoomApi liveRequestManager;
    private String roomType;
    /**
     * Set once by setStopped and never cleared here; the host reads it back through isStopped.
     */
    private boolean isStopped = false;
    /**
     * True after a seat application succeeds; cleared by a successful cancel, by one-to-one mode
     * and by initState. It is passed to the apply dialog and checked before cancelling a seat in
     * onPrivateRoomOpened.
     */
    private boolean hasAppliedSeat;
    private PrivateRoomAgreeDialog waitingDialog;
    /**
     * When true, the call button opens SeatManagementDialog instead of the seat-application flow,
     * and several one-to-one results take a different branch.
     */
    private boolean isOneToOneCall;
    /**
     * User id sent to setAudioType when the video/voice switch changes; it is set only by
     * setTargetUserId.
     */
    private int targetUserId;
    private int ownerId;
    private ClearScreenLayout clearScreenLayout;
    /**
     * Passed to TalkCheckHintPopup to pick the hint shown when speaking is not allowed.
     */
    private int tipsType;
    /**
     * When true, typing goes through LiveEditCommentDialog and the inline send button is ignored;
     * when false the inline inputLayout is used.
     */
    private boolean isCommentDialogMode;
    /**
     * When true, a successful send collapses the inline input and shows the bottom options again.
     */
    private boolean autoHideInput;
    private LiveRoomCallback liveRoomCallback;
    /**
     * Counts the permission results received in the current request; the denial tips appear when
     * it reaches 2, one result for each requested permission.
     */
    private int permissionResultCount;
    /**
     * Marks a pending one-to-one application. showCallModeDialog reads it to pick type 3 (cancel);
     * a cancel, resetApplyState or resetPrivateState clears it.
     */
    private boolean oneToOneApplied;
    /**
     * Call type sent as "type" when creating a call: 2 after the video choice, 1 after the voice
     * choice, 0 until showCallTypeDialog has stored one.
     */
    private int oneToOneCallType;
    private PersonalLiveBottomController.LiveActionListener liveListener2;
    private RandomMatchingDialog linkMicConnectDialog;
    /**
     * PK state from the host, -1 until setPkStatus is called. Values 0 to 3 block PK creation,
     * seat applications and one-to-one requests; -1 and values of 4 or more let them through.
     */
    private int pkStatus = -1;
    private PersonalLiveApplySeatDialog applySeatDialog;
    /**
     * Set to the index chosen in the apply dialog, then flipped between 1 and 0 by the video/voice
     * switch. A value of 0 makes the beauty button show a tip instead of the beauty panel, and
     * seatStatus == 1 is passed to SeatManagementDialog.
     */
    private int seatStatus;
    private FragmentActivity activity;
    /**
     * Number of entries in the link-mic apply list, refreshed after the anchor's private-room
     * switch fails.
     */
    private int audienceApplyCount;
    /**
     * Set when requestSwitchPrivate starts; cleared on its error or by resetPrivateState.
     */
    private boolean privateRoomRequesting;
    private TextView shareFlowerText;
    private TextView audienceShareFlowerText;
    private View rootView;
    private OneToOneAgreeDialog applyCallListDialog;
    private CreatePkDialog pkSelectDialog;
    private PersonalLivePKInvitationListDialog pkInvitationListDialog;
    /**
     * Seat list supplied by the host. A size of 2 or more allows the anchor's switch to private; a
     * size above 1 blocks PK. Both checks tolerate null.
     */
    private List<LiveSeatInfo> seatInfoList = new ArrayList<>();
    /**
     * Ids of users with pending PK invitations, kept without duplicates; the red dot is hidden
     * once this list is empty.
     */
    private ArrayList<String> pkInviteUserIds = new ArrayList<>();
    private View pkRedPoint;
    private PkInvitationTips pkInviteTips;
    /**
     * pkId of the last accepted PK, used to drop a repeated accept message; 0 means none has been
     * recorded.
     */
    private int lastPkId;
    /**
     * Unique id of the guest that onGuestConnected invited; onGuestAccepted opens the private room
     * only for a reply from this same id.
     */
    private String guestUniqueId;
    /**
     * The four pkRoom fields and liveEntrance are attached to every outgoing chat message by
     * ChatRoomExtHelper.
     */
    private int pkRoomType;
    private int pkRoomLevel;
    private String pkRoomTag;
    private int pkRoomSource;
    private int liveEntrance;
    /**
     * True while the random-match dialog is hidden but still alive, so showConnectDialog reopens
     * it instead of creating a new one.
     */
    private boolean linkMicDialogHidden;
    private long sessionId;
    private int personalLiveId;
    private String roomTitle;
    private int surplusShareNum;
    /**
     * The single "changing to private room" dialog; showChangingPrivateDialog will not replace it
     * while it is showing.
     */
    private PersonalLiveChangingToPrivateRoomDialog changingPrivateDialog;
    /**
     * Room state source; onPrivateRoomOpened asks it whether the owner is live.
     */
    private SeatStatus roomStateProvider;
    private String streamKey;
    private int liveCallFee;
    private int privateFee;


    /**
     * Only stores its arguments and sets up the views; no room request is sent from here apart
     * from the share-activity query started by initLayout.
     */
    public PersonalLiveBottomController(FragmentActivity activity, View rootView, ClearScreenLayout clearScreenLayout, String chatRoomId, boolean isAnchor, String roomType, int personalLiveId, int ownerId, String streamKey, long sessionId, int liveCallFee, int privateFee, String roomTitle, final LiveRoomCallback liveRoomCallback, final SeatStatus roomStateProvider) {
        this.activity = activity;
        this.rootView = rootView;
        this.clearScreenLayout = clearScreenLayout;
        this.chatRoomId = chatRoomId;
        this.isAnchor = isAnchor;
        this.roomType = roomType;
        this.personalLiveId = personalLiveId;
        this.ownerId = ownerId;
        this.streamKey = streamKey;
        this.sessionId = sessionId;
        this.liveCallFee = liveCallFee;
        this.privateFee = privateFee;
        this.roomTitle = roomTitle;
        this.liveRoomCallback = liveRoomCallback;
        this.roomStateProvider = roomStateProvider;
        // Must run first: initLayout and setClickListeners both dereference the view fields it
        // fills.
        findViews();
        initLayout();
        setClickListeners();
    }


    /**
     * Looks up every view through rootView, so the ids must exist in the layout that rootView
     * inflates, or the fields stay null and later calls fail.
     */
    private void findViews() {
        bottomOptionLayout = findView(R.id.constra_live_bottom_option);
        audienceControlLayout = findView(R.id.constra_live_audience_contorl);
        giftIcon = findView(R.id.iv_live_bottom_gift);
        pkIcon = findView(R.id.iv_live_bottom_pk);
        shareLayout = findView(R.id.rl_live_bottom_share);
        moreIcon = findView(R.id.iv_live_bottom_more);
        anchorControlLayout = findView(R.id.constra_live_anchor_contorl);
        audienceGiftIcon = findView(R.id.iv_live_bottom_audience_gift);
        flowerIcon = findView(R.id.iv_live_bottom_flower);
        callIcon = findView(R.id.iv_live_bottom_call);
        rechargeIcon = findView(R.id.iv_live_bottom_recharge);
        audienceShareLayout = findView(R.id.rl_live_bottom_audience_share);
        audienceMoreIcon = findView(R.id.iv_live_bottom_audience_more);
        saySomethingText = findView(R.id.tv_live_bottom_say_something);
        inputLayout = findView(R.id.ll_live_bottom_input);
        inputEdit = findView(R.id.et_live_bottom_input);
        sendMsgText = findView(R.id.tv_live_bottom_msg_send);
        pkRedPoint = findView(R.id.view_personal_live_pk_invite_red_point);
        // Wraps the PK invitation tip container so onPkInviteReceived and onPkInviteCancelled can
        // show and hide it.
        pkInviteTips = new PkInvitationTips(activity, findView(R.id.rl_personal_live_pk_invitation_tips));
        // Hands the bottom bar, the inline input and the PK tip container to ClearScreenLayout as
        // its clear views.
        clearScreenLayout.addClearViews(bottomOptionLayout, inputLayout, findView(R.id.rl_personal_live_pk_invitation_tips));
        audienceShareFlowerText = findView(R.id.tv_live_bottom_audience_share_send_flower);
        shareFlowerText = findView(R.id.tv_live_bottom_share_send_flower);
    }


    /**
     * Shows exactly one of the two control layouts according to isAnchor, then creates the request
     * manager before anything can use it, starts observing the global config and queries the share
     * activity.
     */
    private void initLayout() {
        anchorControlLayout.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        audienceControlLayout.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
        liveRequestManager = new LiveRoomApi();
        // The observer is bound to the activity's lifecycle, so LiveData stops delivering once the
        // activity is destroyed.
        observeLiveStatus();
        loadActivityInfo();
    }

    /**
     * Both the audience and the anchor buttons get this listener whatever the role; only the
     * layout made visible in initLayout can be tapped.
     */
    private void setClickListeners() {
        audienceGiftIcon.setOnClickListener(this);
        flowerIcon.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        rechargeIcon.setOnClickListener(this);
        audienceShareLayout.setOnClickListener(this);
        audienceMoreIcon.setOnClickListener(this);

        giftIcon.setOnClickListener(this);
        pkIcon.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        saySomethingText.setOnClickListener(this);
        sendMsgText.setOnClickListener(this);
    }

    /**
     * 点击事件入口
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // A fast repeat tap is still reported to the Sensors tracker before returning, so every
        // path out of onClick calls trackViewOnClick exactly once.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.iv_live_bottom_gift:
            case R.id.iv_live_bottom_audience_gift://礼物
                // Both gift buttons send the same request for the current room id.
                sendGiftMessage(personalLiveId);

                break;

            case R.id.iv_live_bottom_audience_more: // 更多
                AudienceMoreDialog audienceMoreDialog = new AudienceMoreDialog(activity);
                audienceMoreDialog.setListener(new AudienceMoreDialog.AudienceMoreListener() {
                    @Override
                    public void onMediaClick() {
                        // 申请一对一
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent178);
                        // The audience "media" entry asks for camera and microphone; when both are
                        // granted, requestApplyPermissions goes on to applyOneToOneCall.
                        requestApplyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                    }

                    @Override
                    public void onVentClick() {
                        // 吐槽
                        AnalyticsUtils.trackEvent(MobEventIds.mobEvent179);
                        showTipDialog(activity.getString(R.string.vent_tips));
                    }
                });
                audienceMoreDialog.show();

                break;

            case R.id.iv_live_bottom_recharge:
                // The recharge button opens the recharge dialog through onPause.
                onPause();
                break;
            case R.id.rl_live_bottom_audience_share:
            case R.id.rl_live_bottom_share:
                // The anchor and audience share buttons open the same share dialog.
                showAnchorProfile();
                break;


            case R.id.iv_live_bottom_call://申请连麦
                // In one-to-one mode the call button opens seat management; otherwise it asks for
                // camera and microphone and then opens the seat-application dialog.
                if (isOneToOneCall) {
                    showBeautyCallDialog();
                } else {
                    requestCallPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                }

                break;

            case R.id.iv_live_bottom_flower:
                // The anchor's flower tap does nothing but still reaches the tracker before the
                // early return.
                if (isAnchor) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    // A viewer's flower tap reports to the server and asks the listener to refresh
                    // on success.
                    reportAudienceAction(streamKey, true);
                }
                break;

            case R.id.iv_live_bottom_more://更多菜单
                showMoreMenu();
                break;

            case R.id.iv_live_bottom_pk://pk
                showPkDialog();
                break;

            case R.id.tv_live_bottom_say_something://说话
                showCommentInput(null);
                break;


            case R.id.tv_live_bottom_msg_send:
                // The send button is disabled before sending so a quick second tap cannot send
                // twice; sendMessage3 enables it again on every path it reaches.
                if (!isCommentDialogMode) {
                    sendMsgText.setClickable(false);
                    sendMessage3();
                }

                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * 输入框弹窗
     *
     * @param defaultText
     */
    private void showCommentInput(String defaultText) {
        // The input opens only when isChatEnabled allows it; otherwise the hint popup explains
        // why, using tipsType.
        if (isChatEnabled()) {
            if (isCommentDialogMode) {
                LiveEditCommentDialog dialog = LiveEditCommentDialog.newInstance(chatRoomId, defaultText);
                dialog.setMessageSendListener(this::sendChatMessage);
                dialog.show(activity.getSupportFragmentManager(), "EditCommentDialog");
            } else {
                // Inline mode: the input row is shown, focused and given the soft keyboard.
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                KeyboardUtils.showKeyboard(activity, inputEdit);
            }
        } else {
            showTips();
        }
    }

    /**
     * Anchors the popup above the "say something" text so it points at the control that was
     * tapped.
     */
    private void showTips() {
        TalkCheckHintPopup hintPopup = new TalkCheckHintPopup(activity, tipsType);
        hintPopup.showAboveAnchor(saySomethingText);
    }

    // 可直接发言：聊天模式为 1、主播本人或房间类型为 "1"
    private boolean isChatEnabled() {
        return chatMode == 1 || isAnchor || TextUtils.equals(roomType, "1");
    }


    private void observeLiveStatus() {
        // Each config load result posted by GlobalConfigManager goes to onLiveStatusChanged.
        GlobalConfigManager.getInstance().getLoadingLiveData().observe(activity, status -> onLiveStatusChanged(status));
    }

    /**
     * Null is ignored. On true with a loaded config it copies the call-fee and private-fee option
     * snapshots that the fee pickers need; otherwise, if the network is up, it asks for the global
     * config to be loaded again.
     */
    private void onLiveStatusChanged(Boolean success) {
        if (success == null) return;
        if (success && GlobalConfigManager.getInstance().getAppConfig() != null) {
            anchorInfo = GlobalConfigManager.getInstance().getAppConfig().getLiveCallFee();
            guestInfo = GlobalConfigManager.getInstance().getAppConfig().getLivePrivateFee();
        } else {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                GlobalConfigManager.getInstance().loadGlobalConfig(false);
            }
        }
    }


    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public void setTipsType(int tipsType) {
        this.tipsType = tipsType;
    }

    /**
     * Empty or whitespace-only input just enables the button again and sends nothing; for example
     * "   " trims to "" and stops here.
     */
    private void sendMessage3() {
        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            sendMsgText.setClickable(true);
            return;
        }

        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            sendMsgText.setClickable(true);
            return;
        }

        // buildTextMessage returns null only when the anti-spam check rejects the text, and in
        // that case it has already enabled the button and shown a toast.
        IMMessage message = buildTextMessage(content);
        if (message == null) return;

        // sendChatMessage always returns true, so the button is enabled right after the message is
        // handed to the SDK, not after the server answers.
        if (sendChatMessage(message)) sendMsgText.setClickable(true);
    }

    /**
     * 输入框发送消息 点击事件
     *
     * @param message
     * @return
     */
    public boolean sendChatMessage(IMMessage message) {
        // The inline input collapses only when it is showing and autoHideInput is set; the comment
        // dialog path has its own view.
        if (inputLayout.getVisibility() == View.VISIBLE && autoHideInput) {
            bottomOptionLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(activity, inputEdit);
        }

        // The cast needs a ChatRoomMessage; both builders used in this class create chat-room
        // messages.
        ChatRoomMessage chatRoomMessage = (ChatRoomMessage) message;
        // Adds the room id, room type, PK room fields and entry source to the message extension
        // before sending.
        ChatRoomExtHelper.putUserExtension(chatRoomMessage, chatRoomId, roomType, pkRoomType, pkRoomLevel, pkRoomTag, pkRoomSource, liveEntrance);
        // The false argument is the NIM resend flag, so each call sends a new message.
        NIMClient.getService(ChatRoomService.class).sendMessage(chatRoomMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // On success the message is echoed to the host so it can show the message, and
                // only then is the input cleared, so failed text stays in the box for a retry.
                if (liveRoomCallback != null) liveRoomCallback.onChatRoomMessage(chatRoomMessage);
                clearInputOnSuccess(true);
            }

            @Override
            public void onFailed(int code) {
                // The two NIM codes handled here show the "you are muted" and "all muted" toasts;
                // every other failure code shows the network retry toast.
                if (code == 13004) {
                    //被禁言
                    ToastUtils.showMessage(activity.getText(R.string.you_already_mute).toString());
                } else if (code == 13006) {
                    //全员禁言
                    ToastUtils.showMessage(activity.getText(R.string.all_mute).toString());
                } else {
                    ToastUtils.showMessage(activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
                }
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.showMessage(activity.getText(R.string.network_fluctuation_pls_wait_try).toString());
            }
        });

        return true;
    }


    /**
     * Runs the NIM local anti-spam check before building the message. Operators 0 and 1 build a
     * normal text message, 2 rejects with a toast, and any other value also falls through to a
     * normal message.
     */
    protected IMMessage buildTextMessage(String content) {
        // 本地反垃圾检查，只有结果为 2 时拒绝发送
        switch (NIMClient.getService(MsgService.class).checkLocalAntiSpam(content, "").getOperator()) {
            case 0:
            case 1:
                return ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, content);

            case 2:
                sendMsgText.setClickable(true);
                ToastUtils.showMessage(activity.getText(R.string.content_violation_pls_input_again).toString());
                return null;

        }

        // Reached only for operator values other than 0, 1 and 2.
        return ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, content);
    }

    /**
     * 清除输入框
     *
     * @param success
     */
    private void clearInputOnSuccess(boolean success) {
        // Clears the input only on success; a false argument leaves the typed text in place.
        if (success) {
            inputEdit.setText("");
        }
    }


    /**
     * With sendRed the input row is shifted up by the panel height and focused after 50 ms, once
     * the layout has moved; without it the row goes back to its place and is hidden.
     */
    public void showInputPanel(boolean sendRed, int inputPanelHeight) {
        inputLayout.setTranslationY(sendRed ? -inputPanelHeight : 0);

        if (sendRed) {
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEdit.requestFocus();
                }
            }, 50);
        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the remaining share count. Zero hides both share labels; a non-zero value does not
     * show them again, since only loadActivityInfo turns them on.
     */
    public void setSurplusShareNum(int surplusShareNum) {
        this.surplusShareNum = surplusShareNum;
        if (surplusShareNum == 0) {
            audienceShareFlowerText.setVisibility(View.GONE);
            shareFlowerText.setVisibility(View.GONE);
        }
    }


    /**
     * Looks for the link-mic entry flagged as anchor and takes its avatar and name; if several are
     * flagged, the last one wins.
     */
    public void showAnchorProfile() {
        String anchorAvator = "";
        String anchorName = "";
        if (LiveLinkMicData.getInstance().getLinkMicData().size() > 0) {
            for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
                if (LiveLinkMicData.getInstance().getLinkMicData().get(i).isAnchor()) {
                    anchorAvator = LiveLinkMicData.getInstance().getLinkMicData().get(i).getAvatar();
                    anchorName = LiveLinkMicData.getInstance().getLinkMicData().get(i).getName();
                }
            }
        }
        // The share dialog opens only when both avatar and name were found; otherwise the tap does
        // nothing.
        if (!TextUtils.isEmpty(anchorAvator) && !TextUtils.isEmpty(anchorName)) {
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent88);
            LiveShareDialog shareDialog = new LiveShareDialog(activity, personalLiveId + "", anchorAvator, anchorName, streamKey, isAnchor, surplusShareNum);
            shareDialog.show();
        }
    }


    public void mentionUser(String name) {
        if (isCommentDialogMode) {
            showCommentInput("@" + name + " ");
        } else {
            if (isChatEnabled()) {
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.setText("@" + name + " ");
                // The cursor goes after the trailing space: for name "Ann" the text "@Ann " has
                // length 5 and name.length() + 2 = 5.
                inputEdit.setSelection(name.length() + 2);

                // Focus and keyboard wait 50 ms so the input row, which was just made visible, can
                // lay out first.
                inputLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputEdit.requestFocus();
                        KeyboardUtils.showKeyboard(activity, inputEdit);
                    }
                }, 50);
            } else {
                showTips();
            }
        }
    }

    /**
     * Fee option snapshots from the global config, filled by onLiveStatusChanged; while null the
     * matching fee picker does not open.
     */
    private PickerSnapshot anchorInfo;
    private PickerSnapshot guestInfo;

    /**
     * Passes the capture pipeline's face unit, cast to FURenderer, to the beauty panel.
     */
    private void showBeautyDialog() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent90);

        BeautyDialogFragment dialog = new BeautyDialogFragment((com.faceunity.nama.FURenderer) CameraCapture.getInstance().getFaceUnit());
        dialog.show(activity.getSupportFragmentManager(), "BeautyDialogFragment");
    }


    /**
     * Opens a chooser with the current fees; each option leads to its own picker.
     */
    private void showCallPriceDialog() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent91);
        FeeSettingDialog feeSettingDialog = new FeeSettingDialog(activity, liveCallFee, privateFee);
        feeSettingDialog.setListener(new FeeSettingDialog.FeeSettingListener() {
            @Override
            public void onApplySeatPrice() {
                pickCallFee();
            }

            @Override
            public void onToPrivatePrice() {
                pickPrivateFee();
            }
        });
        feeSettingDialog.show();
    }


    /**
     * Builds the call-fee picker from the anchorInfo nodes and preselects the current liveCallFee
     * by its string value.
     */
    private void pickCallFee() {
        if (anchorInfo == null) return;
        org.jaaksi.pickerview.picker.OptionPicker pv = new LinkMicPicker().createPickerView(activity, 1, 5, (pickerView, position, object) -> onCallFeePicked(pickerView, position, object));
        pv.setData(new List[]{anchorInfo.nodes});
        pv.setSelectedWithValues(new String[]{String.valueOf(liveCallFee)});
        pv.show();
    }


    /**
     * Uses only the first column's value from the picked option.
     */
    private void onCallFeePicked(org.jaaksi.pickerview.picker.OptionPicker pickerView, int[] position, org.jaaksi.pickerview.dataset.OptionDataSet[] object) {
        String value = object[0].getValue();
        requestFeeUpdate(true, value);
    }


    // 私密房价格
    private void pickPrivateFee() {
        // Same flow as pickCallFee, using the private-room fee options and privateFee.
        if (guestInfo == null) return;
        org.jaaksi.pickerview.picker.OptionPicker pv = new PrivateRoomPicker().createPickerView(activity, 1, 5, (pickerView, position, object) -> onPrivateFeePicked(pickerView, position, object));
        pv.setData(new List[]{guestInfo.nodes});
        pv.setSelectedWithValues(new String[]{String.valueOf(privateFee)});
        pv.show();
    }


    private void onPrivateFeePicked(org.jaaksi.pickerview.picker.OptionPicker pickerView, int[] position, org.jaaksi.pickerview.dataset.OptionDataSet[] object) {
        String value = object[0].getValue();
        requestFeeUpdate(false, value);
    }


    /**
     * Sends exactly one fee parameter: live_call_fee when isCallFee is true, live_private_fee
     * otherwise. Only the server value changes here; the local fee fields change through
     * updateRoomInfo.
     */
    private void requestFeeUpdate(boolean isCallFee, String fee) {
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.feeSettingPath).addParam("access_token", token);
        if (isCallFee) {
            request.addParam("live_call_fee", fee);
        } else {
            request.addParam("live_private_fee", fee);
        }
        request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                showFeeSettingSuccess();
            }

            @Override
            public void onError(ApiException exception) {
                ToastUtils.showMessage(exception.getMessage());
            }
        });
    }


    private void showFeeSettingSuccess() {
        BaseAlertDialog baseAlertDialog = new BaseAlertDialog(activity, activity.getString(R.string.fee_setting_success_tips));
        baseAlertDialog.hideNegativeButton();
        baseAlertDialog.setPositiveText(activity.getString(R.string.i_know_l));
        baseAlertDialog.show();
    }


    /**
     * Refuses during PK (pkStatus 0 to 3). The dialog gets the fee, the applied flag and the last
     * index so it can show the current application.
     */
    public void showApplySeatDialog() {
        if (pkStatus >= 0 && pkStatus < 4) {
            ToastUtils.show(R.string.can_not_apply_seat_in_pk);
            return;
        }
        applySeatDialog = PersonalLiveApplySeatDialog.newInstance(liveCallFee, hasAppliedSeat, applySeatIndex);
        applySeatDialog.setSeatListener(new PersonalLiveApplySeatDialog.SeatApplyListener() {
            @Override
            public void onApply(int i) {
                // applySeat runs asynchronously, while seatStatus takes the chosen index right
                // away and the dialog reference is dropped since it has closed.
                applySeat(i);
                seatStatus = i;
                applySeatDialog = null;
            }

            @Override
            public void onCancelApply() {
                // A user cancel passes 0, so a successful cancel resets the applied state and
                // shows a toast.
                cancelApplySeat(false, 0);
                applySeatDialog = null;
            }
        });
        applySeatDialog.show(activity.getSupportFragmentManager(), "PersonalLiveApplySeatDialog");
    }

    /**
     * Safe to call at any time; it only dismisses a dialog this class opened.
     */
    public void dismissApplySeatDialog() {
        if (applySeatDialog != null) {
            applySeatDialog.dismiss();
        }
    }


    /**
     * 申请麦序
     *
     * @param i
     */
    private void applySeat(int i) {
        // The request carries the room owner's id and the chosen seat index.
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent86);
        liveRequestManager.getAidInfo(ownerId, i, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                // Only success records hasAppliedSeat and the index, so a failed request leaves
                // the earlier state in place.
                ToastUtils.show(R.string.already_apply);
                hasAppliedSeat = true;
                applySeatIndex = i;
            }

            @Override
            public void onError(ApiException e) {
                // Code 600100 shows the "not enough flowers" toast and opens recharge; other
                // errors are silent.
                if (e.getCode() == 600100) {
                    ToastUtils.show(R.string.flower_not_enough);
                    onPause();
                }
            }
        });
    }

    /**
     * The i argument picks the outcome: 0 resets hasAppliedSeat and applySeatIndex and shows a
     * toast, any other value leaves them. Every caller in this class passes 0.
     */
    private void cancelApplySeat(boolean isEnd, int i) {
        liveRequestManager.quitLinkMic(personalLiveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                if (i == 0) {
                    hasAppliedSeat = false;
                    applySeatIndex = 1;
                    ToastUtils.show(R.string.application_has_been_canceled);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * 重置连麦按钮
     */
    public void resetCallIcon() {
        callIcon.setImageResource(R.drawable.ic_personal_live_apply_call);
        rechargeIcon.setVisibility(View.GONE);
        audienceMoreIcon.setVisibility(View.VISIBLE);
        isOneToOneCall = false;
        ((ConstraintLayout.LayoutParams) audienceGiftIcon.getLayoutParams()).rightMargin = DensityUtils.dp2px(activity, 14.0F);
    }


    /**
     * Seat management for a viewer already in one-to-one mode; the seatStatus == 1 argument gives
     * the dialog its current video state.
     */
    private void showBeautyCallDialog() {
        SeatManagementDialog seatManagementDialog = new SeatManagementDialog(activity, personalLiveId, liveCallFee, seatStatus == 1);
        seatManagementDialog.setListener(new SeatManagementDialog.SeatManagementListener() {
            @Override
            public void onBeautyClick() {
                // A seat in audio mode (0) gets a tip instead of the beauty panel.
                if (seatStatus == 0) {
                    ToastUtils.showMessage(activity.getString(R.string.beauty_audio_call_tips));
                } else {
                    showBeautyDialog();
                }

            }

            @Override
            public void onVideoVoiceConvertClick(boolean isChecked) {
                updateCallMode(isChecked);
                // The local mode flips right away and is reverted by updateCallMode if the
                // server rejects the change.
                seatStatus = isChecked ? 1 : 0;
            }

            @Override
            public void onToPrivateClick() {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent178);
                applyOneToOneCall();
            }

            @Override
            public void onVentClick() {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent179);
                showTipDialog(activity.getString(R.string.vent_tips));
            }
        });
        seatManagementDialog.show();
    }


    /**
     * Sends targetUserId and the new mode to the server. On error it reverts seatStatus to the
     * opposite of isChecked, undoing the change made right after this call, and shows the server's
     * message.
     */
    private void updateCallMode(boolean isChecked) {
        liveRequestManager.setAudioType(targetUserId + "", isChecked, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(ApiException e) {
                seatStatus = isChecked ? 0 : 1;
                ToastUtils.showMessage(e.getMessage());
            }
        });
    }


    /**
     * The anchor's toolbox. Beauty, fee settings, to-private, manager list and vent are handled
     * here; the camera and wish-list entries are forwarded to liveListener2 and do nothing when no
     * listener is set.
     */
    private void showMoreMenu() {
        LiveToolBoxDialog toolBoxDialog = new LiveToolBoxDialog(activity);
        toolBoxDialog.setListener(new LiveToolBoxDialog.OnToolBoxClickListener() {
            @Override
            public void onBeautyClick() {
                showBeautyDialog();
            }

            @Override
            public void onFeeSettingClick() {
                showCallPriceDialog();
            }

            @Override
            public void onToPrivateClick() {
                // 判断是否有听众在麦序上
                if (seatInfoList != null && seatInfoList.size() >= 2) {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent178);
                    applyOneToOneCall();
                } else {
                    ToastUtils.show(R.string.no_audience_in_seat_can_not_change_to_one_to_one);
                }
            }

            @Override
            public void onSwitchCameraClick() {
                if (liveListener2 != null) {
                    liveListener2.onClosePanel();
                }
            }

            @Override
            public void onWishListClick() {
                if (liveListener2 != null) {
                    liveListener2.onOpenPanel();
                }
            }

            @Override
            public void onManagerClick() {
                RoomManagerListDialog roomManagerListDialog = new RoomManagerListDialog(activity, personalLiveId);
                Window window = roomManagerListDialog.getWindow();
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the manager list spans the full
                // width at the bottom of the screen.
                window.setLayout(-1, -2);
                window.setGravity(Gravity.BOTTOM);
                roomManagerListDialog.show();
            }

            @Override
            public void onVentClick() {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent179);
                showTipDialog(activity.getString(R.string.vent_tips));
            }

        });
        toolBoxDialog.show();
    }


    /**
     * A server notice that the room's media was muted; the id is the notice's order id.
     */
    public void showTipDialog(int noticeId) {
        // Logs the notice id; the dialog shows the fixed "media muted" text whatever the id is.
        Logger.i("media muted, notice " + noticeId);
        showTipDialog(activity.getString(R.string.live_media_muted_tip));
    }

    /**
     * An alert with the negative button hidden, so the only choice is to acknowledge it.
     */
    private void showTipDialog(String msg) {
        BaseAlertDialog baseAlertDialog = new BaseAlertDialog(activity, msg);
        baseAlertDialog.hideNegativeButton();
        baseAlertDialog.show();
    }

    /**
     * Keeps the caller's list, not a copy; the checks that read it allow null.
     */
    public void setSeatInfoList(List<LiveSeatInfo> list) {
        seatInfoList = list;
    }

    public void setPkStatus(int status) {
        this.pkStatus = status;
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }


    /**
     * Picks the dialog type: 0 for the anchor, 1 for a viewer in one-to-one mode, 3 for a viewer
     * with an application pending, 2 otherwise. For example a viewer with oneToOneApplied true and
     * isOneToOneCall false gets type 3.
     */
    private void showCallModeDialog(boolean audio, boolean conn, int index) {
        int type;
        boolean isLiveOwner = isAnchor;
        if (isLiveOwner) {
            type = 0;
        } else {
            if (isOneToOneCall) {
                type = 1;
            } else {
                if (oneToOneApplied) {
                    type = 3;
                } else {
                    type = 2;
                }
            }
        }

        ApplyPrivateRoomConfirmDialog confirmDialog = new ApplyPrivateRoomConfirmDialog(activity, type, privateFee);
        confirmDialog.setCallback(new AnimationCallback() {
            @Override
            public void onStart() {
                // 进行中，取消
                if (type == 3) {
                    cancelOneToOneApply();
                }
            }

            @Override
            public void onStop() {
                switch (type) {
                    // 主播：邀请
                    case 0: {
                        if (audio) {
                            applyOneToOne();
                        } else {
                            requestSwitchPrivate(conn, index);
                        }
                        break;
                    }

                    // 空闲，申请
                    case 1:
                    case 2: {
                        applyOneToOne();
                        break;
                    }
                }
            }
        });
        confirmDialog.show();
    }


    /**
     * 申请切换私密房
     */
    private void applyOneToOne() {
        liveRequestManager.cancelLinkMic(personalLiveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object o) {
                oneToOneApplied = true;
                if (isOneToOneCall) {
                    boolean isLiveOwner = isAnchor;
                } else {
                    ToastUtils.show(R.string.already_apply);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (e.getCode() == 600100) {
                    // A viewer whose request fails with 600100 is sent to recharge; the anchor
                    // gets nothing.
                    if (!isAnchor) onPause();
                }
            }
        });
    }

    /**
     * 发起视频连麦
     */
    private void applyOneToOneCall() {
        if (pkStatus >= 0 && pkStatus < 4) {
            ToastUtils.show(R.string.can_not_apply_one_to_one_in_pk);
            return;
        }
        requestOneToOne(false);
    }

    /**
     * Two-step flow. With apply false, success opens the call-type choice, which leads to a
     * confirm with action 1 and then this method again with apply true. With apply true, success
     * in one-to-one mode opens the list dialog in mode 2 for the anchor or mode 3 for a viewer.
     */
    private void requestOneToOne(boolean apply) {
        liveRequestManager.applyOneToOne(personalLiveId, apply, "", new ResultCallback2() {
            @Override
            public void onSuccess(Object o) {
                if (!apply) {
                    // 选择视频，语音
                    showCallTypeDialog();
                } else if (apply && isOneToOneCall) {
                    int mode = isAnchor ? 2 : 3;
                    showLinkMicDialog(mode, 0);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Code 9000215 shows the "already applied" notice with action 2, whose start
                // callback cancels the application; 9000216 shows the level notice with action 4,
                // which runs no follow-up. Other errors are silent.
                if (e.getCode() == 9000215) {
                    showConfirmDialog(activity.getString(R.string.has_applied_one_to_one_call), activity.getString(R.string.cancel_application), activity.getString(R.string.know), 1, 2, 0);
                } else if (e.getCode() == 9000216) {
                    showConfirmDialog(activity.getString(R.string.user_level_to_one_to_one_call), "", activity.getString(R.string.i_know_l), 0, 4, 0);
                }
            }
        });
    }

    /**
     * Success only shows a toast; oneToOneApplied is left as it is here.
     */
    private void cancelOneToOne() {
        liveRequestManager.cancelOneToOne(personalLiveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show(R.string.application_has_been_canceled);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * A refusal (agree false) is followed, once it succeeds, by a confirm dialog with action 3,
     * whose positive choice sends an agree for the same applyId.
     */
    public void sendOneToOneReply(boolean agree, long applyId) {
        liveRequestManager.respondOneToOne(personalLiveId, agree, applyId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                if (!agree) {
                    showConfirmDialog(activity.getString(R.string.apply_one_to_one_call_tip), activity.getString(R.string.cancel), activity.getString(R.string.confirm), 1, 3, applyId);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * Rejects the application at position; success shows "refused" and no local state changes.
     */
    private void refuseOneToOne(int position) {
        liveRequestManager.rejectOneToOne(personalLiveId, position, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show(R.string.has_refused);
                boolean isLiveOwner = isAnchor;
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * Either choice stores the call type (2 video, 1 voice) and then shows the same rule
     * confirmation with action 1.
     */
    private void showCallTypeDialog() {
        ChooseCallTypeDialogFragment typeDialogFragment = ChooseCallTypeDialogFragment.setupBottomSheet();
        typeDialogFragment.setListener(new ChooseCallTypeDialogFragment.CallTypeListener() {
            @Override
            public void onVideoCallSelected() {
                oneToOneCallType = 2;
                showConfirmDialog(activity.getString(R.string.apply_one_to_one_call_rule), activity.getString(R.string.cancel), activity.getString(R.string.confirm), 1, 1, 0);
            }

            @Override
            public void onVoiceCallSelected() {
                oneToOneCallType = 1;
                showConfirmDialog(activity.getString(R.string.apply_one_to_one_call_rule), activity.getString(R.string.cancel), activity.getString(R.string.confirm), 1, 1, 0);
            }
        });
        typeDialogFragment.show(activity.getSupportFragmentManager(), "ChooseCallTypeDialogFragment");
    }


    /**
     * Mode 0 opens the list dialog with no one-to-one context.
     */
    public void showLinkMicList(int position) {
        showLinkMicDialog(0, position);
    }


    /**
     * 私密房 申请视频列表
     *
     * @param position
     */
    public void showLinkMicApplyList(int position) {
        // Mode 1 opens the list of video applications.
        showLinkMicDialog(1, position);
    }


    /**
     * Not cancelable, so the user has to agree or refuse, or let the countdown run out, which
     * counts as a refusal. Agree sends the position as the applyId.
     */
    private void showLinkMicDialog(int mode, int position) {
        applyCallListDialog = new OneToOneAgreeDialog(activity, mode, LiveLinkMicData.getInstance().getLinkMicData(), liveCallFee);
        applyCallListDialog.setListener(new OneToOneAgreeDialog.AgreeListener() {
            @Override
            public void onCountdownEnd() {
                refuseOneToOne(position);
            }

            @Override
            public void onRefuse() {
                refuseOneToOne(position);
            }

            @Override
            public void onAgree() {
                sendOneToOneReply(true, position);
            }
        });
        applyCallListDialog.setCancelable(false);
        applyCallListDialog.show();
    }


    /**
     * The reference is kept after dismissing, so calling this twice dismisses the same dialog
     * again.
     */
    private void dismissLinkMicDialog() {
        if (applyCallListDialog != null) {
            applyCallListDialog.dismiss();
        }
    }


    public void hideLinkMicDialog() {
        dismissLinkMicDialog();
    }


    /**
     * The action code picks the follow-up: 1 on confirm re-requests with apply true, 2 on start
     * cancels the one-to-one application, 3 on confirm agrees using l as the applyId, and 4 runs
     * nothing. l is read only by action 3.
     */
    private void showConfirmDialog(String msg, String negativeName, String positiveName, int hideNegative, int action, long l) {
        OneToOneSureDialog sureDialog = new OneToOneSureDialog(activity, msg, negativeName, positiveName, hideNegative);
        sureDialog.setCallback(new AnimationCallback() {
            @Override
            public void onStart() {
                if (action == 2) {
                    cancelOneToOne();
                }
            }

            @Override
            public void onStop() {
                switch (action) {
                    case 1:
                        requestOneToOne(true);
                        break;


                    case 3:
                        sendOneToOneReply(true, l);
                        break;
                }
            }
        });
        sureDialog.show();
    }


    /**
     * 连麦中（主播端）
     * 见面 同意切换私密房间
     *
     * @param userId
     */
    public void createOneToOneCall(String userId) {
        dismissLinkMicDialog();
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.showMessage(activity.getString(R.string.calling_state));
            return;
        }

        String token = PreferenceStore.getString2("access_token");
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                LoadingDialog loadingDialog = new LoadingDialog(activity);
                return loadingDialog;
            }
        };
        // Creates the call with the target uid, the stored call type, this room id and scene "2",
        // showing a loading dialog while the request runs.
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.callCreatePath).addParam("access_token", token);
        request.addParam("uid", userId).addParam("type", oneToOneCallType + "").addParam("rid", personalLiveId + "")
                .addParam("scene", "2").requestResult(new ResponseCallback<CreateCallBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(CreateCallBean data) {
                handleCallCreated(data);
            }

            @Override
            public void onError(ApiException exception) {
                // Errors go to the ResponseCallback default handling.
                super.onError(exception);
            }

            public void handleCallCreated(CreateCallBean bean) {
                Logger.log(UserSession.getInstance().getAgoraUid());

                // 通话邀请
                Bundle bundle = ActivityNavigator.buildCallBundleFromBean(bean, true);
                CallActivity.start(activity, bundle);
                liveRoomCallback.onMicStateChanged(true);
            }
        });
    }

    /**
     * 连麦中（观众端）
     * 同意切换私密房间
     *
     * @param jsonObject
     */
    public void openCallWithData(JSONObject jsonObject) {
        // Builds the call from the pushed JSON; only the anchor, and only when the payload has
        // "rid", also records the live room to return to.
        Bundle bundle = ActivityNavigator.buildCallBundle(jsonObject, false);
        if (isAnchor && jsonObject.containsKey("rid")) {
            bundle.putString("last_personal_live_id", jsonObject.getString("rid"));
        }
        CallActivity.start(activity, bundle);
        liveRoomCallback.onMicStateChanged(true);
    }


    /**
     * 请求实现私密房
     *
     * @param confrim
     * @param callType
     */
    public void requestSwitchPrivate(boolean confrim, int callType) {
        privateRoomRequesting = true;
        liveRequestManager.respondOneToOne(personalLiveId, confrim, callType, new ResultCallback2() {
            @Override
            public void onSuccess(Object o) {
                if (!confrim) {
                    showCallModeDialog(false, true, callType);
                } else {
                    if (isAnchor) {
                        showChangingPrivateDialog();
                    } else if (isOneToOneCall) {
                        showChangingPrivateDialog();

                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                // A viewer failing with 600100 is sent to recharge; every error clears
                // privateRoomRequesting, while success leaves it set until resetPrivateState.
                if (e.getCode() == 600100) {
                    if (!isAnchor) onPause();
                }
                privateRoomRequesting = false;
            }
        });
    }


    /**
     * 开启或切换私密房
     */
    private void showChangingPrivateDialog() {
        // Keeps a single dialog: if one is already showing, this call does nothing.
        if (changingPrivateDialog != null) {
            boolean handleEvent = changingPrivateDialog.isShowing();
            if (handleEvent) return;
        }

        boolean isLiveOwner = isAnchor;
        changingPrivateDialog = PersonalLiveChangingToPrivateRoomDialog.newInstance(personalLiveId, isLiveOwner);
        changingPrivateDialog.setCancelListener(new PersonalLiveChangingToPrivateRoomDialog.RoomEnterListener() {
            @Override
            public void onProceed() {
                resetPrivateState();
                ToastUtils.show(isAnchor ? R.string.create_private_room_fail : R.string.anchor_create_private_room_fail);
                if (isAnchor) {
                    fetchAudienceApplyCount();
                }
            }

            @Override
            public void onCancel() {
                liveRoomCallback.onMicStateChanged(true);
            }

            @Override
            public void onRoomReady(int roomId) {
                // When the dialog reports a room id, the room is checked and entered.
                enterPrivateRoom(roomId);
            }
        });

        // Not cancelable by touch or back; only its callbacks close the flow.
        changingPrivateDialog.setCancelable(false);
        changingPrivateDialog.show(activity.getSupportFragmentManager(), "PersonalLiveChangingToPrivateRoomDialog");
    }

    /**
     * Clears every piece of private-room state at once, so a later attempt starts from liveStatus
     * 0 with no application or guest recorded.
     */
    private void resetPrivateState() {
        liveStatus = 0;
        oneToOneApplied = false;
        privateRoomRequesting = false;
        guestUniqueId = null;
    }


    private void enterPrivateRoom(int rid) {
        // Wraps the response in a successful CommRespData because startLiveRoom takes that
        // wrapper; on error the changing dialog is closed.
        liveRequestManager.isEnterLive(rid, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                IsEnterLiveBean bean = (IsEnterLiveBean) data;
                CommRespData<IsEnterLiveBean> respData = new CommRespData<>();
                respData.success = true;
                respData.mData = bean;
                ActivityNavigator.startLiveRoom(activity, respData, 4, isAnchor, 0, false, true);
                liveRoomCallback.onMicStateChanged(true);
            }

            @Override
            public void onError(ApiException e) {
                dismissPrivateDialog();
            }
        });
    }

    private void dismissPrivateDialog() {
        if (changingPrivateDialog == null) return;
        changingPrivateDialog.dismiss();
    }


    /**
     * Only the size of the returned list is kept; errors leave the old count.
     */
    private void fetchAudienceApplyCount() {
        liveRequestManager.getLinkMicApplyList(personalLiveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                AudienceApplyBean bean = (AudienceApplyBean) data;
                audienceApplyCount = bean.getList().size();
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * 切换私密房取消
     */
    private void cancelOneToOneApply() {
        liveRequestManager.rejectLinkMic(personalLiveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show(R.string.application_has_been_canceled);
                oneToOneApplied = false;
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * Refuses while a PK is running (pkStatus 0 to 3) or while any viewer holds a seat (more than
     * one seat entry).
     */
    private void showPkDialog() {
        if (pkStatus >= 0 && pkStatus < 4) {
            ToastUtils.show(R.string.is_in_pk);
            return;
        }
        if (seatInfoList != null && seatInfoList.size() > 1) {
            ToastUtils.show(R.string.can_not_pk_has_audience_in_seat);
            return;
        }
        pkSelectDialog = new CreatePkDialog(activity, personalLiveId);
        pkSelectDialog.setListener(new CreatePkDialog.PkActionListener() {
            @Override
            public void onAnswerPk() {
                ToastUtils.show(R.string.stay_tuned_flag);
            }

            @Override
            public void onRewardPk() {
                showPkConfirm();
            }

            @Override
            public void onInvitation() {
                showPkInvitationList();
            }

            @Override
            public void onIntroduction() {
                showPkRules();
            }
        });
        pkSelectDialog.show();
        // Opening the PK dialog counts as seeing the invitations: the red dot is hidden and the
        // pending inviter list is emptied.
        pkRedPoint.setVisibility(View.GONE);
        pkInviteUserIds.clear();
    }

    private void showPkRules() {
        PkIntroDialog pkIntroDialog = new PkIntroDialog(activity);
        pkIntroDialog.show();
    }

    private void showPkInvitationList() {
        pkInvitationListDialog = new PersonalLivePKInvitationListDialog(personalLiveId);
        pkInvitationListDialog.setListener(invitationId -> onPkInvitationAccepted(invitationId));
        pkInvitationListDialog.show(activity.getSupportFragmentManager(), "PersonalLivePKInvitationListDialog");
    }

    /**
     * 接受对方邀请
     *
     * @param Id
     */
    private void onPkInvitationAccepted(int Id) {
        if (pkSelectDialog != null) pkSelectDialog.dismiss();
        acceptPkInvite(Id);
    }

    /**
     * 接受对方邀请 请求接口
     *
     * @param Id
     */
    private void acceptPkInvite(int Id) {
        // Success and failure are both silent; the result is expected through onPkAccepted.
        liveRequestManager.setPkInviteStatus(personalLiveId, Id, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * The reward-PK confirmation leads into the random-match dialog.
     */
    private void showPkConfirm() {
        PersonalLiveRewardPkDialog personalLiveRewardPkDialog = new PersonalLiveRewardPkDialog(activity, personalLiveId);
        personalLiveRewardPkDialog.setListener(() -> showConnectDialog());
        personalLiveRewardPkDialog.show();
    }


    private void showConnectDialog() {
        // A hidden matcher is shown again instead of being replaced, so the running match keeps
        // its state.
        if (linkMicConnectDialog != null && linkMicDialogHidden) {
            resumeConnectDialog();
            return;
        }
        linkMicConnectDialog = new RandomMatchingDialog(activity, personalLiveId);
        // Not cancelable; the user leaves only through its cancel or hide buttons.
        linkMicConnectDialog.setCancelable(false);
        linkMicConnectDialog.setListener(new RandomMatchingDialog.RandomMatchingListener() {
            @Override
            public void onMatched(PeerMessageData.PeerMessage peerMessage) {
                onPkAccepted(peerMessage);
            }

            @Override
            public void onCancelClick() {
                endLinkMic(true);
            }

            // Hiding keeps the dialog object and sets linkMicDialogHidden so resumeConnectDialog
            // or showConnectDialog can bring it back.
            @Override
            public void onHideClick() {
                linkMicDialogHidden = true;
                linkMicConnectDialog.hide();
                if (liveListener2 != null) {
                    liveListener2.onSettle();
                }
            }
        });
        linkMicConnectDialog.show();
    }


    /**
     * Clears the hidden flag even when no dialog exists, so the next showConnectDialog creates a
     * new one.
     */
    public void resumeConnectDialog() {
        if (linkMicConnectDialog != null) {
            linkMicConnectDialog.show();
        }
        linkMicDialogHidden = false;
    }


    /**
     * Sends "1" for the match-cancel type when clearMask is true and "2" otherwise; success is
     * ignored and failures show the server message.
     */
    public void endLinkMic(boolean clearMask) {
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.pkCancelMatchPath).addParam("access_token", token);

        request.addParam("rid", personalLiveId + "").addParam("type", clearMask ? "1" : "2").requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                handleEndLink(data);
            }

            @Override
            public void onError(ApiException exception) {
                ToastUtils.showMessage(exception.getMessage());
            }

            public void handleEndLink(CommonBean bean) {

            }
        });
    }


    /**
     * The streamKey argument is sent instead of the field of the same name; the flower tap passes
     * the field. A 600100 failure opens recharge.
     */
    public void reportAudienceAction(String streamKey, boolean refresh) {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent85);
        liveRequestManager.sendRoomInvite(streamKey, personalLiveId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                if (refresh && liveListener2 != null) {
                    liveListener2.onRefresh();
                }
            }

            @Override
            public void onError(ApiException e) {
                if (e.getCode() == 600100) {
                    onPause();
                }
            }
        });
    }

    /**
     * Hands the gift action to the host with the given room id and the stream key; nothing happens
     * when no callback is set.
     */
    public void sendGiftMessage(int pk_live_id) {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent82);
        if (liveRoomCallback != null) {
            liveRoomCallback.onInviteSent(String.valueOf(pk_live_id), streamKey, false, null, -1, false);
        }

    }

    /**
     * Switches the audience bar between modes. Turning on clears the seat application, shows
     * recharge, hides the more button and narrows the gift margin to 8 dp; turning off hides
     * recharge and restores 14 dp.
     */
    public void setOneToOneMode(boolean apply) {
        isOneToOneCall = apply;

        /**
         * 公屏 底部互动切换
         */
        callIcon.setImageResource((apply ? R.drawable.ic_personal_live_one_call : R.drawable.ic_personal_live_apply_call));
        audienceMoreIcon.setVisibility(apply ? View.GONE : View.VISIBLE);
        if (apply) {
            hasAppliedSeat = false;
            applySeatIndex = 1;
            rechargeIcon.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) audienceGiftIcon.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dp2px(activity, 8.0F);
            audienceGiftIcon.setLayoutParams(layoutParams);
        } else {
            rechargeIcon.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) audienceGiftIcon.getLayoutParams()).rightMargin = DensityUtils.dp2px(activity, 14.0F);
        }
    }


    /**
     * requestEach emits one result for each of the two permissions, so the counter reaching 2
     * means both are answered. Both grants lead to the seat dialog. Example: camera granted and
     * mic denied gives count 1 with the camera flag set, then count 2 with the mic's name in the
     * list, and the tips are shown.
     */
    private void requestCallPermissions(String permissionCamera, String permissionRecordAudio) {
        permissionResultCount = 0; // 重置计数
        ArrayList<String> deniedPermissions = new ArrayList<>(); // 用于存储被拒绝的权限名称

        new RxPermissions(activity)
                .requestEach(permissionCamera, permissionRecordAudio)
                .subscribe(new io.reactivex.functions.Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        permissionResultCount++;  // 增加计数

                        if (permission.granted) {
                            // `permission.granted == true` 表示权限被允许
                            if (permission.name.equals(permissionCamera)) {
                                hasCameraPermission = true;
                            } else if (permission.name.equals(permissionRecordAudio)) {
                                hasAudioPermission = true;
                            }

                            // 如果两个权限都已授予，继续处理
                            if (hasCameraPermission && hasAudioPermission) {
                                // Flags are cleared before continuing so the next request starts
                                // fresh; a single grant from an earlier partial request stays set
                                // in these shared fields.
                                hasCameraPermission = false;
                                hasAudioPermission = false;

                                showApplySeatDialog();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了但没有选择“不再询问”
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            // 用户选择了“不再询问”，或者权限被永久拒绝
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }

                        // 两个权限的结果都返回后
                        if (permissionResultCount == 2) {
                            // 显示被拒绝权限的提示对话框
                            PermissionSettingsUtils.showPermissionTips(activity, deniedPermissions);
                        }
                    }
                });
    }

    /**
     * Same permission flow as requestCallPermissions, except that granting both leads to
     * applyOneToOneCall instead of the seat dialog.
     */
    private void requestApplyPermissions(String permissionCamera, String permissionRecordAudio) {
        permissionResultCount = 0; // 重置计数
        ArrayList<String> deniedPermissions = new ArrayList<>(); // 用于存储被拒绝的权限名称

        new RxPermissions(activity)
                .requestEach(permissionCamera, permissionRecordAudio)
                .subscribe(new io.reactivex.functions.Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        permissionResultCount++;  // 增加计数

                        if (permission.granted) {
                            // `permission.granted == true` 表示权限被允许
                            if (permission.name.equals(permissionCamera)) {
                                hasCameraPermission = true;
                            } else if (permission.name.equals(permissionRecordAudio)) {
                                hasAudioPermission = true;
                            }

                            // 如果两个权限都已授予，继续处理
                            if (hasCameraPermission && hasAudioPermission) {
                                hasCameraPermission = false;
                                hasAudioPermission = false;

                                applyOneToOneCall();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了但没有选择“不再询问”
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            // 用户选择了“不再询问”，或者权限被永久拒绝
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }

                        // 两个权限的结果都返回后
                        if (permissionResultCount == 2) {
                            // 显示被拒绝权限的提示对话框
                            PermissionSettingsUtils.showPermissionTips(activity, deniedPermissions);
                        }
                    }
                });

    }


    /**
     * Typed lookup in rootView; the caller's target type decides the cast, so a wrong id or type
     * fails at the assignment.
     */
    public <T extends View> T findView(int resId) {
        return rootView.findViewById(resId);
    }


    /**
     * Puts the audience bar back to the non-one-to-one layout and clears both application flags;
     * unlike resetCallIcon it also clears hasAppliedSeat and oneToOneApplied.
     */
    public void initState() {
        isOneToOneCall = false;
        oneToOneApplied = false;
        hasAppliedSeat = false;
        callIcon.setImageResource(R.drawable.ic_personal_live_apply_call);
        rechargeIcon.setVisibility(View.GONE);
        audienceMoreIcon.setVisibility(View.VISIBLE);
        ((ConstraintLayout.LayoutParams) audienceGiftIcon.getLayoutParams()).rightMargin = DensityUtils.dp2px(activity, 14.0F);
    }

    /**
     * showChangingPrivateDialog must run before restartQuery so changingPrivateDialog is not null,
     * either the one already showing or a new one.
     */
    public void onPrivateRoomStart() {
        dismissWaitingDialog();
        showChangingPrivateDialog();
        changingPrivateDialog.restartQuery();
        liveStatus = 1;
    }

    public void setStopped() {
        isStopped = true;
    }

    public boolean isStopped() {
        return isStopped;
    }


    /**
     * Viewers only. It proceeds only while the changing dialog is showing and not already
     * entering, and marks it as entering before the request so a repeated call returns early.
     */
    public void retryPrivateEnter(int id) {
        if (isAnchor) return;
        if (changingPrivateDialog == null) return;
        boolean handleEvent = changingPrivateDialog.isShowing();
        if (!handleEvent) return;
        if (changingPrivateDialog.isEntering()) return;
        changingPrivateDialog.setEntering(true);
        enterPrivateRoom(id);
    }


    /**
     * Ignores messages for other rooms, remembers the guest for onGuestAccepted, then invites that
     * guest over RTM with the session id as a string.
     */
    public void onGuestConnected(PeerMessageData.PeerMessage data) {
        if (personalLiveId != data.rid) return;
        guestUniqueId = data.guestUniqueId;
        dismissWaitingDialog();
        showChangingPrivateDialog();
        getLiveRoomManager().getRtmHelper().sendInvite(personalLiveId, data.guestUniqueId, sessionId + "");
    }

    /**
     * Closes the waiting dialog and forgets the pending application.
     */
    public void resetApplyState() {
        dismissWaitingDialog();
        oneToOneApplied = false;
    }

    private RtmManager getLiveRoomManager() {
        return LiveRoomManager.getInstance().getChatController();
    }

    /**
     * True only in the state between a private room starting and its activity launching.
     */
    public boolean isLiveStarted() {
        return liveStatus == 1;
    }

    public void onGuestAccepted(PeerMessageData.PeerMessage data) {
        if (personalLiveId != data.rid) return;
        // A private room opens only for the same room and the guest that was invited; a reply from
        // anyone else is ignored.
        if (guestUniqueId != null && guestUniqueId.equals(data.fromPeedId)) {
            openPrivateRoom();
        }
    }

    /**
     * 观众连麦 私密房间
     */
    private void openPrivateRoom() {
        // The state and the dialog timeout are changed before the request, so the changing dialog
        // does not time out while openLive runs.
        liveStatus = 1;
        if (changingPrivateDialog != null) {
            changingPrivateDialog.setTimeoutDisabled(true);
        }
        liveRequestManager.openLive(new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                OpenLiveBean liveBean = (OpenLiveBean) data;
                // Packs the new room's server data into the extras that PrivateRoomLiveActivity
                // reads, marking this user as owner and recording the current room as the one to
                // return to.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is-room-owner", true);
                bundle.putString("push_url", liveBean.getPush_url());
                bundle.putString("chat_room_id", liveBean.getChat_room_id() + "");
                bundle.putString("name", liveBean.getName());
                bundle.putInt("aid", liveBean.getAid());
                bundle.putInt("id", liveBean.getId());
                bundle.putInt("last_personal_live_id", personalLiveId);
                bundle.putInt("live-tab", 2);

                bundle.putInt("live_call_fee", liveBean.getLive_call_fee());
                bundle.putInt("live_private_fee", liveBean.getLive_private_fee());

                bundle.putLong("audio_cid", liveBean.getAudio_cid());
                bundle.putString("room_cid", liveBean.getRoom_cid());


                bundle.putString("team_id", liveBean.getTeam_id());
                bundle.putFloat("dip_strength", -2f);
                bundle.putFloat("contrast_strength", -2f);
                bundle.putBoolean("is_exclusive", false);
                bundle.putString("is_super", "0");
                bundle.putString("rtc-token", liveBean.getRtc_token());
                bundle.putString("channel_name", liveBean.getChannel_name());
                bundle.putString("room-owner-user_id", UserSession.getInstance().getAccount());
                bundle.putString("owner_rtc_id", liveBean.getUnique_id());
                bundle.putInt("user_level", liveBean.getLevel());
                bundle.putInt("user_noble_id", liveBean.getNoble_id());

                // The engine profile is filled before the activity starts; Long.parseLong throws
                // if the stored Agora uid is not numeric.
                getLiveEngine().getProfile().setRtcToken(liveBean.getRtc_token());
                getLiveEngine().getProfile().setUserId(UserSession.getInstance().getAccount());
                getLiveEngine().getProfile().setRtmToken(UserSession.getInstance().getAgoraRtmToken());
                getLiveEngine().getProfile().setUserName(UserSession.getInstance().getUser().getName());
                getLiveEngine().getProfile().setAgoraUid(Long.parseLong(UserSession.getInstance().getAgoraUid()));
                getLiveEngine().getProfile().setSex(UserSession.getInstance().getUser().getSex());

                Intent intent = new Intent(activity, PrivateRoomLiveActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // Marks the room as launched, then updates the seat and mic state for the current
                // role.
                liveStatus = 2;
                onPrivateRoomOpened();
            }

            @Override
            public void onError(ApiException e) {
                // On failure the state is reset and the changing dialog closed, so the flow can
                // start again.
                resetPrivateState();
                dismissPrivateDialog();
            }
        });
    }


    /**
     * 观众状态
     */
    private void onPrivateRoomOpened() {
        // The anchor only notifies the host; a viewer gives up any seat application when the owner
        // is live or an application is recorded.
        if (isAnchor) {
            liveRoomCallback.onMicStateChanged(true);
        } else {
            if (roomStateProvider.isOwnerLive() || hasAppliedSeat) {
                cancelApplySeat(true, 0);
            }
        }
    }


    public LiveSettings getLiveEngine() {
        return LiveManager.getInstance().getSettings();
    }


    /**
     * The waiting dialog is never assigned in this class, so this only closes one set elsewhere.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /** Opens recharge: the recharge icon and the answers that the balance is too low (600100) call it. */
    public void onPause() {
        RechargeDialogFragment.newInstance(3).show(activity.getSupportFragmentManager(), "RechargeDialogFragment");
    }

    public void onResume() {

    }

    /**
     * Each invitation shows the tip and the red dot; an inviter id is added once however many
     * invitations arrive.
     */
    public void onPkInviteReceived(PeerMessageData.PeerMessage peerMessage) {
        pkInviteTips.show(peerMessage);
        pkRedPoint.setVisibility(View.VISIBLE);
        if (!pkInviteUserIds.contains(peerMessage.pkInviteUserId)) {
            pkInviteUserIds.add(peerMessage.pkInviteUserId);
        }

    }

    public void onPkInviteCancelled(PeerMessageData.PeerMessage peerMessage) {
        // Removes the inviter's id; the red dot stays while others are still pending.
        pkInviteUserIds.remove(peerMessage.pkInviteUserId);
        if (pkInviteUserIds.size() == 0) {
            pkRedPoint.setVisibility(View.GONE);
        }

        // With no invitations left the tip is hidden. Otherwise it is hidden only when it is
        // showing this same inviter with the same PK type.
        if (peerMessage.inviteCount == 0) {
            pkInviteTips.hide();
        } else {
            PeerMessageData.PeerMessage curMsg = pkInviteTips.getPeerMessage();
            if (curMsg == null) return;
            if (!curMsg.pkInviteUserId.equals(peerMessage.pkInviteUserId)) return;
            if (curMsg.pkType != peerMessage.pkType) return;
            pkInviteTips.hide();
        }
    }

    public void onPkAccepted(PeerMessageData.PeerMessage peerMessage) {
        // Drops a repeated accept for the same pkId; 0 means no PK has been recorded yet.
        if (lastPkId != 0 && lastPkId == peerMessage.pkId) return;
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent89);
        // The match result shows only when the random-match dialog for this room is open.
        if (personalLiveId == peerMessage.rid && linkMicConnectDialog != null && linkMicConnectDialog.isShowing()) {
            linkMicConnectDialog.showMatchResult(peerMessage.avatar);
        }
        // For this room, records the PK and closes both PK dialogs so none stays over the match.
        if (personalLiveId == peerMessage.rid) {
            lastPkId = peerMessage.pkId;
            if (pkSelectDialog != null) {
                pkSelectDialog.dismiss();
            }


            if (pkInvitationListDialog != null) {
                pkInvitationListDialog.dismiss();
            }
        }
    }

    public void onVolumeChanged(int volume) {

    }

    public void setLiveListener(PersonalLiveBottomController.LiveActionListener liveListener2) {
        this.liveListener2 = liveListener2;
    }


    /**
     * Sets the flag only; unlike setOneToOneMode it leaves the icons and margins as they are.
     */
    public void setOneToOneCall(boolean oneToOneCall) {
        isOneToOneCall = oneToOneCall;
    }

    public void onSeatChanged(int seatIndex) {

    }


    public void dismissConnectDialog() {
        if (linkMicConnectDialog != null) {
            linkMicConnectDialog.dismiss();
        }
    }

    /**
     * Replaces the room fields without running initLayout again, so the visible control layout
     * stays as chosen for the first isAnchor value.
     */
    public void updateRoomInfo(String chatRoomId, boolean isAnchor, String roomType, int personalLiveId, int ownerId, String streamKey, long sessionId, int liveCallFee, int privateFee, String roomTitle) {
        this.chatRoomId = chatRoomId;
        this.isAnchor = isAnchor;
        this.roomType = roomType;
        this.personalLiveId = personalLiveId;
        this.ownerId = ownerId;
        this.streamKey = streamKey;
        this.sessionId = sessionId;
        this.liveCallFee = liveCallFee;
        this.privateFee = privateFee;
        this.roomTitle = roomTitle;
    }


    /**
     * The pkRoom setters and setLiveEntrance store values that sendChatMessage writes into each
     * outgoing message's extension.
     */
    public void setPkRoomType(int pkRoomType) {
        this.pkRoomType = pkRoomType;
    }

    public void setPkRoomLevel(int pkRoomLevel) {
        this.pkRoomLevel = pkRoomLevel;
    }

    public void setPkRoomTag(String pkRoomTag) {
        this.pkRoomTag = pkRoomTag;
    }

    public void setPkRoomSource(int pkRoomSource) {
        this.pkRoomSource = pkRoomSource;
    }

    public void setLiveEntrance(int liveEntrance) {
        this.liveEntrance = liveEntrance;
    }


    /**
     * Secret roles send nothing, and a null attachment stops the send. The message goes through
     * sendChatMessage, so the input may collapse as with typed text.
     */
    public void sendAttachmentMessage(final int userType, final int msgType, final String nickname, final String flag, final int g, final boolean isSecretRole, int faceZid, String bgImg, final String giftName) {
        if (isSecretRole) return;
        ChatRoomMemberInAttachment liveAttachment = NimChatRoomManager.getInstance().createLiveAttachment(userType, msgType, nickname, flag, g, chatRoomId, personalLiveId, faceZid, bgImg, giftName);
        if (liveAttachment == null) return;
        IMMessage chatRoomCustomMessage = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, liveAttachment);
        sendChatMessage(chatRoomCustomMessage);

        // The listener hears only about msgType above 1, userType 11 or more, or flag "1"; for
        // example msgType 1, userType 5 and flag "0" send without notifying it.
        if (liveListener2 != null && (msgType > 1 || userType >= 11 || TextUtils.equals("1", flag))) {
            liveListener2.onAttachmentSent(liveAttachment);
        }
    }


    /**
     * Callbacks to the host for toolbox panel actions, a refresh after a flower report, notable
     * attachments, and hiding the match dialog.
     */
    public interface LiveActionListener {
        void onOpenPanel();

        void onClosePanel();

        void onRefresh();

        void onAttachmentSent(ChatRoomMemberInAttachment attachment);

        void onSettle();
    }


    /**
     * Queries the share activity. Only an active flag with a positive remaining count shows the
     * role's share label, and viewers may then get the once-a-day countdown.
     */
    private void loadActivityInfo() {
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.shareIndexPath).addParam("access_token", token);
        request.requestResult(new HttpCallback2<UserActivitiesBean>() {
            @Override
            public void onSuccess(UserActivitiesBean data) {
                handleActivities(data);
            }

            @Override
            public void onError(ApiException exception) {
            }

            public void handleActivities(final UserActivitiesBean activities) {
                if (activities.isActivity_flag() && activities.getSurplus_num() > 0) {
                    surplusShareNum = activities.getSurplus_num();
                    if (isAnchor) {
                        shareFlowerText.setVisibility(View.VISIBLE);
                    } else {
                        audienceShareFlowerText.setVisibility(View.VISIBLE);
                    }

                    if (!isAnchor) {
                        long lastHintTime = PreferenceStore.getLong2("live_share_activities_frame_hint_time", 0L);
                        // The countdown starts only if the last prompt was not on the current day;
                        // the prompt time is stored only when the countdown ends.
                        if (!TimeUtils.isSameDay(System.currentTimeMillis(), lastHintTime)) {
                            showShareActivityCountdown(activities);
                        }
                    }
                }
            }
        });
    }

    /**
     * The countdown subscription, kept so release can dispose it.
     */
    private io.reactivex.disposables.Disposable activityTimer;

    private void showShareActivityCountdown(final UserActivitiesBean activities) {
        // intervalRange(0, 61, 0, 1 s) emits ticks 0 to 60, the first one at once, so completion
        // comes about 60 seconds later; the per-tick consumer does nothing.
        activityTimer = Flowable.intervalRange(0L, 61L, 0L, 1L, TimeUnit.SECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new io.reactivex.functions.Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {

            }
        }).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // The day is marked before the dialog shows, so it appears at most once a day; if
                // release disposes the timer first, nothing is marked.
                PreferenceStore.setLong("live_share_activities_frame_hint_time", System.currentTimeMillis());
                ParticipateDialog dialog = new ParticipateDialog(activity, activities.getStart_time(), activities.getEnd_time(), activities.getSum_flower());
                dialog.setListener(new ParticipateDialog.ParticipateListener() {
                    @Override
                    public void onParticipate() {
                        if (liveRoomCallback != null) {
                            liveRoomCallback.onRefresh();
                        }

                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }).subscribe();
    }

    /**
     * Releases the request manager and stops the share countdown, so its dialog cannot open after
     * the room is left.
     */
    public void release() {
        if (liveRequestManager != null) {
            liveRequestManager.release();
        }

        if (activityTimer != null) {
            activityTimer.dispose();
        }
    }
}
