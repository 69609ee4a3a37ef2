/*
 * Shows a profile card for another user in a live chat room and lets the viewer follow, mention,
 * gift, manage, report or change that user's audio seat. The constructor binds the views, picks
 * which tool buttons are visible from the role flags and seat count, and asks the chat-room
 * service whether the user is temporarily muted. The profile request is deferred until the dialog
 * is shown. loadUserDetail fills the card, stores the profile, manager flags, noble id and
 * blacklist state, then starts loadGuardianAvatar. onClick reads that shared state: gift and
 * mention requests leave as EventBus MsgEvent posts, seat actions go through ActionListener, and
 * kick, mute and blacklist go through AudienceManagementDialog callbacks.
 */
package com.calvevik.date.dialog;

import com.bumptech.glide.Glide;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.activity.GuardianListActivity;
import com.calvevik.date.main.bean.GuardianListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ChatEntryHelper;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Role flags, seat state and seat count are fixed at construction, while profile-derived fields
 * fill in after the dialog is shown. Call setListener before the seat buttons can be tapped; with
 * a null listener those buttons only dismiss the card.
 */
public class OtherUserInfoDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout detailLayout;
    private TextView ageView;
    private LinearLayout locationLayout;
    private TextView locationView;
    private TextView heightView;
    private TextView aitTaView;
    private TextView attentionView;
    private ImageView sexView;
    private LinearLayout sexAgeLayout;
    private ImageView closeView;
    private TextView levelView;
    private RelativeLayout levelLayout;
    private TextView anchorLevelView;
    private RelativeLayout anchorLevelLayout;
    private ImageView nobleLevelView;
    private TextView managerView;
    private ImageView guardView;
    private CircleImageView guardAvatarView;
    /**
     * Set only when the first guardian entry has is_honor 1. It stays null otherwise, and the
     * guard-avatar click checks it.
     */
    private String guardianUserId;
    private ConstraintLayout cardLayout;
    private ImageView nobleAvatarView;
    /**
     * Starts from in_blacklist == 1 in the profile response and is flipped locally after each
     * successful toggleBlacklist. It decides which status the next blacklist request sends.
     */
    private boolean inBlacklist;
    private RelativeLayout guardLayout;
    private ConstraintLayout avatarLayout;    

    private String chatRoomId;

    /**
     * Set to true only by the asynchronous member lookup in the constructor, and flipped by
     * onMute. It is passed to AudienceManagementDialog, so a tap before the lookup returns passes
     * false.
     */
    private boolean isTempMuted;
    // 是否是 观众
    private boolean isAudience;
    // 是否是 主播
    private boolean isOperator;
    // 是否是 管理员
    private boolean curIsManager;
    // 是否是管理
    private boolean isManager;
    /**
     * Compared with the viewed user's id to detect that the viewer is looking at their own card.
     * That case hides the mystery mask and the manage option.
     */
    private String currentUserId;
    private boolean hasAudioPermission;
    /**
     * Public and possibly null; every call site checks for null before use.
     */
    public ActionListener listener;
    private String userId;
    /**
     * Compared with "0" when deciding whether to mask a shadow user. Otherwise it is passed
     * through unchanged to ActionListener.
     */
    private String sourceFlag;
    private int roomId;
    /**
     * A value of 1 makes the audio button offer closing the seat and is reported to the listener
     * as true. A value of 3 is reported separately as the sixth listener argument.
     */
    private int seatState;
    /**
     * Gates the audio and hang-up buttons (shown only when above 0) and picks between the two
     * regular card heights in loadUserDetail.
     */
    private int seatCount;

    private TextView audioStateView;
    private TextView hangUpView;
    private TextView sendGiftView;
    private LinearLayout toolLayout;
    /**
     * Replaced by a fresh event on each gift or mention click before posting, so no earlier event
     * is reused.
     */
    private MsgEvent msgEvent;    
    private UserDetailBean userDetail;
    /**
     * Each successful profile load appends one entry, and the whole list goes with the gift event.
     * Because every show triggers a load, showing the same dialog twice leaves two entries.
     */
    private ArrayList<UserDetailBean> userDetailList = new ArrayList<>();
    /**
     * Stays 0 until the profile arrives. Values above 2 select the decorated card layout, and
     * values from 1 to 2 only add a frame.
     */
    private int nobleId;



    /**
     * Stores the caller's state, binds every view, sets the initial seat-button label and
     * visibility, and registers listeners. No profile data exists yet, so every profile-driven
     * part of the card is filled later by loadUserDetail.
     */
    public OtherUserInfoDialog(Context context, String userId, String chatRoomId, int roomId, boolean isOperator, boolean isAudience, boolean hasAudioPermission, String currentUserId, String sourceFlag, int seatStatus,int seatCount) {
        super(context, R.style.dialog);
        this.seatState = seatStatus;
        this.seatCount = seatCount;
        this.context = context;
        this.userId = userId;
        this.chatRoomId = chatRoomId;
        this.roomId = roomId;
        this.isOperator = isOperator;
        this.isAudience = isAudience;
        this.hasAudioPermission = hasAudioPermission;
        this.currentUserId = currentUserId;
        this.sourceFlag = sourceFlag;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_other_user_info3, null);
        audioStateView = view.findViewById(R.id.tv_other_user_info_audio_state);
        hangUpView = view.findViewById(R.id.tv_other_user_info_hang_up);
        toolLayout = view.findViewById(R.id.ll_other_user_info_tool);
        sendGiftView = view.findViewById(R.id.tv_other_user_info_send_gift);
        cardLayout = view.findViewById(R.id.constra_user_card);
        managerView = view.findViewById(R.id.tv_other_user_info_manager);
        closeView = view.findViewById(R.id.tv_other_user_info_close);
        avatarView = view.findViewById(R.id.iv_other_user_info_avatar);
        nameView = view.findViewById(R.id.tv_other_user_info_name);
        detailLayout = view.findViewById(R.id.ll_other_user_info_detail);
        ageView = view.findViewById(R.id.tv_other_user_info_age);
        locationLayout = view.findViewById(R.id.ll_other_user_info_location);
        locationView = view.findViewById(R.id.tv_other_user_info_location);
        heightView = view.findViewById(R.id.tv_other_user_info_height);
        aitTaView = view.findViewById(R.id.tv_other_user_info_ait_ta);
        attentionView = view.findViewById(R.id.tv_other_user_info_attention);
        sexView = view.findViewById(R.id.iv_other_user_info_sex);
        sexAgeLayout = view.findViewById(R.id.ll_other_user_info_sex_age);
        levelView = view.findViewById(R.id.tv_user_card_level);
        levelLayout = view.findViewById(R.id.rl_other_user_info_level);
        anchorLevelView = view.findViewById(R.id.tv_user_card_anchor_level);
        anchorLevelLayout = view.findViewById(R.id.rl_other_user_info_anchor_level);
        nobleLevelView = view.findViewById(R.id.iv_other_user_info_noble_level);
        guardView = view.findViewById(R.id.iv_other_user_info_guard);
        nobleAvatarView = view.findViewById(R.id.iv_other_user_info_noble_avatar);
        guardLayout = view.findViewById(R.id.rl_other_user_info_guard);
        guardAvatarView = view.findViewById(R.id.iv_other_user_info_guard_avatar);
        avatarLayout = view.findViewById(R.id.rl_other_user_info_avatar);

        // A seatState of 1 gives an unselected button with the close label. Any other value,
        // including 0 or 3, gives a selected button with the open label.
        if (seatState == 1){
            audioStateView.setSelected(false);
            audioStateView.setText(getContext().getString(R.string.close_audio_seat));}
        else{
            audioStateView.setSelected(true);
            audioStateView.setText(getContext().getString(R.string.open_audio_seat));
        }
        
        // 设置按钮显示逻辑
        if (isOperator && isAudience) {
            toolLayout.setVisibility(View.GONE);
            audioStateView.setVisibility(View.VISIBLE);
            hangUpView.setVisibility(View.GONE);
        } else if (isOperator) {
            toolLayout.setVisibility(View.VISIBLE);
            audioStateView.setVisibility(seatCount>0?View.VISIBLE:View.GONE);
            hangUpView.setVisibility(seatCount<=0?View.GONE:View.VISIBLE);
        } else {
            toolLayout.setVisibility(isAudience ? View.GONE : View.VISIBLE);
            audioStateView.setVisibility(isAudience && seatCount>0 ? View.VISIBLE : View.GONE);
            hangUpView.setVisibility(isAudience && seatCount>0 ? View.VISIBLE : View.GONE);
        }

        // Visibility is settled before the view is attached, so the first layout pass already uses
        // the chosen buttons.
        setContentView(view);

        // fetchRoomMembersByIds takes a list, so the single viewed id is wrapped in a one-element
        // list.
        List<String> usesr = new ArrayList(1);
        usesr.add(userId);
        Logger.log(userId);

        // The result code and exception are ignored. Only a non-empty result is read, and only its
        // first member's temp-mute flag, which can only set isTempMuted to true.
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(chatRoomId, usesr).setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
            @Override
            public void onResult(int code, List<ChatRoomMember> result, Throwable exception) {
                if (result != null && result.size() > 0) {
                    if (result.get(0).isTempMuted()) {
                        isTempMuted = true;
                    }
                }
            }
        });

        // The profile load starts on show rather than in the constructor, and is skipped if the
        // dialog is no longer showing. The listener runs on every show, so re-showing the same
        // instance fetches again.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (OtherUserInfoDialog.this.isShowing()) {
                    loadUserDetail(userId);
                }
            }
        });

        // Every interactive view routes to onClick, which tells them apart by view id.
        closeView.setOnClickListener(this);
        managerView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        aitTaView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        guardView.setOnClickListener(this);
        guardAvatarView.setOnClickListener(this);
        sendGiftView.setOnClickListener(this);
        hangUpView.setOnClickListener(this);
        audioStateView.setOnClickListener(this);

    }

    /**
     * Dispatches each tap by view id. Actions that need profile data first check userDetail and
     * just dismiss if the profile has not loaded yet. Every exit path reports the click to the
     * analytics tracker exactly once, either at an early return or at the end.
     */
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is tracked but otherwise ignored.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_other_user_info_close:
                dismiss();
                break;
            // Opens the guardian list for the viewed user, not the viewer, and leaves this card
            // open.
            case R.id.iv_other_user_info_guard:
                GuardianListActivity.start(context, userId, true);
                break;
            case R.id.iv_other_user_info_guard_avatar:
                if (TextUtils.isEmpty(guardianUserId)) {
                    break;
                }
                break;
            // With no profile loaded, or after the shadow check, the avatar tap ends by dismissing
            // the card.
            case R.id.iv_other_user_info_avatar:
                if (userDetail == null) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (userDetail.getIs_shadow() == 1 && !TextUtils.equals(currentUserId, userDetail.getId())) {
                    TextUtils.equals(sourceFlag, "1");
                }
                dismiss();
                break;
            case R.id.tv_other_user_info_manager:
                Logger.log("PersonalLiveAudienceManagementDialog show");
                // The management dialog opens when the viewer is an operator, an audience member
                // or a current manager, and is not looking at their own card. For example, an
                // operator tapping another user's card gets management, while anyone viewing their
                // own card goes to the report list.
                if ((isOperator || isAudience || curIsManager) && !TextUtils.equals(currentUserId, userId)) {
                    // Passes a snapshot of the mute, noble, blacklist and manager state at tap
                    // time. The callbacks below update the local copies afterwards.
                    AudienceManagementDialog audienceManagementDialog = new AudienceManagementDialog(context, userId, isTempMuted, nobleId, inBlacklist, isOperator, isManager, curIsManager, roomId, 3);
                    audienceManagementDialog.setListener(new AudienceManagementDialog.AudienceActionListener() {

                        @Override
                        public void onMute() {
                            // Only the local flag flips and the card closes. Any server call for
                            // the mute is left to the management dialog.
                            isTempMuted = !isTempMuted;
                            dismiss();
                        }

                        @Override
                        public void onKickOut() {
                            // The card stays open until kickMember3's chat-room step finishes.
                            kickMember3();
                        }

                        @Override
                        public void onBlacklist() {
                            toggleBlacklist();
                        }

                        @Override
                        public void onManagerChanged(int type) {
                            // A type of 0 clears the manager flag; any other value sets it.
                            if (type == 0) {
                                isManager = false;
                            } else {
                                isManager = true;
                            }
                        }
                    });
                    audienceManagementDialog.show();
                } else {
                    // Reached when the viewer has no role, or is viewing their own card. It opens
                    // the report list with "1" as the first argument.
                    CommActivity.startReportList(context, "1", userId, null);
                }
                break;
            case R.id.tv_other_user_info_audio_state:
                // Arguments go positionally as: userId, seatState == 1, sourceFlag, isAudience,
                // isOperator, seatState == 3, seatCount. The card then closes whether or not a
                // listener is set.
                boolean status = seatState == 1;
                if (listener!=null){
                    listener.onAudioStateClick(userId, status, sourceFlag, isAudience, isOperator,seatState==3, seatCount);
                }
                dismiss();
                break;
            case R.id.tv_other_user_info_hang_up:
                if (listener!=null){
                    // Passes isAudience in the second position and seatCount last, then closes the
                    // card.
                    listener.onHangUp(userId, isAudience, sourceFlag, seatCount);
                }
                dismiss();
                break;
            case R.id.tv_other_user_info_send_gift:
                if (userDetail == null) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Type 13 carries the accumulated profile list, the audio permission flag, the
                // viewed user id, and whether that user is the current user. The handler is
                // elsewhere on the EventBus.
                msgEvent = new MsgEvent();
                msgEvent.setUserDetailDatas(userDetailList);
                msgEvent.setType(13);
                msgEvent.setBooleanResult(hasAudioPermission);
                msgEvent.setUserId(userId);
                msgEvent.setAnchor(TextUtils.equals(userId, currentUserId));
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
            case R.id.tv_other_user_info_ait_ta:
                if (userDetail == null) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Type 18 carries only the profile name, so it goes out only after the profile has
                // loaded.
                msgEvent = new MsgEvent();
                msgEvent.setType(18);
                msgEvent.setName(userDetail.getName());
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
            case R.id.tv_other_user_info_attention:
                if (userDetail == null) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A followed user (is_follow 1) opens a chat; otherwise a follow request is sent.
                // The card stays open in both cases.
                if (userDetail.getIs_follow() == 1) {
                    ChatEntryHelper.openChatIfNotInGroup(context, userId);
                } else {
                    followUser();
                }
                break;
            default:
                break;
        }
        // Reached by every case that breaks out of the switch; the early returns above track the
        // click themselves.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a follow request with status "1" behind a loading dialog. userDetail is non-null here
     * because the only caller checks it first. On success it sets is_follow to 1, so the next tap
     * opens a chat instead. It also relabels the button and posts a type-15 event with the user id
     * and name and the custom-message flag set.
     */
    private void followUser() {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        // The token is read fresh on each request rather than cached in the dialog.
        String token = PreferenceStore.getString2("access_token");

        LiveDataRequest followRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .param("access_token", token)
                .param("user_id", userId)
                .param("status", "1"); // 1关注

        followRequest.execute(new ResponseCallback<CommonBean>(provider, true, true) {
            @Override
            public void onSuccess(CommonBean commonBean) {
                userDetail.setIs_follow(1);
                attentionView.setText(context.getText(R.string.send_message).toString());
                MsgEvent event = new MsgEvent();
                event.setType(15);
                event.setBooleanResult(true);
                event.setUserId(userId);
                event.setSendCustomMessage(true);
                event.setName(userDetail.getName());
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });
    }

    /**
     * Requests the viewed user's profile for this room and, on success, fills every profile-driven
     * view. It also stores the state that onClick, the management dialog and toggleBlacklist read.
     * Errors go to the base callback and leave the card as it is.
     */
    private void loadUserDetail(String userId) {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String token = PreferenceStore.getString2("access_token");

        LiveDataRequest followRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .param("access_token", token)
                .param("user_id", userId)
                .param("rid", "" + roomId);

        followRequest.execute(new ResponseCallback<UserDetailBean>(provider, true, true) {
            @Override
            public void onSuccess(UserDetailBean userDetailBean) {

                // The response can arrive after dismissal, so views are touched only while the
                // dialog is still showing.
                if (!OtherUserInfoDialog.this.isShowing()) {
                    return;
                }
                userDetail = userDetailBean;
                userDetailList.add(userDetailBean);
                isManager = userDetailBean.isIs_manager();
                curIsManager = userDetailBean.isCur_is_manager();

                // 头像
                if (!TextUtils.equals(currentUserId, userDetailBean.getId()) && userDetailBean.getIs_shadow() == 1 && TextUtils.equals(sourceFlag, "0") && !isOperator) {
                    avatarView.setImageResource(R.drawable.mysterious_person_white);
                    nameView.setText(context.getText(R.string.mysterious_person).toString());
                } else {
                    ImageLoader.loadImage(context, userDetailBean.getAvatar(), avatarView, R.drawable.icon_user_default_avatar);
                    nameView.setText(userDetailBean.getName());
                }

                nobleId = userDetailBean.getNoble_id();

                levelLayout.setVisibility(userDetailBean.getLevel() > 0 ? View.VISIBLE : View.GONE);
                anchorLevelLayout.setVisibility(userDetailBean.getLive_level() > 0 ? View.VISIBLE : View.GONE);
                nobleLevelView.setVisibility(nobleId > 0 ? View.VISIBLE : View.GONE);

                // There are three layouts. Noble id 0 to 2 with an operator or manager viewer and
                // at least one seat uses the sw_dp_240 card with sw_dp_10 top margins. Noble id 0
                // to 2 otherwise uses the sw_dp_220 card. Above 2 uses the sw_dp_270 card with
                // larger margins. For example, nobleId 1, operator, seatCount 2 takes the first
                // branch.
                if (nobleId <= 2 && (isOperator || curIsManager) && seatCount > 0) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) managerView.getLayoutParams();
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
                    managerView.setLayoutParams(layoutParams);
                    ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) closeView.getLayoutParams();
                    layoutParams1.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
                    closeView.setLayoutParams(layoutParams1);

                    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                    layoutParams2.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_32);
                    avatarLayout.setLayoutParams(layoutParams2);

                    ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
                    layoutParams3.height = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_240);
                    cardLayout.setLayoutParams(layoutParams3);
                } else if(nobleId <= 2){
                    ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
                    layoutParams3.height = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_220);
                    cardLayout.setLayoutParams(layoutParams3);

                    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                    layoutParams2.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_32);
                    avatarLayout.setLayoutParams(layoutParams2);
                }

                // Higher nobles get a noble-specific card background and frame, a darker
                // manage-text color and a different close-button background.
                if (nobleId > 2){
                    closeView.setBackgroundResource(R.drawable.ic_user_card_close);
                    managerView.setTextColor(context.getResources().getColor(R.color.color_33));
                    nobleAvatarView.setImageResource(NobleIcons.getNobleFrameIcon(nobleId));
                    cardLayout.setBackgroundResource(NobleIcons.getUserCardIcon(nobleId));

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) managerView.getLayoutParams();
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_38);
                    managerView.setLayoutParams(layoutParams);
                    ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) closeView.getLayoutParams();
                    layoutParams1.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_36);
                    closeView.setLayoutParams(layoutParams1);

                    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) avatarLayout.getLayoutParams();
                    layoutParams2.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_60);
                    avatarLayout.setLayoutParams(layoutParams2);

                    ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
                    layoutParams3.height = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_270);
                    cardLayout.setLayoutParams(layoutParams3);
                } else {
                    // The avatar frame comes from the noble id when it is 1 or 2, else from user
                    // level 16 or higher. Otherwise the layout's default frame is left in place.
                    if(nobleId > 0){
                        nobleAvatarView.setImageResource(NobleIcons.getNobleFrameIcon(nobleId));
                    } else if(userDetailBean.getLevel() >= 16){
                        nobleAvatarView.setImageResource(R.drawable.user_level_16_frame);
                    }
                    cardLayout.setBackgroundResource(R.drawable.personal_live_anchor_info_shape);
                }

                // Single-digit levels get a sw_dp_5 right margin. For example, level 9 is adjusted
                // and level 10 keeps the layout margin.
                if (userDetailBean.getLevel() < 10) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelView.getLayoutParams();
                    layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                    levelView.setLayoutParams(layoutParams);
                }
                if (userDetailBean.getLive_level() < 10) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorLevelView.getLayoutParams();
                    layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                    anchorLevelView.setLayoutParams(layoutParams);
                }

                // The small noble icon is set even when nobleId is 0, but that view was hidden
                // above in that case.
                nobleLevelView.setImageResource(NobleIcons.getNobleSmallIcon(nobleId));
                LevelBadgeHelper.setUserLevelBadge(levelLayout, levelView, userDetailBean.getLevel());
                LevelBadgeHelper.setAnchorLevelBadge(anchorLevelLayout, anchorLevelView, userDetailBean.getLive_level());
                // 性别与年龄
                if (userDetailBean.getSex() == 1) {
                    sexAgeLayout.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                    sexView.setImageResource(R.drawable.sex_male_without_background);
                    ageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else if (userDetailBean.getSex() == 2) {
                    ageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    sexView.setImageResource(R.drawable.sex_female_without_background);
                    sexAgeLayout.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                }
                // An age of 0 or less hides the age text, though its text is still set.
                ageView.setVisibility(userDetailBean.getAge() > 0 ? View.VISIBLE : View.GONE);
                ageView.setText("" + userDetailBean.getAge());

                // 地区
                if (userDetailBean.getPlace() != null) {
                    locationView.setText(userDetailBean.getPlace().getProvince());
                    locationLayout.setVisibility(View.VISIBLE);
                } else {
                    locationLayout.setVisibility(View.GONE);
                }
                if (userDetailBean.getHeight() > 0) {
                    heightView.setVisibility(View.VISIBLE);
                    heightView.setText(userDetailBean.getHeight() + "cm");
                } else {
                    heightView.setVisibility(View.GONE);
                }
                // The label only ever changes to the send-message text here, and an unfollowed
                // user keeps the layout's text.
                if (userDetailBean.getIs_follow() == 1) {
                    attentionView.setText(context.getText(R.string.send_message).toString());
                }

                // The guardian request starts only after a successful profile load, so it never
                // runs if this one fails.
                loadGuardianAvatar();
                // For a non-audience user, operators always see "manage". Other viewers see
                // "manage" only if they are a current manager viewing someone else, and "report"
                // otherwise. For audience members the button keeps its layout visibility.
                if (isOperator) {
                    if (!isAudience) {
                        managerView.setVisibility(View.VISIBLE);
                        managerView.setText(context.getString(R.string.manage));
                    }
                } else {
                    if (!isAudience) {
                        managerView.setVisibility(View.VISIBLE);
                        managerView.setText(curIsManager && !TextUtils.equals(currentUserId, userDetailBean.getId()) ? context.getString(R.string.manage) : context.getString(R.string.report));
                    }

                    // A current manager viewing a non-audience user with seats gets the tool
                    // buttons, even though the constructor hid them for non-operators.
                    if (curIsManager && !isAudience && seatCount > 0) {
                        toolLayout.setVisibility(View.VISIBLE);
                        hangUpView.setVisibility(View.VISIBLE);
                        audioStateView.setVisibility(View.VISIBLE);
                    }
                }
                inBlacklist = userDetailBean.getIn_blacklist() == 1;
                // The card is made visible only at the end of a successful load, after every field
                // has been set.
                cardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });

    }

    /**
     * Fetches the viewed user's fans ranking and looks only at its first entry. If that entry is
     * an honored guardian, its avatar is loaded as a bitmap and shown in the guard row; otherwise
     * the row is hidden. Request errors are ignored, and the row keeps its layout state.
     */
    private void loadGuardianAvatar() {
        HttpCallback2<GuardianListBean> callback = new HttpCallback2<GuardianListBean>() {
            @Override
            public void onSuccess(GuardianListBean guardianListBean) {
                if (!OtherUserInfoDialog.this.isShowing()) {
                    return;
                }
                if (guardianListBean.getList().size() > 0) {
                    if (guardianListBean.getList().get(0).getIs_honor() == 1) {
                        // Stored before the image loads, so the id is set even if the bitmap never
                        // arrives.
                        guardianUserId = guardianListBean.getList().get(0).getUser_id();
                        ((com.bumptech.glide.RequestBuilder) Glide.with(context).asBitmap()
                                .load(guardianListBean.getList().get(0).getAvatar())
                                .placeholder(R.drawable.icon_user_default_avatar)).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                // The bitmap can arrive after dismissal, so it is applied only
                                // while the card is still showing.
                                if (OtherUserInfoDialog.this.isShowing()) {
                                    guardAvatarView.setImageBitmap(bitmap);
                                    guardLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                    } else {
                        guardAvatarView.setVisibility(View.GONE);
                        guardLayout.setVisibility(View.GONE);
                    }
                } else {
                    guardAvatarView.setVisibility(View.GONE);
                    guardLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException exception) {

            }
        };

        String token = PreferenceStore.getString2("access_token");

        LiveDataRequest guardianRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.fansRankPath)
                .param("access_token", token)
                .param("user_id", userId);

        guardianRequest.execute(callback);
    }

    /**
     * Kicks in two steps: first the server removes the user from room roomId, then the chat-room
     * service kicks them with an empty reason. A server error leaves the card open. Once the
     * chat-room step is reached, success, failure and exception all dismiss, and only success
     * shows a toast.
     */
    private void kickMember3() {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String token = PreferenceStore.getString2("access_token");

        LiveDataRequest roomOutRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomKickPath)
                .param("access_token", token)
                .param("uid", userId)
                .param("rid", "" + roomId);

        roomOutRequest.execute(new ResponseCallback<UserDetailBean>(provider, true, true) {
            @Override
            public void onSuccess(UserDetailBean userDetailBean) {
                // The chat-room kick takes an extension map; here it carries only a "reason" key
                // with an empty string.
                Map<String, Object> customMap = new HashMap();
                customMap.put("reason", "");
                NIMClient.getService(ChatRoomService.class).kickMember(chatRoomId, userId, customMap).setCallback(new RequestCallback<Void>() {

                    @Override
                    public void onSuccess(Void param) {
                        Logger.log("onSuccess");
                        ToastUtils.show((Object) context.getText(R.string.already_kick_out).toString());
                        dismiss();
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.log("onFailed" + code);
                        dismiss();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.log("onException" + exception.toString());
                        dismiss();
                    }
                });
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });
    }

    /**
     * Sends the opposite of the current blacklist state: "1" when inBlacklist is false and "0"
     * when true. On success it flips inBlacklist and shows the matching toast. For example, an
     * unblocked user sends "1", then becomes blocked, and the next call sends "0".
     */
    private void toggleBlacklist() {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String token = PreferenceStore.getString2("access_token");

        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userSetBlacklistPath)
                .param("access_token", token)
                .param("status", inBlacklist ? "0" : "1")  // 1拉黑 0取消拉黑
                .param("user_id", userId)
                .param("rid", "" + roomId);

        request.execute(new ResponseCallback<CommonBean>(provider, true, true) {
            @Override
            public void onSuccess(CommonBean commonBean) {
                if (!inBlacklist) {
                    inBlacklist = true;
                    ToastUtils.show(R.string.has_blacklist);
                } else {
                    inBlacklist = false;
                    ToastUtils.show(R.string.cancel_blacklist_success);
                }

            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });
    }

    /**
     * Seat actions are reported here rather than done by the dialog. The call sites in onClick
     * show which value fills each position, whatever the parameter names say.
     */
    public interface ActionListener {
        void onHangUp(String userId, boolean added, String sourceFlag,  int seatCount);//下麦
        void onAudioStateClick(String userId, boolean added, String sourceFlag,  boolean goUp, boolean anchor, boolean isTemp, int seatCount);
    }
}
