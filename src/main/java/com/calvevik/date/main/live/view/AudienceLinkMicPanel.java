/*
 * Runs the link-mic seat corner of a live room screen: it binds a preview area and two apply-hint
 * layouts from a root view, then shows, hides and fills them as seat state and call type change.
 * Taps go through one onClick switch into confirm dialogs, pickers and LiveRoomApi requests, whose
 * ResultCallback2 results update the views and notify the LiveRoomCallback host and the optional
 * AudiencePanelListener. The fields onSeat, callType, previewToggled and applyPending carry state
 * between these paths. The process-wide LiveLinkMicData list is read whenever the linked
 * non-anchor user is needed. The constructor must finish before any public method is called,
 * because it binds the views and creates the API object.
 */
package com.calvevik.date.main.live.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.chatroom.format.CustomNotificationSender;
import com.calvevik.date.chatroom.model.DisableLinkMicAttachment;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.DisableLinkMicReasonPicker;
import com.calvevik.date.dialog.ExitLiveDialog;
import com.calvevik.date.dialog.LiveRoomBanNewDialogFragment;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.dialog.PersonalLiveAudienceApplyListDialog;
import com.calvevik.date.dialog.PersonalLiveOneToOneApplyListDialog;
import com.calvevik.date.dialog.UserCardDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.DisableLinkMicReasonBean;
import com.calvevik.date.main.bean.DisableLinkMicReasonResult;
import com.calvevik.date.main.bean.LinkMicConfirmBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.api.LiveRoomApi;
import com.calvevik.date.main.live.api.ResultCallback2;
import com.calvevik.date.main.live.bean.AudienceApplyOneToOneBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.vellarex.live.LiveManager;
import com.vellarex.live.LiveSettings;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Serves as the click listener for every bound control, so a new clickable view needs both a
 * setOnClickListener call in bindListeners and a case in onClick.
 */
public class AudienceLinkMicPanel implements View.OnClickListener {

    /**
     * Lets the host carry out actions this panel cannot do itself. Every call site checks for a
     * null listener first, so leaving it unset just drops these events.
     */
    public interface AudiencePanelListener {
        void onSwitchCamera();
        void onCallTypeChanged(int callType);
        void onPreviewToggle(boolean hidden);
        void onPreviewRestore();
    }

    private View rootView;
    private ClearScreenLayout clearScreenLayout;
    private FragmentActivity activity;

    /**
     * True when the local user hosts the room; it gates the apply-list dialogs, the close-seat
     * confirmation and preview tapping.
     */
    private boolean isAnchor;
    private String roomTitle;
    private long uid;
    /**
     * Compared with "1" in several places to decide on the close button, the end-live layout and
     * user-card access; setupViews calls roomType.equals, so it must not be null at construction.
     */
    private String roomType;
    private int roomId;
    private String chatRoomId;
    private int role;
    private LiveRoomCallback chatRoom;
    /**
     * Read here only through isOwnerLive(), which picks the anchor or the audience layout when the
     * call type switches.
     */
    private SeatStatus liveRoomPresenter;

    /**
     * Holds the single loading dialog on screen; dismissLoading sets it back to null, so each
     * showLoading builds a fresh instance.
     */
    private LoadingDialogFragment loadingDialog;

    private RelativeLayout previewLayout;
    private ImageView closeVideoButton;
    private ImageView switchCameraButton;
    private CircleImageView audienceAvatar;
    private ImageView audioCallButton;
    private ImageView blurAvatar;
    private CircleImageView liveAudienceAvatar;

    private LinearLayout audienceApplyCallLayout;
    private ImageView applyCallAvatar;
    private TextView applyCallHint;

    private LinearLayout applyPrivateRoomLayout;
    private ImageView applyPrivateRoomAvatar;
    private TextView applyPrivateRoomHint;

    private FrameLayout superEndLiveLayout;

    /**
     * 1 selects the layout with the camera switch and no avatar views; any other value shows the
     * avatar, blur and audio-call views. Preview tapping also only works when it is 1.
     */
    private int callType = 1;
    /**
     * Records whether the host was last told onPreviewToggle(false); leaving the seat resets it to
     * false and calls onPreviewRestore.
     */
    private boolean previewToggled;
    /**
     * Public and also written by setOnSeat and hideAllViews; read by the close-seat, exit and
     * layout-switch logic.
     */
    public boolean onSeat;

    /**
     * When true, onExitClick asks to cancel the pending apply; leaveSeat with reason 0 and
     * resetApplyState clear it.
     */
    private boolean applyPending;
    private int applyState;
    /**
     * Stores the aid returned by confirmLinkMic in agreeApply.
     */
    private int applyId;

    /**
     * Created in setupViews, so every request in this class depends on the constructor having run.
     */
    private LiveRoomApi liveLinkMicPresenter;
    /**
     * Optional; set through setPanelListener after construction.
     */
    private AudiencePanelListener panelListener;

    /**
     * The Context is cast to FragmentActivity, so passing any other Context throws
     * ClassCastException. bindViews must run before setupViews and bindListeners, because both of
     * those use the bound views.
     */
    public AudienceLinkMicPanel(Context context,
            View rootView, ClearScreenLayout clearScreenLayout,
            boolean isAnchor, String roomTitle, long uid,
            String roomType, int role, int roomId,
            String chatRoomId, LiveRoomCallback chatRoom,
            SeatStatus liveRoomPresenter) {
        this.activity = (FragmentActivity) context;
        this.rootView = rootView;
        this.clearScreenLayout = clearScreenLayout;
        this.isAnchor = isAnchor;
        this.roomTitle = roomTitle;
        this.uid = uid;
        this.roomType = roomType;
        this.role = role;
        this.roomId = roomId;
        this.chatRoomId = chatRoomId;
        this.chatRoom = chatRoom;
        this.liveRoomPresenter = liveRoomPresenter;

        // Looks up every view from rootView; a missing id leaves a null field that fails later,
        // when setup or a listener touches it.
        bindViews();
        setupViews();
        bindListeners();
    }

    // ==================== View Binding ====================

    private void bindViews() {
        previewLayout = findViewById(R.id.rl_audience_preview);
        closeVideoButton = findViewById(R.id.iv_audience_close_video);
        switchCameraButton = findViewById(R.id.iv_switch_camera);
        audienceAvatar = findViewById(R.id.audience_avatar);
        audioCallButton = findViewById(R.id.iv_audio_call);
        blurAvatar = findViewById(R.id.iv_live_audience_blur_avatar);
        liveAudienceAvatar = findViewById(R.id.iv_live_audience_avatar);

        audienceApplyCallLayout = findViewById(R.id.ll_live_audience_apply_call);
        applyCallAvatar = findViewById(R.id.iv_audience_apply_call_avatar);
        applyCallHint = findViewById(R.id.tv_audience_apply_call_hint);

        applyPrivateRoomLayout = findViewById(R.id.ll_live_audience_apply_private_room);
        applyPrivateRoomAvatar = findViewById(R.id.iv_audience_apply_private_room_avatar);
        applyPrivateRoomHint = findViewById(R.id.tv_audience_apply_private_room_hint);

        superEndLiveLayout = findViewById(R.id.fl_live_super_end_live);

        // Hands the two apply-hint layouts to the clear-screen layout, so they join the views it
        // controls.
        clearScreenLayout.registerHiddenViews(audienceApplyCallLayout, applyPrivateRoomLayout);
    }

    private void setupViews() {
        // At first only a non-anchor can tap the preview; switchCallTypeFromAnchor changes this
        // later.
        previewLayout.setEnabled(!isAnchor);
        // The close button starts visible for the anchor, or for anyone when roomType is "1".
        closeVideoButton.setVisibility((isAnchor || "1".equals(roomType)) ? View.VISIBLE : View.GONE);
        // The end-live layout exists only for roomType "1"; a tap on it opens the ban dialog.
        superEndLiveLayout.setVisibility(roomType.equals("1") ? View.VISIBLE : View.GONE);

        previewLayout.setEnabled(!isAnchor);
        // Every server request made by this panel goes through this one instance.
        liveLinkMicPresenter = new LiveRoomApi();

        // Rounded corners for preview layout
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            final int radius = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            previewLayout.setOutlineProvider(new android.view.ViewOutlineProvider() {
                @Override
                public void getOutline(android.view.View view, android.graphics.Outline outline) {
                    // The outline is rebuilt from the view's current size, so the rounded clip
                    // follows layout changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            previewLayout.setClipToOutline(true);
        }
    }

    private void bindListeners() {
        previewLayout.setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        audienceApplyCallLayout.setOnClickListener(this);
        applyPrivateRoomLayout.setOnClickListener(this);
        liveAudienceAvatar.setOnClickListener(this);
        superEndLiveLayout.setOnClickListener(this);
    }

    // ==================== OnClickListener ====================

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped but still reported to the analytics helper before
        // returning, as on the normal path below.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        switch (view.getId()) {
            case R.id.fl_live_super_end_live:
                showBanDialog();
                break;

            case R.id.iv_audience_close_video:
                onCloseSeatClick();
                break;

            case R.id.iv_live_audience_avatar:
                // Walks the whole linked-user list and opens one user card for each non-anchor
                // entry that passes the check, so several matching entries give several cards.
                for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
                    if (!LiveLinkMicData.getInstance().getLinkMicData().get(i).isAnchor()) {
                        UserDetailBean userBean = LiveLinkMicData.getInstance().getLinkMicData().get(i);
                        // A shadow user's card is shown only in roomType "1"; elsewhere a tap on a
                        // shadow user does nothing.
                        if (userBean.getIs_shadow() == 0 || TextUtils.equals(roomType, "1")) {
                            // isSelf is true when the linked user is the logged-in account;
                            // canOperate is passed as the inverse of isAnchor.
                            showAudienceDialog(userBean.getId(),
                                    TextUtils.equals(userBean.getId(), AppFacade.getAccountId()),
                                    !isAnchor);
                        }
                    }
                }
                break;

            case R.id.iv_switch_camera:
                if (panelListener != null) {
                    panelListener.onSwitchCamera();
                }
                break;

            case R.id.ll_live_audience_apply_call:
                showApplyList();
                break;

            case R.id.ll_live_audience_apply_private_room:
                showOneToOneApplyList();
                break;

            case R.id.rl_audience_preview:
                // Anchor taps on the preview are ignored even when the preview is enabled.
                if (isAnchor) {
                    break;
                }
                // Toggling applies only to a seated user in call type 1. The first tap sends
                // onPreviewToggle(false) and sets the flag; the next sends true and clears it.
                if (onSeat && callType == 1) {
                    if (!previewToggled) {
                        if (panelListener != null) {
                            panelListener.onPreviewToggle(false);
                        }
                        previewToggled = true;
                    } else {
                        if (panelListener != null) {
                            panelListener.onPreviewToggle(true);
                        }
                        previewToggled = false;
                    }
                }
                break;
        }
        // Runs for every tap that passes the double-click guard, including the break paths above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    // ==================== Dialog Helpers ====================

    private void showBanDialog() {
        // The dialog is given only roomId.
        LiveRoomBanNewDialogFragment banDialog = new LiveRoomBanNewDialogFragment(roomId);
        banDialog.show(activity.getSupportFragmentManager(), "LiveRoomBanNewDialogFragment");
    }

    private void showAudienceDialog(String targetUid, boolean isSelf, boolean canOperate) {
        // The final false is passed as the dialog's last constructor argument, whose meaning is
        // set inside UserCardDialog.
        UserCardDialog dialog = new UserCardDialog(activity, targetUid, chatRoomId, roomId,
                isAnchor, isSelf, canOperate, roomTitle, roomType, false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and gravity 80 is
        // Gravity.BOTTOM, so the card sits as a full-width bottom sheet; getWindow must return
        // non-null here.
        window.setLayout(-1, -2);
        window.setGravity(80);
        dialog.show();
    }

    private void showApplyList() {
        // Taps from non-anchors are ignored; the layout is only made visible for anchors in
        // refreshApplyList anyway.
        if (isAnchor) {
            PersonalLiveAudienceApplyListDialog dialog = new PersonalLiveAudienceApplyListDialog(roomId);
            dialog.show(activity.getSupportFragmentManager(), "PersonalLiveAudienceApplyListDialog");
        }
    }

    // ==================== Seat Close Logic ====================

    private void onCloseSeatClick() {
        // There are three outcomes: an anchor confirms closing the seat for all linked users, a
        // seated user confirms leaving, and anyone else picks a reason to remove the linked user.
        if (isAnchor) {
            final BaseAlertDialog dialog = new BaseAlertDialog(activity,
                    activity.getString(R.string.confirm_close_seat));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.setPositiveText(activity.getString(R.string.confirm));
            dialog.setListener(new BaseAlertDialog.AlertClickListener() {
                @Override
                public void onPositiveClick() {
                    List<UserDetailBean> linkUsers = LiveLinkMicData.getInstance().getLinkMicData();
                    // A disconnect notification is sent to each non-anchor in the list, and the
                    // preview is then hidden at once without waiting for any reply.
                    if (linkUsers != null && linkUsers.size() > 0) {
                        for (int i = 0; i < linkUsers.size(); i++) {
                            if (!linkUsers.get(i).isAnchor()) {
                                CustomNotificationSender.getInstance()
                                        .sendDisconnectMic(chatRoomId, linkUsers.get(i).getId());
                            }
                        }
                    }
                    hideSeatPreview();
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (onSeat) {
            final BaseAlertDialog dialog = new BaseAlertDialog(activity,
                    activity.getString(R.string.is_in_seat_confirm_leave_seat));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.setPositiveText(activity.getString(R.string.confirm));
            dialog.setListener(new BaseAlertDialog.AlertClickListener() {
                @Override
                public void onPositiveClick() {
                    // Reason 1 with clickEndCall false means a successful quit hides the preview,
                    // restores a toggled preview and tells the host to reload.
                    leaveSeat(false, 1);
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Reached by a non-anchor who is not seated but still sees the close button, for
            // example when roomType is "1".
            showDisableReasons();
        }
    }

    private void showDisableReasons() {
        // Supplies the loading dialog that the API call shows while the reason list is fetched.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(activity);
            }
        };
        liveLinkMicPresenter.getDisableLinkMicReason(dialogProvider, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                List<DisableLinkMicReasonBean> reasons = ((DisableLinkMicReasonResult) result).getList();
                // A null list gives a failure toast; an empty list still opens a picker with no
                // options.
                if (reasons == null) {
                    ToastUtils.show(activity.getString(R.string.get_data_fail));
                    return;
                }
                // Each reason becomes a node whose value is the reason id and whose label is the
                // display text. Only the node list reaches the picker, and the labels list holds
                // ids.
                PickerSnapshot pickerSnapshot = new PickerSnapshot();
                pickerSnapshot.labels = new ArrayList<>(reasons.size());
                pickerSnapshot.nodes = new ArrayList<>(reasons.size());
                for (int i = 0; i < reasons.size(); i++) {
                    DisableLinkMicReasonBean reason = reasons.get(i);
                    pickerSnapshot.labels.add(reason.getId());
                    PickerNode node = new PickerNode();
                    node.value = reason.getId();
                    node.label = reason.getReason();
                    pickerSnapshot.nodes.add(node);
                }
                showReasonPicker(pickerSnapshot.nodes);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    private void showReasonPicker(List<PickerNode> nodes) {
        DisableLinkMicReasonPicker picker = new DisableLinkMicReasonPicker();
        // The chosen entity's value, which is the reason id set in showDisableReasons, is what
        // gets sent to the server.
        org.jaaksi.pickerview.picker.OptionPicker pickerView = picker.createPickerView(activity, 1, 5,
                new org.jaaksi.pickerview.picker.OptionPicker.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(org.jaaksi.pickerview.picker.OptionPicker pickerView,
                    int[] optionsCurrentIndex, org.jaaksi.pickerview.dataset.OptionDataSet[] optionsCurrentEntities) {
                disableLinkMic(optionsCurrentEntities[0].getValue());
            }
        });
        // The raw List cast lets the PickerNode list be passed as the picker's data.
        pickerView.setData((List) nodes);
        pickerView.show();
    }

    private void disableLinkMic(String reason) {
        String currentUid = null;
        // The first non-anchor in the shared list is the target; any later non-anchors are
        // ignored.
        List<UserDetailBean> linkUsers = LiveLinkMicData.getInstance().getLinkMicData();
        if (linkUsers != null && linkUsers.size() > 0) {
            for (int i = 0; i < linkUsers.size(); i++) {
                if (!linkUsers.get(i).isAnchor()) {
                    currentUid = linkUsers.get(i).getId();
                    break;
                }
            }
        }
        // With no linked non-anchor user, the user gets a failure toast and no request is made.
        if (TextUtils.isEmpty(currentUid)) {
            ToastUtils.show(activity.getString(R.string.get_data_fail));
            return;
        }
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(activity);
            }
        };
        // On success the code only writes a log line; seat views are not changed here and follow
        // from other message paths.
        liveLinkMicPresenter.getBrDisableLinkMicReason(roomId, currentUid, reason, dialogProvider,
                new ResultCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        Logger.info("aaaaaaaaa 踢麦成功");
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
    }

    // ==================== Preview Visibility ====================

    private void hideSeatPreview() {
        // Hides only the preview container; the child views keep whatever visibility they had, so
        // they return as they were when switchCallType* makes the preview visible again.
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * Public twin of hideSeatPreview, for callers outside this class.
     */
    public void hidePreview() {
        previewLayout.setVisibility(View.GONE);
    }

    // ==================== Call State Handling ====================

    public void onCallStateChanged(int action) {
        // Shows a non-cancelable loading dialog that both callback paths dismiss.
        showLoading(false);
        liveLinkMicPresenter.removeAudienceApply(action, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                // After the apply is removed, the badge count and avatar are refetched so the hint
                // matches the server list.
                refreshApplyList();
            }

            @Override
            public void onError(ApiException e) {
                // Only error code 600100 gets a message; any other failure just closes the loading
                // dialog.
                if (e.getCode() == 600100) {
                    ToastUtils.show((Object) activity.getString(R.string.user_flower_not_enough));
                }
                dismissLoading();
            }
        });
    }

    public void onPeerMessage(final PeerMessageData.PeerMessage message) {
        // getUser must return a logged-in user; a null user would throw here.
        UserInfo userInfo = UserSession.getInstance().getUser();
        // Acts only when the message targets this room and the current user; for example, a
        // message with rid 12 while roomId is 34 is ignored.
        if (roomId == message.rid && userInfo.getId().equals(message.uid)) {
            // Leaves the seat on the server first; the local cleanup and the notice below only run
            // if that call succeeds.
            liveLinkMicPresenter.quitLinkMic(roomId, new ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    hideSeatPreview();
                    if (previewToggled && panelListener != null) {
                        previewToggled = false;
                        panelListener.onPreviewRestore();
                    }
                    if (chatRoom != null) {
                        chatRoom.onLoadStart();
                    }
                    // Shows the removal reason in the room's own message flow.
                    sendDisableLinkMicMessage(message.disableLinkMicReason);
                }

                @Override
                public void onError(ApiException e) {
                }
            });
        }
    }

    private void sendDisableLinkMicMessage(String reason) {
        // Builds a custom chat-room message locally from the session id, room id and reason, then
        // hands it to the host's onImMessage instead of sending it through the chat-room service.
        DisableLinkMicAttachment attachment = new DisableLinkMicAttachment();
        attachment.setSessionId(chatRoomId);
        attachment.setRid(roomId);
        attachment.setReason(reason);
        ChatRoomMessage chatRoomMessage =
                ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, attachment);
        chatRoom.onImMessage((IMMessage) chatRoomMessage);
    }

    // ==================== Leave Seat ====================

    public void leaveSeat(final boolean clickEndCall, final int reason) {
        liveLinkMicPresenter.quitLinkMic(roomId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                if (clickEndCall) {
                    chatRoom.onMicStateChanged(true);
                    return;
                }
                if (reason == 0) {
                    applyPending = false;
                    // Records the cancelled apply state next to clearing the pending flag.
                    applyState = 1;
                    ToastUtils.show(R.string.application_has_been_canceled);
                } else if (reason == 1 || reason == 2) {
                    hideSeatPreview();
                    if (previewToggled && panelListener != null) {
                        previewToggled = false;
                        panelListener.onPreviewRestore();
                    }
                    if (chatRoom != null) {
                        chatRoom.onLoadStart();
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                // On failure, only clickEndCall or reason 2 still clean up; reasons 0 and 1 leave
                // the views unchanged.
                if (clickEndCall) {
                    chatRoom.onMicStateChanged(true);
                } else if (reason == 2) {
                    if (chatRoom != null) {
                        chatRoom.onLoadStart();
                    }
                    hideSeatPreview();
                }
            }
        });
    }

    // ==================== Room Message Hooks ====================

    public void handleRoomMessageWithUser(String message, String extra) {
        // A missing rid, a non-numeric rid or bad JSON ends in the catch, which only logs.
        try {
            JSONObject json = JSON.parseObject(message);
            if (json.containsKey("rid")
                    && roomId == Integer.parseInt(json.getString("rid"))) {
                if (isAnchor) {
                    // The parsed userinfo is thrown away; if it is not valid JSON the exception
                    // skips the refresh below.
                    JSON.parseObject(json.getString("userinfo"));
                    refreshApplyList();
                }
            }
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    /**
     * Same rid check as handleRoomMessageWithUser without the userinfo parse; only anchors
     * refresh.
     */
    public void handleRoomMessage(String message) {
        try {
            JSONObject json = JSON.parseObject(message);
            if (json.containsKey("rid")
                    && roomId == Integer.parseInt(json.getString("rid"))) {
                if (isAnchor) {
                    refreshApplyList();
                }
            }
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    // ==================== Apply List ====================

    public void refreshApplyList() {
        // Used after room messages and after an apply is removed, so the badge follows the server
        // list.
        liveLinkMicPresenter.getAudienceApplyList(roomId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                AudienceApplyBean applyList = (AudienceApplyBean) result;
                if (applyList.getList().size() > 0) {
                    // A non-empty list still keeps the layout hidden for non-anchors.
                    audienceApplyCallLayout.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
                    // The avatar comes from the last entry. For example, with 3 applicants the
                    // hint is formatted with 3 and the avatar taken from index 2; shadow users
                    // show a fixed image in place of their photo.
                    if (applyList.getList().get(applyList.getList().size() - 1).getIs_shadow() == 0) {
                        ImageLoader.load(activity,
                                applyList.getList().get(applyList.getList().size() - 1).getAvatar(),
                                applyCallAvatar, R.drawable.icon_user_default_avatar);
                    } else {
                        applyCallAvatar.setImageResource(R.drawable.mysterious_person_white);
                    }
                    applyCallHint.setText(activity.getString(
                            R.string.personal_live_people_apply_seat, applyList.getList().size()));
                } else {
                    audienceApplyCallLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    // ==================== Agree Apply ====================

    public void agreeApply(final Integer type) {
        // The call type goes to the server as a string; callType, the host mode and the listener
        // change only after the server confirms.
        liveLinkMicPresenter.confirmLinkMic(roomId, String.valueOf(type), new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                LinkMicConfirmBean confirmData = (LinkMicConfirmBean) result;
                applyId = confirmData.getAid();
                callType = type;
                if (chatRoom != null) {
                    chatRoom.onModeChanged(callType);
                }
                if (panelListener != null) {
                    panelListener.onCallTypeChanged(callType);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Only code 400 gets a toast; other failures leave callType unchanged and show
                // nothing.
                if (e.getCode() == 400) {
                    ToastUtils.show((Object) activity.getString(R.string.flower_not_enough));
                }
            }
        });
    }

    // ==================== Switch Call Type ====================

    public void switchCallType(int type) {
        // Logs the local engine uid; getSettings must return non-null or this line throws before
        // any view changes.
        Logger.debug("switchCallType1 " + getRtcEngine().getProfile().getAgoraUid() + "callType = " + type);
        // Loads avatars for each linked non-anchor by unique_id, then lays out the views; the
        // avatar requests finish asynchronously, after the layout change.
        if (LiveLinkMicData.getInstance().getLinkMicData().size() > 0) {
            for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
                if (!LiveLinkMicData.getInstance().getLinkMicData().get(i).isAnchor()) {
                    loadAvatars(LiveLinkMicData.getInstance().getLinkMicData().get(i).getUnique_id(), 1);
                }
            }
        }
        // The branch depends on whether the room owner is live, not on isAnchor, so a viewer in an
        // owner-live room gets the anchor-side layout.
        if (liveRoomPresenter.isOwnerLive()) {
            switchCallTypeFromAnchor(type);
        } else {
            switchCallTypeFromAudience(type);
        }
    }

    /**
     * type -1 keeps the current callType; for example, with callType 2 and type -1 the type-2
     * layout is used. The agora uid is sent as unique_id to the user-info request.
     */
    public void switchCallTypeByUid(int type, long agoraUid) {
        Logger.debug("switchCallType2 " + getRtcEngine().getProfile().getAgoraUid()
                + "   agoraUid = " + agoraUid + "callType = " + type);
        if (liveRoomPresenter.isOwnerLive()) {
            switchCallTypeFromAnchor(type == -1 ? callType : type);
            loadAvatars(agoraUid, 1);
        } else {
            switchCallTypeFromAudience(type == -1 ? callType : type);
            loadAvatars(agoraUid, 1);
        }
    }

    private void switchCallTypeFromAnchor(int type) {
        Logger.debug("switchCallTypeFromAnchor callType=> " + type);
        // Makes the preview visible before picking a branch, so this also undoes hidePreview.
        previewLayout.setVisibility(View.VISIBLE);
        if (type == 1) {
            previewLayout.setEnabled(true);
            audioCallButton.setVisibility(View.GONE);
            audienceAvatar.setVisibility(View.GONE);
            blurAvatar.setVisibility(View.GONE);
            // The camera switch shows only for a non-anchor, and the linked avatar only for the
            // anchor.
            switchCameraButton.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
            closeVideoButton.setVisibility(View.VISIBLE);
            liveAudienceAvatar.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        } else {
            previewLayout.setEnabled(false);
            switchCameraButton.setVisibility(View.GONE);
            audioCallButton.setVisibility(View.VISIBLE);
            audienceAvatar.setVisibility(View.VISIBLE);
            blurAvatar.setVisibility(View.VISIBLE);
            // In the other call types, the close button shows for the anchor, a seated user or
            // roomType "1".
            closeVideoButton.setVisibility(isAnchor || onSeat || "1".equals(roomType) ? View.VISIBLE : View.GONE);
            liveAudienceAvatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter hides the callType field, so this method reads only its argument and does not
     * change the field.
     */
    private void switchCallTypeFromAudience(int callType) {
        Logger.debug("switchCallTypeFromAudience callType=>   " + callType);
        previewLayout.setVisibility(View.VISIBLE);
        if (callType == 1) {
            audienceAvatar.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            liveAudienceAvatar.setVisibility(View.VISIBLE);
            blurAvatar.setVisibility(View.GONE);
            // In type 1 audience layout, only roomType "1" shows the close button.
            closeVideoButton.setVisibility("1".equals(roomType) ? View.VISIBLE : View.GONE);
            audioCallButton.setVisibility(View.GONE);
        } else {
            switchCameraButton.setVisibility(View.GONE);
            audienceAvatar.setVisibility(View.VISIBLE);
            liveAudienceAvatar.setVisibility(View.VISIBLE);
            // Close and audio-call buttons appear only for a seated user.
            closeVideoButton.setVisibility(onSeat ? View.VISIBLE : View.GONE);
            blurAvatar.setVisibility(View.VISIBLE);
            audioCallButton.setVisibility(onSeat ? View.VISIBLE : View.GONE);
        }
    }

    // ==================== Exit / Leave ====================

    public void onExitClick() {
        // Checks in order: anchor, seated viewer in an owner-live room, pending apply, then a
        // plain exit. The first match wins.
        if (isAnchor) {
            new ExitLiveDialog(activity,
                    activity.getText(R.string.anchor_exit_live_hint).toString()).show();
        } else if (liveRoomPresenter.isOwnerLive() && onSeat) {
            confirmCloseRoom();
        } else if (applyPending) {
            confirmLeaveSeat();
        } else {
            // No confirmation is needed when the user is neither seated nor waiting on an apply.
            chatRoom.onMicStateChanged(true);
        }
    }

    private void confirmLeaveSeat() {
        final BaseAlertDialog dialog = new BaseAlertDialog(activity,
                activity.getString(R.string.live_apply_call_confirm_leave_seat));
        dialog.setNegativeText(activity.getString(R.string.cancel));
        dialog.setPositiveText(activity.getString(R.string.confirm));
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                // clickEndCall true means the host gets onMicStateChanged(true) whether or not the
                // quit request succeeds.
                leaveSeat(true, 0);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void confirmCloseRoom() {
        final BaseAlertDialog dialog = new BaseAlertDialog(activity,
                activity.getString(R.string.is_in_seat_confirm_close_room));
        dialog.setNegativeText(activity.getString(R.string.cancel));
        dialog.setPositiveText(activity.getString(R.string.confirm));
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                // Same as confirmLeaveSeat: reason 1 is ignored because clickEndCall returns
                // first.
                leaveSeat(true, 1);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // ==================== One-to-One Apply ====================

    public void refreshOneToOneApply() {
        // Unlike refreshApplyList, the layout is shown for any non-empty list, whether or not the
        // user is the anchor.
        liveLinkMicPresenter.getOneToOneApplyList(roomId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                AudienceApplyOneToOneBean audienceApplyOneToOne = (AudienceApplyOneToOneBean) result;
                if (audienceApplyOneToOne.getList().size() > 0) {
                    applyPrivateRoomLayout.setVisibility(View.VISIBLE);
                    // As in refreshApplyList, the newest entry (the last index) supplies the
                    // avatar and the list size fills the hint.
                    if (audienceApplyOneToOne.getList()
                            .get(audienceApplyOneToOne.getList().size() - 1).getIs_shadow() == 0) {
                        ImageLoader.load(activity,
                                audienceApplyOneToOne.getList()
                                        .get(audienceApplyOneToOne.getList().size() - 1).getAvatar(),
                                applyPrivateRoomAvatar, R.drawable.icon_user_default_avatar);
                    } else {
                        applyPrivateRoomAvatar.setImageResource(R.drawable.mysterious_person_white);
                    }
                    applyPrivateRoomHint.setText(activity.getString(
                            R.string.personal_live_people_apply_one_to_one,
                            audienceApplyOneToOne.getList().size()));
                } else {
                    applyPrivateRoomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    private void showOneToOneApplyList() {
        // Only anchors open the list; taps from others are ignored.
        if (isAnchor) {
            PersonalLiveOneToOneApplyListDialog dialog = new PersonalLiveOneToOneApplyListDialog(roomId);
            dialog.show(activity.getSupportFragmentManager(), "PersonalLiveOneToOneApplyListDialog");
        }
    }

    // ==================== Utilities ====================

    public LiveSettings getRtcEngine() {
        // Used here only for debug logging of the agora uid.
        return LiveManager.getInstance().getSettings();
    }

    protected void showLoading(boolean cancelable) {
        // Any dialog already open is dismissed and set to null first, so the null check always
        // builds a new one and cancelable always applies.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancelable);
        }
        loadingDialog.show(activity.getSupportFragmentManager(), "LoadingDialogFragment");
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int resourceId) {
        // The unchecked cast lets each field take its declared view type; a mismatch surfaces as
        // ClassCastException at the assignment.
        return (T) rootView.findViewById(resourceId);
    }

    /**
     * Set preview layout visibility. Only makes it visible when hidden is false.
     * Use {@code setPreviewVisible(false)} to show, {@code setPreviewVisible(true)} is a no-op.
     */
    public void setPreviewVisible(boolean hidden) {
        if (hidden) {
            return;
        }
        previewLayout.setVisibility(View.VISIBLE);
    }

    public void setOnSeat(boolean value) {
        onSeat = value;
    }

    public void setCallType(int value) {
        callType = value;
    }

    public void updateSwitchCameraVisible(long agoraUid, long localUid) {
        // The camera switch shows only when the given uid is the local one.
        if (agoraUid == localUid) {
            switchCameraButton.setVisibility(View.VISIBLE);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }
    }

    /**
     * mode is sent as the unique_id parameter along with the stored access token. Every caller
     * here passes flag 1, which fills the linked avatar, the blurred background and the audience
     * avatar; flag 0 would fill only the linked avatar.
     */
    private void loadAvatars(final long mode, final int flag) {
        final String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .param("access_token", accessToken)
                .param("unique_id", "" + mode))
                .requestResult(new HttpCallback2<UserDetailBean>() {
                    @Override
                    public void onSuccess(UserDetailBean result) {
                        bindAvatars((UserDetailBean) result);
                    }

                    public void bindAvatars(UserDetailBean user) {
                        if (flag == 0) {
                            Glide.with(activity)
                                    .load(user.getIs_shadow() == 1
                                            ? Integer.valueOf(R.drawable.mysterious_person_white)
                                            : user.getAvatar())
                                    .placeholder(R.drawable.icon_user_default_avatar)
                                    .circleCrop()
                                    .into(liveAudienceAvatar);
                        } else {
                            Glide.with(activity)
                                    .load(user.getIs_shadow() == 1
                                            ? Integer.valueOf(R.drawable.mysterious_person_white)
                                            : user.getAvatar())
                                    .placeholder(R.drawable.icon_user_default_avatar)
                                    .circleCrop()
                                    .into(liveAudienceAvatar);
                            Glide.with(activity)
                                    .load(user.getIs_shadow() == 1
                                            ? Integer.valueOf(R.drawable.mysterious_person_white)
                                            : user.getAvatar())
                                    .placeholder(R.drawable.icon_dynamic_placeholder)
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                                    .into(blurAvatar);
                            Glide.with(activity)
                                    .load(user.getIs_shadow() == 1
                                            ? Integer.valueOf(R.drawable.mysterious_person_white)
                                            : user.getAvatar())
                                    .placeholder(R.drawable.icon_user_default_avatar)
                                    .circleCrop()
                                    .into(audienceAvatar);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
    }

    // ==================== State Reset Helpers ====================

    /**
     * Leave the seat and hide the close video, switch camera and preview views.
     */
    public void hideAllViews() {
        // Only the local flag and views change; no quitLinkMic request is made.
        onSeat = false;
        closeVideoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * Clear the pending apply flag and hide the preview.
     */
    public void resetApplyState() {
        // applyState is left unchanged.
        applyPending = false;
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * Hide all three apply view layouts (preview, apply call, apply private room)
     */
    public void hideApplyViews() {
        previewLayout.setVisibility(View.GONE);
        audienceApplyCallLayout.setVisibility(View.GONE);
        applyPrivateRoomLayout.setVisibility(View.GONE);
    }

    /**
     * Hide the one-to-one apply layout
     */
    public void hideOneToOneApply() {
        applyPrivateRoomLayout.setVisibility(View.GONE);
    }

    /**
     * Update cached context fields
     */
    public void updateParams(boolean imAnchor, String title, long userId,
            String liveType, int mode, int room,
            String chatRoom) {
        // Only the cached values change; views are not rebound and setupViews does not run again,
        // so visibility set from the old isAnchor or roomType stays until the next layout switch.
        this.isAnchor = imAnchor;
        this.roomTitle = title;
        this.uid = userId;
        this.roomType = liveType;
        this.role = mode;
        this.roomId = room;
        this.chatRoomId = chatRoom;
    }

    public void setPanelListener(AudiencePanelListener listener) {
        // Passing null turns off the listener callbacks, since every call site checks for null.
        this.panelListener = listener;
    }
}
