package com.calvevik.date.main.live;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldetro.thirdplatform.share.WechatApi;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.chatroom.helper.ChatRoomEventHandler;
import com.calvevik.date.chatroom.helper.ChatRoomManager;
import com.calvevik.date.chatroom.member.ChatRoomMemberListener;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.InviteLinkMicDialog;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.gife.view.RewardLayout;
import com.calvevik.date.main.adapter.LiveOnlineUserAdapter;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.floatingview.InvitationLayout;
import com.calvevik.date.main.live.model.RtmUserInfoAttr;
import com.calvevik.date.main.live.room2.ChatRoomUserRefreshTimer;
import com.calvevik.date.main.live.room2.MultiCountdownTimer;
import com.calvevik.date.main.live.room2.RoomCountdownTimer;
import com.calvevik.date.main.live.view.CameraSurfaceView;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.main.live.viewmodel.LiveViewModel;
import com.calvevik.date.main.b.ChatRoomMessageQueue;
import com.calvevik.date.main.b.ObjectQueue;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.utils.HelperAccountUtils;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.f;
import com.vellarex.live.agora.config.camera.AgoraConfig;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {
    private RelativeLayout liveTopLayout;
    private RewardLayout rewardLayout;
    private TextView titleText;
    private RelativeLayout anchorLayout;
    private LinearLayout normalBottomLayout;
    private TextView bottomTitleText;
    private ImageView bottomShareIcon;
    private ImageView bottomInviteIcon;
    private LinearLayout inputBarLayout;
    private EditText inputEditText;
    private TextView countText;
    private RelativeLayout blindDateLayout;
    private TextView applyStatusText;
    private LinearLayout applyLayout;
    private CircleImageView femaleSeatAvatar2Placeholder;
    private CircleImageView femaleSeatAvatar1Placeholder;
    private ImageView femaleChatIcon;
    private LinearLayout micLayoutTwo;
    private ImageView femaleAvatar;
    private TextView femaleNameText;
    private TextView femalePlaceText;
    private TextView femaleFollowText;
    private ImageView femaleLiveIcon;
    private TextView giftLabel;
    private TextView femaleApplyText;
    private ImageView anchorAvatar;
    private TextView anchorNameText;
    private LinearLayout anchorTopBar;
    private ImageView closeIv;
    private TextView manageTv;
    private RecyclerView onlineUserList;
    private TextView applyBlindDateTv;
    private SVGAImageView giftEffectView;
    private ImageView anchorMaskIcon;
    private ImageView coverImage;
    private ImageView giftIconThree;
    private LinearLayout applyAnimLayout;
    private ImageView applyAnimAvatar;
    private FrameLayout giftContainer;
    private TextView groupStatusText;
    private LinearLayout applyLayout2;
    private ImageView applyAvatar;
    private TextView applyCountText;
    private RelativeLayout anchorInfoLayout;
    private ImageView anchorRewardCrownIcon;
    private CircleImageView anchorRewardFirstAvatar;
    private CircleImageView anchorRewardSecondAvatar;
    private ImageView anchorGiftFlowerIcon;
    private ImageView anchorAvatar2;
    private TextView anchorNameText2;
    private TextView anchorFollowText;
    private ImageView anchorMicIcon;
    private LinearLayout anchorInfoContainer;
    private RelativeLayout maleSeatLayout;
    private ImageView anchorAvatarIcon;
    private CircleImageView anchorAvatar3;
    private CircleImageView avatarView;
    private ImageView backgroundImage;
    private LinearLayout manGuestInfoContainer;
    private ImageView maleAvatar;
    private TextView maleNameText;
    private TextView malePlaceText;
    private TextView maleFollowIcon;
    private ImageView mHostMaleMicIcon;
    private RelativeLayout femaleSeatLayout;
    private ImageView femaleRewardCrown1;
    private ImageView giftIcon;
    private LinearLayout beautyLayout;
    private ImageView beautyIcon;
    private ImageView switchCameraIcon;
    private LinearLayout whitenLayout;
    private View whitenLine;
    private LinearLayout smoothLayout;
    private View smoothLine;
    private LinearLayout whitenBarLayout;
    private SeekBar whitenSeekBar;
    private LinearLayout smoothBarLayout;
    private SeekBar smoothSeekBar;
    private TextView whitenValueText;
    private TextView smoothValueText;
    private ImageView messageIcon;
    private ImageView micIcon;
    private ImageView linkMicIcon;
    private ImageView rankIcon;
    private TextView unreadCountText;
    private ImageView applyMicIcon;
    private ImageView inviteIcon;
    private ImageView moreMenuIcon;
    private View rootView;
    private FrameLayout floatingContainer;
    private TextView floatingText;

    private int roomId2;
    private UserDetailBean anchorDetail;
    private UserDetailBean creatorDetail;
    private UserDetailBean femaleUser;
    private boolean applyApproved;

    private WechatApi thirdPlatformCallback;
    private String liveTitle;
    private boolean isFollowed;
    private Typeface numberTypeface;
    private int blindDateMode;
    private boolean keyboardShown;
    private Rect visibleRect;
    private int keyboardHeight;
    private LiveVideoController anchorSeat;
    private LiveVideoController maleSeat;
    private LiveVideoController femaleSeat;
    private String chatRoomId;
    private ChatRoomInfo chatRoomInfo;
    private io.reactivex.disposables.b countdownDisposable;
    private boolean isLinking;
    private int linkSeatIndex;
    private long liveStartTime;
    private boolean chatRoomEntered;
    private int reconnectCount;

    private AnimatorSet animatorSet;
    private LiveOnlineUserAdapter onlineUserAdapter;
    private io.reactivex.disposables.b eventDisposable;

    private int activityId;
    private LiveViewModel liveViewModel;

    private RoomCountdownTimer chatRoomConnectHelper;
    private ChatRoomUserRefreshTimer chatRoomMemberHelper;
    private MultiCountdownTimer chatMessageDispatcher;
    private f giftSvgaDrawable;
    private ObjectQueue giftSvgaLoader;
    private ChatRoomMessageQueue giftPlayerHelper;

    protected com.calvevik.date.chatroom.session.a chatSession;

    private List<UserDetailBean> audienceList = new ArrayList<>();
    private boolean isSeatAnimating = false;
    private List<String> mAudienceUserIds = new ArrayList<>();
    private List<Long> pendingUserIds = new ArrayList<>();
    private boolean isMicMuted = false;
    private boolean beautyApplied = false;

    // 观众是否申请了连麦
    private boolean hasApplied = false;
    private InvitationLayout invitationLayout;

    /**
     * The cache holds at most 50 users, since LruCache counts each entry as 1 by default. The
     * least recently used entry is evicted first.
     */
    private LruCache<Long, RtmUserInfoAttr> rtmUserInfoCache = new LruCache<>(50);
    /**
     * Initial capacity 3, one per seat: anchor, male and female.
     */
    private ArrayMap<Long, Integer> mHostAudioStates = new ArrayMap<>(3);
    /**
     * 120000 ms is two minutes.
     */
    private long roomTimeoutMillis = 120000L;

    /**
     * A member joining goes to the shared event handler. A member leaving is removed from the
     * manager's member list for this chat room.
     */
    ChatRoomMemberListener chatRoomListener = new ChatRoomMemberListener() {
        @Override
        public void onMemberIn(ChatRoomMember chatRoomMember) {
            ChatRoomEventHandler.handleMemberIn(chatRoomMember);
        }

        @Override
        public void onMemberOut(ChatRoomMember chatRoomMember) {
            ChatRoomManager.getInstance().removeMember(chatRoomId, chatRoomMember.getAccount());
        }
    };

    /**
     * Only messages whose session id equals chatRoomId are handled. A null or empty batch does
     * nothing.
     */
    private final Observer<List<ChatRoomMessage>> chatRoomMessageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> chatRoomMessages) {
            if (chatRoomMessages != null && !chatRoomMessages.isEmpty()) {
                for (ChatRoomMessage message : chatRoomMessages) {
                    if (TextUtils.equals(message.getSessionId(), chatRoomId)) {
                        //打赏礼物
                        if (message.getAttachment() instanceof GiftAttachment) {
                            GiftAttachment giftAttachment = (GiftAttachment) message.getAttachment();
                            // A gift whose own session id differs from chatRoomId ends the batch
                            // here, even though the message's session id already matched.
                            if (!TextUtils.equals(chatRoomId, giftAttachment.getSessionId())) return;
                            Logger.d(giftAttachment.toJson(false));
                            SendGiftBean sendGiftBean = new SendGiftBean();
                            sendGiftBean.setTheUserId(giftAttachment.getId());
                            sendGiftBean.setTheGiftId(giftAttachment.getGiftId());
                            sendGiftBean.setSendName(giftAttachment.getName());
                            sendGiftBean.setReceiveName(giftAttachment.getToName());
                            sendGiftBean.setSendAvatar(giftAttachment.getIcon());
                            sendGiftBean.setGiftIcon(giftAttachment.getGiftIcon());
                            sendGiftBean.setGiftName(giftAttachment.getGiftName());
                            sendGiftBean.setTheReceiveUserId(giftAttachment.getToId());
                            sendGiftBean.setTheGiftStay(1500L);
                            rewardLayout.addGift(sendGiftBean);

                            // A gift id of 0 still shows the reward banner but queues no effect
                            // animation.
                            if (giftAttachment.getGiftId() != 0) {
                                // Both branches queue the effect URL and make the view visible.
                                // Only the branch where a() is false calls loadSvgaGift().
                                if (!giftEffectView.a()) {
                                    giftSvgaLoader.enqueue(giftAttachment.getGiftUrl());
                                    giftEffectView.setVisibility(View.VISIBLE);

                                    loadSvgaGift();

                                } else {
                                    giftSvgaLoader.enqueue(giftAttachment.getGiftUrl());
                                    giftEffectView.setVisibility(View.VISIBLE);
                                }
                            }

                            // Gifts to the room creator never start a seat timer. For other
                            // receivers, sex 1 starts the second timer and sex 2 the third. The
                            // loop does not break, so a receiver listed twice starts its timer
                            // twice.
                            if (!TextUtils.equals(giftAttachment.getToId(), chatRoomInfo.getCreator())) {
                                for (int i = 0; i < audienceList.size(); i++) {
                                    if (TextUtils.equals(giftAttachment.getToId(), audienceList.get(i).getId())) {
                                        if (audienceList.get(i).getSex() == 1) {
                                            chatMessageDispatcher.startSecond(giftAttachment.getToId());
                                        } else if (audienceList.get(i).getSex() == 2) {
                                            chatMessageDispatcher.startThird(giftAttachment.getToId());
                                        }
                                    }
                                }
                            }

                            // When this account is the receiver, its state is cleared after the
                            // banner and timers are handled.
                            if (TextUtils.equals(giftAttachment.getToId(), AppFacade.getAccountId())) {
                                clearState();
                            }
                        } else
                            if (message.getAttachment() instanceof ChatRoomNotificationAttachment) {
                                ChatRoomNotificationAttachment notificationAttachment = (ChatRoomNotificationAttachment)
                                        message.getAttachment();
                                if (notificationAttachment.getType() == NotificationType.ChatRoomMemberExit) {
                                    return;
                                }
                            } else if (message.getAttachment() instanceof CustomLiveEndAttachment) {
                                FileLogger.log("CustomLiveEndAttachment " + message.getAttachment());
                                Logger.i("CustomLiveEndAttachment " + message.getAttachment());
                                CustomLiveEndAttachment endAttach = (CustomLiveEndAttachment)
                                        message.getAttachment();
                                // An end notice counts only when both the session id and the
                                // numeric rid match this room. Integer.parseInt throws on a null
                                // or non-numeric rid.
                                if (TextUtils.equals(chatRoomId, endAttach.getSessionId()) && Integer.parseInt(endAttach.getRid()) == roomId2) {
                                    // While the invitation detail is showing, end notices are
                                    // dropped entirely.
                                    if (invitationDetailShowing) return;
                                    if (isRoomOwner) {
                                        // For the owner, end type 2 only shows a dialog and leaves
                                        // the room open. Every other type goes to the anchor end
                                        // screen with the ban reason.
                                        if (endAttach.getType() == 2) {
                                            new IKnowDialog(LiveNewActivity.this,
                                                    getText(R.string.network_error_exit_open_live_again).toString()).show();
                                            return;
                                        }
                                        showAnchorLiveEnd(endAttach.getType(), endAttach.getBan_reason());
                                    } else {
                                        // Set before showing the audience end screen so that no
                                        // further chat messages reach handleChatMessage.
                                        applyApproved = true;
                                        showAudienceEnd(endAttach.getType(), endAttach.getBan_reason());
                                    }
                                }
                                return;
                            } else if (message.getAttachment() instanceof HangupAudienceAttachment) {
                                FileLogger.log("HangupAudienceAttachment " + message.getAttachment());
                                Logger.i("HangupAudienceAttachment " + message.getAttachment());
                                HangupAudienceAttachment hangupUsers = (HangupAudienceAttachment)
                                        message.getAttachment();
                                if (TextUtils.equals(chatRoomId, hangupUsers.getSessionId()) && Integer.parseInt(hangupUsers.getRid()) == roomId2) {
                                    // If the hung-up user is this account, the apply result is
                                    // reported as failed with code 2. Otherwise unique_id is
                                    // parsed as a long and treated as that user going offline.
                                    if (TextUtils.equals(hangupUsers.getUid(), AppFacade.getAccountId())) {
                                        handleApplyResult(false, 2);
                                    } else {
                                        onUserOffline(Long.parseLong(hangupUsers.getUnique_id()), 0);
                                    }
                                }
                                return;
                            } else if (message.getAttachment() instanceof LiveOnlineUserAttachment) {
                                // Any online-user change reloads the list and ends the batch.
                                loadOnlineUsers(false);
                                return;
                            } else if (message.getAttachment() instanceof AttentionAttachment) {
                                AttentionAttachment att = (AttentionAttachment) message.getAttachment();
                                // A follow notice whose sender name equals its receiver name is
                                // not shown and ends the batch.
                                if (TextUtils.equals(att.getName(), att.getToName())) {
                                    return;
                                }
                            }
                        // Ordinary chat display needs a live chatSession and applyApproved still
                        // false. Once an end or forced-close notice sets applyApproved,
                        // handleChatMessage is skipped for this batch and every later one.
                        if (chatSession != null && !applyApproved) {
                            if (message.getAttachment() instanceof ChatRoomNotificationAttachment) {
                                ChatRoomNotificationAttachment memberAttch = (ChatRoomNotificationAttachment) message.getAttachment();
                                if (memberAttch.getType() == NotificationType.ChatRoomMemberIn) {
                                    // Only the first target nick is checked. A member-in from a
                                    // helper account is not shown and ends the batch.
                                    if (HelperAccountUtils.isHelperAccountName(LiveNewActivity.this, memberAttch.getTargetNicks().get(0))) {
                                        return;
                                    }
                                    handleChatMessage(message);
                                } else {
                                    handleChatMessage(message);
                                }
                            } else {
                                handleChatMessage(message);
                            }
                        }
                    }
                }
            }
        }
    };

    Observer<ChatRoomStatusChangeData> chatRoomStatusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData charRoomStatusChangeData) {
            // Status changes for any other chat room are ignored.
            if (!charRoomStatusChangeData.roomId.equals(chatRoomId)) {
                return;
            }
            if (charRoomStatusChangeData.status == StatusCode.CONNECTING) {
                Logger.d("CONNECTING=======");
                FileLogger.log("onlineStatus == " + StatusCode.CONNECTING);
            } else if (charRoomStatusChangeData.status == StatusCode.LOGINING) {
                Logger.d("LOGINING=======");
                FileLogger.log("onlineStatus == " + StatusCode.LOGINING);
            } else if (charRoomStatusChangeData.status == StatusCode.LOGINED) {
                Logger.d("LOGINED=======");
                FileLogger.log("onlineStatus == " + StatusCode.LOGINED);
                // LOGINED stops the reconnect helper. UNLOGIN and NET_BROKEN start it. CONNECTING
                // and LOGINING are only logged.
                chatRoomConnectHelper.stop(false);
            } else if (charRoomStatusChangeData.status == StatusCode.UNLOGIN) {
                // The enter error code is read only for logging before the reconnect starts.
                int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(chatRoomId);
                Logger.d(errorCode + "=======");
                FileLogger.log("onlineStatus == " + StatusCode.UNLOGIN + errorCode);
                chatRoomConnectHelper.start();
            } else if (charRoomStatusChangeData.status == StatusCode.NET_BROKEN) {
                Logger.d("NET_BROKEN=======");
                FileLogger.log("onlineStatus == " + StatusCode.NET_BROKEN);
                chatRoomConnectHelper.start();
            }
        }
    };

    /**
     * 连接流程涉及到的信息
     */
    private AbortableFuture<LoginInfo> loginFuture;

    private String teamId;
    private boolean exclusive;
    private float naturalSmoothValue;
    private float brightnessValue;
    private boolean invitationDetailShowing;
    private boolean freeBlindDate;

    private InviteLinkMicDialog connectMicDialog;
    /**
     * Kick-out events are forwarded unchanged to handleKickOut.
     */
    Observer<ChatRoomKickOutEvent> chatRoomKickOutObserver = event -> handleKickOut(event);


    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            if (customNotification == null) return;
            String content = customNotification.getContent();
            Logger.d(content);
            FileLogger.log("CustomNotification ==" + content);
            // JSON parse errors, bad number strings and missing-field unboxing are all caught
            // below and only logged. In each case the notification has no effect.
            try {
                JSONObject data = JSON.parseObject(content);
                // fastjson getIntValue yields 0 when "id" is absent, so such a notice matches a
                // type only if some type's code is 0.
                int type = data.getIntValue("id");
                //有人加入了申请连麦的队列
                if (type == PushMicNotificationType.JOIN_QUEUE.getCode()) {
                    // Queue join and exit notices are matched by "rid" against roomId2 and acted
                    // on only by the room owner. Mute, kick and forced-close notices are matched
                    // by "roomid" against chatRoomInfo.getRoomId() instead.
                    if (data.containsKey("rid") && roomId2 == Integer.parseInt(data.getString("rid"))) {
                        if (isRoomOwner) {
                            JSONObject userInfo = JSON.parseObject(data.getString("userinfo"));
                            loadAudienceApplyList();
                            showEnterBanner(userInfo.getString("avatar"));
                        }
                    }
                    //有人退出申请连麦的队列
                } else if (type == PushMicNotificationType.EXIT_QUEUE.getCode()) {
                    if (data.containsKey("rid") && roomId2 == Integer.parseInt(data.getString("rid"))) {
                        if (isRoomOwner) {
                            loadAudienceApplyList();
                        }
                    }
                    //观众上麦
                } else if (type == PushMicNotificationType.CONNECTING_MIC.getCode()) {
                    if (data.containsKey("rid") && roomId2 == Integer.parseInt(data.getString("rid"))) {
                        // A connecting-mic notice for this room makes a non-owner request to leave
                        // the seat.
                        if (!isRoomOwner) {
                            Logger.d(content + ": mIsApplyAudience==" + hasApplied);
                            requestLeaveSeat();
                        }
                    }
                } else if (type == PushMicNotificationType.DISCONNECT_MIC.getCode()) { //主播踢下麦
                    if (data.containsKey("roomid") && TextUtils.equals(data.getString("roomid"), chatRoomInfo.getRoomId())) {
                        handleApplyResult(false, 1);
                    }
                } else if (type == PushMicNotificationType.REJECT_CONNECTING.getCode()) {//已加入申请列表被拒绝了

                } else if (type == PushMicNotificationType.ANCHOR_INVITE_USER_LINK_MIC.getCode()) {//特邀观众上麦邀请
                    // Invitations are dropped when the invitation popup setting is off, when this
                    // account is the inviting anchor, or when the invitation is addressed to
                    // another user.
                    if (!AppSettings.getInstance().isInvitationPopup()) return;
                    if (TextUtils.equals(data.getString("anchor_account"), AppFacade.getAccountId()))
                        return;
                    if (TextUtils.equals(data.getString("to_user_id"), AppFacade.getAccountId())) {
                        String name = data.getString("anchor_name");
                        String avatar = data.getString("anchor_avatar");
                        String account = data.getString("anchor_account");
                        // getInteger returns null for a missing rid. Unboxing it then throws, and
                        // the catch below swallows that.
                        int rid = data.getInteger("rid");
                        Logger.d(data.getString("name"));
                        // An invitation from this room's creator replaces any dialog already
                        // showing. An invitation from another anchor is shown as floating info.
                        if (TextUtils.equals(account, chatRoomInfo.getCreator())) {
                            if (connectMicDialog != null && connectMicDialog.isShowing()) {
                                connectMicDialog.dismiss();
                                connectMicDialog = null;
                            }
                            connectMicDialog = new InviteLinkMicDialog(LiveNewActivity.this, name, avatar, rid, account);
                            connectMicDialog.show();
                        } else {
                            showFloatingInfo(data);
                        }
                    }
                } else if (type == PushMicNotificationType.ANCHOR_NOTICE_USER_SET_MUTE.getCode()) {//主播禁麦
                    if (data.containsKey("roomid") && TextUtils.equals(data.getString("roomid"), chatRoomInfo.getRoomId())) {
                        updateMuteState(true);
                        // Blind-date mode 1 marks the male guest mic icon and mode 2 the female
                        // one. Any other mode only updates the mute state.
                        if (blindDateMode == 1) {
                            mHostMaleMicIcon.setVisibility(View.VISIBLE);
                        } else if (blindDateMode == 2) {
                            femaleLiveIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (type == PushMicNotificationType.ANCHOR_NOTICE_USER_CANCEL_MUTE.getCode()) {//主播取了禁麦
                    if (data.containsKey("roomid") && TextUtils.equals(data.getString("roomid"), chatRoomInfo.getRoomId())) {
                        updateMuteState(false);
                        if (blindDateMode == 1) {
                            mHostMaleMicIcon.setVisibility(View.GONE);
                        } else if (blindDateMode == 2) {
                            femaleLiveIcon.setVisibility(View.GONE);
                        }
                    }
                } else if (type == PushMicNotificationType.SUPER_NOTIFY_END_LIVE.getCode()) {//后台强制关闭直播间
                    if (data.containsKey("roomid") && TextUtils.equals(data.getString("roomid"), chatRoomInfo.getRoomId())) {
                        // Same as the audience end path: setting applyApproved first stops chat
                        // handling while the room finishes.
                        applyApproved = true;
                        FileLogger.log("CustomNotification onExitedChatRoom PushMicNotificationType.SUPER_NOTIFY_END_LIVE==");
                        finishLiveRoom(0);
                    }
                }
            } catch (Exception ex) {
                Logger.d(ex.toString());
            }
        }
    };

    private final LiveVideoController.VideoViewCallback micSeatListener;
    private boolean firstResume = true;


    public LiveNewActivity() {
        // Built in the constructor because the field is final. It needs the enclosing activity for
        // the camera view.
        micSeatListener = new LiveVideoController.VideoViewCallback() {

            @Override
            public void releaseVideoView(long uid, boolean isHost) {
                // With the camera surface enabled, non-host views are not removed here. Host views
                // are created as a CameraSurfaceView instead of going through setupVideoView.
                if (AgoraConfig.useCameraSurface && !isHost)
                    return;
                removeVideoView(uid, isHost);
            }

            @Override
            public View createVideoView(long uid, boolean isHost) {
                if (AgoraConfig.useCameraSurface && isHost) {
                    CameraSurfaceView surfaceView = new CameraSurfaceView(LiveNewActivity.this);
                    return surfaceView;
                }
                return setupVideoView(uid, isHost);
            }

            @Override
            public void attachVideoView(View view, FrameLayout bindParentView, LiveVideoController userSeatUI) {

            }
        };
    }
}
