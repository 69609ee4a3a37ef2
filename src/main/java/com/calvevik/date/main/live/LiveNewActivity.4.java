package com.calvevik.date.main.live;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.log.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.helper.ChatRoomEventHandler;
import com.calvevik.date.chatroom.helper.ChatRoomManager;
import com.calvevik.date.chatroom.member.ChatRoomMemberListener;
import com.calvevik.date.dialog.AudienceManageDialogFragment;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.dialog.OnlineUserDialog;
import com.calvevik.date.dialog.SendFlowerDialog2;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.b.ChatRoomMessageQueue;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import io.agora.rtc.video.BeautyOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * Deprecated activity for a live room. It handles clicks on the anchor, the male and female guest
 * seats, the beauty panel and the bottom bar.
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {

    private LinearLayout normalBottomLayout;
    private TextView closeButton;
    private ImageView shareIcon;
    private LinearLayout inputBarLayout;
    private EditText inputEditText;
    private TextView sendButton;
    private RelativeLayout blindDateLayout;
    private TextView applyStatusText;
    private TextView giftLabel;
    private TextView femaleApplyText;
    private TextView applyCountText;
    private ImageView anchorRewardCrownIcon;
    private TextView anchorFollowText;
    private ImageView anchorMicIcon;
    private LinearLayout anchorInfoContainer;
    private RelativeLayout maleSeatLayout;
    private CircleImageView anchorAvatarView;
    private CircleImageView maleAvatarView;
    private ImageView rewardPillarIcon;

    private int roomId2;
    private UserDetailBean anchorDetail;
    private UserDetailBean creatorDetail;
    private UserDetailBean femaleUser;
    private ChatRoomMessageQueue giftPlayerHelper;
    private String teamId;

    /**
     * Also decides which bottom icons refreshLinkViews shows: beauty when true, more when false.
     */
    private boolean exclusive;//true专属

    private String blindDateState;
    private int blindDateMode;

    private ImageView beautyIv;
    private LinearLayout beautyBottomLayout;
    private View beautyDividerView;
    private View beautyNaturalView;
    private LinearLayout beautyDipStrengthLayout;
    private SeekBar beautyDipStrengthSeekBar;
    private LinearLayout beautyContrastLayout;
    private SeekBar beautyContrastSeekBar;
    private ImageView bottomMoreIcon;
    private ImageView audienceManageIcon;
    private ImageView closeIcon;
    private String chatRoomId;

    private float naturalSmoothValue;
    private float brightnessValue;

    private boolean isConnectingMic;

    private AbortableFuture<LoginInfo> loginFuture;

    /**
     * Passed to the audience-manage and member-list dialogs.
     */
    private List<UserDetailBean> audienceList = new ArrayList<>();

    // 是否选择了原图（关闭美颜）
    private boolean isOriginalBeauty = false;
    /**
     * Set only when the beauty panel is confirmed; isOriginalBeauty changes on every preview tap.
     */
    private boolean isOriginalBeautyConfirmed = false;

    /**
     * Decides what a non-owner's tap on a seat invite button does.
     */
    private boolean hasApplied = false;

    /**
     * Keeps the chat room member cache for chatRoomId in step with members joining and leaving.
     */
    ChatRoomMemberListener chatRoomListener = new ChatRoomMemberListener() {
        @Override
        public void onMemberAdded(ChatRoomMember member) {
            ChatRoomEventHandler.handleMemberAdded(member);
        }

        @Override
        public void onMemberRemoved(ChatRoomMember member) {
            ChatRoomManager.getInstance().removeMember(chatRoomId,member.getAccount());
        }
    };

    Observer<ChatRoomKickOutEvent> chatRoomKickOutObserver;

    Observer<CustomNotification> customNotificationObserver;


    @Override
    public void onClick(View v) {
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Until the anchor details are loaded, every button is ignored, including the close
        // button.
        if (anchorDetail == null){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Ignore a tap that arrives too soon after the previous one. The click is still tracked
        // before every early return, so analytics count it.
        switch (v.getId()) {
            case R.id.iv_live_top_close:
                handleExit();
                break;
            case R.id.ll_live_top_anchor_info:
                //主播信息
                handleStateUpdate(anchorDetail.getId(), TextUtils.equals(anchorDetail.getId(), AppFacade.getAccountId()), true);
                break;
            case R.id.tv_live_anchor_info_status:
                // An is_follow of 1 means already followed, so the button opens a private chat
                // instead of following.
                if (anchorDetail.getIs_follow() == 1) {
                    LogHelper.log(TrackConstants.CHAT_EVENT_ID,TrackConstants.CHAT_EVENT_NAME);
                    P2PMessageActivity.start(this, anchorDetail.getId(), null, true);
                } else {
                    LogHelper.log(TrackConstants.FOLLOW_EVENT_ID,TrackConstants.FOLLOW_EVENT_NAME);
                    followUser(anchorDetail.getId(), anchorDetail.getName(), anchorDetail.getSex(), true);
                }
                break;
            case R.id.tv_live_top_more:
                OnlineUserDialog onlineUserDialog = new OnlineUserDialog(this,chatRoomId,roomId2);
                onlineUserDialog.setCanceledOnTouchOutside(true);
                Window window = onlineUserDialog.getWindow();
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height, pinned
                // to the bottom.
                window.setLayout(-1, -2);
                window.setGravity(Gravity.BOTTOM);
                onlineUserDialog.show();
                break;
            case R.id.tv_live_top_group_status:
                //进入群
                if (isRoomOwner) {
                    GroupMessageActivity.start(LiveNewActivity.this,teamId,true);
                } else {
                    enterGroupChat();
                }
                break;
            case R.id.iv_live_audience_manage://管理员功能
            case R.id.ll_live_audience_manage:
                if (isRoomOwner) {
                    AudienceManageDialogFragment audienceDialog = new AudienceManageDialogFragment(roomId2,audienceList);
                    audienceDialog.show(getSupportFragmentManager(), "dialog");
                } else {
                    // Non-owners see the ban dialog only when the state is "1" and no renderer is
                    // active. An empty or any other state opens the bottom dialog.
                    if (TextUtils.isEmpty(blindDateState)) {
                        showBottomDialog();
                    } else {
                        if (TextUtils.equals(blindDateState, "1")) {
                            if (hasActiveRenderer()) {
                                showBottomDialog();
                            } else {
                                showLiveRoomBanDialog();
                            }
                        } else {
                            showBottomDialog();
                        }
                    }
                }
                break;
            case R.id.iv_live_bottom_gift_flower:
                String person = findChatPartnerId();
                // When the "send_flower_not_hint" preference is set, the confirm dialog is skipped
                // and checkRoomAccess is called directly. With no chat partner, nothing happens
                // either way.
                boolean notNotice = PreferenceStore.getBoolean2("send_flower_not_hint", false);
                if (notNotice) {
                    //免打扰
                    if (!TextUtils.isEmpty(person)) {
                        checkRoomAccess(person);
                    }
                } else {
                    if (!TextUtils.isEmpty(person)) {
                        SendFlowerDialog2 sendFlowerDialog = new SendFlowerDialog2(LiveNewActivity.this,person, roomId2, 0, 1, 0);
                        sendFlowerDialog.setCanceledOnTouchOutside(true);
                        sendFlowerDialog.show();
                    }
                }
                break;
            case R.id.iv_live_bottom_share:
                showUserInfoDialog();
                break;
            case R.id.tv_live_bottom_say_something:
                inputBarLayout.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                KeyboardUtils.showKeyboard(this, inputEditText);
                break;
            case R.id.tv_live_bottom_msg_send:
                // Disabled before sending so a second tap cannot call onSendClick again. This
                // method never re-enables it.
                sendButton.setClickable(false);
                onSendClick();
                break;
            case R.id.iv_live_bottom_more://美颜
                showBeautyDialog();
                break;
            case R.id.iv_live_bottom_gift:
                showMemberListDialog("", audienceList, 0);
                break;
            case R.id.iv_live_bottom_beauty:
                showBeautyDialog();
                break;
            case R.id.iv_live_bottom_invite:
                // Invite dialog index: 0 from the bottom bar, 1 for the male seat, 2 for the
                // female seat.
                showInviteManageDialog(0);
                break;
            case R.id.ll_live_anchor_info:
                handleStateUpdate(anchorDetail.getId(), TextUtils.equals(anchorDetail.getId(), AppFacade.getAccountId()), true);
                break;
            case R.id.iv_live_anchor_info_reward_crown:
            case R.id.iv_live_anchor_info_reward_list_one:
            case R.id.iv_live_anchor_info_reward_list_two:
                showUserActionDialog(anchorDetail.getId(), anchorDetail.getName());
                break;
            case R.id.iv_live_anchor_info_gift_flower:
                boolean notice = PreferenceStore.getBoolean2("send_flower_not_hint", false);
                if (notice) {
                    //免打扰
                    checkRoomAccess(anchorDetail.getId());
                } else {
                    SendFlowerDialog2 sendFlowerDialog = new SendFlowerDialog2(LiveNewActivity.this,anchorDetail.getId(), roomId2, 0, 1, 0);
                    sendFlowerDialog.setCanceledOnTouchOutside(true);
                    sendFlowerDialog.show();
                }
                break;
            case R.id.ll_live_guests_man_info:
                handleStateUpdate(creatorDetail.getId(), TextUtils.equals(creatorDetail.getId(), AppFacade.getAccountId()), true);
                break;
            case R.id.iv_live_guests_man_info_reward_crown:
            case R.id.iv_live_guests_man_info_reward_list_one:
            case R.id.iv_live_guests_man_info_reward_list_two:
                showUserActionDialog(creatorDetail.getId(), creatorDetail.getName());
                break;
            case R.id.iv_live_guests_man_info_gift_flower:
                boolean noHint = PreferenceStore.getBoolean2("send_flower_not_hint", false);
                if (noHint) {
                    //免打扰
                    checkRoomAccess(creatorDetail.getId());
                } else {
                    SendFlowerDialog2 sendFlowerDialog = new SendFlowerDialog2(LiveNewActivity.this,creatorDetail.getId(), roomId2, 0, 1, 0);
                    sendFlowerDialog.setCanceledOnTouchOutside(true);
                    sendFlowerDialog.show();
                }
                break;
            case R.id.tv_live_guests_man_info_status:
                if (creatorDetail == null) {SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (creatorDetail.getIs_follow() == 1) {
                    LogHelper.log(TrackConstants.CHAT_EVENT_ID,TrackConstants.CHAT_EVENT_NAME);
                    P2PMessageActivity.start(this, creatorDetail.getId(), null, true);
                } else {
                    LogHelper.log(TrackConstants.FOLLOW_EVENT_ID,TrackConstants.FOLLOW_EVENT_NAME);
                    // The last argument is false for guests and true for the anchor.
                    followUser(creatorDetail.getId(), creatorDetail.getName(), creatorDetail.getSex(), false);
                }
                break;
            case R.id.ll_live_guests_woman_info:
                handleStateUpdate(femaleUser.getId(), TextUtils.equals(femaleUser.getId(), AppFacade.getAccountId()), true);
                break;
            case R.id.iv_live_guests_woman_info_reward_list_one:
            case R.id.iv_live_guests_woman_info_reward_list_two:
            case R.id.iv_live_guests_woman_info_reward_crown:
                showUserActionDialog(femaleUser.getId(), femaleUser.getName());
                break;
            case R.id.iv_live_guests_woman_info_gift_flower:
                boolean no = PreferenceStore.getBoolean2("send_flower_not_hint", false);
                if (no) {
                    //免打扰
                    checkRoomAccess(femaleUser.getId());
                } else {
                    SendFlowerDialog2 sendFlowerDialog = new SendFlowerDialog2(LiveNewActivity.this,femaleUser.getId(), roomId2, 0, 1, 0);
                    sendFlowerDialog.setCanceledOnTouchOutside(true);
                    sendFlowerDialog.show();
                }
                break;
            case R.id.tv_live_guests_woman_info_status:
                if (femaleUser == null) { SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (femaleUser.getIs_follow() == 1) {
                    LogHelper.log(TrackConstants.CHAT_EVENT_ID,TrackConstants.CHAT_EVENT_NAME);
                    P2PMessageActivity.start(this, femaleUser.getId(), null, true);
                } else {
                    LogHelper.log(TrackConstants.FOLLOW_EVENT_ID,TrackConstants.FOLLOW_EVENT_NAME);
                    followUser(femaleUser.getId(), femaleUser.getName(), femaleUser.getSex(), false);
                }
                break;
            case R.id.ll_beauty_bottom_original://美颜原图
                // Previews with zero values on the engine only. The session keeps its levels until
                // the sure button is tapped.
                isOriginalBeauty = true;
                updateBeautyPanels(true);
                applyBeautyOptions(0, 0);
                break;
            case R.id.ll_beauty_bottom_natural://美颜自然
                isOriginalBeauty = false;
                updateBeautyPanels(false);
                applyBeautyOptions(naturalSmoothValue, brightnessValue);
                break;

            case R.id.iv_beauty_bottom_close:
                beautyBottomLayout.setVisibility(View.GONE);
                // Cancel: the sliders are reset from the session levels at a scale of 100 (0.45
                // becomes 45), then the session values are reapplied.
                beautyContrastSeekBar.setProgress((int) (getLiveSession().getContrastLevel() * 100));
                beautyDipStrengthSeekBar.setProgress((int) (getLiveSession().getSmoothLevel() * 100));
                setupBeauty();
                break;
            case R.id.iv_beauty_bottom_sure:
                // Confirm: the previewed choice is written into the session and becomes the
                // confirmed state.
                isOriginalBeautyConfirmed = isOriginalBeauty;
                beautyBottomLayout.setVisibility(View.GONE);
                if (isOriginalBeauty) {
                    getLiveSession().setSmoothLevel(0);
                    getLiveSession().setBrightnessLevel(0);
                    beautyContrastSeekBar.setProgress(0);
                    beautyDipStrengthSeekBar.setProgress(0);
                } else {
                    getLiveSession().setSmoothLevel(naturalSmoothValue);
                    getLiveSession().setBrightnessLevel(brightnessValue);
                    beautyDipStrengthSeekBar.setProgress((int) (getLiveSession().getSmoothLevel() * 100));
                    beautyContrastSeekBar.setProgress((int) (getLiveSession().getContrastLevel() * 100));
                }
                setupBeauty();
                break;
            case R.id.tv_live_guests_man_invite:
                if (isRoomOwner) {
                    showInviteManageDialog(1);
                } else {

                    // A second tap after applying goes to handleApplyResult(false, 0). The first
                    // tap requests camera and microphone permissions.
                    if (hasApplied) {
                        handleApplyResult(false, 0);
                    } else {
                        requestPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
                    }

                }
                break;
            case R.id.tv_live_guests_woman_invite:
                if (isRoomOwner) {
                    showInviteManageDialog(2);
                } else {
                    if (hasApplied) {
                        handleApplyResult(false, 0);
                    } else {
                        requestPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
                    }
                }
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * The effect is always enabled here. Redness comes from the session and the last value is
     * fixed at 0.3, so even the "original" preview with zeros keeps redness applied.
     */
    private void applyBeautyOptions(float naturalSmooth, float brightness) {
        BeautyOptions options = new BeautyOptions(1, naturalSmooth, brightness, getLiveSession().getRednessLevel(), 0.3f);
        getRtcEngine().setBeautyEffectOptions(true, options);
    }

    private void showBeautyDialog() {
        com.faceunity.nama.a_2 faceUnityModule = (com.faceunity.nama.a_2) getCameraManager().getBeautyModule();
        BeautyDialogFragment dialog = new BeautyDialogFragment(faceUnityModule);
        dialog.show(getSupportFragmentManager(), "BeautyDialogFragment");
    }

    /**
     * Called with true for the original image: the divider shows and both strength sliders are
     * hidden. False shows the sliders and the natural marker.
     */
    private void updateBeautyPanels(boolean natural) {
        beautyDividerView.setVisibility(natural ? View.VISIBLE : View.GONE);
        beautyNaturalView.setVisibility(!natural ? View.VISIBLE : View.GONE);
        beautyDipStrengthLayout.setVisibility(natural ? View.GONE : View.VISIBLE);
        beautyContrastLayout.setVisibility(natural ? View.GONE : View.VISIBLE);
    }


    /**
     * The flag records whether the observers are registered. The early return stops a repeated
     * call from registering or unregistering twice. All five observers are switched together so
     * they stay in step.
     */
    private void observeChatRoomEvents(boolean isConnected) {
        if (isConnectingMic == isConnected) {
            return;
        }
        isConnectingMic = isConnected;
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(chatRoomStatusObserver, isConnected);
        NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(chatRoomKickOutObserver, isConnected);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(chatRoomMessageObserver, isConnected);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, isConnected);
        AppFacade.getChatRoomCache().observeMemberEvents(chatRoomListener,isConnected);
    }

    private void handleChatMessage(ChatRoomMessage message) {
        // Polling starts only when the queue was empty before this message. A non-empty queue
        // means polling was already started for earlier messages.
        if (giftPlayerHelper.isEmpty()) {
            giftPlayerHelper.offer(message);
            startPolling();
        } else {
            giftPlayerHelper.offer(message);
        }
    }

    /**
     * Clearing the reference after abort makes a second call a no-op.
     */
    private void cancelLoginFuture() {
        if (loginFuture != null) {
            loginFuture.abort();
            loginFuture = null;
        }
    }

    private void handleKickOut(ChatRoomKickOutEvent event) {
        // Logs the room id and kick reason before the room is closed.
        FileLogger.log("ChatRoomKickOutEvent ==" + event.getRoomId() + ": =" + event.getReason());
        finishLiveRoom(0);
    }

    private void showFloatingInfo(JSONObject params) {
        LiveFloatingManager.getInstance().parseInvitation(params);
    }

    private void refreshLinkViews() {
        // Records the first blind date in mode 1; the flag is written only once.
        if (blindDateMode == 1) {
            if (!PreferenceStore.getBoolean2("first_blind_date", false)) {
                PreferenceStore.setBoolean("first_blind_date", true);
            }
        }
        // Mode 1 hides the gift label and mode 2 hides the female apply text. Any other mode hides
        // neither.
        if (blindDateMode == 1) {
            giftLabel.setVisibility(View.GONE);
        } else if (blindDateMode == 2) {
            femaleApplyText.setVisibility(View.GONE);
        }
        applyStatusText.setVisibility(View.GONE);
        blindDateLayout.setVisibility(View.GONE);

        // The manage icon always shows while linked, and its image depends on exclusive.
        audienceManageIcon.setVisibility(View.VISIBLE);
        audienceManageIcon.setImageResource(exclusive ? R.drawable.live_link_micing_exclusive : R.drawable.live_link_micing_general);

        // Exactly one of the beauty and more icons is visible, chosen by exclusive.
        beautyIv.setVisibility(exclusive ? View.VISIBLE : View.GONE);
        closeIcon.setVisibility(View.GONE);
        bottomMoreIcon.setVisibility(exclusive ? View.GONE : View.VISIBLE);
    }


}
