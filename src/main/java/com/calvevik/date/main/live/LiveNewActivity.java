/*
 * Runs a three-seat live video room: a host seat (server role 3) plus role-1 and role-2 guest
 * seats, treated as male and female, with chat, gifts, link-mic applications and beauty controls.
 * The first successful chat-room entry from onRtcConnectionLost(0) builds the LiveVideoController
 * seats, joins RTC and registers the NIM observers, which finish() removes again. Seat occupancy
 * comes from the LiveViewModel seat list, from RTC callbacks and from NIM notifications. All three
 * are reconciled into each seat's roomId and videoMuted flag and into pendingUserIds and
 * audienceList. Gifts queue SVGA URLs that play one at a time, chat messages drain every 600 ms,
 * and dialogs report back through EventBus MsgEvent codes.
 */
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
import com.calvevik.date.chatroom.cache.ChatRoomEventHandler;
import com.calvevik.date.chatroom.cache.ChatRoomManager;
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
import com.opensource.svgaplayer.SVGAParser;
import com.vellarex.live.agora.log.AgoraConfig;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import androidx.lifecycle.ViewModelProviders;
import com.calvevik.date.main.bean.LiveSeatInfo;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.storage.PreferenceStore;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.dialog.RoomSettlementDialog;
import com.calvevik.date.gife.animation.GiftAnimations;
import com.calvevik.date.gife.animation.GiftScaleAnimator;
import com.calvevik.date.main.adapter.diff.DiffLiveOnlineUserCallback;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGACallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import org.greenrobot.eventbus.EventBus;
import android.view.Gravity;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.date.dialog.AudienceManageDialogFragment;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.dialog.OnlineUserDialog;
import com.calvevik.date.dialog.SendFlowerDialog2;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.LogHelper;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import io.agora.rtc.video.BeautyOptions;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ProgressBar;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.live.dialog.LiveInvitationDetailDialogFragment;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.model.CommRespData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.vellarex.live.LiveManager;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmChannelMember;
import io.reactivex.disposables.Disposable;
import java.util.Iterator;
import com.calvevik.date.chatroom.format.ChatRoomExtHelper;
import com.calvevik.date.chatroom.session.ChatRoomMessageList;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.message.model.Container;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import java.net.URL;
import androidx.core.content.ContextCompat;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.RewardListBean;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.netease.nimlib.sdk.team.model.Team;
import android.animation.ObjectAnimator;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.chatroom.format.CustomNotificationSender;
import com.calvevik.date.dialog.AudienceOperateDialog;
import com.calvevik.date.dialog.ExitLiveDialog;
import com.calvevik.date.dialog.InviteManageDialogFragment;
import com.calvevik.date.dialog.LiveRoomBanNewDialogFragment;
import com.calvevik.date.dialog.RewardListDialog;
import com.calvevik.date.dialog.SendGiftDialog;
import com.calvevik.date.dialog.ShareDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.ScreenUtils;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import com.calvevik.common.constant.LogTags;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.http.request.PostRequest;
import com.calvevik.date.message.cache.TeamCache;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vellarex.live.agora.rtm.model.PeerMessageData;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The class implements View.OnClickListener for every tappable view registered in
 * setClickListeners. It implements Animator.AnimatorListener for the applicant banner started in
 * showEnterBanner. It implements ModuleProxy because it is passed to the chat list's Container as
 * its proxy, so messages typed into the chat list go out through sendMessage below.
 */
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

    /**
     * Room id read from the "id" extra. It is the rid sent with the reward, online-user,
     * apply-list, mute, invite and gift requests. Live-end and hang-up attachments must carry a
     * rid that parses to this value before they act.
     */
    private int roomId2;
    /**
     * Detail of the user shown on the host cards, replaced by every loadAnchorDetail reply. While
     * it is still null, onClick ignores every tap, so no control works until the first reply
     * arrives.
     */
    private UserDetailBean anchorDetail;
    /**
     * Detail of the user on the role-1 card. loadUserDetail sets it when a sex-1 detail is shown
     * and clears it to null when that user is hidden. Follow results and follow events update its
     * is_follow.
     */
    private UserDetailBean creatorDetail;
    /**
     * Same as creatorDetail, but for the role-2 card and sex-2 users.
     */
    private UserDetailBean femaleUser;
    /**
     * Set when the room is being left or ended. Once it is true, chat messages are no longer
     * queued for the chat list, and MsgEvent type 12 no longer puts the local user on a seat.
     */
    private boolean applyApproved;

    private WechatApi thirdPlatformCallback;
    private String liveTitle;
    private boolean isFollowed;
    private Typeface numberTypeface;
    /**
     * Copied from the stored "login_sex". A value of 1 makes the role-1 apply label and mute icon
     * this user's own; 2 picks the role-2 ones. Any other value touches neither.
     */
    private int blindDateMode;
    private boolean keyboardShown;
    private Rect visibleRect;
    /**
     * Pixels currently added to the input bar's bottom margin for the soft keyboard. It is 0 while
     * no shift is applied, which loginRtmClient uses to tell a show from a hide.
     */
    private int keyboardHeight;
    private LiveVideoController anchorSeat;
    private LiveVideoController maleSeat;
    private LiveVideoController femaleSeat;
    /**
     * NIM chat room id from the "chat_room_id" extra. The message and status observers drop events
     * whose room or session id differs from it.
     */
    private String chatRoomId;
    /**
     * Room info from the first successful entry. Its creator account is compared with gift
     * targets, invitation senders and MsgEvent anchor accounts. Its room id is matched against the
     * "roomid" field of custom notifications.
     */
    private ChatRoomInfo chatRoomInfo;
    /**
     * Disposed in releaseResources when the room is torn down.
     */
    private io.reactivex.disposables.Disposable countdownDisposable;
    private boolean isLinking;
    private int linkSeatIndex;
    private long liveStartTime;
    private boolean chatRoomEntered;
    private int reconnectCount;

    /**
     * The running applicant banner animation. It is cleared in onAnimationEnd, replaced by each
     * new banner and cancelled in onStop.
     */
    private AnimatorSet animatorSet;
    /**
     * Adapter for the top strip that loadOnlineUsers fills with at most three online users.
     */
    private LiveOnlineUserAdapter onlineUserAdapter;

    private int activityId;
    private LiveViewModel liveViewModel;

    /**
     * Reconnect timer. It starts on chat-room UNLOGIN or NET_BROKEN status and on failed sends,
     * and stops on LOGINED or a successful re-entry. On completion it re-enters with placeType 1
     * if the network is up; otherwise it starts itself again.
     */
    private RoomCountdownTimer chatRoomConnectHelper;
    /**
     * Periodic refresher whose tick reloads the online users. loadOnlineUsers stops it on every
     * call and starts it again only when its caller asks.
     */
    private ChatRoomUserRefreshTimer chatRoomMemberHelper;
    /**
     * Timer with three stages whose callbacks reload the reward avatars of the host, role-1 and
     * role-2 cards. A gift to a seated guest starts that guest's second or third stage.
     */
    private MultiCountdownTimer chatMessageDispatcher;
    /**
     * Queue of SVGA URLs for gift effects. loadSvgaGift pops the next one, and
     * onGiftEffectFinished decides whether playback continues.
     */
    private ObjectQueue giftSvgaLoader;
    /**
     * Queue of chat messages waiting to appear. startPolling moves one per tick into the chat list
     * and stops once the queue is empty.
     */
    private ChatRoomMessageQueue giftPlayerHelper;

    /**
     * Users shown on the seats, host included. loadAnchorDetail and loadUserDetail add them, and
     * removeSeatUser removes them by the seat's stream key. The gift dialog, follow events, mute
     * flags and findChatPartnerId all read this list.
     */
    private List<UserDetailBean> audienceList = new ArrayList<>();
    private boolean isSeatAnimating = false;
    private List<String> mAudienceUserIds = new ArrayList<>();
    /**
     * RTC uids treated as seated. Async replies (RTM attributes, user details, audio state
     * changes) for a uid that has left this list are ignored. onUserOffline and hideUserInfo
     * remove uids from it.
     */
    private List<Long> pendingUserIds = new ArrayList<>();
    private boolean isMicMuted = false;
    private boolean beautyApplied = false;

    // 观众是否申请了连麦
    private boolean hasApplied = false;
    /**
     * Floating invitation list. It is created in initView, attached to the activity in
     * initVideoRenderers, and resumed, paused and released along with the activity.
     */
    private InvitationLayout invitationLayout;

    private LruCache<Long, RtmUserInfoAttr> rtmUserInfoCache = new LruCache<>(50);
    /**
     * Last remote audio state for uids that were in pendingUserIds but bound to no seat: 0 after a
     * close, 1 after an open. syncHostMicState applies it once the uid takes a seat, and
     * onUserOffline drops it.
     */
    private ArrayMap<Long, Integer> mHostAudioStates = new ArrayMap<>(3);
    private long roomTimeoutMillis = 120000L;

    /**
     * Member listener that observeChatRoomEvents registers with the chat-room cache. Joins go to
     * ChatRoomEventHandler; leaves remove the account from this room's member cache.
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
     * Receives NIM chat-room message batches once observeChatRoomEvents(true) has run. Gift,
     * live-end, hang-up, online-user and attention attachments are handled here. Anything that
     * falls through is queued for the chat list by handleChatMessage.
     */
    private final Observer<List<ChatRoomMessage>> chatRoomMessageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> chatRoomMessages) {
            if (chatRoomMessages != null && !chatRoomMessages.isEmpty()) {
                for (ChatRoomMessage message : chatRoomMessages) {
                    // A batch can carry messages for other rooms; only those with this chat room's
                    // session id are looked at.
                    if (TextUtils.equals(message.getSessionId(), chatRoomId)) {
                        //打赏礼物
                        if (message.getAttachment() instanceof GiftAttachment) {
                            GiftAttachment giftAttachment = (GiftAttachment) message.getAttachment();
                            // The gift attachment carries its own session id, which must match as
                            // well.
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
                            // Each gift entry stays 1500 ms in the reward strip. Repeats of the
                            // same gift, sender and receiver are merged by the adapter's
                            // isSameGift.
                            sendGiftBean.setTheGiftStay(1500L);
                            rewardLayout.addGift(sendGiftBean);

                            // Gift id 0 is the flower, which the adapter draws from a local
                            // drawable; only other gift ids have an SVGA effect.
                            if (giftAttachment.getGiftId() != 0) {
                                // With no effect playing, the URL is queued and playback starts at
                                // once. While one plays, the URL only waits; onGiftEffectFinished
                                // pops it when the current effect ends.
                                if (!giftEffectView.isAnimating()) {
                                    giftSvgaLoader.enqueue(giftAttachment.getGiftUrl());
                                    giftEffectView.setVisibility(View.VISIBLE);

                                    loadSvgaGift();

                                } else {
                                    giftSvgaLoader.enqueue(giftAttachment.getGiftUrl());
                                    giftEffectView.setVisibility(View.VISIBLE);
                                }
                            }

                            // A gift to anyone but the room creator is matched against the seated
                            // users. A sex-1 receiver starts the dispatcher's second stage and a
                            // sex-2 receiver its third, and those stages reload that card's reward
                            // avatars.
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

                            // A gift addressed to the local account runs clearState.
                            if (TextUtils.equals(giftAttachment.getToId(), AppFacade.getAccountId())) {
                                clearState();
                            }
                        } else
                            if (message.getAttachment() instanceof ChatRoomNotificationAttachment) {
                                ChatRoomNotificationAttachment notificationAttachment = (ChatRoomNotificationAttachment)
                                        message.getAttachment();
                                // Member-exit notifications never reach the chat list.
                                if (notificationAttachment.getType() == NotificationType.ChatRoomMemberExit) {
                                    return;
                                }
                            } else if (message.getAttachment() instanceof CustomLiveEndAttachment) {
                                FileLogger.log("CustomLiveEndAttachment " + message.getAttachment());
                                Logger.i("CustomLiveEndAttachment " + message.getAttachment());
                                CustomLiveEndAttachment endAttach = (CustomLiveEndAttachment)
                                        message.getAttachment();
                                // The end notice must match both the chat room and roomId2; its
                                // rid string is parsed as an int for the comparison.
                                if (TextUtils.equals(chatRoomId, endAttach.getSessionId()) && Integer.parseInt(endAttach.getRid()) == roomId2) {
                                    // While an invitation detail dialog is open, end notices are
                                    // ignored.
                                    if (invitationDetailShowing) return;
                                    if (isRoomOwner) {
                                        // For the owner, end type 2 only shows a dialog asking to
                                        // start the live again; the room itself stays open.
                                        if (endAttach.getType() == 2) {
                                            new IKnowDialog(LiveNewActivity.this,
                                                    getText(R.string.network_error_exit_open_live_again).toString()).show();
                                            return;
                                        }
                                        showAnchorLiveEnd(endAttach.getType(), endAttach.getBan_reason());
                                    } else {
                                        // Setting applyApproved first stops further chat messages
                                        // from being queued while the audience end screen opens.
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
                                    // A hang-up of the local user calls the exit API with
                                    // operation 2, which leaves the seat even if that request
                                    // fails. For another user, the seat is cleared through
                                    // onUserOffline with reason 0. Reason 0 is not the dropped
                                    // reason, so the seat really is emptied.
                                    if (TextUtils.equals(hangupUsers.getUid(), AppFacade.getAccountId())) {
                                        handleApplyResult(false, 2);
                                    } else {
                                        onUserOffline(Long.parseLong(hangupUsers.getUnique_id()), 0);
                                    }
                                }
                                return;
                            } else if (message.getAttachment() instanceof LiveOnlineUserAttachment) {
                                // Any online-user change reloads the list; the rest of the batch is still processed.
                                loadOnlineUsers(false);
                                continue;
                            } else if (message.getAttachment() instanceof AttentionAttachment) {
                                AttentionAttachment att = (AttentionAttachment) message.getAttachment();
                                // An attention message whose sender name equals its target name is
                                // not shown.
                                if (TextUtils.equals(att.getName(), att.getToName())) {
                                    return;
                                }
                            }
                        // Everything not consumed above goes to the chat list, but only once the
                        // chat session exists and the room is not being left.
                        if (chatSession != null && !applyApproved) {
                            if (message.getAttachment() instanceof ChatRoomNotificationAttachment) {
                                ChatRoomNotificationAttachment memberAttch = (ChatRoomNotificationAttachment) message.getAttachment();
                                if (memberAttch.getType() == NotificationType.ChatRoomMemberIn) {
                                    // Join notices for helper accounts, judged by the first target
                                    // nick, are left out of the chat.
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

    /**
     * Logs this room's chat-room link states and drives the reconnect timer: LOGINED stops it, and
     * UNLOGIN and NET_BROKEN start it. CONNECTING and LOGINING are only logged.
     */
    Observer<ChatRoomStatusChangeData> chatRoomStatusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData charRoomStatusChangeData) {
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
                chatRoomConnectHelper.stop(false);
            } else if (charRoomStatusChangeData.status == StatusCode.UNLOGIN) {
                // The enter error code is read only for the log line.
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
     * A kick-out from the chat room ends the room through finishLiveRoom(0).
     */
    Observer<ChatRoomKickOutEvent> chatRoomKickOutObserver = event -> handleKickOut(event);


    /**
     * Handles NIM custom notifications; the JSON "id" field selects a PushMicNotificationType.
     * Room-scoped types match "rid" against roomId2 or "roomid" against the entered room's id.
     * Malformed content throws inside the try and is only logged.
     */
    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            if (customNotification == null) return;
            String content = customNotification.getContent();
            Logger.d(content);
            FileLogger.log("CustomNotification ==" + content);
            try {
                JSONObject data = JSON.parseObject(content);
                int type = data.getIntValue("id");
                //有人加入了申请连麦的队列
                if (type == PushMicNotificationType.JOIN_QUEUE.getCode()) {
                    if (data.containsKey("rid") && roomId2 == Integer.parseInt(data.getString("rid"))) {
                        if (isRoomOwner) {
                            // Only the owner reacts to a new applicant: the apply list is reloaded
                            // and the applicant's avatar slides across the banner.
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
                        // For an audience member this notice starts requestLeaveSeat. When that
                        // request succeeds, the local user takes a seat through audienceTakeSeat.
                        if (!isRoomOwner) {
                            Logger.d(content + ": mIsApplyAudience==" + hasApplied);
                            requestLeaveSeat();
                        }
                    }
                } else if (type == PushMicNotificationType.DISCONNECT_MIC.getCode()) { //主播踢下麦
                    if (data.containsKey("roomid") && TextUtils.equals(data.getString("roomid"), chatRoomInfo.getRoomId())) {
                        // Operation 1: once the exit API succeeds, the local user leaves the seat.
                        handleApplyResult(false, 1);
                    }
                } else if (type == PushMicNotificationType.REJECT_CONNECTING.getCode()) {//已加入申请列表被拒绝了

                } else if (type == PushMicNotificationType.ANCHOR_INVITE_USER_LINK_MIC.getCode()) {//特邀观众上麦邀请
                    // An invitation is dropped when the invitation popup setting is off, when the
                    // local user is the inviting anchor, or when it is addressed to someone else.
                    if (!AppSettings.getInstance().isInvitationPopup()) return;
                    if (TextUtils.equals(data.getString("anchor_account"), AppFacade.getAccountId()))
                        return;
                    if (TextUtils.equals(data.getString("to_user_id"), AppFacade.getAccountId())) {
                        String name = data.getString("anchor_name");
                        String avatar = data.getString("anchor_avatar");
                        String account = data.getString("anchor_account");
                        int rid = data.getInteger("rid");
                        Logger.d(data.getString("name"));
                        // An invitation from this room's creator replaces any dialog still showing
                        // with a new one. An invitation from another anchor goes to the floating
                        // invitation manager instead.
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
                        // Mutes the local microphone on the user's own seat and shows the mute
                        // icon of the seat that blindDateMode selects.
                        updateMuteState(true);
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
                        // applyApproved stops chat queuing before the room ends.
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

    /**
     * Seat callbacks that create and release render views. The field is final, so the constructor
     * builds it.
     */
    private final LiveVideoController.VideoViewCallback micSeatListener;
    private boolean firstResume = true;


    public LiveNewActivity() {
        micSeatListener = new LiveVideoController.VideoViewCallback() {

            @Override
            public void releaseVideoView(long uid, boolean isHost) {
                // With AgoraConfig.enabled, only host-seat views are released here; without it,
                // every seat's view is.
                if (AgoraConfig.enabled && !isHost)
                    return;
                removeVideoView(uid, isHost);
            }

            @Override
            public View createVideoView(long uid, boolean isHost) {
                // With AgoraConfig.enabled the host seat renders into a CameraSurfaceView; every
                // other case uses the base class setupVideoView.
                if (AgoraConfig.enabled && isHost) {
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
    private TextView bottomSayText;
    private RelativeLayout contentLayout;
    private CircleImageView femaleSeatAvatar2;
    private CircleImageView femaleSeatAvatar1;
    private Typeface giftTypeface;
    private LiveVideoController anchorRenderer;//主持人
    private ImageView beautyIv;
    private LinearLayout beautyBottomLayout;
    private ImageView beautyCloseIcon;
    private View beautyDividerView;
    private LinearLayout beautyNaturalLayout;
    private View beautyNaturalView;
    private LinearLayout beautyDipStrengthLayout;
    private SeekBar beautyDipStrengthSeekBar;
    private LinearLayout beautyContrastLayout;
    private SeekBar beautyContrastSeekBar;
    private TextView beautyLabelText;
    private TextView disableWomanGuestMaskText;
    private ImageView bottomMoreIcon;
    private ImageView bottomRechargeIcon;
    private ImageView audienceManageIcon;
    private ImageView backgroundView;
    private ImageView closeIcon;
    private ImageView bottomGiftFlowerIcon;
    private ImageView bottomGiftIcon;
    private View chatContainerView;
    private LiveVideoController mHostFemaleSeat;//女嘉宾
    private LiveVideoController mHostMaleSeat;
    private FrameLayout floatContainer;
    private TextView floatCountText;

    /**
     * Keeps the content root for the chat list that initChatSession builds later, and clears the
     * "is_personal_live" flag on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatContainerView = findViewById(android.R.id.content);
        PreferenceStore.setBoolean("is_personal_live", false);
    }

    /**
     * Seeds the beauty working values from the stored session before the views are built. The
     * natural option then starts from the saved blur and whiten.
     */
    @Override
    protected void onStepReady(int step) {
        naturalSmoothValue = getLiveSession().getBlur();
        brightnessValue = getLiveSession().getWhiten();
        initView();
    }

    /**
     * Binds the views first. Then it installs the keyboard listener and the seat-list observer,
     * creates the timers and starts the first chat-room entry in getRtmLoginResult. Finally it
     * registers the click listeners and the touch listeners that hide the keyboard. The seat-list
     * observer acts only once initVideoRenderers has created anchorRenderer.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_live_new);
        setStatusBarDark(false);
        this.rewardLayout = (RewardLayout) findViewById(R.id.rewardLayout_live);
        this.titleText = (TextView) findViewById(R.id.tv_live_myself_network_bad_hint);
        this.liveTopLayout = (RelativeLayout) findViewById(R.id.rl_live_top);
        this.anchorLayout = (RelativeLayout) findViewById(R.id.rl_live_anchor);
        this.normalBottomLayout = (LinearLayout) findViewById(R.id.ll_live_bottom_option);
        this.bottomSayText = (TextView) findViewById(R.id.tv_live_bottom_say_something);
        this.bottomShareIcon = (ImageView) findViewById(R.id.iv_live_bottom_share);
        this.bottomGiftFlowerIcon = (ImageView) findViewById(R.id.iv_live_bottom_gift_flower);
        this.bottomGiftIcon = (ImageView) findViewById(R.id.iv_live_bottom_gift);
        this.bottomInviteIcon = (ImageView) findViewById(R.id.iv_live_bottom_invite);
        this.inputBarLayout = (LinearLayout) findViewById(R.id.ll_live_bottom_input);
        this.inputEditText = (EditText) findViewById(R.id.et_live_bottom_input);
        this.beautyIv = (ImageView) findViewById(R.id.iv_live_bottom_beauty);
        this.countText = (TextView) findViewById(R.id.tv_live_bottom_msg_send);
        this.applyLayout2 = (LinearLayout) findViewById(R.id.ll_live_audience_manage);
        this.applyAvatar = (ImageView) findViewById(R.id.iv_live_audience_manage_icon);
        this.applyCountText = (TextView) findViewById(R.id.tv_live_audience_manage_status);
        this.floatContainer = (FrameLayout) findViewById(R.id.fl_live_top_network_delay_hint);
        this.floatCountText = (TextView) findViewById(R.id.tv_live_top_network_delay_kbps);
        this.anchorInfoLayout = (RelativeLayout) findViewById(R.id.rl_live_anchor_info);
        this.anchorRewardCrownIcon = (ImageView) findViewById(R.id.iv_live_anchor_info_reward_crown);
        this.anchorRewardFirstAvatar = (CircleImageView) findViewById(R.id.iv_live_anchor_info_reward_list_one);
        this.anchorRewardSecondAvatar = (CircleImageView) findViewById(R.id.iv_live_anchor_info_reward_list_two);
        this.anchorGiftFlowerIcon = (ImageView) findViewById(R.id.iv_live_anchor_info_gift_flower);
        this.anchorAvatar2 = (ImageView) findViewById(R.id.iv_live_anchor_info_avatar);
        this.anchorNameText2 = (TextView) findViewById(R.id.tv_live_anchor_info_name);
        this.anchorFollowText = (TextView) findViewById(R.id.tv_live_anchor_info_status);
        this.anchorMicIcon = (ImageView) findViewById(R.id.iv_live_anchor_info_mute);
        this.anchorInfoContainer = (LinearLayout) findViewById(R.id.ll_live_anchor_info);
        this.maleSeatLayout = (RelativeLayout) findViewById(R.id.rl_live_guests_man_info);
        this.anchorAvatarIcon = (ImageView) findViewById(R.id.iv_live_guests_man_info_reward_crown);
        this.anchorAvatar3 = (CircleImageView) findViewById(R.id.iv_live_guests_man_info_reward_list_one);
        this.avatarView = (CircleImageView) findViewById(R.id.iv_live_guests_man_info_reward_list_two);
        this.backgroundImage = (ImageView) findViewById(R.id.iv_live_guests_man_info_gift_flower);
        this.manGuestInfoContainer = (LinearLayout) findViewById(R.id.ll_live_guests_man_info);
        this.maleAvatar = (ImageView) findViewById(R.id.iv_live_guests_man_info_avatar);
        this.maleNameText = (TextView) findViewById(R.id.tv_live_guests_man_info_name);
        this.malePlaceText = (TextView) findViewById(R.id.tv_live_guests_man_info_location_age);
        this.maleFollowIcon = (TextView) findViewById(R.id.tv_live_guests_man_info_status);
        this.mHostMaleMicIcon = (ImageView) findViewById(R.id.iv_live_guests_man_info_mute);
        this.giftLabel = (TextView) findViewById(R.id.tv_live_guests_man_invite);
        this.femaleSeatLayout = (RelativeLayout) findViewById(R.id.rl_live_guests_woman_info);
        this.femaleRewardCrown1 = (ImageView) findViewById(R.id.iv_live_guests_woman_info_reward_crown);
        this.femaleSeatAvatar2 = (CircleImageView) findViewById(R.id.iv_live_guests_woman_info_reward_list_one);
        this.femaleSeatAvatar1 = (CircleImageView) findViewById(R.id.iv_live_guests_woman_info_reward_list_two);
        this.femaleChatIcon = (ImageView) findViewById(R.id.iv_live_guests_woman_info_gift_flower);
        this.micLayoutTwo = (LinearLayout) findViewById(R.id.ll_live_guests_woman_info);
        this.femaleAvatar = (ImageView) findViewById(R.id.iv_live_guests_woman_info_avatar);
        this.femaleNameText = (TextView) findViewById(R.id.tv_live_guests_woman_info_name);
        this.femalePlaceText = (TextView) findViewById(R.id.tv_live_guests_woman_info_location_age);
        this.femaleFollowText = (TextView) findViewById(R.id.tv_live_guests_woman_info_status);
        this.femaleLiveIcon = (ImageView) findViewById(R.id.iv_live_guests_woman_info_mute);
        this.femaleApplyText = (TextView) findViewById(R.id.tv_live_guests_woman_invite);
        this.anchorMaskIcon = (ImageView) findViewById(R.id.iv_live_anchor_mask);
        this.coverImage = (ImageView) findViewById(R.id.iv_live_guests_man_mask);
        this.giftIconThree = (ImageView) findViewById(R.id.iv_live_guests_woman_mask);
        this.anchorAvatar = (ImageView) findViewById(R.id.iv_live_top_anchor_avatar);
        this.anchorNameText = (TextView) findViewById(R.id.tv_live_top_anchor_name);
        this.anchorTopBar = (LinearLayout) findViewById(R.id.ll_live_top_anchor_info);
        this.closeIv = (ImageView) findViewById(R.id.iv_live_top_close);
        this.manageTv = (TextView) findViewById(R.id.tv_live_top_more);
        this.onlineUserList = (RecyclerView) findViewById(R.id.rv_live_top_online);
        this.giftContainer = (FrameLayout) findViewById(R.id.fl_live_top_group);
        this.groupStatusText = (TextView) findViewById(R.id.tv_live_top_group_status);
        this.giftEffectView = (SVGAImageView) findViewById(R.id.svgaimg_live);
        this.applyAnimLayout = (LinearLayout) findViewById(R.id.ll_live_apply_anim);
        this.applyAnimAvatar = (ImageView) findViewById(R.id.iv_live_apply_anim_avatar);
        this.beautyBottomLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_root);
        this.beautyCloseIcon = (ImageView) findViewById(R.id.iv_beauty_bottom_close);
        this.beautyIcon = (ImageView) findViewById(R.id.iv_beauty_bottom_sure);
        this.beautyLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_original);
        this.beautyDividerView = findViewById(R.id.view_beauty_bottom_original);
        this.beautyNaturalLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_natural);
        this.beautyNaturalView = findViewById(R.id.view_beauty_bottom_natural);
        this.beautyDipStrengthLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_dip_strength);
        this.beautyDipStrengthSeekBar = (SeekBar) findViewById(R.id.sb_beauty_bottom_dip_strength_control);
        this.beautyContrastLayout = (LinearLayout) findViewById(R.id.ll_beauty_bottom_contrast_dstrength);
        this.beautyContrastSeekBar = (SeekBar) findViewById(R.id.sb_beauty_bottom_contrast_dstrength_control);
        this.beautyLabelText = (TextView) findViewById(R.id.tv_live_disable_guests_man_mask);
        this.disableWomanGuestMaskText = (TextView) findViewById(R.id.tv_live_disable_guests_woman_mask);
        this.bottomMoreIcon = (ImageView) findViewById(R.id.iv_live_bottom_more);
        this.bottomRechargeIcon = (ImageView) findViewById(R.id.iv_live_bottom_recharge);
        this.audienceManageIcon = (ImageView) findViewById(R.id.iv_live_audience_manage);
        this.backgroundView = (ImageView) findViewById(R.id.iv_live_bg);
        this.closeIcon = (ImageView) findViewById(R.id.iv_live_more_live);
        this.applyLayout = (LinearLayout) findViewById(R.id.ll_live_blind_date_apply);
        this.blindDateLayout = (RelativeLayout) findViewById(R.id.rl_live_blind_date);
        this.blindDateTv = (TextView) findViewById(R.id.tv_live_blind_date);
        this.applyBlindDateTv = (TextView) findViewById(R.id.tv_live_blind_date_apply);
        this.applyStatusText = (TextView) findViewById(R.id.tv_live_blind_date_apply_status);
        // blindDateMode decides which apply label an audience member sees: 1 shows the role-1 seat
        // label, 2 the role-2 one. The owner's labels are set in refreshModeControls instead.
        blindDateMode = PreferenceStore.getInt("login_sex");
        if (!isRoomOwner) {
            if (blindDateMode == 1) {
                giftLabel.setVisibility(View.VISIBLE);
                giftLabel.setText(getText(R.string.apply_linkmic).toString());
            } else if (blindDateMode == 2) {
                femaleApplyText.setVisibility(View.VISIBLE);
                femaleApplyText.setText(getText(R.string.apply_linkmic).toString());
            }
        }
        giftTypeface = Typeface.createFromAsset(getAssets(), "fonts/MarkerFelt.ttc");
        // Rounded clipping of the host area relies on view outlines, which exist from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            final int radius = getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            anchorLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            anchorLayout.setClipToOutline(true);
        }
        initInvitationLayout();

        // This listener runs on every layout pass of the window; loginRtmClient filters the calls
        // down to real keyboard shows and hides.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> loginRtmClient());

        // The view model is keyed by room id and tab. Its seat list is the server's view of who
        // sits on which seat.
        liveViewModel = ViewModelProviders.of(this).get(LiveViewModel.class);
        liveViewModel.setRoomInfo(String.valueOf(roomId), liveTab);
        liveViewModel.getSeatListLiveData().observe(this, new androidx.lifecycle.Observer<LiveSeatList>() {
            @Override
            public void onChanged(LiveSeatList liveSeatList) {
                handleSeatList(liveSeatList);
            }

            // Builds one empty LiveSeatInfo per role and replaces each with the server's entry of
            // that role when one exists; a later entry of the same role wins. Example: a list
            // holding only roles 3 and 2 leaves the role-1 default empty. displaySeatInfo then
            // checks whether the role-1 seat must be cleared.
            public void handleSeatList(LiveSeatList liveSeatInfos) {
                // Seat-list replies that arrive before initVideoRenderers are dropped and only
                // logged.
                if (anchorRenderer == null) {
                    FileLogger.log("服务器端返回的麦上信息 mOwnerUIManager= null =  liveSeatInfos=" + liveSeatInfos);
                    return;
                }
                FileLogger.log("服务器端返回的麦上信息==" + liveSeatInfos);
                // is_kick 1 from the server ends the room at once.
                if (liveSeatInfos != null && liveSeatInfos.is_kick == 1) {
                    kickOutByAnchor();
                    return;
                }
                LiveSeatInfo hostInfo = new LiveSeatInfo();
                // The host default keeps the owner's RTC uid, so an empty host entry still carries
                // a parsable id.
                hostInfo.unique_id = String.valueOf(ownerRtcUid);
                hostInfo.role = 3;
                hostInfo.isSeatEnabled = false;

                LiveSeatInfo guest1Info = new LiveSeatInfo();
                guest1Info.isSeatEnabled = false;
                guest1Info.role = 1;

                LiveSeatInfo guest2Info = new LiveSeatInfo();
                guest2Info.isSeatEnabled = false;
                guest2Info.role = 2;
                if (liveSeatInfos != null && liveSeatInfos.list != null) {
                    for (LiveSeatInfo liveSeatInfo : liveSeatInfos.list) {
                        if (liveSeatInfo.role == 3) {
                            liveSeatInfo.isSeatEnabled = true;
                            hostInfo = liveSeatInfo;
                        } else if (liveSeatInfo.role == 1) {
                            liveSeatInfo.isSeatEnabled = true;
                            guest1Info = liveSeatInfo;
                        } else if (liveSeatInfo.role == 2) {
                            liveSeatInfo.isSeatEnabled = true;
                            guest2Info = liveSeatInfo;
                        }
                    }
                }
                displaySeatInfo(hostInfo);
                displaySeatInfo(guest1Info);
                displaySeatInfo(guest2Info);
            }
        });

        getRtmLoginResult();
        setClickListeners();
        //setup UI elements
        setupUI(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }

    private void kickOutByAnchor() {
        FileLogger.log("kickOutByAnchor ======>");
        finishLiveRoom(0);
    }

    /**
     * Applies one server seat entry. An occupied role-3 entry runs handleAnchorJoined; an empty
     * one only warns an owner whose video is still on. Occupied role-1 and role-2 entries are
     * reconciled by showSeatUser, and empty ones by syncServiceSeatInfo with the local RTC uid.
     */
    private void displaySeatInfo(LiveSeatInfo seatListInfo) {
        long unique_id = Long.parseLong(seatListInfo.unique_id);
        int seatType = seatListInfo.role;
        long uid = getLiveSession().getProfile().getAgoraUid();
        if (seatType == 3) {
            //红娘 主持人
            if (seatListInfo.isSeatEnabled) {
                handleAnchorJoined(unique_id);
            } else {
                //红娘
                if (isRoomOwner) {
                    FileLogger.log("displaySeatInfo 提示红娘 没有在服务器端上麦，点击结束直播 isVideoMuted=" + anchorRenderer.isVideoMuted());
                    // The owner sees the network warning only while the host seat still shows
                    // video. Confirming that dialog ends the room for the owner.
                    if (!anchorRenderer.isVideoMuted()) {
                        showTipsDialog(getString(R.string.live_network_error_anchor), false);
                    }
                }
            }
        } else if (seatType == 1) {
            FileLogger.log("displaySeatInfo 男嘉宾 info.isSeatEnabled==" + seatListInfo.isSeatEnabled);
            if (seatListInfo.isSeatEnabled) {
                showSeatUser(mHostMaleSeat, unique_id, 1, seatListInfo);
            } else {
                syncServiceSeatInfo(mHostMaleSeat, uid);
            }
        } else if (seatType == 2) {
            //嘉宾
            FileLogger.log("displaySeatInfo 女嘉宾 info.isSeatEnabled==" + seatListInfo.isSeatEnabled);
            // Female guest: same rule as the male seat, using role 2 and femaleHostUi.
            if (seatListInfo.isSeatEnabled) {
                showSeatUser(femaleHostUi, unique_id, 2, seatListInfo);
            } else {
                syncServiceSeatInfo(femaleHostUi, uid);
            }
        }
    }

    /**
     * Called when the server lists this seat as empty. If the seat still shows the local user,
     * they step down and see a tip. Anyone else is cleared as if they had left RTC cleanly. A seat
     * already shown as empty needs nothing.
     */
    private void syncServiceSeatInfo(LiveVideoController ownerUIManager, long uid) {
        if (!ownerUIManager.isVideoMuted()) {
            if (ownerUIManager.roomId == uid) {
                //当前位置是自己，切换成观众角色
                FileLogger.log("syncServiceSeatInfo  当前位置是自己 切换成观众角色 提示自动下麦信息");
                leaveSeat();
                showTipsDialog(getString(R.string.live_network_error_host), false);
            } else {
                //如果其他角色触发下麦，则直接调用自动下麦事件
                FileLogger.log("syncServiceSeatInfo  当前位置是别人 调用 onRtcUserOffline 下麦");
                // Reason 0 is not the dropped reason, so onUserOffline clears the seat and the
                // uid's bookkeeping.
                onUserOffline(ownerUIManager.roomId, 0);
            }
        }
    }

    /**
     * Value of the "is_super" extra. "1" changes the audience manage button and the dialog it
     * opens, and the value is sent along with chat-room entry and every chat message.
     */
    private String blindDateState;
    /**
     * Users checked by the online-list click to set isSeatAnimating for that one call.
     */
    private List<UserDetailBean> mUserList = new ArrayList<>();
    /**
     * The first visible frame seen by loginRtmClient, taken as the keyboard-free window height.
     */
    private Rect screenRect; //设置美颜的值
    private boolean isFloatShown; // 是否正在拖动美颜进度条
    /**
     * Seat user info by RTC uid, at most 50 entries. It is filled from the server seat list and
     * from RTM attributes, so loadHostInfo can skip the attribute lookup for known uids.
     */
    private LruCache<Long, RtmUserInfoAttr> userInfoCache = new LruCache<>(50);

    /**
     * Reconciles an occupied server seat with the local seat view. The server's name, avatar, ids
     * and role (stored as sex) are cached for uid first, so the binding below can read them.
     */
    private void contrastSeatInfo(LiveVideoController seatView, long uid, int sex, LiveSeatInfo data) {
        RtmUserInfoAttr info = userInfoCache.get(uid);
        if (info == null) {
            info = new RtmUserInfoAttr();
            userInfoCache.put(uid, info);
        }
        info.sex = sex;
        info.name = data.name;
        info.avatar = data.avatar;
        info.unique_id = data.unique_id;
        info.user_id = data.uid;
        Logger.debug("contrastSeatInfo uid==" + uid + ": sex=" + sex);

        long localUid = getLiveSession().getProfile().getAgoraUid();

        // The seat shows a different uid from the server's occupant, or it shows nobody.
        if (seatView.roomId != uid) {
            FileLogger.debug("contrastSeatInfo 当前麦上的嘉宾不是服务端返回的嘉宾");
            FileLogger.debug("contrastSeatInfo = seatUIManager.isVideoMuted()=" + seatView.isVideoMuted() + ": seatUIManager.rtcUid=" + seatView.roomId + "; uid=" + uid);
            // Someone else occupies the seat. If that is the local user while publishing
            // (ownerFlag), the controls return to the audience state first. The stale occupant is
            // then cleared, which leaves the seat marked empty.
            if (!seatView.isVideoMuted()) {
                FileLogger.debug("contrastSeatInfo 当前麦上有人,移除当前麦上的嘉宾 =");
                if (seatView.roomId == localUid) {
                    FileLogger.debug("contrastSeatInfo 当前麦上用户是自己,将自己切换成观众角色 =" + ownerFlag);
                    if (ownerFlag) {
                        hasApplied = false;
                        refreshModeControls(false);
                        bottomMoreIcon.setVisibility(View.GONE);
                        switchToAudience();
                    }
                }
                resetSeatByUid(seatView.roomId);
            } else {
                // An empty seat that the server assigns to the local user is taken through the
                // local take-seat path, and nothing more is needed.
                if (uid == localUid) {
                    FileLogger.debug("contrastSeatInfo 当前用户是自己uid==" + uid + " ; seatUIManager.rtcUid=" + seatView.roomId);
                    audienceTakeSeat();
                    return;
                }
            }
            // Otherwise the server's occupant is bound: handleAnchorJoined finds the info cached
            // above and fills the now empty seat. Example: the seat shows uid 11 and the server
            // says 22, which is not the local user. Uid 11 is cleared, then 22 is bound from the
            // cache.
            handleAnchorJoined(uid);
        } else {
            //如果直接返回,会卡头像在显示状态
            if (seatView.isVideoMuted()) {
                Logger.debug("contrastSeatInfo 当前麦上用户是同一个用户，并已下麦,重新加载数据= seatUIManager.isVideoMuted()=" + seatView.isVideoMuted());
                // Same uid, but the seat had already been emptied. It is filled again, through the
                // local take-seat path when the uid is the local user's.
                if (uid == localUid) {
                    FileLogger.debug("contrastSeatInfo 上一个用户是同一个用户，并已下麦,重新加载数据 当前用户是自己uid==" + uid);
                    audienceTakeSeat();
                    return;
                }
                handleAnchorJoined(uid);
            } else {
                FileLogger.debug("contrastSeatInfo 当前麦上用户是同一个用户，没有下麦，不用处理 ");
            }
        }
    }

    /**
     * Requests the server seat list with the owner's RTC uid. The reply goes through the seat-list
     * observer set up in initView.
     */
    @Override
    protected void initDialogProvider() {
        final String cid = String.valueOf(ownerRtcUid);
        Logger.debug("onReloadSeatInfoFromService===>");
        liveViewModel.requestSeatInfo(cid);
    }

    /**
     * Detects the soft keyboard from the window's visible frame. The first frame is kept as the
     * full height. A drop of more than 200 px while no shift is applied lifts the input bar by
     * that drop; any later different value undoes it. Example: full 2000 and visible 1200 give
     * 800, so the margin grows by 800. Back at 2000 the difference is 0, so the margin shrinks by
     * 800 and keyboardHeight returns to 0.
     */
    private void loginRtmClient() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (screenRect == null) {
            screenRect = r;
        }
        int heightDiff = screenRect.height() - r.height();

        //软键盘的状态发生变化，过滤掉多余的通知
        if (heightDiff == keyboardHeight) {
            return;
        }

        if (heightDiff > 200 && keyboardHeight == 0) {
            //软键盘显示,未处理过
            keyboardHeight = heightDiff;
            adjustInputBarMargin(true, keyboardHeight);
        } else if (keyboardHeight > 0) {
            //软键盘隐藏,已处理过
            adjustInputBarMargin(false, keyboardHeight);
            keyboardHeight = 0;
        }
    }

    /**
     * 根据软键盘的变化，调整输入栏的位置
     *
     * @param isShow true or false
     * @param height 软键盘的高度
     */
    protected void adjustInputBarMargin(boolean isShow, int height) {
        // Adds or removes height from the input bar's bottom margin. A show also focuses the text
        // field; a hide also hides the whole bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputBarLayout.getLayoutParams();
        if (isShow) {
            layoutParams.bottomMargin += height;
        } else {
            layoutParams.bottomMargin += (-height);
        }
        inputBarLayout.setLayoutParams(layoutParams);

        if (isShow) {
            inputEditText.requestFocus();
        } else {
            inputBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once from initView. It creates the timers and queues, registers for EventBus
     * (unregistered in finish), places the top bar below the status bar and reads the intent
     * extras. Then it starts the first chat-room entry with placeType 0. It also keeps the screen
     * on and shows the settlement dialog of a previous personal room when there is one.
     */
    private void getRtmLoginResult() {
        chatRoomConnectHelper = new RoomCountdownTimer();
        chatRoomMemberHelper = new ChatRoomUserRefreshTimer();
        chatMessageDispatcher = new MultiCountdownTimer();
        // Marks that a live room is open; finish clears the flag.
        PreferenceStore.setBoolean("in_live_room", true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        onlineUserList.setLayoutManager(linearLayoutManager);
        onlineUserAdapter = new LiveOnlineUserAdapter(this);
        onlineUserList.setAdapter(onlineUserAdapter);
        onlineUserAdapter.setDiffCallback(new DiffLiveOnlineUserCallback());
        giftSvgaLoader = new ObjectQueue();
        giftPlayerHelper = new ChatRoomMessageQueue();
        EventBus.getDefault().register(this);
        // The top bar's margin equals the status bar height, so the bar sits below it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveTopLayout.getLayoutParams();
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        liveTopLayout.setLayoutParams(layoutParams);

        // Without extras the room ids keep their defaults, and refreshModeControls does not run
        // here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatRoomId = extras.getString("chat_room_id");
            activityId = extras.getInt("aid");
            roomId2 = extras.getInt("id");
            teamId = extras.getString("team_id");
            blindDateState = extras.getString("is_super");
            freeBlindDate = extras.getBoolean("free_blind_date", false);
            // 设置常用控件的显示隐藏
            refreshModeControls(true);
            FileLogger.debug("mChatRoomId =" + chatRoomId + "* mAid*" + activityId + "* mId*" + roomId2 + "* mTeamId*" + teamId + "* mIsSuper*" + blindDateState + "* mIsFreeBlindData*" + freeBlindDate + "* mIsExclusive*" + exclusive + "* mPreRid*" + lastPersonalLiveId);
        }
        setupGiftAdapter();
        restartRtcIfReady();
        // placeType 0 marks the first entry: success builds the seats and joins RTC, and failure
        // leaves the room.
        onRtcConnectionLost(0);
        // The screen stays on while the room window exists.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        registerWeChat();
        reloginRtmClient();
    }

    /**
     * lastPersonalLiveId comes from the base class; a positive id shows that room's settlement
     * dialog over this one.
     */
    private void reloginRtmClient() {
        if (lastPersonalLiveId > 0) {
            new RoomSettlementDialog(this, lastPersonalLiveId).show();
        }
    }

    /**
     * Tells the reward strip how to draw, merge, animate and copy gift entries.
     */
    private void setupGiftAdapter() {
        rewardLayout.setGiftAdapter(new RewardLayout.GiftAdapter2<SendGiftBean>() {
            // First display of a gift entry. It fills sender, receiver and icon (a local flower
            // drawable for gift id 0) and seeds the running count with this send's size.
            @Override
            public View bindItem(View view, SendGiftBean data) {
                CircleImageView sendAvatarIv = view.findViewById(R.id.iv_live_flower_content_avatar);//头像
                TextView sendNameTv = view.findViewById(R.id.tv_live_flower_content_send_name);//昵称
                TextView receiveNameTv = view.findViewById(R.id.tv_live_flower_content_to_name);//送了谁
                ImageView giftIconIv = view.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物图标
                TextView sendCountTv = view.findViewById(R.id.tv_live_flower_content_num);//多少个礼物
                sendCountTv.setTypeface(giftTypeface);

                //渲染数据
                ImageLoader.load(LiveNewActivity.this, data.getSendAvatar(), sendAvatarIv, R.drawable.icon_user_default_avatar);
                sendNameTv.setText(data.getSendName());
                receiveNameTv.setText(data.getReceiveName());
                if (data.getTheGiftId() == 0) {
                    giftIconIv.setImageResource(R.drawable.live_send_flower);
                } else {
                    Logger.info(data.getGiftIcon());
                    ImageLoader.load(LiveNewActivity.this, data.getGiftIcon(), giftIconIv, R.drawable.icon_user_default_avatar);
                }
                sendCountTv.setText("x " + data.getTheSendGiftSize());
                data.setTheGiftCount(data.getTheSendGiftSize());
                return view;
            }

            // A repeat of a gift already on screen: the new send size is added to the running
            // count and the number bounces. Example: x3 on screen plus a send of 2 shows x5 and
            // stores 5.
            @Override
            public View bindItem(View itemView, SendGiftBean data, SendGiftBean another) {
                ImageView giftPhoto = itemView.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物图标
                TextView giftCount = itemView.findViewById(R.id.tv_live_flower_content_num);
                int c = data.getTheGiftCount() + data.getTheSendGiftSize();
                giftCount.setText("x " + c);
                if (data.getTheGiftId() == 0) {
                    giftPhoto.setImageResource(R.drawable.live_send_flower);
                } else {
                    ImageLoader.load(LiveNewActivity.this, data.getGiftIcon(), giftPhoto);
                }
                //放大动画
                new GiftScaleAnimator().playScaleBounce(giftCount);
                data.setTheGiftCount(c);
                return itemView;
            }

            // The whole entry slides in. The count stays hidden until the icon's enter animation
            // ends, then it appears and bounces.
            @Override
            public void playGiftAnimation(View view) {
                ImageView giftPhoto = view.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物图标
                TextView giftCount = view.findViewById(R.id.tv_live_flower_content_num);//礼物数量
                Animation numAnimation = GiftAnimations.loadEnterAnimation(LiveNewActivity.this);
                Animation giftAnimation = GiftAnimations.loadEnterAnimation(LiveNewActivity.this);
                final GiftScaleAnimator scaleAnimator = new GiftScaleAnimator();

                giftAnimation.setStartTime(500);
                giftAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        giftCount.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        giftCount.setVisibility(View.VISIBLE);
                        scaleAnimator.playScaleBounce(giftCount);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(numAnimation);
                giftPhoto.startAnimation(giftAnimation);
            }

            @Override
            public AnimationSet getAnimationSet() {
                return GiftAnimations.loadExitAnimation(LiveNewActivity.this);
            }

            @Override
            public boolean isSameGift(SendGiftBean g, SendGiftBean giftItem) {
                //礼物编号、送礼人和收礼人都相同
                return g.getTheGiftId() == giftItem.getTheGiftId()
                        && g.getTheUserId().equals(giftItem.getTheUserId())
                        && g.getTheReceiveUserId().equals(giftItem.getTheReceiveUserId());
            }

            // Returns null when cloning fails.
            @Override
            public SendGiftBean copyItem(SendGiftBean giftItem) {
                try {
                    return (SendGiftBean) giftItem.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onItemAdded(SendGiftBean item) {
            }

            @Override
            public void onItemRemoved(SendGiftBean item) {
            }
        });
    }

    /**
     * Makes this activity the click listener for every tappable view. It then wires the SVGA
     * finish callback, the online-list item click, the two beauty sliders and the callbacks of the
     * three timers.
     */
    private void setClickListeners() {
        bottomSayText.setOnClickListener(this);
        countText.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        applyLayout2.setOnClickListener(this);
        anchorTopBar.setOnClickListener(this);
        manGuestInfoContainer.setOnClickListener(this);
        micLayoutTwo.setOnClickListener(this);
        anchorInfoContainer.setOnClickListener(this);
        maleFollowIcon.setOnClickListener(this);
        femaleFollowText.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        femaleChatIcon.setOnClickListener(this);
        anchorRewardCrownIcon.setOnClickListener(this);
        anchorRewardFirstAvatar.setOnClickListener(this);
        anchorRewardSecondAvatar.setOnClickListener(this);
        anchorAvatarIcon.setOnClickListener(this);
        anchorAvatar3.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        femaleRewardCrown1.setOnClickListener(this);
        femaleSeatAvatar2.setOnClickListener(this);
        femaleSeatAvatar1.setOnClickListener(this);
        bottomShareIcon.setOnClickListener(this);
        bottomInviteIcon.setOnClickListener(this);
        beautyIv.setOnClickListener(this);
        giftLabel.setOnClickListener(this);
        femaleApplyText.setOnClickListener(this);
        manageTv.setOnClickListener(this);
        anchorMaskIcon.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        giftIconThree.setOnClickListener(this);
        groupStatusText.setOnClickListener(this);
        beautyCloseIcon.setOnClickListener(this);
        beautyIcon.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        beautyNaturalLayout.setOnClickListener(this);
        audienceManageIcon.setOnClickListener(this);
        bottomMoreIcon.setOnClickListener(this);
        applyStatusText.setOnClickListener(this);
        anchorGiftFlowerIcon.setOnClickListener(this);
        anchorFollowText.setOnClickListener(this);
        bottomGiftFlowerIcon.setOnClickListener(this);
        bottomGiftIcon.setOnClickListener(this);
        giftEffectView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                // Each finished effect continues with the next queued URL, if there is one.
                onGiftEffectFinished();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double v) {
            }
        });
        onlineUserAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping an online user shows their details. isSeatAnimating is true for this one
                // call only when the user is in mUserList, and is reset right after.
                LiveOnlineUserBean.ListBean listBean = (LiveOnlineUserBean.ListBean) adapter.getData().get(position);
                for (int i = 0; i < mUserList.size(); i++) {
                    if (TextUtils.equals(mUserList.get(i).getId(), listBean.getUser_id())) {
                        isSeatAnimating = true;
                    }
                }
                boolean meBol = TextUtils.equals(listBean.getUser_id(), AppFacade.getAccountId());
                handleStateUpdate(listBean.getUser_id(), meBol, isSeatAnimating);
                isSeatAnimating = false;
            }
        });
        // Slider progress is the stored whiten value times 100; for example, 0.35 shows as 35.
        beautyDipStrengthSeekBar.setProgress((int) (getLiveSession().getWhiten() * 100.0F));
        beautyDipStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made while the user drags take effect, so setProgress calls
                // elsewhere leave the preview alone. Progress 35 becomes 0.35. The preview uses
                // both working values, and nothing is stored until the confirm button.
                if (isFloatShown) {
                    brightnessValue = (progress * 1.0f) / 100f;
                    applyBeautyOptions(naturalSmoothValue, brightnessValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isFloatShown = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isFloatShown = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        beautyContrastSeekBar.setProgress((int) (getLiveSession().getBlur() * 100.0F));
        beautyContrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the whiten slider, but for the blur working value.
                if (isFloatShown) {
                    naturalSmoothValue = (progress * 1.0f) / 100f;
                    applyBeautyOptions(naturalSmoothValue, brightnessValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isFloatShown = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isFloatShown = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        chatMessageDispatcher.setCallback(new MultiCountdownTimer.CountdownCallback() {
            @Override
            public void onStageOne(String remainTime) {
                loadFirstSeatRewards(remainTime);
            }

            @Override
            public void onStageTwo(String remainTime) {
                loadSecondSeatRewards(remainTime);
            }

            @Override
            public void onStageThree(String remainTime) {
                loadThirdSeatRewards(remainTime);
            }
        });
        chatRoomConnectHelper.setListener(new RoomCountdownTimer.OnCompleteListener() {
            @Override
            public void onComplete() {
                Logger.info("connectReady");
                FileLogger.debug("connectReady ==");
                // After the reconnect delay, the room is re-entered as a reconnect (placeType 1)
                // when the network is up; otherwise the timer waits another round.
                if (NetworkUtils.isNetworkAvailable(LiveNewActivity.this)) {
                    onRtcConnectionLost(1);
                } else {
                    chatRoomConnectHelper.start();
                }
            }
        });
        chatRoomMemberHelper.setListener(new ChatRoomUserRefreshTimer.RefreshListener() {
            @Override
            public void refreshChatRoomUser() {
                Logger.info("refreshChatRoomUser");
                loadOnlineUsers(false);
            }
        });
    }

    /**
     * Plays the next queued effect, or empties the queue and hides the effect view when nothing is
     * left.
     */
    private void onGiftEffectFinished() {
        if (giftSvgaLoader.size() > 0) {
            loadSvgaGift();
        } else {
            giftSvgaLoader.clear();
            giftEffectView.setVisibility(View.GONE);
        }
    }
    private TextView closeButton;
    private ImageView shareIcon;
    private CircleImageView anchorAvatarView;
    private CircleImageView maleAvatarView;
    private ImageView rewardPillarIcon;

    /**
     * True while the chat-room observers are registered; observeChatRoomEvents compares against
     * it.
     */
    private boolean isConnectingMic;

    // 是否选择了原图（关闭美颜）
    private boolean isOriginalBeauty = false;
    /**
     * The original-picture choice as it stood at the last confirm.
     */
    private boolean isOriginalBeautyConfirmed = false;


    @Override
    public void onClick(View v) {
        // Rapid repeat taps, and any tap before the host detail has loaded, are only tracked.
        // Every other tap is tracked after its action below.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (anchorDetail == null){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_live_top_close:
                // How leaving works depends on role and seat state; handleExit decides.
                handleExit();
                break;
            // The host card shows the host's details; a reload is requested unless the host is the
            // local account.
            case R.id.ll_live_top_anchor_info:
                //主播信息
                handleStateUpdate(anchorDetail.getId(), TextUtils.equals(anchorDetail.getId(), AppFacade.getAccountId()), true);
                break;
            case R.id.tv_live_anchor_info_status:
                // If the host is already followed this opens a private chat; otherwise it follows
                // the host.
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
                window.setLayout(-1, -2);
                window.setGravity(Gravity.BOTTOM);
                onlineUserDialog.show();
                break;
            case R.id.tv_live_top_group_status:
                //进入群
                if (isRoomOwner) {
                    // The owner opens the group chat directly; other users may have to join it
                    // first.
                    GroupMessageActivity.openChat(LiveNewActivity.this,teamId,true);
                } else {
                    enterGroupChat();
                }
                break;
            case R.id.iv_live_audience_manage://管理员功能
            case R.id.ll_live_audience_manage:
                // The owner gets the audience manage dialog over the seated users. An audience
                // member in an "is_super" "1" room gets the bottom dialog only while on a seat and
                // the ban dialog otherwise. Every other room gets the bottom dialog.
                if (isRoomOwner) {
                    AudienceManageDialogFragment audienceDialog = new AudienceManageDialogFragment(roomId2,audienceList);
                    audienceDialog.show(getSupportFragmentManager(), "dialog");
                } else {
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
                // The target is the seated female guest, or else the host (findChatPartnerId).
                // With "send_flower_not_hint" set, the flower is sent at once without a dialog. An
                // empty target sends nothing either way.
                String person = findChatPartnerId();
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
                // The send button stays disabled until onSendClick settles, so a second tap cannot
                // send twice.
                countText.setClickable(false);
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
                // Previews the original picture with zero blur and whiten, while keeping the
                // working values for the natural option.
                isOriginalBeauty = true;
                updateBeautyPanels(true);
                applyBeautyOptions(0, 0);
                break;
            case R.id.ll_beauty_bottom_natural://美颜自然
                isOriginalBeauty = false;
                updateBeautyPanels(false);
                applyBeautyOptions(naturalSmoothValue, brightnessValue);
                break;

            // Closing discards the preview: the sliders go back to the stored values, and
            // setupBeauty reapplies them.
            case R.id.iv_beauty_bottom_close:
                beautyBottomLayout.setVisibility(View.GONE);
                beautyContrastSeekBar.setProgress((int) (getLiveSession().getBlur() * 100));
                beautyDipStrengthSeekBar.setProgress((int) (getLiveSession().getWhiten() * 100));
                setupBeauty();
                break;
            // Confirm stores the choice. Original stores zero blur and whiten, natural stores the
            // working values, and setupBeauty then applies what was stored.
            case R.id.iv_beauty_bottom_sure:
                isOriginalBeautyConfirmed = isOriginalBeauty;
                beautyBottomLayout.setVisibility(View.GONE);
                if (isOriginalBeauty) {
                    getLiveSession().setBlur(0);
                    getLiveSession().setWhiten(0);
                    beautyContrastSeekBar.setProgress(0);
                    beautyDipStrengthSeekBar.setProgress(0);
                } else {
                    getLiveSession().setBlur(naturalSmoothValue);
                    getLiveSession().setWhiten(brightnessValue);
                    beautyDipStrengthSeekBar.setProgress((int) (getLiveSession().getWhiten() * 100));
                    beautyContrastSeekBar.setProgress((int) (getLiveSession().getBlur() * 100));
                }
                setupBeauty();
                break;
            case R.id.tv_live_guests_man_invite:
                // The owner opens the invite dialog, on tab 1 here and tab 2 for the role-2 seat.
                // An audience member who already applied withdraws through the exit API with
                // operation 0. Otherwise camera and audio permissions are requested, and
                // applyLinkMic runs once both are granted.
                if (isRoomOwner) {
                    showInviteManageDialog(1);
                } else {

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
     * Sends a beauty preset to the RTC engine with the given smoothing and brightness, the
     * session's cheek value and the fixed 1 and 0.3. It is only a live preview; nothing is stored.
     */
    private void applyBeautyOptions(float naturalSmooth, float brightness) {
        BeautyOptions options = new BeautyOptions(1, naturalSmooth, brightness, getLiveSession().getCheek(), 0.3f);
        getRtcEngine().setBeautyEffectOptions(true, options);
    }

    /**
     * Opens the beauty panel with the camera manager's face renderer.
     */
    private void showBeautyDialog() {
        com.faceunity.nama.FURenderer faceUnityModule = (com.faceunity.nama.FURenderer) getCameraManager().getFaceUnit();
        BeautyDialogFragment dialog = new BeautyDialogFragment(faceUnityModule);
        dialog.show(getSupportFragmentManager(), "BeautyDialogFragment");
    }

    /**
     * Called with true for the original option: its underline shows and both sliders hide. False
     * shows the natural underline and both sliders.
     */
    private void updateBeautyPanels(boolean natural) {
        beautyDividerView.setVisibility(natural ? View.VISIBLE : View.GONE);
        beautyNaturalView.setVisibility(!natural ? View.VISIBLE : View.GONE);
        beautyDipStrengthLayout.setVisibility(natural ? View.GONE : View.VISIBLE);
        beautyContrastLayout.setVisibility(natural ? View.GONE : View.VISIBLE);
    }


    /**
     * Registers or removes the online-status, kick-out, message, custom-notification and member
     * observers together. Repeated calls with the same value do nothing, so finish can call it
     * even when the room was never entered.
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
        AppFacade.getChatRoomCache().updateListener(chatRoomListener,isConnected);
    }

    /**
     * Queues a message for the chat list. Polling starts only when the queue was empty, because a
     * running poll drains later arrivals itself.
     */
    private void handleChatMessage(ChatRoomMessage message) {
        if (giftPlayerHelper.isEmpty()) {
            giftPlayerHelper.offer(message);
            startPolling();
        } else {
            giftPlayerHelper.offer(message);
        }
    }

    private void cancelLoginFuture() {
        if (loginFuture != null) {
            loginFuture.abort();
            loginFuture = null;
        }
    }

    private void handleKickOut(ChatRoomKickOutEvent event) {
        FileLogger.log("ChatRoomKickOutEvent ==" + event.getRoomId() + ": =" + event.getReason());
        finishLiveRoom(0);
    }

    private void showFloatingInfo(JSONObject params) {
        LiveFloatingManager.getInstance().parseInvitation(params);
    }

    /**
     * Switches an audience member's controls to the on-seat state after taking a seat. It hides
     * the apply label of their seat, the apply status and the blind-date entry, and shows the link
     * icon. A role-1 user also gets "first_blind_date" stored the first time.
     */
    private void refreshLinkViews() {
        if (blindDateMode == 1) {
            if (!PreferenceStore.getBoolean2("first_blind_date", false)) {
                PreferenceStore.setBoolean("first_blind_date", true);
            }
        }
        if (blindDateMode == 1) {
            giftLabel.setVisibility(View.GONE);
        } else if (blindDateMode == 2) {
            femaleApplyText.setVisibility(View.GONE);
        }
        applyStatusText.setVisibility(View.GONE);
        blindDateLayout.setVisibility(View.GONE);

        audienceManageIcon.setVisibility(View.VISIBLE);
        audienceManageIcon.setImageResource(exclusive ? R.drawable.live_link_micing_exclusive : R.drawable.live_link_micing_general);

        beautyIv.setVisibility(exclusive ? View.VISIBLE : View.GONE);
        closeIcon.setVisibility(View.GONE);
        bottomMoreIcon.setVisibility(exclusive ? View.GONE : View.VISIBLE);
    }

    private TextView inputActionTv;

    private ImageView maleApplyAvatarIv;
    private TextView blindDateTv;
    private LiveVideoController femaleHostUi;

    /**
     * Time of the last local seat take, passed to AudienceOperateDialog.
     */
    private long lastActionTime;

    /**
     * 进入聊天室，placeType 为 1 或 2 时表示重连
     *
     * @param placeType
     */
    public void onRtcConnectionLost(final int placeType) {
        Logger.debug(chatRoomId);
        FileLogger.log("enterRoom mChatRoomId=" + chatRoomId + "***" + placeType);
        NimChatRoomManager.getInstance().enterChatRoom(chatRoomId, blindDateState)
                .observe(this, new androidx.lifecycle.Observer() {
                    @Override
                    public void onChanged(Object o) {
                        handleEnterResult((CommRespData) o);
                    }

                    /**
                     * 处理进入房间的结果
                     *
                     * @param data
                     */
                    public void handleEnterResult(CommRespData<EnterChatRoomResultData> data) {
                        EnterChatRoomResultData mData = data.mData;
                        int errorCode = data.errorCode;
                        if (data.success) {
                            Logger.debug("onSuccess");
                            FileLogger.log("enterChatRoom  onSuccess");
                            // A reconnect only needs the link back. The seats, RTC channel and
                            // observers from the first entry stay in place, so only the timer is
                            // stopped.
                            if (placeType == 1 || placeType == 2) {
                                chatRoomConnectHelper.stop(false);
                                return;
                            }
                            // The seats must exist before initRtm, which writes to anchorRenderer.
                            // chatRoomInfo is also set before the observers that read it are
                            // registered.
                            initVideoRenderers();
                            initRtm();

                            chatRoomInfo = mData.getRoomInfo();
                            AppFacade.enterChatRoom(mData, false);

                            onRoomEntered();
                            setChatRoomJoined(true);
                            observeChatRoomEvents(true);
                            setRoomActive(true);
                        } else {
                            FileLogger.log("enterChatRoom  error" + errorCode);
                            // A failed reconnect waits for the timer again; a failed first entry
                            // leaves the room.
                            if (placeType == 1 || placeType == 2) {
                                chatRoomConnectHelper.start();
                            } else {
                                exitRoom(0);
                            }
                        }
                    }
                });
    }

    /**
     * 房主设置本地音视频状态
     *
     * @param muteAudio 是否关闭语音
     * @param muteVideo 是否关闭视频
     */
    private void requestToken(boolean muteAudio, boolean muteVideo) {
        anchorRenderer.audioOnlyMode = false;
        if (!muteVideo) {
            anchorRenderer.showVideo();
        }
        getRtcEngine().muteLocalAudioStream(muteAudio); //控制本地音频流的发布
        // videoMuted and flagVisible mirror the chosen state; hasActiveRenderer and
        // updateMuteState read them later.
        anchorRenderer.videoMuted = muteVideo;
        anchorRenderer.flagVisible = muteAudio;
        if (!muteVideo) {
            startCameraCapture();
        }
        getLiveSession().setLocalAudioMuted(muteAudio);
        getLiveSession().setLocalVideoMuted(muteVideo);
    }

    @Override
    protected void initRtm() {
        // Joins the RTC channel before the base setup runs. The owner publishes audio and video
        // and loads its own detail. With AgoraConfig.enabled, the first-frame handler is called
        // directly to hide the spinner. An audience member applies the stored beauty and, when the
        // owner's RTC uid is known, points the host seat at it in audio-only mode with a spinner.
        joinRtcChannel();
        super.initRtm();
        if (isRoomOwner) {
            requestToken(false, false);
            loadAnchorDetail(ownerUserId, true);

            if (AgoraConfig.enabled) {
                onFirstLocalVideoFrame(0, 0, 0);
            }
        } else {
            setupBeauty();
            if (ownerRtcUid != 0L) {
                // 更新主播的视频框
                runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                anchorRenderer.roomId = ownerRtcUid;
                                anchorRenderer.audioOnlyMode = true;
                                anchorRenderer.setProgressVisible(true);
                                loadAnchorDetail(ownerUserId, false);
                            }
                        }
                );
            }
        }
    }

    /**
     * 切换为观众角色，关闭本地音视频
     */
    private void switchToAudience() {
        ownerFlag = false;
        stopCameraCapture();
        // Client role 2 in the RTC engine is audience. The camera stops first, so nothing is
        // captured once publishing ends.
        getRtcEngine().setClientRole(2);
        getLiveSession().setLocalAudioMuted(true);
        getLiveSession().setLocalVideoMuted(true);
    }

    /**
     * 切换为主播角色
     *
     * @param muteAudio
     * @param muteVideo
     * @param uiManager
     */
    private void switchToHost(boolean muteAudio, boolean muteVideo, final LiveVideoController uiManager) {
        ownerFlag = true;
        // Client role 1 publishes. The camera and the publishing flag follow the video choice.
        getRtcEngine().setClientRole(1);
        getLiveSession().setLocalAudioMuted(muteAudio);
        getLiveSession().setLocalVideoMuted(muteVideo);
        if (!muteVideo) {
            startCameraCapture();
            liveState.setPublishing(true);
        } else {
            stopCameraCapture();
        }
    }

    /**
     * 初始化渲染器
     */
    private void initVideoRenderers() {
        // Creates the three seat controllers in their frames, all sharing the full-screen frame.
        // Guest seats start with no stream key, RTC uid 0 and videoMuted true, which the rest of
        // the code reads as an empty seat. The invitation list is attached here. Opening an
        // invitation's detail sets the flag that blocks live-end notices while it is shown.
        FrameLayout anchorFrame = findViewById(R.id.video_renderer_anchor);
        FrameLayout maleGuestFrame = findViewById(R.id.video_renderer_guests_man);

        FrameLayout femaleGuestFrame = findViewById(R.id.video_renderer_guests_woman);
        //视频全屏显示
        FrameLayout full = findViewById(R.id.video_renderer_owner_full_screen);
        full.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
            }
        });
        anchorRenderer = new LiveVideoController(this, anchorFrame, ownerUserId, isRoomOwner, ownerRtcUid, micSeatListener);
        anchorRenderer.setVideoLayout(full);
        anchorRenderer.setFrozenView(findViewById(R.id.video_renderer_anchor_overlay_iv));
        anchorRenderer.setProgressBar((ProgressBar) findViewById(R.id.video_renderer_anchor_pb));
        anchorRenderer.setFrozenTextView(findViewById(R.id.video_renderer_anchor_frozen_tv));

        mHostMaleSeat = new LiveVideoController(this, maleGuestFrame, "", isRoomOwner, 0, micSeatListener);
        mHostMaleSeat.setFrozenTextView(findViewById(R.id.video_renderer_guests_man_frozen_tv));
        mHostMaleSeat.setVideoLayout(full);
        mHostMaleSeat.setFrozenView(findViewById(R.id.video_renderer_guests_man_overlay_iv));
        mHostMaleSeat.setProgressBar((ProgressBar) findViewById(R.id.video_renderer_guests_man_pb));
        mHostMaleSeat.videoMuted = true;

        femaleHostUi = new LiveVideoController(this, femaleGuestFrame, "", isRoomOwner, 0, micSeatListener);
        femaleHostUi.setFrozenTextView(findViewById(R.id.video_renderer_guests_female_frozen_tv));
        femaleHostUi.setFrozenView(findViewById(R.id.video_renderer_guests_woman_overlay_iv));
        femaleHostUi.setVideoLayout(full);
        femaleHostUi.setProgressBar((ProgressBar) findViewById(R.id.video_renderer_guests_woman_pb));
        femaleHostUi.videoMuted = true;

        invitationLayout.attachToActivity(this);
        invitationLayout.slideFloatY(getResources().getDimension(R.dimen.home_bottom_nav_height));
        invitationLayout.setOnInvitationSelectListener(new InvitationLayout.OnInvitationSelectListener() {
            @Override
            public void onInvitationSelected(int position, LiveInvitationBean bean) {
                LiveInvitationDetailDialogFragment newInstance = LiveInvitationDetailDialogFragment.newInstance(String.valueOf(bean.roomId), position, true, hasActiveRenderer(), isRoomOwner);
                newInstance.setCancelListener(new LiveInvitationDetailDialogFragment.InvitationDetailListener() {
                    @Override
                    public void onRequestStart() {
                        invitationDetailShowing = true;
                    }

                    @Override
                    public void onViewDestroyed() {
                        invitationDetailShowing = false;
                    }
                });
                newInstance.show(getSupportFragmentManager(), "LiveInvitationDetailDialogFragment");
            }
        });
        invitationLayout.releaseFloating();
    }

    /**
     * 初始化邀请小窗
     */
    private void initInvitationLayout() {
        invitationLayout = new InvitationLayout();
    }

    /**
     * 更新自己的本地音频静音状态
     *
     * @param wechatFlag 是否静音本地音频
     */
    private void updateMuteState(boolean wechatFlag) {

        // The owner's state changes only when the value differs. A guest changes only the seat it
        // occupies. In the background only the stored flag changes, so onResume unmutes according
        // to it.
        if (isRoomOwner) {
            if (wechatFlag != anchorRenderer.flagVisible) {
                anchorRenderer.flagVisible = wechatFlag;
                getLiveSession().setLocalAudioMuted(wechatFlag);
                getRtcEngine().muteLocalAudioStream(wechatFlag); //控制RTC本地语音的发布
            }
        } else {
            long uid = getLiveSession().getProfile().getAgoraUid();
            if (uid == mHostMaleSeat.roomId && !mHostMaleSeat.isVideoMuted()) {
                mHostMaleSeat.flagVisible = wechatFlag;
                getLiveSession().setLocalAudioMuted(wechatFlag);
                if (!MainApplication.isInBackground) {
                    getRtcEngine().muteLocalAudioStream(wechatFlag);
                }
            } else if (uid == femaleHostUi.roomId && !femaleHostUi.isVideoMuted()) {
                femaleHostUi.flagVisible = wechatFlag;
                getLiveSession().setLocalAudioMuted(wechatFlag);
                if (!MainApplication.isInBackground) {
                    getRtcEngine().muteLocalAudioStream(wechatFlag);
                }
            }
        }
    }

    /**
     * 自己是否正在麦上
     *
     * @return 房主未关闭视频或自己占用了嘉宾麦位时为true
     */
    private boolean hasActiveRenderer() {
        // Before initVideoRenderers runs, nobody counts as seated.
        if (anchorRenderer == null || femaleHostUi == null || mHostMaleSeat == null) {
            return false;
        }
        long uid = getLiveSession().getProfile().getAgoraUid();
        boolean isContainedOnMic = (uid == mHostMaleSeat.roomId && !mHostMaleSeat.isVideoMuted())
                || (uid == femaleHostUi.roomId && !femaleHostUi.isVideoMuted());
        return (isRoomOwner && !anchorRenderer.isVideoMuted()) || isContainedOnMic;
    }

    /**
     * Removes the first seated user whose id equals the seat's stream key.
     */
    private void removeSeatUser(LiveVideoController renderer) {
        for (int i = 0; i < audienceList.size(); i++) {
            if (TextUtils.equals(renderer.streamKey, audienceList.get(i).getId())) {
                audienceList.remove(i);
                break;
            }
        }
    }

    /**
     * 隐藏自己所在麦位的用户信息
     *
     * @param gender
     */
    private void hideUserInfo(int gender) {
        long uid = getLiveSession().getProfile().getAgoraUid();
        // Leaving the seat means the local uid no longer counts as seated.
        pendingUserIds.remove(Long.valueOf(uid));
        hasApplied = false;
        applyStatusText.setVisibility(View.GONE);
        if (gender == 1) {
            // Acts only when the local uid holds that seat. It empties the seat, returns to the
            // audience role, hides the seat's info and mute icon, and restores the apply label. A
            // mismatch is only logged.
            if (mHostMaleSeat.roomId == uid) {
                setRendererActive(mHostMaleSeat);
                mHostMaleSeat.setVideoMuted(true);
                switchToAudience();
                maleSeatLayout.setVisibility(View.GONE);
                mHostMaleMicIcon.setVisibility(View.GONE);
                bottomMoreIcon.setVisibility(View.GONE);
                giftLabel.setVisibility(View.VISIBLE);
                giftLabel.setText(getText(R.string.apply_linkmic).toString());
                Drawable drawable = getResources().getDrawable(R.drawable.live_invite_add);
                giftLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                removeSeatUser(mHostMaleSeat);
            } else {
                Logger.error("uid 不匹配= mHostMaleUIManager=" + mHostMaleSeat.roomId + ": agoraUid=" + uid);
                FileLogger.log("hideUserInfo uid 不匹配= mHostMaleUIManager=" + mHostMaleSeat.roomId + ": agoraUid=" + uid);
            }
        } else if (gender == 2) {
            if (femaleHostUi.roomId == uid) {
                setRendererActive(femaleHostUi);
                femaleHostUi.setVideoMuted(true);
                switchToAudience();
                femaleSeatLayout.setVisibility(View.GONE);
                femaleLiveIcon.setVisibility(View.GONE);
                bottomMoreIcon.setVisibility(View.GONE);
                femaleApplyText.setVisibility(View.VISIBLE);
                femaleApplyText.setText(getText(R.string.apply_linkmic).toString());
                Drawable drawable = getResources().getDrawable(R.drawable.live_invite_add);
                femaleApplyText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                removeSeatUser(femaleHostUi);
            } else {
                Logger.error("uid 不匹配= mHostFemaleUIManager=" + femaleHostUi.roomId + ": agoraUid=" + uid);
                FileLogger.log("hideUserInfo uid 不匹配= mHostFemaleUIManager=" + femaleHostUi.roomId + ": agoraUid=" + uid);
            }
        }
    }

    private void setRendererActive(LiveVideoController renderer) {
        renderer.setProgressVisible(false);
    }

    /**
     * 观众下麦，刷新房间UI
     */
    private void leaveSeat() {
        if (isRoomOwner) {
            return;
        }
        FileLogger.log("leaveSeat updateRoomUI =====>");
        refreshModeControls(false);
        // The seat to leave is chosen by the profile: a male profile leaves the role-1 seat, any
        // other the role-2 seat.
        if (getLiveSession().getProfile().isMale()) {
            FileLogger.log("leaveSeat \u5f53\u524d\u662f\u7537\u5609\u5bbe =====>");
            hideUserInfo(1);
        } else {
            FileLogger.log("leaveSeat \u5f53\u524d\u662f\u5973\u5609\u5bbe =====>");
            hideUserInfo(2);
        }
    }

    /**
     * Puts the local audience member on the seat matching the profile sex. An empty seat is taken
     * directly. One held by another uid is first marked empty, then taken. One already held by the
     * local uid is left alone. The owner never takes a guest seat this way.
     */
    private void audienceTakeSeat() {
        if (isRoomOwner) {
            return;
        }
        FileLogger.log("audienceTakeSeat start ===>");
        ownerFlag = true;
        long uid = getLiveSession().getProfile().getAgoraUid();
        if (getLiveSession().getProfile().isMale()) {
            if (mHostMaleSeat.isVideoMuted()) {
                takeSeat(mHostMaleSeat);
                refreshLinkViews();
            } else {
                if (mHostMaleSeat.roomId != uid) {
                    mHostMaleSeat.setVideoMuted(true);
                    takeSeat(mHostMaleSeat);
                    refreshLinkViews();
                } else {
                    Log.d("sws", "位置已占用 是自己===>");
                    FileLogger.log("audienceTakeSeat 位置已占用 是自己===>");
                }
            }
        } else {
            if (femaleHostUi.isVideoMuted()) {
                takeSeat(femaleHostUi);
                refreshLinkViews();
            } else {
                if (femaleHostUi.roomId != uid) {
                    femaleHostUi.setVideoMuted(true);
                    takeSeat(femaleHostUi);
                    refreshLinkViews();
                } else {
                    Log.d("sws", "女嘉宾位置已占用 是自己===>");
                    FileLogger.log("audienceTakeSeat 女嘉宾位置已占用 是自己===>");
                }
            }
        }
    }

    /**
     * 观众上麦到指定麦位
     *
     * @param seatUi 需要连麦的位置ui
     */
    private void takeSeat(LiveVideoController seatUi) {
        // The local uid joins pendingUserIds first, so the detail reply requested below is
        // accepted.
        pendingUserIds.add((getLiveSession().getProfile().getAgoraUid()));
        seatUi.streamKey = getLiveSession().getProfile().getUserId();
        seatUi.roomId = getLiveSession().getProfile().getAgoraUid();
        seatUi.audioOnlyMode = false;
        seatUi.flagVisible = false;
        seatUi.setVideoMuted(false);
        seatUi.setProgressVisible(true);
        switchToHost(false, false, seatUi);
        lastActionTime = System.currentTimeMillis();
        // Sex 0: the seat is already bound here, so loadUserDetail only fills the info card and
        // binds nothing again.
        loadUserDetail(getLiveSession().getProfile().getAgoraUid(), 0, true);
    }

    /**
     * Styles the room controls. The owner sees invite, gift and manage controls with exclusive or
     * general artwork. An audience member sees either the super-room end icon or the blind-date
     * entry chosen by blindDateMode, with the apply status hidden. With reLoadData the audience
     * also gets the top bar, bottom icons and seat icons restyled.
     */
    private void refreshModeControls(boolean reLoadData) {
        if (isRoomOwner) {
            giftLabel.setVisibility(View.VISIBLE);
            femaleApplyText.setVisibility(View.VISIBLE);
            bottomInviteIcon.setVisibility(View.VISIBLE);
            bottomShareIcon.setVisibility(exclusive ? View.GONE : View.VISIBLE);
            beautyIv.setVisibility(exclusive ? View.VISIBLE : View.GONE);
            bottomMoreIcon.setVisibility(exclusive ? View.GONE : View.VISIBLE);
            bottomGiftIcon.setVisibility(View.VISIBLE);
            beautyIv.setImageResource(exclusive ? R.drawable.live_beauty_exclusive : R.drawable.live_beauty_general);
            bottomInviteIcon.setImageResource(exclusive ? R.drawable.live_invite_exclusive : R.drawable.live_invite_general);
            anchorTopBar.setBackgroundResource(exclusive ? R.drawable.live_top_anchor_exclusive_bg : R.drawable.live_top_anchor_general_bg);
            closeIv.setImageResource(exclusive ? R.drawable.live_exclusive_close : R.drawable.live_general_close);
            bottomSayText.setBackgroundResource(exclusive ? R.drawable.live_bottom_input_exclusive_bg : R.drawable.live_bottom_input_general_bg);

            if (!TextUtils.isEmpty(teamId)) {
                giftContainer.setVisibility(View.VISIBLE);
                groupStatusText.setBackgroundResource(exclusive ? R.drawable.exclusive_live_group_status_bg_shape : R.drawable.general_live_group_status_bg_shape);
            }
            manageTv.setVisibility(exclusive ? View.GONE : View.VISIBLE); //专属房间时隐藏
            //专属房间/普通房间
            onlineUserList.setVisibility(exclusive ? View.INVISIBLE : View.VISIBLE);
            audienceManageIcon.setVisibility(View.VISIBLE);
            audienceManageIcon.setImageResource(exclusive ? R.drawable.live_audience_manage_exclusive : R.drawable.live_audience_manage_general);
            if (!exclusive) {
                backgroundView.setBackgroundResource(R.drawable.live_bg_shape);
            }


            anchorMicIcon.setImageResource(exclusive ? R.drawable.live_mute_exclusive : R.drawable.live_mute);
            mHostMaleMicIcon.setImageResource(exclusive ? R.drawable.live_mute_exclusive : R.drawable.live_mute);
            femaleLiveIcon.setImageResource(exclusive ? R.drawable.live_mute_exclusive : R.drawable.live_mute);
            anchorGiftFlowerIcon.setImageResource(exclusive ? R.drawable.live_audience_gift_flower_exclusive : R.drawable.live_audience_gift_flower_general);
            backgroundImage.setImageResource(exclusive ? R.drawable.live_audience_gift_flower_exclusive : R.drawable.live_audience_gift_flower_general);
            femaleChatIcon.setImageResource(exclusive ? R.drawable.live_audience_gift_flower_exclusive : R.drawable.live_audience_gift_flower_general);
        } else {
            boolean hasBlindDateMsg = PreferenceStore.getBoolean("first_blind_date", false);
            if (!TextUtils.isEmpty(blindDateState) && TextUtils.equals(blindDateState, "1")) {
                audienceManageIcon.setVisibility(View.VISIBLE);
                audienceManageIcon.setImageResource(R.drawable.live_super_end_general);
            } else {
                if (blindDateMode == 1) {
                    // A role-1 user in a free blind date whose "first_blind_date" flag is still
                    // false sees the free label without the apply button.
                    if (freeBlindDate && !hasBlindDateMsg) {
                        applyBlindDateTv.setVisibility(View.GONE);
                        blindDateTv.setText(getText(R.string.free_blind_date).toString());
                    } else {
                        applyBlindDateTv.setVisibility(View.VISIBLE);
                        blindDateTv.setText(getText(R.string.apply_blind_date).toString());
                    }
                } else if (blindDateMode == 2) {
                    applyBlindDateTv.setVisibility(View.GONE);
                    blindDateTv.setText(getText(R.string.free_blind_date).toString());
                }
                blindDateLayout.setVisibility(exclusive ? View.GONE : View.VISIBLE);//专属房间隐藏
                applyLayout.setVisibility(exclusive ? View.GONE : View.VISIBLE);//专属房间隐藏，普通房间显示
                audienceManageIcon.setVisibility(View.GONE);
            }

            applyStatusText.setVisibility(View.GONE);
            applyLayout2.setVisibility(View.GONE);
            applyLayout.setClickable(true);


            if (reLoadData) {
                manageTv.setVisibility(exclusive ? View.GONE : View.VISIBLE);
                onlineUserList.setVisibility(exclusive ? View.INVISIBLE : View.VISIBLE);
                anchorTopBar.setBackgroundResource(exclusive ? R.drawable.live_top_anchor_exclusive_bg : R.drawable.live_top_anchor_general_bg);
                closeIv.setImageResource(exclusive ? R.drawable.live_exclusive_close : R.drawable.live_general_close);
                bottomShareIcon.setVisibility(exclusive ? View.GONE : View.VISIBLE);
                beautyIv.setVisibility(exclusive ? View.VISIBLE : View.GONE);
                beautyIv.setImageResource(exclusive ? R.drawable.live_beauty_exclusive : R.drawable.live_beauty_general);
                bottomGiftFlowerIcon.setVisibility(View.VISIBLE);//底部送花icon显示
                bottomGiftFlowerIcon.setImageResource(exclusive ? R.drawable.live_gift_flower_exclusive : R.drawable.live_gift_flower_general);
                bottomGiftIcon.setVisibility(View.VISIBLE);
                bottomGiftIcon.setImageResource(exclusive ? R.drawable.live_gift_exclusive : R.drawable.live_gift_general);

                // The recharge icon shows only to role-1 users in an exclusive room.
                bottomRechargeIcon.setVisibility(blindDateMode == 1 && exclusive ? View.VISIBLE : View.GONE);
                if (TextUtils.equals(blindDateState, "0")) {
                    audienceManageIcon.setVisibility(exclusive ? View.VISIBLE : View.GONE);
                    audienceManageIcon.setImageResource(exclusive ? R.drawable.live_link_micing_exclusive : R.drawable.live_link_micing_general);
                }
                bottomSayText.setBackgroundResource(exclusive ? R.drawable.live_bottom_input_exclusive_bg : R.drawable.live_bottom_input_general_bg);
                closeIcon.setVisibility(View.GONE);

                if (!exclusive) {
                    backgroundView.setBackgroundResource(R.drawable.live_bg_shape);
                }

                anchorMicIcon.setImageResource(exclusive ? R.drawable.live_mute_exclusive : R.drawable.live_mute);
                mHostMaleMicIcon.setImageResource(exclusive ? R.drawable.live_mute_exclusive : R.drawable.live_mute);
                femaleLiveIcon.setImageResource(exclusive ? R.drawable.live_mute_exclusive : R.drawable.live_mute);
                anchorGiftFlowerIcon.setImageResource(exclusive ? R.drawable.live_audience_gift_flower_exclusive : R.drawable.live_audience_gift_flower_general);
                backgroundImage.setImageResource(exclusive ? R.drawable.live_audience_gift_flower_exclusive : R.drawable.live_audience_gift_flower_general);
                femaleChatIcon.setImageResource(exclusive ? R.drawable.live_audience_gift_flower_exclusive : R.drawable.live_audience_gift_flower_general);
            }
        }
    }


    /**
     * 直播推流码率。
     */
    private int mSentBitrate;

    /**
     * Decides for one remote stream whether its seat shows the frozen overlay; the note inside
     * gives the codes that count as off.
     */
    @Override
    public void onRemoteVideoStateChanged(final long uid, final int state, final int reason, int elapsed) {
        Logger.debug("onRtcRemoteVideoStateChanged===>state==" + state + ": uid=" + uid + ": reason=" + reason);
        FileLogger.write("onRtcRemoteVideoStateChanged===>state==" + state + ": uid=" + uid + ": reason=" + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 远端视频停止、卡住或失败，且原因为 5 或 7 时，按关闭画面处理
                if (state == 3 || state == 4 || state == 0) {
                    if (reason == 7 || reason == 5) {
                        updateSeatVideo(anchorRenderer, uid, false);
                        updateSeatVideo(mHostMaleSeat, uid, false);
                        updateSeatVideo(femaleHostUi, uid, false);
                        return;
                    }
                }
                updateSeatVideo(anchorRenderer, uid, true);
                updateSeatVideo(mHostMaleSeat, uid, true);
                updateSeatVideo(femaleHostUi, uid, true);
            }
        });
    }

    /**
     * Only touches an occupied seat holding this uid that allows frozen overlays. videoMuted false
     * (stream off) shows the overlay; true clears it.
     */
    private void updateSeatVideo(LiveVideoController seatUiManager, long uid, boolean videoMuted) {
        if (seatUiManager == null) {
            return;
        }
        if (seatUiManager.roomId == uid) {
            if (!seatUiManager.isVideoMuted()) {
                if (seatUiManager.isFrozenAllowed()) {
                    seatUiManager.updateFrozenState(!videoMuted);
                }
            }
        }
    }


    /**
     * Disposed on the host's first remote frame and during teardown.
     */
    private Disposable eventDisposable;

    /**
     * 网络质量回调，本地网络不佳时显示提示
     */
    @Override
    public void onNetworkQuality(final long uid, int txQuality, int rxQuality) {
        // uid 0 is the local user. The owner sees the hint text at tx quality 3 and the bitrate
        // box at 4 to 6. Everyone else sees the hint text when either direction reports 4 to 6.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 发起直播
                if (uid == 0 && isRoomOwner) {
                    if (txQuality == 3) {
                        titleText.setVisibility(View.VISIBLE);
                        floatContainer.setVisibility(View.GONE);
                    } else if (txQuality == 4 || txQuality == 5 || txQuality == 6) {
                        titleText.setVisibility(View.GONE);
                        floatContainer.setVisibility(View.VISIBLE);
                        floatCountText.setText(mSentBitrate + "Kbps");
                    } else {
                        titleText.setVisibility(View.GONE);
                        floatContainer.setVisibility(View.GONE);
                    }
                } else if (uid == 0) {
                    if (txQuality == 4 || txQuality == 5 || txQuality == 6 || rxQuality == 4 || rxQuality == 5 || rxQuality == 6) {
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Keeps the last sent bitrate for the bitrate box in onNetworkQuality.
     */
    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        mSentBitrate = stats.sentBitrate;
    }

    /**
     * After the RTC channel is rejoined, every seat not held by the local uid is cleared. The host
     * seat is only marked muted; guest seats go through onUserOffline with reason 0. Later
     * onUserJoined calls and seat-list replies fill them again.
     */
    @Override
    protected void onRtcReconnectJoined() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");

        long localUid = getLiveSession().getProfile().getAgoraUid();
        if (!anchorRenderer.isVideoMuted()) {
            if (anchorRenderer.roomId != localUid) {
                anchorRenderer.setVideoMuted(true);
            }
        }
        if (!mHostMaleSeat.isVideoMuted()) {
            if (mHostMaleSeat.roomId != localUid) {
                onUserOffline(mHostMaleSeat.roomId, 0);
            }
        }
        if (!femaleHostUi.isVideoMuted()) {
            if (femaleHostUi.roomId != localUid) {
                onUserOffline(femaleHostUi.roomId, 0);
            }
        }
    }

    /**
     * Shows the audience network tip, whose confirm ends the room.
     */
    @Override
    protected void hasRequiredPermissions() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        showTipsDialog(getString(R.string.live_network_error_audience), true);
    }

    /**
     * 本地设备与服务器网络连接中断。
     */
    @Override
    public void onConnectionLost() {
        FileLogger.write("onRtcConnectionLost =====>");
    }

    /**
     * If the local user sits on a guest seat, the audience controls return and the user leaves the
     * seat chosen by the profile sex. The owner and seatless users are only logged.
     */
    @Override
    protected void initLiveRoom() {
        Logger.debug("onConnectionChangedBannedByServer ===>" + isRoomOwner);
        if (hasActiveRenderer()) {
            if (!isRoomOwner) {
                int localSex = getLiveSession().getProfile().getSex();
                refreshModeControls(false);
                hideUserInfo(localSex);
                hasApplied = false;
            }
        } else {
            Logger.debug("onConnectionChangedBannedByServer 当前用户不是主播 ===>");
        }
    }

    /**
     * 显示不可取消的提示框，确认后退出直播间
     */
    private void showTipsDialog(String msg, boolean isExitRoom) {
        TipsDialogFragment dialogFragment1 = TipsDialogFragment.newInstance(false);
        dialogFragment1.setCancelable(false);
        dialogFragment1.setContent(msg);
        dialogFragment1.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialogFragment1.dismiss();
                // Confirm ends the room when the caller asked for it, and always for the owner;
                // cancel only closes the dialog.
                if (isExitRoom) {
                    finishLiveRoom(0);
                } else {
                    if (isRoomOwner) {
                        finishLiveRoom(0);
                    }
                }
            }

            @Override
            public void onCancel() {
                dialogFragment1.dismiss();
            }
        });
        dialogFragment1.showSafely(getSupportFragmentManager(), "TipsDialogFragment");
    }

    /********************************************************以下视频相关的回调*****************************************************/


    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        Logger.debug("onRtcFirstLocalVideoFrame===>width==" + width + ": height=" + height + ": elapsed=" + elapsed);
        FileLogger.write("onRtcFirstLocalVideoFrame===>width==" + width + ": height=" + height + ": elapsed=" + elapsed);

        // The first local frame hides the spinner and overlay on the local user's own seat.
        refreshLocalVideo();
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        super.onLocalVideoStateChanged(localVideoState, error);
        // With custom capture, a capturing state with error 0 counts as the first local frame.
        if (AgoraConfig.enabled) {
            if (localVideoState == Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING) { //采集成功
                if (error == 0) {
                    refreshLocalVideo();
                }
            }
        }
    }

    /**
     * Runs on the UI thread, and only while the local user is on a seat. For the owner that is the
     * host seat; otherwise it is whichever guest seat holds the local uid.
     */
    private void refreshLocalVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasActiveRenderer()) {
                    if (isRoomOwner) {
                        anchorRenderer.setProgressVisible(false);
                        anchorRenderer.setFrozenVisible(false);
                    } else {
                        long localUid = getLiveSession().getProfile().getAgoraUid();
                        if (mHostMaleSeat.roomId == localUid) {
                            mHostMaleSeat.setProgressVisible(false);
                            mHostMaleSeat.setFrozenVisible(false);
                        } else if (femaleHostUi.roomId == localUid) {
                            femaleHostUi.setProgressVisible(false);
                            femaleHostUi.setFrozenVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 收到远端用户的首帧视频
     */
    @Override
    public void onFirstRemoteVideoFrame(final long uid, final int state, final int reason, final int elapsed) {
        Logger.debug("onRtcFirstRemoteVideoFrame===>" + uid + ": state=" + state + ": reason=" + reason);
        FileLogger.write("onRtcFirstRemoteVideoFrame===>" + uid + ": state=" + state + ": reason=" + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (anchorRenderer.roomId == uid) {
                    delayHideSeatVideo(anchorRenderer, uid);
                    // The host's first frame also disposes eventDisposable.
                    if (eventDisposable != null) {
                        eventDisposable.dispose();
                        eventDisposable = null;
                    }
                } else if (mHostMaleSeat.roomId == uid) {
                    delayHideSeatVideo(mHostMaleSeat, uid);
                } else if (femaleHostUi.roomId == uid) {
                    delayHideSeatVideo(femaleHostUi, uid);
                }
            }
        });
    }

    /**
     * 延迟隐藏麦位的菊花和锁图标
     */
    private void delayHideSeatVideo(final LiveVideoController seat, final long uid) {
        // An empty seat only loses its spinner. Otherwise the spinner and lock hide after 500 ms,
        // but only if the seat still holds the same uid, since it may have changed in the
        // meantime.
        if (seat.isVideoMuted()) {
            seat.setProgressVisible(false);
            return;
        }
        seat.getUserLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (seat.roomId == uid) {
                    if (!seat.isVideoMuted()) {
                        seat.setProgressVisible(false);
                        seat.setFrozenVisible(false);
                    } else {
                        seat.setProgressVisible(false);
                    }
                }
            }
        }, 500);
    }


    /**
     * 其他用户加入当前房间。
     */
    @Override
    public void onUserJoined(final long uid, int elapsed) {
        Logger.debug("onRtcUserJoined ==" + uid + "; elapsed=" + elapsed);
        FileLogger.write("onRtcUserJoined ==" + uid + "; elapsed=" + elapsed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A guest already shown on a seat with this uid is not bound again.
                if ((femaleHostUi.roomId == uid && !femaleHostUi.isVideoMuted()) || (mHostMaleSeat.roomId == uid && !mHostMaleSeat.isVideoMuted())) {
                    //嘉宾已在麦上
                    FileLogger.write("onRtcUserJoined 当前嘉宾已在麦上==" + uid + "; elapsed=" + elapsed);
                    Logger.debug("onRtcUserJoined 当前嘉宾已在麦上==" + uid + "; elapsed=" + elapsed);
                    return;
                }
                // The host uid turns its own seat back on. Every uid, host included, is then
                // reconciled with the server through the seat-list request that follows.
                if (anchorRenderer.roomId == uid) {
                    handleAnchorJoined(uid);
                }
                //嘉宾上线，拉去嘉宾信息
                liveViewModel.requestSeatInfo(String.valueOf(uid));
            }
        });
    }

    /**
     * 主播信息
     *
     */
    private void handleAnchorJoined(final long uid) {
        // Marks uid as seated, once only. The owner's uid switches the host seat on, with spinner
        // and overlay, if it was off. Any other uid is a guest whose sex and id come from
        // loadHostInfo.
        FileLogger.write("parseRemoteAnchorInfo=== uid =" + uid + "; ownerRtcUid=" + ownerRtcUid);
        if (!pendingUserIds.contains(uid)) {
            pendingUserIds.add(uid);
        }
        if (ownerRtcUid != uid) {
            //需要去获取用户信息
            loadHostInfo(uid);
        } else {
            if (anchorRenderer.isVideoMuted()) {
                anchorRenderer.setProgressVisible(true);
                anchorRenderer.setFrozenVisible(true);
                anchorRenderer.setVideoMuted(false);
            }
        }
    }

    /************************************************rtm回调开始************************************************/

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        // A channel member joined: the online users are reloaded and the refresh timer restarts.
        loadOnlineUsers(true);
    }

    /**
     * 成员离开回调
     */
    @Override
    public void onMemberLeft(final RtmChannelMember member) {
        Logger.info("onRtmMemberLeft");
        FileLogger.write("onRtmMemberLeft  ==>" + member.getUserId() + " channel_id=" + member.getChannelId());
        // Reloads the online list. Then it reads the leaver's RTM attributes and removes their
        // user ids from mAudienceUserIds, except an id equal to the host seat's stream key.
        loadOnlineUsers(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //成员离开，移除其用户id（主播除外）
                LiveManager.getInstance().getAttributes(String.valueOf(member.getUserId())).observe(LiveNewActivity.this, new androidx.lifecycle.Observer<List<RtmAttribute>>() {
                    @Override
                    public void onChanged(List<RtmAttribute> channelAttrUserInfoBeans) {
                        if (channelAttrUserInfoBeans != null && channelAttrUserInfoBeans.size() > 0) {
                            for (RtmAttribute rtmAttribute : channelAttrUserInfoBeans) {
                                String attrKey = rtmAttribute.getValue();
                                RtmUserInfoAttr channelAttrUserInfoBean = JsonUtils.fromJson(attrKey, RtmUserInfoAttr.class);
                                if (channelAttrUserInfoBean != null) {
                                    if (anchorRenderer != null) {
                                        if (!TextUtils.equals(anchorRenderer.streamKey, channelAttrUserInfoBean.user_id)) {
                                            mAudienceUserIds.remove(channelAttrUserInfoBean.user_id);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 获取麦上嘉宾信息
     */
    private void loadHostInfo(final long uid) {
        // A cached entry (from the seat list or an earlier lookup) binds at once. Otherwise uid's
        // RTM attributes are read and only the first is parsed. A usable user_id is cached and
        // bound; anything else falls back to the detail API with sex 1. A reply for a uid that is
        // no longer seated is dropped.
        RtmUserInfoAttr cache = userInfoCache.get(uid);
        if (cache != null) {
            onHostJoined(cache.sex, cache.user_id, uid);
            return;
        }
        LiveManager.getInstance().getAttributes(String.valueOf(uid)).observe(LiveNewActivity.this, new androidx.lifecycle.Observer<List<RtmAttribute>>() {
            @Override
            public void onChanged(List<RtmAttribute> channelAttrUserInfoBeans) {
                if (pendingUserIds.contains(uid)) {  //当前播主在麦上
                    if (channelAttrUserInfoBeans != null) {
                        // 只解析第一个属性
                        Iterator<RtmAttribute> iterator = channelAttrUserInfoBeans.iterator();
                        if (iterator.hasNext()) {
                            RtmAttribute channelAttrUser = iterator.next();
                            String attrKey = channelAttrUser.getValue();
                            channelAttrUser.getKey();
                            RtmUserInfoAttr channelAttrUserInfoBean = JsonUtils.fromJson(attrKey, RtmUserInfoAttr.class);
                            if (channelAttrUserInfoBean != null && !TextUtils.isEmpty(channelAttrUserInfoBean.user_id)) {
                                userInfoCache.put(uid, channelAttrUserInfoBean);
                                onHostJoined(channelAttrUserInfoBean.sex, channelAttrUserInfoBean.user_id, uid);
                            } else {
                                loadUserDetail(uid, 1, true);
                            }
                        }
                    } else {
                        Logger.debug("获取用户信息失败======>");
                        FileLogger.write("getGuestHostInfo 获取用户信息失败======>");
                        loadUserDetail(uid, 1, true);
                    }
                } else {
                    //已下麦
                    FileLogger.write("getGuestHostInfo getRtmUserAttributes  mAudienceDatas 没有当前uid======>mAudienceDatas=" + pendingUserIds + "; uid=" + uid);
                }
            }
        });
    }

    private void onHostJoined(int sex, String attr_key, long uid) {
        // Sex 1 binds uid to the role-1 seat; any other value binds it to the role-2 seat. Binding
        // happens only when that seat is empty; an occupied seat is logged and left as it is. The
        // mute icon takes any recorded audio state, the apply label hides, and the detail API
        // fills the card with sex 0.
        if (sex == 1) {
            //男嘉宾
            Logger.debug("onRtcUserJoined===mHostMaleUIManager.rtcUid>" + mHostMaleSeat.roomId + ";mHostMaleUIManager.videoMuted=" + mHostMaleSeat.isVideoMuted());
            FileLogger.write("onRtcUserJoined  hostUserJoined ===mHostMaleUIManager.rtcUid>" + mHostMaleSeat.roomId + ";mHostMaleUIManager.videoMuted=" + mHostMaleSeat.isVideoMuted());
            if (mHostMaleSeat.isVideoMuted()) {
                syncHostMicState(uid, sex);
                bindSeatUser(mHostMaleSeat,attr_key,uid);
                giftLabel.setVisibility(View.GONE);
                loadUserDetail(uid, 0, true);
            } else {
                Logger.debug("当前已有男嘉宾====>");
                FileLogger.write("hostUserJoined  当前已有男嘉宾====>");
            }
        } else {
            Logger.debug("onRtcUserJoined===mHostFemaleUIManager.rtcUid>" + femaleHostUi.roomId + ";mHostFemaleUIManager.videoMuted=" + femaleHostUi.isVideoMuted());
            FileLogger.write("onRtcUserJoined===mHostFemaleUIManager.rtcUid>" + femaleHostUi.roomId + ";mHostFemaleUIManager.videoMuted=" + femaleHostUi.isVideoMuted());
            if (femaleHostUi.isVideoMuted()) {
                syncHostMicState(uid, sex);
                bindSeatUser(femaleHostUi, attr_key, uid);
                femaleApplyText.setVisibility(View.GONE);
                loadUserDetail(uid, 0, true);
            } else {
                FileLogger.write("hostUserJoined  当前已有女嘉宾====>");
                Logger.debug("当前已有女嘉宾====>");
            }
        }
    }

    private void bindSeatUser(LiveVideoController seatUiManager, String attr_key, long rtcUid) {
        // Fills a seat for a remote user with its stream key and RTC uid in audio-only mode. The
        // spinner and overlay stay until its first video frame. videoMuted false makes the seat
        // count as occupied.
        seatUiManager.streamKey = attr_key;
        seatUiManager.roomId = rtcUid;
        seatUiManager.audioOnlyMode = true;
        seatUiManager.setProgressVisible(true);
        seatUiManager.setFrozenVisible(true);
        seatUiManager.setVideoMuted(false);
    }

    /**
     * 同步嘉宾音频状态
     */
    private void syncHostMicState(long uid, int sex) {
        // With nothing recorded the icon is left alone. A recorded 1 hides the mute icon; any
        // other recorded value shows it.
        Integer audioState = mHostAudioStates.get(uid);
        if (audioState != null) {
            Logger.debug("syncHostAudioState  同步主播麦克风状态===" + uid + "; sex=" + sex);
            FileLogger.write("syncHostAudioState  同步主播麦克风状态===" + uid + "; sex=" + sex);
            if (sex == 1) {
                mHostMaleMicIcon.setVisibility(audioState == 1 ? View.GONE : View.VISIBLE);
            } else {
                femaleLiveIcon.setVisibility(audioState == 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 用户下线了
     */
    @Override
    public void onUserOffline(final long uid, int reason) {
        Logger.debug("onRtcUserOffline ==" + uid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcUid);
        FileLogger.write("onRtcUserOffline ==" + uid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcUid);
        switch (reason) {
            case Constants.USER_OFFLINE_QUIT://用户主动离开
                Logger.debug("onRtcUserOffline 用户主动离开==");
                FileLogger.write("onRtcUserOffline 用户主动离开==");
                break;
            case Constants.USER_OFFLINE_DROPPED://超时掉线
                Logger.debug("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                FileLogger.write("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                break;
            case Constants.USER_OFFLINE_BECOME_AUDIENCE://用户身份从主播切换为观众（直播场景下）
                Logger.debug("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                FileLogger.write("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                break;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // USER_OFFLINE_DROPPED is ignored for host and guests alike, so a user who may
                // only have timed out keeps the seat. Any other reason drops the uid's audio state
                // and seat bookkeeping. If the owner left, the room ends; if a guest left, that
                // seat empties.
                if (ownerRtcUid == uid) {//主播离开
                    if (reason != Constants.USER_OFFLINE_DROPPED) {
                        mHostAudioStates.remove(uid);
                        pendingUserIds.remove(uid);
                        liveViewModel.removeSeat(String.valueOf(uid));
                        onOwnerExited();
                    } else {
                        FileLogger.write("onRtcUserOffline 红娘不是主动离开");
                    }
                } else {//嘉宾离开
                    if (reason != Constants.USER_OFFLINE_DROPPED) {
                        mHostAudioStates.remove(uid);
                        pendingUserIds.remove(uid);
                        liveViewModel.removeSeat(String.valueOf(uid));
                        resetSeatByUid(uid);
                    } else {
                        FileLogger.write("onRtcUserOffline 嘉宾不是主动离开");
                    }
                }
            }
        });
    }
    /**
     * Chat list view. initChatSession builds it after entry, and finish destroys it.
     */
    protected ChatRoomMessageList chatSession;
    private TextView anchorName;
    /**
     * SVGA parser, created on first use in loadSvgaGift.
     */
    private SVGAParser giftSvgaDrawable;

    /**
     * Empties whichever guest seat holds uid, if that seat is occupied: spinner and overlay off,
     * card and mute icon hidden, user removed from the seated list. The apply label comes back for
     * the owner, or for a user whose blindDateMode matches that seat. The host seat is not handled
     * here.
     */
    private void resetSeatByUid(long uid) {
        if (mHostMaleSeat.roomId == uid) {
            if (!mHostMaleSeat.isVideoMuted()) {
                mHostMaleSeat.setProgressVisible(false);
                mHostMaleSeat.updateFrozenState(false);
                mHostMaleSeat.setVideoMuted(true);
                maleSeatLayout.setVisibility(View.GONE);
                mHostMaleMicIcon.setVisibility(View.GONE);
                if (isRoomOwner || blindDateMode == 1) {
                    giftLabel.setVisibility(View.VISIBLE);
                }
                removeSeatUser(mHostMaleSeat);
            }
        } else if (femaleHostUi.roomId == uid) {
            if (!femaleHostUi.isVideoMuted()) {
                femaleHostUi.setProgressVisible(false);
                femaleHostUi.updateFrozenState(false);
                femaleHostUi.setVideoMuted(true);
                femaleSeatLayout.setVisibility(View.GONE);
                femaleLiveIcon.setVisibility(View.GONE);
                if (isRoomOwner || blindDateMode == 2) {
                    femaleApplyText.setVisibility(View.VISIBLE);
                }
                removeSeatUser(femaleHostUi);
            }
        }
    }

    /**
     * The host's seat goes dark, and the audience end screen opens with reason 0.
     */
    private void onOwnerExited() {
        anchorRenderer.setProgressVisible(false);
        anchorRenderer.setVideoMuted(true);
        FileLogger.log("ownerLeaveRoom onExitedChatRoom mChatRoomId= " + chatRoomId + "; rid=" + rid);
        finishWithReason(0);
    }

    @Override
    public void onRemoteAudioStateChanged(long uid, int state, int reason, int elapsed) {
        Logger.debug("onRtcRemoteAudioStateChanged uid=" + uid + "; state=" + state + ": reason=" + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRemoteAudioState(state, uid, reason);
            }
        });
    }

    /**
     * Called with the RTC state as role and the reason as audioState. Reason 5 sets the matching
     * seat's mute flag and icon, and the seated user's mute. Reason 6, or reason 0 with state 2,
     * clears them. A uid in pendingUserIds that is bound to no seat gets 0 or 1 stored for
     * syncHostMicState. Uids outside pendingUserIds are ignored.
     */
    private void updateRemoteAudioState(int role, long uid, int audioState) {
        if (audioState == 5) {
            if (!pendingUserIds.contains(uid)) {
                Logger.debug("onRtcRemoteAudioStateChanged no host uid=" + uid + "; mHostMaleUIManager.rtcUid=" + mHostMaleSeat.roomId + ": mHostFemaleUIManager.rtcUid=" + femaleHostUi.roomId);
                FileLogger.log("onRtcRemoteAudioStateChanged no host uid=" + uid + "; =" + pendingUserIds);
                return;
            }
            FileLogger.log("onRtcRemoteAudioStateChanged 远端主播 audioState close uid =" + uid + ": mAudienceDatas=" + pendingUserIds);
            Logger.debug("onRtcRemoteAudioStateChanged 远端主播 audioState close uid =" + uid + ": mAudienceDatas=" + pendingUserIds);
            if (anchorRenderer.roomId == uid) {
                anchorRenderer.flagVisible = true;
                anchorMicIcon.setVisibility(View.VISIBLE);
                setAudienceMute(true, anchorRenderer.streamKey);
            } else if (femaleHostUi.roomId == uid) {
                femaleHostUi.flagVisible = true;
                femaleLiveIcon.setVisibility(View.VISIBLE);
                setAudienceMute(true, femaleHostUi.streamKey);
            } else if (mHostMaleSeat.roomId == uid) {
                mHostMaleSeat.flagVisible = true;
                mHostMaleMicIcon.setVisibility(View.VISIBLE);
                setAudienceMute(true, mHostMaleSeat.streamKey);
            } else {
                Logger.debug("onRtcRemoteAudioStateChanged close 当前没有找到指定的嘉宾====>");
                FileLogger.log("onRtcRemoteAudioStateChanged close 当前没有找到指定的嘉宾====>");
                mHostAudioStates.put(uid, 0);
            }
        } else if (audioState == 6 ||
                (role == 2 && audioState == 0)) {
            if (!pendingUserIds.contains(uid)) {
                FileLogger.log("onRtcRemoteAudioStateChanged no host uid=" + uid + "; =" + pendingUserIds);
                return;
            }

            FileLogger.log("onRtcRemoteAudioStateChanged 远端主播 audioState open uid =" + uid + ": mAudienceDatas=" + pendingUserIds);
            if (anchorRenderer.roomId == uid) {
                anchorRenderer.flagVisible = false;
                anchorMicIcon.setVisibility(View.GONE);
                setAudienceMute(false, anchorRenderer.streamKey);
            } else if (femaleHostUi.roomId == uid) {
                femaleHostUi.flagVisible = false;
                femaleLiveIcon.setVisibility(View.GONE);
                setAudienceMute(false, femaleHostUi.streamKey);
            } else if (mHostMaleSeat.roomId == uid) {
                mHostMaleSeat.flagVisible = false;
                mHostMaleMicIcon.setVisibility(View.GONE);
                setAudienceMute(false, mHostMaleSeat.streamKey);

            } else {
                FileLogger.log("onRtcRemoteAudioStateChanged open 当前没有找到指定的嘉宾====>");
                mHostAudioStates.put(uid, 1);
            }
        }
    }

    /**
     * Only the first seated user with that id is changed.
     */
    private void setAudienceMute(boolean mute, String id) {
        for (int i = 0; i < audienceList.size(); i++) {
            if (TextUtils.equals(id, audienceList.get(i).getId())) {
                audienceList.get(i).setMute(mute);
                break;
            }
        }
    }

    /**
     * Builds the chat list once; later calls reset it with a fresh Container.
     */
    private void initChatSession() {
        Container container = new Container(this, chatRoomId, SessionTypeEnum.ChatRoom, this);
        if (chatSession == null) {
            chatSession = new ChatRoomMessageList(container, chatContainerView);
        } else {
            chatSession.reset(container);
        }
    }

    private void finishWithReason(int reason) {
        Logger.info("showFinishLayout");
        showAudienceEnd(reason, "");

    }

    /**
     * Leaves the NIM room, opens the audience end screen with str or the default end text, and
     * finishes. Does nothing while the activity is already finishing.
     */
    private void showAudienceEnd(int reason, String str) {
        if (isFinishing) {
            return;
        }
        NimChatRoomManager.getInstance().exitRoom();
        AppFacade.leaveChatRoom(chatRoomId);
        AudienceEndActivity.start(this, ownerUserId, TextUtils.isEmpty(str) ? getText(R.string.live_end).toString() : str, roomId, 1, reason);
        finish();
    }

    public void finishLiveRoom(int reason) {
        showAnchorLiveEnd(reason, "");
    }

    /**
     * Same exit, except that finish runs first and the anchor end screen opens only for the owner;
     * an audience member simply leaves.
     */
    public void showAnchorLiveEnd(int reason, String str) {
        if (isFinishing) {
            return;
        }
        NimChatRoomManager.getInstance().exitRoom();
        AppFacade.leaveChatRoom(chatRoomId);
        finish();
        if (isRoomOwner) {
            AnchorLiveEndActivity.start(this, TextUtils.isEmpty(str) ? getText(R.string.live_end).toString() : str, roomId, 1, reason);
        }
    }

    /**
     * Sends the trimmed input. No network, empty text or blocked text re-enable the send button
     * and stop. A built message clears the input at once, because sendMessage returns true before
     * the send result arrives.
     */
    private void onSendClick() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            countText.setClickable(true);
            ToastUtils.show((Object) getText(R.string.network_error_pls_wait_flag).toString());
            return;
        }
        if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
            countText.setClickable(true);
            return;
        }
        String content = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            countText.setClickable(true);
            return;
        }
        IMMessage message = createTextMessage(content);
        if (message == null) {
            countText.setClickable(true);
        } else if (sendMessage(message)) {
            clearInputText(true);
            countText.setClickable(true);
        }
    }

    protected IMMessage createTextMessage(String text) {
        LocalAntiSpamResult antiSpam = NIMClient.getService(MsgService.class).checkLocalAntiSpam(text, "");
        int operator = antiSpam.getOperator();
        // Only operator 2 blocks the text. Every other value builds a normal chat-room text
        // message; operator 1 builds it from the replaced content.
        if (operator == 0 || operator == 1 || operator != 2) {
            return ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, operator == 1 ? antiSpam.getContent() : text);
        }
        // Blocked text re-enables the send button and asks the user to rewrite it.
        countText.setClickable(true);
        ToastUtils.show((Object) getText(R.string.content_violation_pls_input_again).toString());
        return null;
    }

    private void clearInputText(boolean bold) {
        if (bold) {
            inputEditText.setText("");
        }
    }

    /**
     * Stamps the member type and the "is_super" value into the message, sends it, and returns true
     * at once while the result comes later. Success adds the message to the chat list and closes
     * the input bar. Failure code 13004 shows the self-muted toast and 13006 the all-muted toast.
     * Any other failure shows a retry toast and starts the reconnect timer.
     */
    @Override
    public boolean sendMessage(IMMessage imMessage) {

        ChatRoomMessage chatRoomMessage = (ChatRoomMessage) imMessage;
        ChatRoomExtHelper.putMemberTypeAndSuper(chatRoomMessage, chatRoomId, blindDateState);
        NimChatRoomManager.getInstance().sendMessage(chatRoomMessage).observe(this, new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object o) {
                handleResult((CommRespData) o);
            }

            public void handleResult(CommRespData<Boolean> respData) {
                if (respData != null) {
                    if (respData.success) {
                        if (LiveNewActivity.this.chatSession != null) {
                            LiveNewActivity.this.chatSession.insertMessage(chatRoomMessage);
                        }
                        if (LiveNewActivity.this.inputBarLayout.getVisibility() == View.VISIBLE) {
                            LiveNewActivity.this.normalBottomLayout.setVisibility(View.VISIBLE);
                            LiveNewActivity.this.inputBarLayout.setVisibility(View.GONE);
                            KeyboardUtils.hideKeyboard(LiveNewActivity.this, LiveNewActivity.this.inputEditText);
                        }
                    } else {
                        if (respData.errorCode != -1) {
                            int code = respData.errorCode;
                            FileLogger.log("sendMessageonFailed == " + code);
                            if (code == 13004) {
                                ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.you_already_mute).toString());
                            } else if (code == 13006) {
                                ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.all_mute).toString());
                            } else {
                                ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.network_fluctuation_pls_wait_try).toString());
                                System.currentTimeMillis();
                                LiveNewActivity.this.chatRoomConnectHelper.start();
                            }
                        } else {
                            FileLogger.log("sendMessageonFailed == " + respData.errorMsg);
                            ToastUtils.show((Object) LiveNewActivity.this.getText(R.string.network_fluctuation_pls_wait_try).toString());
                            System.currentTimeMillis();
                            LiveNewActivity.this.chatRoomConnectHelper.start();
                        }
                    }
                }
            }
        });
        return true;
    }


    /**
     * Pops the next SVGA URL and decodes it. A decoded effect replaces the view's content and
     * starts playing. A decode error moves on to the next URL as though the effect had finished.
     * Exceptions here are printed.
     */
    private void loadSvgaGift() {
        if (giftSvgaDrawable == null) {
            giftSvgaDrawable = new SVGAParser(this);

        }

        try {
            String svgaUrl = (String) giftSvgaLoader.pop();
            giftSvgaDrawable.decodeFromURL(new URL(svgaUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    giftEffectView.setVideoItem(videoItem);
                    giftEffectView.startAnimation();
                }

                @Override
                public void onError() {
                    onGiftEffectFinished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 申请连麦
    private void applyLinkMic() {
        // Posts the link-mic application for activityId. Success marks hasApplied, hides the apply
        // entry, shows the apply status and relabels the seat label chosen by "login_sex" as
        // applied. Failure re-enables the entry, and error 600100 also runs resetState.
        showLoading(false);
        LogHelper.log(TrackConstants.LIVE_APPLY_EVENT, TrackConstants.LIVE_APPLY_LABEL);
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.APPLY_LINK_MIC).param("access_token", token)
                .param("aid", "" + activityId);
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(CommonBean commonResult) {
                LiveNewActivity.this.hideLoading();
                LiveNewActivity.this.hasApplied = true;
                LiveNewActivity.this.applyLayout.setVisibility(View.GONE);
                LiveNewActivity.this.applyStatusText.setVisibility(View.VISIBLE);
                int sex = PreferenceStore.getInt("login_sex");
                if (sex == 1) {
                    LiveNewActivity.this.giftLabel.setText(LiveNewActivity.this.getText(R.string.already_apply).toString());
                    Drawable drawable = LiveNewActivity.this.getResources().getDrawable(R.drawable.live_invite_already);
                    LiveNewActivity.this.giftLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } else if (sex == 2) {
                    LiveNewActivity.this.femaleApplyText.setText(LiveNewActivity.this.getText(R.string.already_apply).toString());
                    Drawable drawable = LiveNewActivity.this.getResources().getDrawable(R.drawable.live_invite_already);
                    LiveNewActivity.this.femaleApplyText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                super.onError(apiException);
                LiveNewActivity.this.applyLayout.setClickable(true);
                int code = apiException.getCode();
                if (code == 600100) {
                    LiveNewActivity.this.resetState();
                }
                LiveNewActivity.this.hideLoading();
            }
        });
    }

    /**
     * Posts the link-mic exit for the room and the local account. On success, approve ends the
     * room; operation 0 withdraws an application unless the user already sits on a seat;
     * operations 1 and 2 leave the seat. On failure, operation 2 still leaves the seat, and the
     * others show the default error.
     */
    private void handleApplyResult(boolean approve, final int operation) {
        showLoading(false);
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.LINK_MIC_EXIT).param("access_token", token)
                .param("rid", "" + roomId)
                .param("uid", AppFacade.getAccountId());
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(CommonBean commonResult) {
                LiveNewActivity.this.hideLoading();
                if (approve) {
                    LiveNewActivity.this.applyApproved = true;
                    LiveNewActivity.this.finishLiveRoom(0);
                } else if (operation == 0) {
                    if (LiveNewActivity.this.hasActiveRenderer()) {
                        return;
                    }
                    LiveNewActivity.this.hasApplied = false;
                    LiveNewActivity.this.refreshModeControls(false);
                    LiveNewActivity.this.applyStatusText.setVisibility(View.GONE);
                    LiveNewActivity.this.giftLabel.setText(LiveNewActivity.this.getText(R.string.apply_linkmic).toString());
                    Drawable drawable = LiveNewActivity.this.getResources().getDrawable(R.drawable.live_invite_add);
                    LiveNewActivity.this.giftLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    LiveNewActivity.this.femaleApplyText.setText(LiveNewActivity.this.getText(R.string.apply_linkmic).toString());
                    LiveNewActivity.this.femaleApplyText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } else if (operation == 1 || operation == 2) {
                    LiveNewActivity.this.leaveSeat();
                }
            }

            @Override
            public void onError(ApiException apiException) {
                LiveNewActivity.this.applyLayout.setClickable(true);
                LiveNewActivity.this.hideLoading();
                if (operation == 2) {
                    LiveNewActivity.this.leaveSeat();
                } else {
                    super.onError(apiException);
                }
            }
        });
    }

    /**
     * Posts the seat request for the room. Success puts the local user on a seat; failures are
     * silent.
     */
    private void requestLeaveSeat() {
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.SEAT_REQUEST).param("access_token", token)
                .param("rid", "" + roomId);
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean o) {
                handleSuccess(o);
            }

            public void handleSuccess(CommonBean commonResult) {
                LiveNewActivity.this.audienceTakeSeat();
            }

            @Override
            public void onError(ApiException apiException) {

            }
        });
    }
    private LinearLayout topLayout;

    /**
     * Users whose seat details have loaded, host included. Hiding a guest removes their entries by
     * id.
     */
    private List<UserDetailBean> audioLinkUserList = new ArrayList<>();
    /**
     * Uids currently on the audio link.
     */
    private List<Long> trtcAudioLinkIdList = new ArrayList<>();


    /**
     * Loads a user's detail by RTC uid. With isInList the user joins the seated lists and is shown
     * on the card for their sex. If sex equals the detail's sex, the matching seat is also bound
     * when its main video is visible; with sex 0 only the card is filled. Without isInList that
     * sex's card hides and the user leaves audioLinkUserList.
     */
    private void loadUserDetail(long uid, int sex, boolean isInList) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.userInfoPath)
                .params("access_token", accessToken)
                .params("unique_id", "" + uid);
        request.execute(new ResponseCallback<UserDetailBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(UserDetailBean data) {
                handleUserDetail(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleUserDetail(UserDetailBean data) {
                if (isInList) {
                    // A reply for a uid that is no longer in pendingUserIds is dropped, so a
                    // user who left the link while this request was in flight is neither listed
                    // nor shown on a seat.
                    if (!pendingUserIds.contains(uid)) {
                        return;
                    }
                    data.setMute(false);
                    data.setAnchor(false);
                    audioLinkUserList.add(data);
                    audienceList.add(data);
                    if (data.getSex() == 1) {
                        if (sex == 1 && mHostMaleSeat.isMainVideoVisible()) {
                            syncHostMicState(uid, 1);
                            bindSeatUser(mHostMaleSeat, data.getId(), uid);
                        }
                        creatorDetail = data;
                        maleSeatLayout.setVisibility(View.VISIBLE);
                        maleNameText.setText(data.getName());
                        // The card shows province and age as "province·age".
                        malePlaceText.setText(data.getPlace().getProvince() + "·" + data.getAge());
                        giftLabel.setVisibility(View.GONE);
                        anchorAvatarIcon.setVisibility(View.GONE);
                        anchorAvatar3.setVisibility(View.GONE);
                        avatarView.setVisibility(View.GONE);
                        // The local user gets no flower or follow button on their own card.
                        backgroundImage.setVisibility(TextUtils.equals(data.getId(), AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
                        maleFollowIcon.setVisibility(TextUtils.equals(data.getId(),
                                AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
                        ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), maleAvatar, R.drawable.icon_user_default_avatar);
                        if (!TextUtils.equals(data.getId(), AppFacade.getAccountId())) {
                            if (data.getIs_follow() == 1) {
                                setFollowButton(true, maleFollowIcon);
                            } else {
                                setFollowButton(false, maleFollowIcon);
                            }
                        }

                        // Loads the reward avatars of the user now on the role-1 card.
                        loadSecondSeatRewards(data.getId());
                    } else if (data.getSex() == 2) {
                        if (sex == 2 && femaleHostUi.isMainVideoVisible()) {
                            syncHostMicState(uid, 2);
                            bindSeatUser(femaleHostUi, data.getId(), uid);
                        }

                        femaleUser = data;
                        femaleSeatLayout.setVisibility(View.VISIBLE);
                        femaleNameText.setText(data.getName());
                        femalePlaceText.setText(data.getPlace().getProvince() + "·" + data.getAge());
                        femaleApplyText.setVisibility(View.GONE);
                        femaleRewardCrown1.setVisibility(View.GONE);
                        femaleSeatAvatar2.setVisibility(View.GONE);
                        femaleSeatAvatar1.setVisibility(View.GONE);
                        femaleChatIcon.setVisibility(TextUtils.equals(data.getId(),
                                AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
                        femaleFollowText.setVisibility(TextUtils.equals(data.getId(),
                                AppFacade.getAccountId()) ? View.GONE : View.VISIBLE);
                        ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), femaleAvatar, R.drawable.icon_user_default_avatar);
                        if (!TextUtils.equals(data.getId(), AppFacade.getAccountId())) {
                            if (data.getIs_follow() == 1) {
                                setFollowButton(true, femaleFollowText);
                            } else {
                                setFollowButton(false, femaleFollowText);
                            }
                        }
                        loadThirdSeatRewards(data.getId());
                    }
                } else {
                    if (data.getSex() == 1) {
                        maleSeatLayout.setVisibility(View.GONE);
                        mHostMaleMicIcon.setVisibility(View.GONE);
                        giftLabel.setVisibility(View.VISIBLE);
                        mHostMaleMicIcon.setVisibility(View.GONE);
                        beautyLabelText.setVisibility(View.GONE);
                        creatorDetail = null;
                    } else if (data.getSex() == 2) {
                        femaleSeatLayout.setVisibility(View.GONE);
                        femaleLiveIcon.setVisibility(View.GONE);
                        femaleApplyText.setVisibility(View.VISIBLE);
                        femaleLiveIcon.setVisibility(View.GONE);
                        disableWomanGuestMaskText.setVisibility(View.GONE);
                        femaleUser = null;
                    }

                    for (int i = 0; i < audioLinkUserList.size(); i++) {
                        if (TextUtils.equals(data.getId(), audioLinkUserList.get(i).getId())) {
                            audioLinkUserList.remove(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * A followed user gets the send-message styling, otherwise the attention styling. Colours and
     * backgrounds switch on exclusive.
     */
    private void setFollowButton(boolean followed, TextView contentView) {
        if (followed) {
            contentView.setText(getText(R.string.send_message).toString());
            contentView.setBackgroundResource(exclusive ? R.drawable.live_send_message_exclusive_bg : R.drawable.all_white_bg_nine_shape);
            contentView.setTextColor(ContextCompat.getColor(this,
                    exclusive ? R.color.color_f8f763 : R.color.red_rose));
        } else {
            contentView.setText(getText(R.string.attention).toString());
            contentView.setBackgroundResource(exclusive ? R.drawable.attention_exclusive_bg_shape
                    : R.drawable.attention_bg_shape);
            contentView.setTextColor(ContextCompat.getColor(this,
                    exclusive ? R.color.color_664f09 : R.color.white));
        }
    }


    /*
     *  获取主播信息
     * */
    private void loadAnchorDetail(String userId, boolean reload) {
        // Loads a user's detail by user id and shows it as the host. The detail becomes
        // anchorDetail, is added to the seated lists marked as anchor, and fills both host cards
        // and the reward avatars. Audience members also get the follow button and the group
        // status. The blurred avatar variant is fetched into the disk cache.
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.userInfoPath)
                .params("access_token", accessToken)
                .params("user_id", userId);
        request.execute(new ResponseCallback<UserDetailBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(UserDetailBean data) {
                handleAnchorDetail(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                com.calvevik.common.log.file.FileLogger.log("getAnchorUserDetail onError account =" + userId);
            }

            public void handleAnchorDetail(UserDetailBean data) {
                anchorDetail = data;
                data.setAnchor(true);
                audioLinkUserList.add(data);
                audienceList.add(data);
                ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), anchorAvatar2, R.drawable.icon_user_default_avatar);
                anchorNameText2.setText(data.getName());
                anchorFollowText.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);
                anchorInfoLayout.setVisibility(View.VISIBLE);
                anchorGiftFlowerIcon.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);
                ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), anchorAvatar, R.drawable.icon_user_default_avatar);
                anchorNameText.setText(data.getName());
                LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) anchorNameText.getLayoutParams();
                nameParams.weight = 1;
                anchorNameText.setLayoutParams(nameParams);
                anchorTopBar.setBackgroundResource(exclusive ? R.drawable.live_top_anchor_exclusive_bg : R.drawable.live_top_anchor_general_bg);
                if (!isRoomOwner) {
                    if (data.getIs_follow() == 1) {
                        setFollowButton(true, anchorFollowText);
                    } else {
                        setFollowButton(false, anchorFollowText);
                    }
                    updateGroupStatus();
                }

                loadFirstSeatRewards(data.getId());

                // preload the avatar variant into the disk cache
                com.bumptech.glide.Glide.with(LiveNewActivity.this)
                        .load(data.getAvatar() + ServerConfig.blurLightSuffix)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).preload();
            }
        });
    }


    /**
     * Shows the group entry with joined or join text. A team missing from the local store is
     * queried first; a failed query leaves the entry unchanged.
     */
    private void updateGroupStatus() {
        if (TextUtils.isEmpty(teamId)) return;
        Team team = AppFacade.getUserStore().getTeamById(teamId);
        String isJoinGroup = "";
        if (team != null) {
            giftContainer.setVisibility(View.VISIBLE);
            groupStatusText.setBackgroundResource(exclusive ? R.drawable.exclusive_live_group_status_bg_shape : R.drawable.general_live_group_status_bg_shape);
            if (team.isMyTeam()) {
                isJoinGroup = getText(R.string.already_join_group).toString();
                groupStatusText.setText(isJoinGroup);
            } else {
                isJoinGroup = getText(R.string.join_group).toString();
                groupStatusText.setText(isJoinGroup);
            }
        } else {
            AppFacade.getUserStore().queryTeamById(teamId, new TeamQueryCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    if (success && result != null) {
                        giftContainer.setVisibility(View.VISIBLE);
                        groupStatusText.setBackgroundResource(exclusive ? R.drawable.exclusive_live_group_status_bg_shape
                                : R.drawable.general_live_group_status_bg_shape);
                        if (result.isMyTeam()) {
                            String isJoinGroup = getText(R.string.already_join_group).toString();
                            groupStatusText.setText(isJoinGroup);
                        } else {
                            String isJoinGroup = getText(R.string.join_group).toString();
                            groupStatusText.setText(isJoinGroup);
                        }
                    }
                }
            });
        }

    }


    /**
     * Loads the reward ranking of the user in this room and shows up to two avatars on the host
     * card: entry 0 in anchorRewardSecondAvatar together with the crown, entry 1 in
     * anchorRewardFirstAvatar. An empty list hides all three views; errors change nothing.
     */
    private void loadFirstSeatRewards(String creatorId) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.giftCategoriesPath)
                .params("access_token", accessToken)
                .params("uid", creatorId)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<RewardListBean>(dialogProvider, false, false) {

            @Override
            public void onSuccess(RewardListBean data) {
                handleRewardList(data);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleRewardList(RewardListBean data) {
                if (data.getList().size() > 0) {
                    for (int i = 0; i < data.getList().size(); i++) {
                        if (i == 0) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(0)).getAvatar(), anchorRewardSecondAvatar, R.drawable.icon_user_default_avatar);
                            anchorRewardSecondAvatar.setVisibility(View.VISIBLE);
                            anchorRewardCrownIcon.setVisibility(View.VISIBLE);
                        }
                        if (i == 1) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(1)).getAvatar(), anchorRewardFirstAvatar, R.drawable.icon_user_default_avatar);
                            anchorRewardFirstAvatar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    anchorRewardSecondAvatar.setVisibility(View.GONE);
                    anchorRewardCrownIcon.setVisibility(View.GONE);
                    anchorRewardFirstAvatar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same as loadFirstSeatRewards, for the role-1 card: entry 0 goes to avatarView with
     * anchorAvatarIcon, entry 1 to anchorAvatar3.
     */
    private void loadSecondSeatRewards(String creatorId) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.giftCategoriesPath)
                .params("access_token", accessToken)
                .params("uid", creatorId)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<RewardListBean>(dialogProvider, false, false) {

            @Override
            public void onSuccess(RewardListBean data) {
                handleRewardList(data);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleRewardList(RewardListBean data) {
                if (data.getList().size() > 0) {
                    for (int i = 0; i < data.getList().size(); i++) {
                        if (i == 0) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this,
                                    (data.getList().get(0)).getAvatar(),
                                    avatarView, R.drawable.icon_user_default_avatar);
                            avatarView.setVisibility(View.VISIBLE);
                            anchorAvatarIcon.setVisibility(View.VISIBLE);
                        }
                        if (i == 1) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this,
                                    (data.getList().get(1)).getAvatar(),
                                    anchorAvatar3, R.drawable.icon_user_default_avatar);
                            anchorAvatar3.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    avatarView.setVisibility(View.GONE);
                    anchorAvatarIcon.setVisibility(View.GONE);
                    anchorAvatar3.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same again for the role-2 card: entry 0 goes to femaleSeatAvatar1 with femaleRewardCrown1,
     * entry 1 to femaleSeatAvatar2.
     */
    private void loadThirdSeatRewards(String creatorId) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.giftCategoriesPath)
                .params("access_token", accessToken)
                .params("uid", creatorId)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<RewardListBean>(dialogProvider, false, false) {

            @Override
            public void onSuccess(RewardListBean data) {
                handleRewardList(data);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleRewardList(RewardListBean data) {
                if (data.getList().size() > 0) {
                    for (int i = 0; i < data.getList().size(); i++) {
                        if (i == 0) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(0)).getAvatar(), femaleSeatAvatar1, R.drawable.icon_user_default_avatar);
                            femaleSeatAvatar1.setVisibility(View.VISIBLE);
                            femaleRewardCrown1.setVisibility(View.VISIBLE);
                        }
                        if (i == 1) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(1)).getAvatar(), femaleSeatAvatar2, R.drawable.icon_user_default_avatar);
                            femaleSeatAvatar2.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    femaleSeatAvatar1.setVisibility(View.GONE);
                    femaleRewardCrown1.setVisibility(View.GONE);
                    femaleSeatAvatar2.setVisibility(View.GONE);
                }
            }
        });
    }


    /*
     * 关注用户
     * */
    private void followUser(String account, String key, int sex, boolean isAnchor) {
        // Follows account with status 1. On success, isAnchor updates the host button; otherwise
        // sex picks the role-1 or role-2 button. The cached detail is marked followed, an
        // attention message naming key as the target is sent, and the local user is refreshed.
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.userFollowPath)
                .params("access_token", accessToken)
                .params("user_id", account)
                .params("status", "1");
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean data) {
                handleFollowResult(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleFollowResult(CommonBean data) {
                if (isAnchor) {
                    setFollowButton(true, anchorFollowText);
                    anchorDetail.setIs_follow(1);
                } else {
                    if (sex == 1) {
                        setFollowButton(true, maleFollowIcon);
                        creatorDetail.setIs_follow(1);
                    } else if (sex == 2) {
                        setFollowButton(true, femaleFollowText);
                        femaleUser.setIs_follow(1);
                    }

                }
                sendAttentionMessage(account, key);
                UserSession.getInstance().refreshUser(false);
            }
        });
    }

    /**
     * Sends gift id 0, which the reward strip draws as a flower, to account in this room without a
     * dialog. Success runs clearState; error 600100 runs resetState.
     */
    private void checkRoomAccess(String account) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.roomSendGiftPath)
                .params("access_token", accessToken)
                .params("id", "0")
                .params("uid", account)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean data) {
                handleClearResult(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                if (e.getCode() == 600100) {
                    resetState();
                }
            }

            public void handleClearResult(CommonBean data) {
                clearState();
            }
        });
    }
    private boolean isFirstCreate;

    /**
     * 直播间在线用户
     *
     */
    private void loadOnlineUsers(boolean isOpenTimer) {
        //暂停聊天室用户刷新
        chatRoomMemberHelper.stop(false);
        // Exclusive rooms have no online strip, and the refresh timer stays stopped there.
        if (exclusive) return;
        String access_token = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomChatRoomUserPath)
                .param("access_token", access_token)
                .param("room_id", chatRoomId)
                .param("sex", "0")
                .param("rid", "" + roomId2)
                .param("with_filter", "0")
                .param("order", "0")
                .param("page", "1")
                .param("limit", "100")
                .execute(new ResponseCallback<LiveOnlineUserBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveOnlineUserBean data) {
                        handleOnlineUsers(data);
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        if (isOpenTimer) chatRoomMemberHelper.start();
                    }

                    // Shows at most the first three users of page one (100 are requested); an
                    // empty list hides the strip.
                    public void handleOnlineUsers(LiveOnlineUserBean liveOnlineUserBean) {
                        List<LiveOnlineUserBean.ListBean> listBeans = new ArrayList<>();
                        if (liveOnlineUserBean.getList().size() > 0) {
                            for (int i = 0; i < liveOnlineUserBean.getList().size(); i++) {
                                if (i < 3) {
                                    listBeans.add(liveOnlineUserBean.getList().get(i));
                                }
                            }

                            onlineUserList.setVisibility(View.VISIBLE);
                            onlineUserAdapter.setList(listBeans);
                        } else {
                            onlineUserList.setVisibility(View.INVISIBLE);
                        }

                        // The timer restarts after the load when the caller asked for it, on
                        // success here and on error in onError.
                        if (isOpenTimer){
                            chatRoomMemberHelper.start();
                        }
                    }
                });
    }

    /**
     * This step only loads the link-mic apply list here.
     */
    @Override
    protected void readIntentExtras() {
        loadAudienceApplyList();
    }

    /**
     * 连麦用户列表
     */
    private void loadAudienceApplyList() {
        String access_token = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.baseUrl + ApiUrls.wheatListPath)
                .param("access_token", access_token)
                .param("rid", roomId2 + "")
                .param("page", "1")
                .param("limit", "1000")
                .execute(new ResponseCallback<AudienceApplyBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(AudienceApplyBean data) {
                        handleAudienceApplies(data);
                    }

                    @Override
                    public void onError(ApiException apiException) {

                    }

                    // With applicants, the count banner replaces the manage icon and shows the
                    // last applicant's avatar, with the count followed by the waiting text. An
                    // empty list brings the icon back. Errors change nothing.
                    public void handleAudienceApplies(AudienceApplyBean beanList) {
                        if (beanList.getList().size() > 0) {
                            applyLayout2.setVisibility(View.VISIBLE);
                            audienceManageIcon.setVisibility(View.GONE);
                            ImageLoader.load(LiveNewActivity.this, beanList.getList().get(beanList.getList().size() - 1).getAvatar(), applyAvatar, R.drawable.icon_user_default_avatar);
                            applyCountText.setText(beanList.getList().size() + getText(R.string.people_wait).toString());
                        } else {
                            applyLayout2.setVisibility(View.GONE);
                            audienceManageIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /**
     * 删除连麦用户申请
     */
    private void removeAudienceApply(int aid) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomV1UpperWheatPath)
                .param("access_token", accessToken)
                .param("aid", aid + "")
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                    }

                    @Override
                    public void onSuccess(CommonBean data) {
                        handleSuccess(data);
                    }

                    // The apply list is reloaded after a removal.
                    public void handleSuccess(CommonBean object) {
                        loadAudienceApplyList();
                    }
                });
    }

    /**
     * 邀请用户
     *
     * @param userIds
     * @param ivitationType 1-用户 2-群组
     */
    private void inviteMembers(String userIds, int ivitationType) {
        // Type 1 sends the ids as users and type 2 as teams; any other type sends neither field.
        // Success shows a toast.
        String access_token = PreferenceStore.getString2("access_token");

        HttpParams httpParams = new HttpParams();
        if (ivitationType == 1) {
            httpParams.put("user_ids", userIds);
            httpParams.put("team_ids", "");
        } else if (ivitationType == 2) {
            httpParams.put("user_ids", "");
            httpParams.put("team_ids", userIds);
        }

        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomBatchDeliverPath)
                .param("access_token", access_token)
                .param("rid", roomId2 + "")
                .params(httpParams)
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleSuccess(data);
                    }

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                    }

                    public void handleSuccess(CommonBean object) {
                        ToastUtils.show((Object) getText(R.string.send_success).toString());
                    }
                });
    }

    /**
     * 设置禁言
     *
     * @param userId 用户NIM id
     * @param isMute 0-取消，其他-禁言
     */
    private void setUserMute(String userId, int isMute) {

        // A non-zero isMute sends status 1. The success toast matches the request that was sent.
        String access_token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.baseUrl + ApiUrls.roomMutePath)
                .param("access_token", access_token)
                .param("uid", userId)
                .param("status", isMute == 0 ? "0" : "1")
                .param("rid", "" + roomId2)
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleSuccess(data);
                    }

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                    }

                    public void handleSuccess(CommonBean commonBean) {
                        if (isMute == 0) {
                            ToastUtils.show((Object) getText(R.string.already_remove_mute).toString());
                        } else {
                            ToastUtils.show((Object) getText(R.string.already_mute_ten_min).toString());
                        }
                    }
                });
    }

    /**
     * 进房提示横幅
     *
     */
    private void showEnterBanner(String avatar) {
        // Slides the banner right by the screen width minus sw_dp_74 and back again.
        // AnimatorSet.setDuration gives each half 2000 ms, 4 s in all. A banner that is still
        // showing is cancelled first, and onAnimationEnd hides the new one when it is done.
        int screenwidth = ScreenUtils.getScreenWidth(this);
        ImageLoader.load(this, avatar, applyAnimAvatar, R.drawable.icon_user_default_avatar);

        if (applyAnimLayout.getVisibility() == View.VISIBLE) {
            animatorSet.cancel();
            applyAnimLayout.setVisibility(View.GONE);
            animatorSet = null;
        }

        applyAnimLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(applyAnimLayout, "translationX", 0, screenwidth - getResources().getDimension(R.dimen.sw_dp_74));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(applyAnimLayout, "translationX", screenwidth - getResources().getDimension(R.dimen.sw_dp_74), 0);
        animatorSet = new AnimatorSet();

        animatorSet.playSequentially(animator, animator2);
        animatorSet.setDuration(2000);
        animatorSet.addListener(this);
        animatorSet.start();

    }

    /**
     * Sends a chat-room attention message from the local account to userId, with name as the
     * target name. It goes through sendMessage, so it appears in the chat list once the send
     * succeeds.
     */
    private void sendAttentionMessage(String userId, String name) {
        UserInfo userInfo = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        AttentionAttachment mAttentionAttachment = new AttentionAttachment();
        mAttentionAttachment.setIcon(userInfo.getAvatar());
        mAttentionAttachment.setName(userInfo.getName());
        mAttentionAttachment.setId(AppCore.getAccountId());
        mAttentionAttachment.setSessionId(chatRoomId);
        mAttentionAttachment.setSessionType(10002);
        mAttentionAttachment.setToId(userId);
        mAttentionAttachment.setToName(name);

        IMMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, mAttentionAttachment);
        sendMessage(message);
    }

    /**
     * 用户管理
     */
    private void showInviteManageDialog(int tab) {
        LogHelper.log(TrackConstants.CATEGORY, TrackConstants.ACTION);
        InviteManageDialogFragment dialog = new InviteManageDialogFragment(roomId2, chatRoomId, tab);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Bottom sheet that also receives the time of the last seat take.
     */
    private void showBottomDialog() {
        AudienceOperateDialog dialog = new AudienceOperateDialog(this, lastActionTime);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showLiveRoomBanDialog() {
        LiveRoomBanNewDialogFragment dialog = new LiveRoomBanNewDialogFragment(roomId2);
        dialog.show(getSupportFragmentManager(), "LiveRoomBanNewDialogFragment");
    }

    /**
     * Share sheet for the host; nothing opens while the host detail is missing.
     */
    private void showUserInfoDialog() {
        if (anchorDetail == null)
            return;

        ShareDialog dialog = new ShareDialog(this, anchorDetail.getAvatar(), anchorDetail.getName(), chatRoomId, "" + roomId2);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * @param id    用户id
     * @param name  用户昵称
     */
    private void showUserActionDialog(String id, String name) {
        RewardListDialog dialog = null;
        dialog = new RewardListDialog(this, id, roomId2, name);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();

    }

    private void showMemberListDialog(String id, List<UserDetailBean> userList, int type) {
        SendGiftDialog dialog = null;

        dialog = new SendGiftDialog(this, id, userList, roomId2, type, false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Handles EventBus messages from the room's dialogs on the main thread, keyed by type code;
     * codes not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent message) {
        FileLogger.log("onMsgEvent ===" + message);

        switch (message.getType()) {
            case 2: {
                removeAudienceApply(message.getAid());
                break;
            }
            // The owner ends the room. A seated or applied audience member first posts the exit
            // with approve, which then ends the room.
            case 5: {
                applyApproved = true;
                if (isRoomOwner) {
                    finishLiveRoom(0);
                } else if (hasActiveRenderer() || hasApplied) {
                    handleApplyResult(true, 0);
                }
                break;
            }
            // The boolean is true for mic on. updateMuteState receives its inverse, and the mute
            // icon of the user's own seat hides while the mic is on.
            case 7: { //同步麦克风图标
                updateMuteState(!message.isBooleanResult());
                if (blindDateMode == 1) {
                    mHostMaleMicIcon.setVisibility(message.isBooleanResult() ? View.GONE : View.VISIBLE);
                } else if (blindDateMode == 2) {
                    femaleLiveIcon.setVisibility(message.isBooleanResult() ? View.GONE : View.VISIBLE);
                }
                break;
            }
            // Sends the disconnect notice only to a user who sits on a seat.
            case 8: {
                for (int i = 0; i < audienceList.size(); i++) {
                    if (TextUtils.equals(audienceList.get(i).getId(), message.getUserId())) {
                        CustomNotificationSender.getInstance().sendDisconnectMic(chatRoomId, message.getUserId());
                        break;
                    }
                }
                break;
            }
            case 9: {

                // For the host, true means mic on. For a guest, it sends the cancel-mute or
                // set-mute notice to that user.
                if (message.isAnchor()) {
                    if (message.isBooleanResult()) {
                        anchorMicIcon.setVisibility(View.GONE);
                    } else {
                        anchorMicIcon.setVisibility(View.VISIBLE);
                    }

                    updateMuteState(!message.isBooleanResult());
                } else {
                    if (message.isBooleanResult()) {
                        CustomNotificationSender.getInstance().sendPushMicNotification(chatRoomId, message.getUserId()
                                , 0, PushMicNotificationType.ANCHOR_NOTICE_USER_CANCEL_MUTE.getCode());
                    } else {
                        CustomNotificationSender.getInstance().sendPushMicNotification(chatRoomId, message.getUserId()
                                , 0, PushMicNotificationType.ANCHOR_NOTICE_USER_SET_MUTE.getCode());
                    }
                }
                break;
            }
            case 10: {

                setUserMute(message.getUserId(), message.getTime());

                break;
            }
            case 11: {
                break;
            }
            case 13: {
                showMemberListDialog("", message.getUserDetailDatas(), 1);
                break;
            }
            case 14: {
                handleStateUpdate(message.getUserId(), TextUtils.equals(message.getUserId(), AppFacade.getAccountId()), message.isBooleanResult());
                break;
            }
            case 100: {
                if (!message.isBooleanResult()) {
                    normalBottomLayout.setVisibility(View.VISIBLE);
                    inputBarLayout.setVisibility(View.GONE);
                }
                break;
            }
            case 16: {
                resetState();
                break;
            }
            // A follow state changed. A user who is not seated only gets an attention message,
            // when the event asks for one. For seated users, the matching card's button and cached
            // detail follow the boolean, with an attention message when asked and followed.
            case 15: {//关注状态变化
                boolean isFollow = false;
                for (int i = 0; i < audienceList.size(); i++) {
                    if (TextUtils.equals(audienceList.get(i).getId(), message.getUserId())) {
                        isFollow = true;
                    }
                }
                if (!isFollow) {
                    if (message.isSendCustomMessage()) {
                        sendAttentionMessage(message.getUserId(), message.getName());
                    }
                    return;
                }
                for (int j = 0; j < audienceList.size(); j++) {
                    if (!audienceList.get(j).isAnchor()) {
                        if (TextUtils.equals(audienceList.get(j).getId(), message.getUserId())) {
                            if (audienceList.get(j).getSex() == 1) {
                                if (creatorDetail != null) {
                                    if (message.isBooleanResult()) {
                                        setFollowButton(true, maleFollowIcon);
                                        creatorDetail.setIs_follow(1);
                                        if (message.isSendCustomMessage()) {
                                            sendAttentionMessage(creatorDetail.getId(), creatorDetail.getName());
                                        }
                                    } else {
                                        setFollowButton(false, maleFollowIcon);
                                        creatorDetail.setIs_follow(0);
                                    }
                                }
                            } else if (audienceList.get(j).getSex() == 2) {
                                if (femaleUser != null) {
                                    if (message.isBooleanResult()) {
                                        setFollowButton(true, femaleFollowText);
                                        femaleUser.setIs_follow(1);
                                        if (message.isSendCustomMessage()) {
                                            sendAttentionMessage(femaleUser.getId(), femaleUser.getName());
                                        }
                                    } else {
                                        setFollowButton(false, femaleFollowText);
                                        femaleUser.setIs_follow(0);
                                    }
                                }
                            }
                        }
                    } else {
                        if (anchorDetail != null) {
                            if (TextUtils.equals(audienceList.get(j).getId(), message.getUserId())) {
                                if (message.isBooleanResult()) {
                                    setFollowButton(true, anchorFollowText);
                                    anchorDetail.setIs_follow(1);
                                    if (message.isSendCustomMessage()) {
                                        sendAttentionMessage(anchorDetail.getId(), anchorDetail.getName());
                                    }
                                } else {
                                    setFollowButton(false, anchorFollowText);
                                    anchorDetail.setIs_follow(0);
                                }
                            }
                        }
                    }
                }

                break;
            }
            // Shows a user's details; the last argument says whether they are seated.
            case 17: {
                if (AppUtils.isFastDoubleClick()) return;
                boolean isAnchor = TextUtils.equals(message.getUserId(), AppFacade.getAccountId());
                boolean followed = false;
                for (int i = 0; i < audienceList.size(); i++) {
                    if (TextUtils.equals(message.getUserId(), audienceList.get(i).getId())) {
                        followed = true;
                    }
                }
                handleStateUpdate(message.getUserId(), isAnchor, followed);
                break;
            }
            case 18: {//@群成员
                normalBottomLayout.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                inputEditText.setText("@" + message.getName() + " ");
                // Opens the input with "@name " and places the cursor after it; the name length
                // plus 2 covers the @ and the trailing space.
                inputEditText.setSelection(message.getName().length() + 2);
                KeyboardUtils.showKeyboard(this, inputEditText);
                break;
            }
            case 23: {
                UserSession.getInstance().refreshUser(false);
                break;
            }
            case 36: {
                inviteMembers(message.getUserId(), 1);
                break;
            }
            case 37: {
                inviteMembers(message.getUserId(), 2);
                break;
            }

            case 35: {
                giftContainer.setVisibility(View.GONE);
                break;
            }
            case 38: {
                giftContainer.setVisibility(message.isBooleanResult() ? View.VISIBLE : View.GONE);
                break;
            }
            case 6: {
                handleApplyResult(false, 1);
                break;
            }
            case 12: {
                // An invitation from this room's creator puts the local user on a seat, unless the
                // room is already being left.
                if (TextUtils.equals(message.getAnchorAccount(), chatRoomInfo.getCreator())) {
                    if (applyApproved) {
                        return;
                    }
                    audienceTakeSeat();
                }

                break;
            }
            case 47: {//主持人切换房间，进入最新直播间
                if (!TextUtils.equals(message.getAnchorAccount(), chatRoomInfo.getCreator())) {
                    FileLogger.log("onMsgEvent EventType.FORTY_SEVEN finish()== ");
                    finish();

                    // Runs only when the anchor account differs from this room's creator. The
                    // owner passes roomId on to the new room; other users pass 0.
                    int mode = isRoomOwner ? roomId : 0;
                    ActivityNavigator.startLiveRoom(this, message.getLiveData(), message.liveType, isRoomOwner, mode, false);
                }
                break;
            }
        }
    }

    /**
     * The owner and seated users confirm through a dialog. A pending applicant withdraws through
     * the exit API with approve, which then ends the room. Anyone else leaves at once.
     */
    private void handleExit() {
        if (isRoomOwner) {
            new ExitLiveDialog(this, getText(R.string.anchor_exit_live_hint).toString()).show();
        } else if (hasActiveRenderer()) {
            new ExitLiveDialog(this, getText(R.string.audience_exit_live_hint).toString()).show();
        } else if (hasApplied) {
            handleApplyResult(true, 0);
        } else {
            applyApproved = true;
            FileLogger.log("closeLiveRoom onExitedChatRoom ===>");
            finishLiveRoom(0);
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * The banner is done: it is hidden and the animation reference cleared.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        applyAnimLayout.setVisibility(View.GONE);
        animatorSet = null;
    }

    /**
     * Creates the third-platform share API for this room and registers the app id with it.
     */
    private void registerWeChat() {
        thirdPlatformCallback = WechatApiFactory.create(this, "YOUR_WECHAT_APP_ID", true);
        thirdPlatformCallback.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Returns the last seated female guest who is not the local user; without one, the last host
     * entry; empty when neither exists. Example: [host A, male B, female C] gives C, and [host A,
     * male B] gives A.
     */
    private String findChatPartnerId() {
        boolean isFemaleUp = false;
        String targetId = "";

        for (int i = 0; i < audienceList.size(); i++) {
            if (!TextUtils.equals(audienceList.get(i).getId(), AppFacade.getAccountId()) && !audienceList.get(i).isAnchor()) {
                if (audienceList.get(i).getSex() == 2) {
                    targetId = audienceList.get(i).getId();
                    isFemaleUp = true;
                }
            }
        }

        if (!isFemaleUp) {
            for (int j = 0; j < audienceList.size(); j++) {
                if (audienceList.get(j).isAnchor()) {
                    targetId = audienceList.get(j).getId();
                }
            }
        }

        return targetId;
    }

    /**
     * Resumes the invitation list and the reward strip. In the first branch, a seated user whose
     * local video was muted restarts the camera or local video and the publishing flag. That user
     * unmutes audio unless the session keeps it muted, and hears remote streams again. Other users
     * only unmute remote streams. The other branch only re-enables muted local video.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (invitationLayout != null) {
            invitationLayout.onResume();
        }

        if (rewardLayout != null) {
            rewardLayout.resume();
        }

        if (!isFirstCreate) {
            if (hasActiveRenderer()) {//连麦用户

                if (getLiveSession().isLocalVideoMuted()) {
                    getLiveSession().setLocalVideoMuted(false);
                    getLiveState().setPublishing(true);
                    if (AgoraConfig.enabled) {
                        getCameraManager().startCapture();
                        getRtcEngine().muteLocalVideoStream(false);
                    } else {
                        getRtcEngine().enableLocalVideo(true);
                    }
                    if (!getLiveSession().isLocalAudioMuted()) {
                        getRtcEngine().muteLocalAudioStream(false);
                    }
                    getRtcEngine().muteAllRemoteAudioStreams(false);
                    getRtcEngine().muteAllRemoteVideoStreams(false);
                }
            } else {
                getRtcEngine().muteAllRemoteAudioStreams(false);
                getRtcEngine().muteAllRemoteVideoStreams(false);
            }
        } else {
            // 首次进入时开启本地视频
            isFirstCreate = false;
            if (getLiveSession().isLocalVideoMuted()) {
                getLiveSession().setLocalVideoMuted(false);
                getRtcEngine().enableLocalVideo(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardLayout != null) {
            rewardLayout.pause();
        }
        if (invitationLayout != null) {
            invitationLayout.onPause();
        }
    }
    private TextView tipText;
    /**
     * Subscription of the chat-message poll started by startPolling.
     */
    private Disposable micDisposable;
    /**
     * Grant flags and result count for the current requestPermissions call.
     */
    private boolean audioPermissionGranted;
    private boolean isSeatInvited;
    private int permissionResultCount;

    /**
     * Acts only while the app is in the background. A seated, publishing user stops the camera,
     * mutes local audio and video, and mutes all remote streams. Other users only mute remote
     * streams. The banner animation is cancelled either way.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (hasActiveRenderer()) {
            if (getLiveState().isPublishing() && MainApplication.isInBackground) {
                getLiveState().setPublishing(false);
                getLiveSession().setLocalVideoMuted(true);

                if (AgoraConfig.enabled) {
                    getCameraManager().stopCapture();
                    getRtcEngine().muteLocalVideoStream(true);
                } else {
                    getRtcEngine().enableLocalVideo(false);
                }
                getRtcEngine().muteLocalAudioStream(true);
                getRtcEngine().muteAllRemoteAudioStreams(true);
                getRtcEngine().muteAllRemoteVideoStreams(true);
            }
        } else {
            if (MainApplication.isInBackground) {
                getRtcEngine().muteAllRemoteAudioStreams(true);
                getRtcEngine().muteAllRemoteVideoStreams(true);
            }
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * super.finish runs first, then the room is torn down. That covers timers and disposables,
     * custom capture if the seat was publishing, rewards and chat polling. It also covers the NIM
     * room, invitations, EventBus and observers, the in-room flag and the chat list.
     */
    @Override
    public void finish() {
        super.finish();
        releaseResources();
        if (AgoraConfig.enabled && hasActiveRenderer() && !captureStopped && !MainApplication.isInBackground) {
            stopCustomCapture();
        }
        if (rewardLayout != null) {
            rewardLayout.clearRewards();
        }
        stopPolling();
        NimChatRoomManager.getInstance().exitRoom();
        if (invitationLayout != null) {
            invitationLayout.release();
        }
        EventBus.getDefault().unregister(this);
        observeChatRoomEvents(false);
        PreferenceStore.putBoolean("in_live_room", false);
        if (chatSession != null) {
            chatSession.destroy();
            chatSession = null;
        }
        if (eventDisposable != null) {
            eventDisposable.dispose();
            eventDisposable = null;
        }
        if (chatMessageDispatcher != null) {
            chatMessageDispatcher.stopAll(true);
        }
        if (chatRoomConnectHelper != null) {
            chatRoomConnectHelper.stop(true);
        }
        if (chatRoomMemberHelper != null) {
            chatRoomMemberHelper.stop(true);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {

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

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage peerMessage) {

    }


    /**
     * Walks the view tree. Every view except an EditText hides the keyboard on touch, and returns
     * false so the touch still reaches the view.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(LiveNewActivity.this);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);

            }

        }

    }

    /**
     * Hides the keyboard using the focused view's window token; without a focused view nothing
     * happens.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Opens the group chat when the local user is in the team, and otherwise asks to join. A team
     * missing from the cache is fetched first; a failed fetch hides the group entry and shows the
     * disbanded toast.
     */
    private void enterGroupChat() {
        if (teamId != null) {
            Team team = TeamCache.getInstance().getTeam(teamId);
            if (team != null) {
                if (team.isMyTeam()) {
                    GroupMessageActivity.openChat(this, teamId, true);
                } else {
                    requestJoinTeam(teamId);
                }
            } else {
                TeamCache.getInstance().fetchTeam(teamId, new TeamQueryCallback() {
                    @Override
                    public void onResult(boolean success, Object result, int code) {
                        handleTeamResult(success, (Team) result, code);
                    }

                    public void handleTeamResult(boolean success, Team result, int code) {
                        if (success && result != null) {
                            if (result.isMyTeam()) {
                                GroupMessageActivity.openChat(LiveNewActivity.this, teamId, false);
                            } else {
                                requestJoinTeam(teamId);
                            }
                        } else {
                            giftContainer.setVisibility(View.GONE);
                            ToastUtils.show((Object) LiveNewActivity.this.getText(com.calvevik.date.R.string.group_is_disband).toString());
                        }
                    }
                });
            }
        }
    }


    /**
     * Posts a join request for the team. Success marks the group as joined; error 400008 opens the
     * verification dialog.
     */
    private void requestJoinTeam(String teamId) {
        LogHelper.log(LogTags.TAG, LogTags.EVENT);
        String accessToken = PreferenceStore.getString("access_token");
        ((PostRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.teamJoinPath).params("access_token", accessToken)
                .params("team_id", teamId)).execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean data) {
                onJoined(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                if (e.getCode() == 400008) {
                    GroupVerificationDialog dialog = new GroupVerificationDialog(context, teamId);
                    dialog.show();
                }
            }

            public void onJoined(CommonBean data) {
                groupStatusText.setText(LiveNewActivity.this.getText(com.calvevik.date.R.string.already_join_group).toString());
            }
        });
    }


    // Moves one queued message into the chat list every 600 ms until the queue is empty.
    private void startPolling() {
        // Disposing any previous poll first keeps a single drain running.
        if (micDisposable != null) {
            micDisposable.dispose();
            micDisposable = null;
        }
        // The first tick fires at once, and ticks are observed on the main thread, so chatSession
        // is only touched there.
        micDisposable = Observable.interval(0, 600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (giftPlayerHelper.isEmpty()) {
                            giftPlayerHelper.clear();
                            stopPolling();
                        } else {
                            chatSession.addMessage(giftPlayerHelper.poll());
                        }
                    }
                });
    }

    protected void stopPolling() {
        if (micDisposable != null) {
            micDisposable.dispose();
            micDisposable = null;
        }
    }


    /**
     * 邀请选择麦位，先申请权限
     */
    private void requestPermissions(final String audio, final String seatInvite) {
        // Called with the camera permission as audio and the record-audio permission as
        // seatInvite. requestEach reports the two results one at a time. applyLinkMic runs once
        // both grants have been seen, and the flags reset. Any denial re-enables the apply entry,
        // and after the second result the tips list the denied permissions.
        permissionResultCount = 0;
        final List<String> deniedPermissions = new ArrayList<>();
        new RxPermissions(this)
                .requestEach(audio, seatInvite)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        permissionResultCount++;

                        if (permission.granted) {
                            if (permission.name.equals(audio)) {
                                audioPermissionGranted = true;
                            } else if (permission.name.equals(seatInvite)) {
                                isSeatInvited = true;
                            }
                            if (audioPermissionGranted && isSeatInvited) {
                                audioPermissionGranted = false;
                                isSeatInvited = false;
                                applyLinkMic();
                            } else {
                                applyLayout.setClickable(true);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，但未选中『不再询问』
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                            applyLayout.setClickable(true);
                        } else {
                            deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                            applyLayout.setClickable(true);
                        }
                        if (permissionResultCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(LiveNewActivity.this, new ArrayList<>(deniedPermissions));
                        }
                    }
                });
    }

    private void updateText(String text, boolean show, boolean animate) {
    }

    private void resetState() {
    }

    private void refreshState() {
    }

    private void updateMode(int mode) {
    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }

    @Override
    public void onItemReplayClick(String account) {
    }

    @Override
    public void onInputPanelExpand() {
    }

    @Override
    public void shouldCollapseInputPanel() {
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    @Override
    public void onUpdateShockTime() {
    }

    @Override
    public void openCallVoiceVideo(int mode) {
    }

    @Override
    public void sendGroupSendTextMessage(String account) {
    }

    @Override
    public void sendGroupSendAudioMessage(File file, long duration) {
    }

    @Override
    public boolean checkMaleResendStatus() {
        return false;
    }

    @Override
    public void onAitMessage(String uniqueId, String content) {
    }

    @Override
    public void setResendMessageRemoteExt(IMMessage message) {
    }

    @Override
    public void checkIsSendPaidMessage(long matchAccount) {
    }


    @Override
    public void onStreamMessage(int uid, int streamId, byte[] bytes) {

    }

    // ---- Members the merged pieces call that no piece declared ----

    /** Whether this room's local stream is being published (the camera runs for it). */
    public static class LiveState {
        private boolean publishing;

        public boolean isPublishing() {
            return publishing;
        }

        public void setPublishing(boolean publishing) {
            this.publishing = publishing;
        }
    }

    /**
     * Publishing flag read and written by onResume, onStop, switchToHost, onRoomEntered and
     * stopCustomCapture.
     */
    private final LiveState liveState = new LiveState();
    private boolean chatRoomJoined;
    private boolean roomActive;
    /** True once the custom camera capture was stopped, so finish() does not stop it twice. */
    private boolean captureStopped;
    /** The entered room's id (logged when the owner leaves). */
    private int rid;

    public LiveState getLiveState() {
        return liveState;
    }

    /** The chat room was entered: remember the room id, start publishing if on a seat, and show the room's chat. */
    private void onRoomEntered() {
        rid = roomId2;
        liveState.setPublishing(hasActiveRenderer());
        initChatSession();
    }

    private void setChatRoomJoined(boolean joined) {
        chatRoomJoined = joined;
    }

    private void setRoomActive(boolean active) {
        roomActive = active;
    }

    /** After a gift to this account or a cleared reply: the local state is refreshed. */
    private void clearState() {
        resetState();
        refreshState();
    }

    /** A user in the room was tapped: shows their details (reloaded when they are on a seat). */
    private void handleStateUpdate(String userId, boolean isSelf, boolean onSeat) {
        // An empty id shows nothing. A reload is requested only for a seated user who is not the
        // local account.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        loadAnchorDetail(userId, onSeat && !isSelf);
    }

    /** An occupied seat from the server's seat list: reconciles it with what the seat shows. */
    private void showSeatUser(LiveVideoController seatView, long uniqueId, int sex, LiveSeatInfo info) {
        contrastSeatInfo(seatView, uniqueId, sex, info);
    }

    /** Leaves the room (reason 0: the first chat-room entry failed). */
    private void exitRoom(int reason) {
        FileLogger.log("exitRoom reason=" + reason);
        setRoomActive(false);
        setChatRoomJoined(false);
        finish();
    }

    /** Stops the room's timers before the activity goes. */
    private void releaseResources() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
        if (eventDisposable != null) {
            eventDisposable.dispose();
            eventDisposable = null;
        }
        if (micDisposable != null) {
            micDisposable.dispose();
            micDisposable = null;
        }
        setRoomActive(false);
    }

    /**
     * Stops the custom camera, records that it was stopped and clears the publishing flag.
     */
    private void stopCustomCapture() {
        stopCameraCapture();
        captureStopped = true;
        liveState.setPublishing(false);
    }
}
