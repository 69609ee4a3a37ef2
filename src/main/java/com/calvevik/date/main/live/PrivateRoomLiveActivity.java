/*
 * Runs a private live room screen for two sides: the room owner (anchor) and a non-owner viewer,
 * who can take the small guest seat. Entry runs onCreate, then onStepReady into initView and
 * setupRoom, then enterChatRoom. Only after the first chat-room entry succeeds are the two
 * LiveVideoController seats, RTM and the message observers set up. Chat-room messages, custom
 * server notifications and connection status arrive through observers that setListening registers
 * as a group. RTC and RTM callbacks from the base activity move users onto and off the seats; each
 * seat's roomId field is the RTC uid it shows. Closing goes through endLive or finishAsAudience
 * into finish(), which unregisters listeners, stops timers and leaves the chat room.
 */
package com.calvevik.date.main.live;

import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.dialog.RechargeDialogFragment;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.cache.ChatRoomEventHandler;
import com.calvevik.date.chatroom.cache.ChatRoomManager;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.chatroom.format.ChatRoomExtHelper;
import com.calvevik.date.chatroom.member.ChatRoomMemberListener;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.chatroom.model.RoomManagerAttachment;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.dialog.BillingTimeDialog;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.LiveRoomBanNewDialogFragment;
import com.calvevik.date.dialog.PrivateRoomCloseDialog;
import com.calvevik.date.dialog.RechargeCountdownDialog;
import com.calvevik.date.dialog.RoomSettlementDialog;
import com.calvevik.date.dialog.SendFlowerDialog;
import com.calvevik.date.dialog.ToolBoxDialog;
import com.calvevik.date.dialog.UserCardDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.LiveRealTimeIncomeBean;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.bean.HasSendGiftBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.dialog.BecomeManagerPromptDialog;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.main.live.dialog.LiveEditCommentDialog;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.model.RtmUserInfoAttr;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room2.RoomCountdownTimer;
import com.calvevik.date.main.live.view.CameraSurfaceView;
import com.calvevik.date.main.live.view.LiveActivitiesImpl;
import com.calvevik.date.main.live.view.LiveChatMessageSender;
import com.calvevik.date.main.live.view.LiveEffectsImpl;
import com.calvevik.date.main.live.view.LiveFuncImpl;
import com.calvevik.date.main.live.view.LiveGiftImpl;
import com.calvevik.date.main.live.view.LiveRoomDanmuImpl;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.main.live.view.LiveWishListPanel;
import com.calvevik.date.main.live.view.TalkCheckHintPopup;
import com.calvevik.date.main.live.viewmodel.LiveViewModel;
import com.calvevik.date.main.live.wishlist.WishListPresenter;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.main.b.ChatRoomMessageQueue;
import com.calvevik.date.main.b.ObjectQueue;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.KeyboardUtils2;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.DoubleHitLayout;
import com.calvevik.date.view.PersonalLiveLoadBgView;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.faceunity.nama.FURenderer;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xujiaji.dmlib2.widget.DMSurfaceView;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.rtm.model.PeerMessageData;
import com.vellarex.live.agora.log.AgoraConfig;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmChannelMember;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私密直播房
 */
public class PrivateRoomLiveActivity extends LiveRoomActivity implements View.OnClickListener, LiveRoomCallback {
    /**
     * Created in setupRoom; nothing else in this class reads it.
     */
    private ObjectQueue roomHelper;
    /**
     * Chat room id from the "chat_room_id" extra. Every observer compares incoming session ids
     * against it and drops messages for any other room.
     */
    private String chatRoomId;
    /**
     * Read from the "aid" extra and only written to the logs.
     */
    private int aid;
    /**
     * Live room id from the "id" extra. It is compared with the "rid" carried by end, hangup and
     * manager messages, and sent as "rid" in most HTTP requests. The inherited roomId is a
     * separate value used for gifts, income and activities.
     */
    private int liveRoomId;
    /**
     * Group id from the "team_id" extra. An empty value hides the group button, and the owner only
     * sees the "my group" entry when it is set.
     */
    private String teamId;
    /**
     * String flag from the "is_super" extra. The value "1" shows the super end-live button, skips
     * the enter-room broadcast and always allows commenting.
     */
    private String isSuper;
    private boolean freeBlindDate;
    /**
     * Read from the "is_exclusive" extra and only logged.
     */
    private boolean exclusive;
    /**
     * Cleared whenever the user takes the guest seat or the connection-banned callback runs;
     * otherwise only logged.
     */
    private boolean applyingAudience = false;
    /**
     * Mirrors whether the observers are registered, so that setListening can skip repeated calls
     * with the same value.
     */
    private boolean listening;
    /**
     * Set before every close path that starts from a message, a server notice or a button. The
     * close button and the leave dialog check it, so a second tap does not call closeLive again.
     */
    private boolean endRequested;
    /**
     * Read from the "live_call_fee" extra; this class does not use it after that.
     */
    private int callFee;
    /**
     * Per-minute price from the "live_private_fee" extra, shown to viewers in the billing dialog.
     */
    private int privateFee;
    /**
     * Account id of the user allowed to join the private call. When it equals the current account,
     * camera capture stops at setup and that user can swap views and toggle the camera. The user
     * also starts the audio-type request once the anchor's stream arrives.
     */
    private String privateAudioUid;
    private TextView sendButton;
    private FrameLayout superEndLayout;
    private EditText inputEdit;
    private TextView sayHintText;
    private LinearLayout inputLayout;
    private ConstraintLayout bottomOptionLayout;
    private RelativeLayout openIncomeLayout;
    private ConstraintLayout incomeLayout;
    private TextView minuteText;
    private TextView secondText;
    private TextView incomeMoneyText;
    private TextView incomeMessageText;
    private ImageView packUpButton;
    private RelativeLayout topLayout;
    private ImageView rechargeButton;
    private ImageView flowerButton;
    private FrameLayout networkDelayLayout;
    private TextView networkDelayText;
    private WechatApi shareHelper;
    private View contentView;
    /**
     * Only appears in a log line when a guest is seated.
     */
    private int audienceVideoCount;
    /**
     * Tracks which arrangement swapVideoViews last applied. False means the default layout: the
     * anchor on the large seat for both sides, except that the owner sees the guest large after
     * the first swap.
     */
    private boolean videosSwapped;
    /**
     * Seconds the room has been live. The server's live_time resets it on every income fetch, and
     * LiveTimerTask adds one each second.
     */
    private int liveSeconds = 0;
    /**
     * Main-thread handler for the timer and both retry tasks; finish() clears all of its
     * callbacks.
     */
    private Handler mainHandler = new Handler();
    private LiveTimerTask liveTimerTask;
    private ImageView incomeIcon;
    private String anchorAvatar;
    private ChatRoomInfo chatRoomInfo;
    private UserDetailBean anchorDetail;
    /**
     * Only removed from, in onMemberLeft; nothing in this class adds ids to it.
     */
    private List<String> memberIds = new ArrayList<>();
    /**
     * Users shown in the room. fetchAnchorDetail adds the anchor with anchor=true, and
     * fetchUserDetail adds each guest detail whose uid is still in audienceUids. removeFromMicList
     * drops the first entry with the same id as a seat's user.
     */
    private List<UserDetailBean> micUserList = new ArrayList<>();
    /**
     * RTC uids of remote users seen joining. Async callbacks check it so that a reply that comes
     * back after the user left is ignored.
     */
    private List<Long> audienceUids = new ArrayList<>();
    /**
     * Caches RTM attributes by RTC uid, at most 50 entries, so a user who rejoins skips the
     * attribute lookup.
     */
    private LruCache<Long, RtmUserInfoAttr> rtmUserCache = new LruCache<>(50);
    /**
     * Controller for the large video area; it starts bound to the owner's user id and RTC uid.
     */
    private LiveVideoController anchorSeatView;
    /**
     * Controller for the small rounded preview. It starts with an empty user id, uid 0 and video
     * muted, so no remote uid matches it until seatMaleHost or takeSeat binds one.
     */
    private LiveVideoController guestSeatView;
    private ImageView closeButton;
    private CircleImageView anchorAvatarView;
    private TextView anchorNameText;
    private TextView groupStatusText;
    private LinearLayout anchorInfoLayout;
    private FrameLayout groupLayout;
    private RecyclerView chatRecyclerView;
    private FrameLayout audienceVideoLayout;
    private FrameLayout anchorVideoLayout;
    private ImageView closeVideoButton;
    private ImageView switchCameraButton;
    private CircleImageView audienceAvatarView;
    private ImageView audioCallButton;
    private RelativeLayout audiencePreviewLayout;
    private ImageView blurAvatarView;
    private ImageView giftButton;
    private ImageView moreButton;
    private GiftsHandle giftsHandle;
    //礼物心形控件
    private DoubleHitLayout doubleHitLayout;
    private BecomeManagerPromptDialog noticeDialog;
    private Disposable countdownDisposable;
    private LiveActivitiesImpl activitiesView;
    /**
     * When true, commenting opens LiveEditCommentDialog; when false, it shows the inline input bar
     * and keyboard.
     */
    private boolean useEditDialog;
    /**
     * When true, a successful send hides the input bar and keyboard and brings back the bottom
     * options.
     */
    private boolean inputHideOnSend;
    private AbortableFuture<LoginInfo> loginFuture;
    /**
     * Sent bitrate from the latest local video stats. The owner's delay badge shows it when the
     * uplink quality is poor.
     */
    private int networkKbps;
    /**
     * Live duration text from LiveTimerTask. The owner's close dialog receives it.
     */
    private String liveTimeText;
    /**
     * The next three fields keep the last values from onPayment and are passed to the owner's
     * close dialog. They stay null until the first payment message arrives.
     */
    private String upReward;
    private String chargeTimeText;
    private String chargeMoney;
    /**
     * Set in seatMaleHost to the seated guest's user id and RTC uid, so that swapVideoViews can
     * move the guest between the two seats.
     */
    private String maleHostId;
    private long maleHostRtcUid;
    private boolean isFollowing;
    private LiveViewModel liveViewModel;
    private ChatRoomMessageQueue roomStateHelper;
    /**
     * Reconnect timer. A dropped chat-room connection or a failed send starts it. When it
     * completes, the listener from bindClicks re-enters the room with reason 1, or restarts the
     * timer while the network is down.
     */
    private RoomCountdownTimer nimConnection;
    private TextView networkBadHintText;
    private PersonalLiveLoadBgView loadingBgView;
    /**
     * Billed seconds. The server's charge_time sets it, LiveTimerTask adds one each second, and
     * the viewer's billing dialog shows it formatted as chargeTimeDisplay.
     */
    private int chargeTime;
    private String chargeTimeDisplay;
    private AudioRetryTask audioRetryTask;
    /**
     * Makes checkTempMute apply markChatRoomTempMute at most once per activity.
     */
    private boolean tempMuteHandled;
    private IncomeRefreshTask incomeRefreshTask;
    private LiveWishListPanel wishListBanner;
    private WishListPresenter wishListPresenter;
    private ClearScreenLayout clearScreenLayout;
    private String anchorName;
    private LiveChatMessageSender chatView;
    private LiveEffectsImpl effectsView;
    private LiveGiftImpl giftView;
    private LiveRoomDanmuImpl danmuView;
    private LiveFuncImpl funcView;
    /**
     * Height of the open keyboard in pixels, or 0 while it is hidden.
     */
    private int keyboardHeight;
    /**
     * The first visible display frame measured. Later frames are compared with it to compute the
     * keyboard height, so that first layout pass is taken as keyboard-closed.
     */
    private Rect baseFrame;
    /**
     * Separates the first onResume, which only turns local video back on, from later resumes that
     * undo onStop's muting.
     */
    private boolean firstResume = true;

    /**
     * 礼物回调
     */
    private final GiftViewCallback giftListener = new GiftViewCallback() {
        // Callbacks from GiftsHandle that keep the combo (double hit) button and the on-screen
        // gift list in step with the gift panel.
        @Override
        public void onLoadingChanged(boolean loading) {
            if (null != giftView) {
                giftView.animateGiftList(loading, false);
            }
        }

        @Override
        public void onGiftSelected(int count) {
            // Only raises userNobleId to the reported count, never lowers it.
            if (userNobleId < count) {
                userNobleId = count;
            }
        }

        @Override
        public void onSendEnabledChanged(boolean isSelected) {
            // Shows or hides the combo button when sending becomes possible or not.
            doubleHitLayout.show(isSelected);
        }

        @Override
        public void onGiftPanelClosed() {
            doubleHitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            // Hides the combo button and re-attaches the gift view so that the gift list is
            // rebuilt.
            doubleHitLayout.hide();
            if (giftView != null)
                giftView.onAttached();
        }

        @Override
        public void onGiftSent(SendGiftBean giftBean) {
            // In wish-list mode a sent gift is shown locally right away through the gift view.
            if (giftBean != null && giftView != null && giftView.isWishListMode()) {
                giftView.showGift(null, giftBean);
            }
        }

        @Override
        public void onShowMessage(String msg, int resId) {
        }
    };

    /**
     * Registered and unregistered with the chat-room cache in setListening. An entering member
     * goes to the shared event handler, and a leaving member is removed from the cached member
     * list of this room.
     */
    ChatRoomMemberListener chatRoomMemberListener = new ChatRoomMemberListener() {
        @Override
        public void onMemberIn(ChatRoomMember member) {//用户进入房间
            ChatRoomEventHandler.onMemberIn(member);
        }

        @Override
        public void onMemberOut(ChatRoomMember member) {//用户退出房间
            ChatRoomManager.getInstance().removeMember(chatRoomId, member.getAccount());
        }
    };

    /**
     * Handles each batch of incoming chat-room messages. Messages for another room are skipped.
     * Some attachments are handled here and then still shown through dispatchMessage; others are
     * consumed. A live-end or hangup message for this room stops the whole batch, because the
     * screen is closing.
     */
    private final Observer<List<ChatRoomMessage>> chatMessageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (ChatRoomMessage msg : messages) {
                if (!TextUtils.equals(msg.getSessionId(), chatRoomId)) {
                    continue;
                }
                MsgAttachment attachment = msg.getAttachment();

                // Gift attachments carry their own session id, which is checked again before the
                // gift animation plays; the message then falls through to the chat list.
                if (attachment instanceof GiftAttachment) {
                    GiftAttachment giftAttachment = (GiftAttachment) msg.getAttachment();
                    if (!TextUtils.equals(chatRoomId, giftAttachment.getSessionId())) {
                        continue;
                    }
                    giftView.onGiftReceived(giftAttachment);
                } else if (attachment instanceof ChatRoomNotificationAttachment) {

                    ChatRoomNotificationAttachment notificationAttachment = (ChatRoomNotificationAttachment) attachment;

                    // Member enter and exit notifications never reach the chat list.
                    if (notificationAttachment.getType() == NotificationType.ChatRoomMemberExit) {
                        continue;
                    }

                    if (notificationAttachment.getType() == NotificationType.ChatRoomMemberIn) {
                        continue;
                    }
                } else if (attachment instanceof CustomLiveEndAttachment) { //主播下播
                    FileLogger.write("CustomLiveEndAttachment " + attachment);
                    Logger.i("CustomLiveEndAttachment " + attachment);
                    CustomLiveEndAttachment liveEndAttachment = (CustomLiveEndAttachment) msg.getAttachment();
                    if (TextUtils.equals(chatRoomId, liveEndAttachment.getSessionId())) {
                        // The room id is parsed from a string before it is compared with
                        // liveRoomId. An end for a different live in the same chat room is ignored
                        // and the loop continues.
                        if (Integer.parseInt(liveEndAttachment.getRid()) == liveRoomId) {
                            if (isRoomOwner) {
                                // For the owner, end type 2 only shows a notice asking them to
                                // reopen the live, and the activity stays open. Any other type
                                // ends the live and passes the ban reason along.
                                if (liveEndAttachment.getType() == 2) {
                                    new IKnowDialog(PrivateRoomLiveActivity.this, getText(R.string.network_error_exit_open_live_again).toString()).show();
                                    continue;
                                }
                                endLive(liveEndAttachment.getType(), liveEndAttachment.getBan_reason());
                            } else {
                                // A viewer leaves through the audience end page with close type 4
                                // and the ban reason as its text.
                                endRequested = true;
                                finishAsAudience(liveEndAttachment.getType(), 4, liveEndAttachment.getBan_reason());
                            }
                            // Returning here drops the rest of the batch, since the activity is
                            // finishing.
                            return;
                        }
                    }
                    continue;
                } else if (attachment instanceof HangupAudienceAttachment) { //挂断观众自己
                    FileLogger.write("HangupAudienceAttachment " + attachment);
                    Logger.i("HangupAudienceAttachment " + attachment);
                    HangupAudienceAttachment hangupAudienceAttachment = (HangupAudienceAttachment) msg.getAttachment();
                    if (TextUtils.equals(chatRoomId, hangupAudienceAttachment.getSessionId())) {
                        if (Integer.parseInt(hangupAudienceAttachment.getRid()) == liveRoomId) {
                            // A hangup for another account is handled as that RTC uid going
                            // offline with reason 0. That counts as a deliberate leave and ends
                            // the room, or, if the uid is the owner's, shows the viewer's finish
                            // flow. A hangup naming the current account is ignored, but the batch
                            // still ends.
                            if (!TextUtils.equals(hangupAudienceAttachment.getUid(), AppFacade.getAccountId())) {
                                onUserOffline(Long.parseLong(hangupAudienceAttachment.getUnique_id()), 0);
                            }
                            return;
                        }
                    }
                    continue;
                } else if (attachment instanceof LiveOnlineUserAttachment) { //在线用户自定义消息
                    // An online-user message is skipped. The rest of the batch is still
                    // processed.
                    continue;
                } else if (attachment instanceof AttentionAttachment) {
                    // A follow message whose sender and target names match is dropped; any other
                    // follow message is shown.
                    AttentionAttachment attentionAttachment = (AttentionAttachment) msg.getAttachment();
                    if (TextUtils.equals(attentionAttachment.getName(), attentionAttachment.getToName())) {
                        continue;
                    }
                } else if (attachment instanceof RoomManagerAttachment) {//房间管理员设置
                    RoomManagerAttachment roomManagerAttachment = (RoomManagerAttachment) msg.getAttachment();
                    if (!TextUtils.equals(chatRoomId, roomManagerAttachment.getSessionId())) {
                        continue;
                    }
                    // Manager changes for another live are ignored even when the chat room
                    // matches.
                    if (roomManagerAttachment.getRid() != liveRoomId) {
                        continue;
                    }
                    // Both branches update isManager through handleManagerChange. Only a grant
                    // (status 1) goes on to dispatchMessage and appears in the chat; a revoke is
                    // consumed here.
                    if (roomManagerAttachment.getStatus() != 1) {
                        // 取消管理员
                        handleManagerChange(roomManagerAttachment.getToId(), roomManagerAttachment.getStatus());
                        continue;
                    }
                    // 设置管理员
                    handleManagerChange(roomManagerAttachment.getToId(), roomManagerAttachment.getStatus());
                }

                // Everything not consumed above, including plain text, ends up in the chat list
                // and danmu.
                dispatchMessage(msg);
            }
        }
    };

    /**
     * 监听服务器发送过来的动态通知
     */
    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {

        @Override
        public void onEvent(CustomNotification notification) {
            if (notification == null) {
                return;
            }
            String content = notification.getContent();
            Logger.d(content);
            FileLogger.write("CustomNotification ==" + content);
            try {
                JSONObject jsonObject = JSON.parseObject(content);
                // id int 通知类型
                // rid int 直播间ID
                // roomid string 聊天室id
                // userinfo string 用户信息等结构
                int id = jsonObject.getIntValue("id");
                //用户进入排麦
                if (id == PushMicNotificationType.JOIN_QUEUE.getCode()) {
                    // The room id arrives as a string under "rid" and is parsed before it is
                    // compared with liveRoomId.
                    if (jsonObject.containsKey("rid")) {
                        if (liveRoomId == Integer.parseInt(jsonObject.getString("rid"))) {// 当前直播间
                            if (isRoomOwner) {
                                JSONObject userinfo = JSON.parseObject(jsonObject.getString("userinfo"));
                            }
                        }
                    }
                } else if (id == PushMicNotificationType.EXIT_QUEUE.getCode()) {
                    if (jsonObject.containsKey("rid")) {
                        if (liveRoomId == Integer.parseInt(jsonObject.getString("rid"))) {// 当前直播间
                        }
                    }
                } else if (id == PushMicNotificationType.CONNECTING_MIC.getCode()) {
                    if (jsonObject.containsKey("rid")) {
                        if (liveRoomId == Integer.parseInt(jsonObject.getString("rid"))) {// 当前直播间
                            if (!isRoomOwner) {
                                Logger.d(content + ": mIsApplyAudience==" + applyingAudience);
                            }
                        }
                    }
                } else if (id == PushMicNotificationType.DISCONNECT_MIC.getCode()) {
                    if (jsonObject.containsKey("roomid")) {
                        TextUtils.equals(jsonObject.getString("roomid"), chatRoomInfo.getRoomId());
                    }
                } else if (id == PushMicNotificationType.SUPER_NOTIFY_END_LIVE.getCode()) {
                    if (jsonObject.containsKey("roomid")) {
                        // A super-user end order only applies when its "roomid" matches the
                        // entered chat room. It then closes the live exactly like the close
                        // button, with reason 0.
                        if (TextUtils.equals(jsonObject.getString("roomid"), chatRoomInfo.getRoomId())) {// 当前聊天室
                            endRequested = true;
                            closeLive(0);
                        }
                    }
                } else if (id == PushMicNotificationType.SERVER_NOTICE_FLOWER_NOT_ENOUGH.getCode()) {
                } else if (id == PushMicNotificationType.SERVER_NOTICE_FLOWER_NOT_ENOUGH_HANGUP.getCode()) {
                    //花不足，挂断通知
                    hangUp(1);
                } else if (id == PushMicNotificationType.SERVER_RECHARGE_SUCCESS.getCode()) {//充值成功
                    // After a recharge the server can relax the chat limits. Both keys must be
                    // present; the new values feed canSendComment and the hint popup.
                    JSONObject jsonObject1 = JSON.parseObject(content);
                    if (jsonObject1.containsKey("allow_chat") && jsonObject1.containsKey("comment_limit")) {
                        allowChat = jsonObject1.getIntValue("allow_chat");
                        commentLimit = jsonObject1.getIntValue("comment_limit");
                    }
                } else if (id == PushMicNotificationType.LIVE_OUT_OF_TIME_HINT.getCode()) {//直播时间用完导致的下播提醒
                    JSONObject jsonObject1 = JSON.parseObject(content);
                    // A live-ended-by-time notice only shows its text; the room itself stays open.
                    if (jsonObject1 != null && jsonObject1.containsKey("text_msg")) {
                        new IKnowDialog(PrivateRoomLiveActivity.this, jsonObject1.getString("text_msg")).show();
                    }
                }
            } catch (Exception e) {
                Logger.d(e.toString());
            }

        }
    };

    /**
     * Watches the chat-room connection of this room only. Reaching LOGINED stops the reconnect
     * timer; UNLOGIN and NET_BROKEN start it, and the timer's listener later re-enters the room
     * with reason 1. The other states are only logged.
     */
    Observer<ChatRoomStatusChangeData> chatRoomStatusObserver = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData status) {
            if (!status.roomId.equals(chatRoomId)) {
                return;
            }
            if (status.status == StatusCode.CONNECTING) {
                Logger.d("CONNECTING=======");
                FileLogger.write("onlineStatus == " + StatusCode.CONNECTING);
            } else if (status.status == StatusCode.LOGINING) {
                Logger.d("LOGINING=======");
                FileLogger.write("onlineStatus == " + StatusCode.LOGINING);
            } else if (status.status == StatusCode.LOGINED) {
                Logger.d("LOGINED=======");
                FileLogger.write("onlineStatus == " + StatusCode.LOGINED);
                nimConnection.stop(false);
            } else if (status.status == StatusCode.UNLOGIN) {
                // The entry error code is read only to write it to the logs.
                int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(chatRoomId);
                Logger.d(errorCode + "=======");
                FileLogger.write("onlineStatus == " + StatusCode.UNLOGIN + errorCode);
                nimConnection.start();
            } else if (status.status == StatusCode.NET_BROKEN) {
                Logger.d("NET_BROKEN=======");
                FileLogger.write("onlineStatus == " + StatusCode.NET_BROKEN);
                nimConnection.start();
            }
        }
    };

    /**
     * Supplies and releases the views the seat controllers render into.
     */
    private final LiveVideoController.VideoViewCallback seatListener = new LiveVideoController.VideoViewCallback() {
        @Override
        public void releaseVideoView(long uid, boolean isLocal) {
            // With custom capture, the local preview is a CameraSurfaceView fed by the capture
            // module. Only remote video goes through removeVideoView.
            if (AgoraConfig.enabled && !isLocal) {
                return;
            }
            removeVideoView(uid, isLocal);
        }

        @Override
        public View createVideoView(long uid, boolean isLocal) {
            // With custom capture enabled, the local user's seat gets a CameraSurfaceView instead
            // of an RTC view; remote users always get an RTC view from setupVideoView.
            if (AgoraConfig.enabled && isLocal) {
                return new CameraSurfaceView(PrivateRoomLiveActivity.this);
            }
            return setupVideoView(uid, isLocal);
        }

        @Override
        public void attachVideoView(View view, FrameLayout layout, LiveVideoController controller) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root content view is kept for chatView.bindChatRoom after the chat room is entered.
        contentView = findViewById(android.R.id.content);
        // Marks in preferences that the personal live screen is active.
        PreferenceStore.putBoolean("is_personal_live", true);
    }

    @Override
    protected void onStepReady(int step) {
        // Every step the base activity reports leads to the same full view setup.
        initView();
    }

    /**
     * Builds the screen in a fixed order. Views are looked up first, because setupRoom reads them.
     * setupRoom runs before bindClicks, because bindClicks attaches a listener to the reconnect
     * timer that setupRoom creates. The gift, effects and chat helpers are built after setupRoom
     * has read chatRoomId from the intent.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_private_room);
        setStatusBarDark(false);
        funcView = new LiveFuncImpl(this, isRoomOwner);
        // The function panel gets an empty listener; none of its callbacks do anything here.
        funcView.setListener(new LiveFuncImpl.FuncListener() {

        });

        danmuView = new LiveRoomDanmuImpl((DMSurfaceView) findViewById(R.id.live_danmu_layout), this);
        clearScreenLayout = (ClearScreenLayout) findViewById(R.id.private_live_layout_clear);

        wishListBanner = new LiveWishListPanel(this, getSupportFragmentManager(), findViewById(R.id.fl_personal_live_wish_list_banner_container));
        networkBadHintText = findViewById(R.id.tv_live_myself_network_bad_hint);
        loadingBgView = findViewById(R.id.personalLiveLoadBgView_private_live);

        topLayout = findViewById(R.id.rl_live_top);
        closeButton = findViewById(R.id.iv_live_top_close);
        anchorAvatarView = findViewById(R.id.iv_live_top_anchor_avatar);
        anchorNameText = findViewById(R.id.tv_live_top_anchor_name);
        anchorInfoLayout = findViewById(R.id.ll_live_top_anchor_info);
        groupStatusText = findViewById(R.id.tv_live_top_group_status);
        groupLayout = findViewById(R.id.fl_live_top_group);
        networkDelayLayout = findViewById(R.id.fl_live_top_network_delay_hint);
        networkDelayText = findViewById(R.id.tv_live_top_network_delay_kbps);
        sayHintText = findViewById(R.id.tv_live_bottom_say_something);
        chatRecyclerView = findViewById(R.id.rv_live_chat_room);
        inputLayout = findViewById(R.id.ll_live_bottom_input);
        inputEdit = findViewById(R.id.et_live_bottom_input);
        sendButton = findViewById(R.id.tv_live_bottom_msg_send);
        superEndLayout = findViewById(R.id.fl_live_super_end_live);

        audiencePreviewLayout = findViewById(R.id.rl_audience_preview);
        closeVideoButton = findViewById(R.id.iv_audience_close_video);
        switchCameraButton = findViewById(R.id.iv_switch_camera);
        audienceAvatarView = findViewById(R.id.audience_avatar);
        audioCallButton = findViewById(R.id.iv_audio_call);
        blurAvatarView = findViewById(R.id.iv_live_audience_blur_avatar);
        // The close-video button stays hidden on this screen.
        closeVideoButton.setVisibility(View.GONE);

        anchorVideoLayout = findViewById(R.id.video_renderer_anchor);
        audienceVideoLayout = findViewById(R.id.video_renderer_audience);

        bottomOptionLayout = findViewById(R.id.constra_live_bottom_option);
        giftButton = findViewById(R.id.iv_live_bottom_gift);
        moreButton = findViewById(R.id.iv_live_bottom_more);
        rechargeButton = findViewById(R.id.iv_live_bottom_recharge);
        flowerButton = findViewById(R.id.iv_live_bottom_flower);
        openIncomeLayout = findViewById(R.id.rl_open_live_income);
        incomeLayout = findViewById(R.id.constra_live_income);
        minuteText = findViewById(R.id.tv_live_time_minute);
        secondText = findViewById(R.id.tv_live_time_second);
        incomeMoneyText = findViewById(R.id.tv_live_income_money);
        incomeMessageText = findViewById(R.id.tv_live_income_message);
        packUpButton = findViewById(R.id.iv_live_pack_up);
        incomeIcon = findViewById(R.id.iv_live_income_icon);
        //获取键盘弹起状态
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this::onKeyboardLayoutChanged);
        // 初始化 直播间
        setupRoom();
        // Needs nimConnection, which setupRoom has just created.
        bindClicks();
        audioRetryTask = new AudioRetryTask();
        incomeRefreshTask = new IncomeRefreshTask();
        giftView = new LiveGiftImpl(context, clearScreenLayout, ownerUserId, this);
        // Gift type 2 with the owner as the fixed receiver.
        giftView.setAnchorAndType(2, ownerUserId);
        giftView.setWishListMode(true);
        effectsView = new LiveEffectsImpl(context, clearScreenLayout, roomId);

        chatView = new LiveChatMessageSender(context, chatRoomId, roomId, this);

        activitiesView = new LiveActivitiesImpl(this, findViewById(android.R.id.content), 3, isRoomOwner, ownerUserId, String.valueOf(roomId));

        //添加生命周期观察者
        getLifecycle().addObserver(activitiesView);
        // Views the clear-screen gesture slides away to leave only the video.
        clearScreenLayout.setClearViews(bottomOptionLayout, chatRecyclerView, openIncomeLayout, incomeLayout, incomeIcon,
                findViewById(R.id.live_gift_container_fl), findViewById(R.id.fl_personal_live_wish_list_banner_container),
                findViewById(R.id.ll_live_activities_root));
        initGiftHandle();
    }

    @Override
    public boolean shouldIntercept() {
        // Reports true while the combo button is on screen.
        return this.doubleHitLayout != null ? this.doubleHitLayout.isShowing() : false;
    }

    /**
     * Sets up the gift panel controller and its combo button. Each combo hit sends one more gift
     * to the owner, and the hit that reaches the maximum refreshes the gift data instead of
     * sending.
     */
    private void initGiftHandle() {
        giftsHandle = new GiftsHandle(this, (ViewGroup) findViewById(R.id.fragment_live_gift_box_container_fl), this, ViewModelProviders.of(this).get(GiftViewModel.class), false);
        giftsHandle.registerObservers(this);
        doubleHitLayout = findViewById(R.id.fragment_live_gift_double_hit_container);
        giftsHandle.setActionListener(giftListener);
        doubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
            @Override
            public void onHit(int count, boolean upToMax) {
                if (upToMax) {
                    giftsHandle.refreshGiftData();
                } else {
                    giftsHandle.sendGiftToUser(ownerUserId, String.valueOf(roomId), "0");
                }
            }

            @Override
            public void onHitEnd() {
                // When a combo ends, the panel's send button comes back and any pending local gift
                // display is cleared.
                giftsHandle.setGiveVisible(true);
                if (giftView != null)
                    giftView.removeLocalGift(null);
            }
        });
        if (giftsHandle != null) {
            // Passes the current guard status, so the gift panel knows the user's privileges.
            giftsHandle.setPrivilegeFlag(guardStatus);
        }
    }

    private void showBeautyDialog() {
        // The camera manager's face unit is cast to FURenderer for the beauty dialog.
        new BeautyDialogFragment((FURenderer) getCameraManager().getFaceUnit()).show(getSupportFragmentManager(), "BeautyDialogFragment");
    }

    /**
     * Restarts the one-second tick. The pending task is removed first, so only one self-reposting
     * chain exists; each income fetch calls this. Without the removal, two fetches would leave two
     * chains and the clock would advance two seconds per second.
     */
    private void startLiveTimer() {
        if (liveTimerTask != null) {
            mainHandler.removeCallbacks(liveTimerTask);
        }
        liveTimerTask = new LiveTimerTask();
        mainHandler.postDelayed(liveTimerTask, 0);
    }

    /**
     * 初始化直播间信息
     */
    private void setupRoom() {
        initOutlines();
        nimConnection = new RoomCountdownTimer();
        // Registered for MsgEvent; finish() unregisters it.
        EventBus.getDefault().register(this);
        // Set back to false in finish().
        PreferenceStore.putBoolean("in_live_room", true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        roomHelper = new ObjectQueue();
        roomStateHelper = new ChatRoomMessageQueue();
        // Viewers get the flower and recharge buttons; only the owner sees the income icon and
        // panel.
        flowerButton.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);
        rechargeButton.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);
        incomeIcon.setVisibility(isRoomOwner ? View.VISIBLE : View.GONE);
        openIncomeLayout.setVisibility(isRoomOwner ? View.VISIBLE : View.GONE);
        switchCameraButton.setVisibility(View.VISIBLE);
        Bundle b = getIntent().getExtras();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLayout.getLayoutParams();
        // Pushes the top bar below the status bar, since the layout is drawn behind it.
        layoutParams.topMargin = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this);
        topLayout.setLayoutParams(layoutParams);
        // With no extras, every room field keeps its default, so chatRoomId stays null and no
        // chat-room message will match.
        if (null != b) {
            chatRoomId = b.getString("chat_room_id");
            aid = b.getInt("aid");
            liveRoomId = b.getInt("id");
            teamId = b.getString("team_id");
            isSuper = b.getString("is_super");
            freeBlindDate = b.getBoolean("free_blind_date", false);
            exclusive = b.getBoolean("is_exclusive", false);
            callFee = b.getInt("live_call_fee", 0);
            privateFee = b.getInt("live_private_fee", 0);
            privateAudioUid = b.getString("private_audio_uid");
            anchorAvatar = b.getString("anchor_avatar", "");
            Logger.d(chatRoomId + "**" + aid + "**" + liveRoomId + "**" + teamId + "**" + isSuper + "**" + freeBlindDate + "**" + exclusive + "**" + lastPersonalLiveId);
            FileLogger.write("mChatRoomId =" + chatRoomId + "* mAid*" + aid + "* mId*" + liveRoomId + "* mTeamId*" + teamId + "* mIsSuper*" + isSuper + "* mIsFreeBlindData*" + freeBlindDate + "* mIsExclusive*" + exclusive + "* mPreRid*" + lastPersonalLiveId);
        }
        if (!TextUtils.isEmpty(isSuper) && TextUtils.equals(isSuper, "1")) {
            superEndLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(anchorAvatar)) {
            loadingBgView.setVisibility(View.VISIBLE);
            loadingBgView.startLoading(anchorAvatar, true);
        }
        // The invited private guest starts with camera capture stopped. setAudienceSeat starts it
        // again when this user takes the seat.
        if (TextUtils.equals(privateAudioUid, AppFacade.getAccountId())) {
            stopCameraCapture();
        }
        // Reason 0 marks the first entry, which does the full seat and listener setup on success.
        enterChatRoom(0);
        Window window = getWindow();
        // Keeps the screen awake for the whole live.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        liveViewModel = ViewModelProviders.of(this).get(LiveViewModel.class);
        liveViewModel.setRoomInfo(String.valueOf(roomId), liveTab);
        // Every seat-list update from the server goes to handleSeatInfo, which can end the live.
        liveViewModel.getSeatListLiveData().observe(this, this::handleSeatInfo);
        initShareSdk();
        showPreRoomDialog();
        initWishListBanner();
    }

    /**
     * Ends the live when the server's seat list is null or holds exactly one entry; two or more
     * entries keep it open. Updates that arrive before anchorSeatView exists, that is before the
     * first successful chat-room entry, are only logged.
     */
    private void handleSeatInfo(LiveSeatList liveSeatInfos) {
        if (anchorSeatView == null) {
            FileLogger.write("服务器端返回的麦上信息 mOwnerUIManager= null =  liveSeatInfos=" + liveSeatInfos);
            return;
        }
        FileLogger.write("服务器端返回的麦上信息==" + liveSeatInfos);
        Logger.i("服务器端返回的麦上信息==" + liveSeatInfos);
        if (liveSeatInfos == null) {
            endLiveAndFinish();
        } else {
            if (liveSeatInfos.list.size() == 1) {
                endLiveAndFinish();
            }
        }
    }

    /**
     * Configures the wish-list banner for this live and role, then loads the list; RTM raw
     * messages refresh it later through onRawMessage.
     */
    private void initWishListBanner() {
        wishListBanner.setWishListType(liveRoomId);
        wishListBanner.setAnchor(isRoomOwner);
        wishListBanner.setAnchorId(ownerUserId);
        wishListPresenter = new WishListPresenter(wishListBanner);
        wishListPresenter.loadWishList(liveRoomId);
    }

    /**
     * Rounds the corners of the small preview and its video container with a 4dp radius. The
     * outline API needs Android 5.0, so older devices keep square corners.
     */
    private void initOutlines() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radiusDimen = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            audiencePreviewLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusDimen);
                }
            });
            audiencePreviewLayout.setClipToOutline(true);
            audienceVideoLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusDimen);
                }
            });
            audienceVideoLayout.setClipToOutline(true);
        }
    }

    @Override
    protected void initDialogProvider() {
        Logger.i("onReloadSeatInfoFromService===>");
        // Requests the server seat list using the owner's RTC uid; the result reaches
        // handleSeatInfo through the observed LiveData.
        liveViewModel.requestSeatInfo(String.valueOf(ownerRtcUid));

    }

    private void showPreRoomDialog() {
        // A positive id of a previous personal live shows that live's settlement dialog when this
        // room opens.
        if (lastPersonalLiveId > 0) {
            new RoomSettlementDialog(this, lastPersonalLiveId).show();
        }
    }

    private void initShareSdk() {
        // Creates and registers the share helper with the configured app id.
        shareHelper = WechatApiFactory.create(this, "YOUR_WECHAT_APP_ID", true);
        shareHelper.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Enters the chat room through NimChatRoomManager and handles the result. Reason 0 is the
     * first entry: on success it builds the seats, joins RTM, binds the chat list, announces the
     * entry, stores the room info and registers the observers. The reconnect timer's reasons 1 and
     * 2 only stop the timer on success or restart it on failure, so seats and listeners are never
     * set up twice.
     */
    private void enterChatRoom(int enterReason) {
        final String roomId = chatRoomId;
        Logger.d(roomId);
        FileLogger.write("enterRoom mChatRoomId=" + roomId);
        NimChatRoomManager.getInstance().enterChatRoom(roomId, isSuper).observe(this, new androidx.lifecycle.Observer<CommRespData<EnterChatRoomResultData>>() {
            @Override
            public void onChanged(CommRespData<EnterChatRoomResultData> data) {
                EnterChatRoomResultData roomInfo = data.mData;
                final int code = data.errorCode;
                if (data.success) {// 进入成功
                    Logger.d("onSuccess");
                    FileLogger.write("enterChatRoom  onSuccess");
                    if (enterReason == 1 || enterReason == 2) {
                        nimConnection.stop(false);
                    } else {
                        // The seats must exist before initRtm, which writes anchorSeatView fields
                        // and hides the loading view.
                        initVideoViews();
                        initRtm();
                        chatView.bindChatRoom(context, contentView, chatRoomId, isRoomOwner);
                        if (!TextUtils.equals(isSuper, "1")) {
                            // Super users enter without an enter-room broadcast.
                            sendEnterRoomMessage();
                        }
                        // The custom-notification observer later compares "roomid" against this
                        // room info.
                        chatRoomInfo = roomInfo.getRoomInfo();
                        AppFacade.enterChatRoom(roomInfo, false);
                        // Observers go on only after a successful entry and stay on until
                        // finish().
                        setListening(true);
                    }
                } else {
                    FileLogger.write("enterChatRoom  error" + code);
                    if (enterReason == 1 || enterReason == 2) {// 断网重连
                        nimConnection.start();
                    } else {
                        onEnterRoomFailed(0);
                    }
                }
            }
        });

    }

    //取消登录
    private void cancelLoginFuture() {
        // Aborts and drops any pending IM login so that it cannot complete after the screen
        // closes.
        if (loginFuture != null) {
            loginFuture.abort();
            loginFuture = null;
        }
    }

    /**
     * Registers or unregisters the status, message, custom-notification and member observers
     * together, so they are always in the same state. Calling it twice with the same value does
     * nothing.
     */
    private void setListening(boolean enable) {
        if (listening == enable) {
            return;
        }
        listening = enable;
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(chatRoomStatusObserver, enable);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(chatMessageObserver, enable);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, enable);
        AppFacade.getChatRoomCache().updateListener(chatRoomMemberListener, enable);
    }

    /**
     * Only acts when the change targets the current account. It updates isManager, which
     * sendChatMessage and onImMessage attach to outgoing messages. A grant replaces any prompt
     * already showing with a new one, so only one is on screen.
     */
    private void handleManagerChange(String toId, int status) {
        if (TextUtils.equals(toId, AppFacade.getAccountId())) {// 设置管理员
            isManager = (status == 1);
            if (status == 1) {
                if (null != noticeDialog && noticeDialog.isShowing()) {
                    noticeDialog.dismiss();
                }
                noticeDialog = new BecomeManagerPromptDialog(PrivateRoomLiveActivity.this);
                noticeDialog.show();
            }
        }
    }

    private void dispatchMessage(ChatRoomMessage message) {
        // Messages that arrive while the screen is closing are dropped.
        if (isFinishing) {
            return;
        }
        if (message.getAttachment() instanceof ChatRoomMemberInAttachment) {
            ChatRoomMemberInAttachment attachment = (ChatRoomMemberInAttachment) message.getAttachment();
            Logger.i("ChatRoomMemberInAttachment=>" + attachment.getName());
            // The entry effect plays for noble id above 1 or level 11 and up. Level 11 with noble
            // 0 shows it; level 10 with noble 1 does not.
            if (attachment.getUserNobleId() > 1 || attachment.getUserLevel() >= 11) {
                // 进入房间通知
                effectsView.showMemberEnter(attachment);
            }
        }
        // Every dispatched message goes to the chat list; the danmu layer also gets it when
        // present.
        chatView.onChatMessage(message);
        if (null != danmuView) {
            danmuView.showRemoteDanmu(message);
        }
    }

    /**
     * 弹出扣费提示
     */
    private void showDeductionDialog() {
        RechargeCountdownDialog rechargeCountdownDialog = new RechargeCountdownDialog(PrivateRoomLiveActivity.this, 59L);
        rechargeCountdownDialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                onRechargeClick();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        rechargeCountdownDialog.show();
    }

    private void showFinishLayout(int reason) {
        Logger.d("showFinishLayout");

        // Leaves through the audience end page with close type 4 and the default "live ended"
        // text.
        finishAsAudience(reason, 4, "");
    }

    /**
     * Viewer exit: leaves the chat room, opens the audience end page with the owner, live id,
     * close type and reason, then finishes. An empty text falls back to the "live ended" string.
     * It does nothing once the activity is already finishing.
     */
    private void finishAsAudience(int closeReason, int closeType, String text) {
        if (isFinishing) {
            return;
        }
        NimChatRoomManager.getInstance().exitRoom();
        AppFacade.leaveChatRoom(chatRoomId);
        AudienceEndActivity.start(this, ownerUserId, TextUtils.isEmpty(text) ? getText(R.string.live_end).toString() : text,
                liveRoomId, closeType, closeReason);
        finish();
    }

    private void releaseBusiness() {
        // Refreshes the current user's data from the server after a flower is sent.
        UserSession.getInstance().refreshUser(false);
    }

    /**
     * 结束直播
     */
    public void closeLive(int endReason) {
        // Ends with an empty text, so the owner's end page shows the default string.
        endLive(endReason, "");
    }

    /**
     * 结束直播
     */
    public void endLive(int endReason, String text1) {
        if (isFinishing) return;
        NimChatRoomManager.getInstance().exitRoom();
        AppFacade.leaveChatRoom(chatRoomId);
        finish();
        if (isRoomOwner) {
            AnchorLiveEndActivity.start(this, TextUtils.isEmpty(text1) ? getText(R.string.live_end).toString() : text1,
                    liveRoomId, 3, endReason);
        }
    }

    /**
     * Creates both seat controllers with their overlay, progress and frozen-text views, and starts
     * the loading background for the anchor avatar. The guest seat is marked muted so that later
     * checks treat it as empty.
     */
    private void initVideoViews() {
        if (loadingBgView != null) {
            loadingBgView.startLoading(anchorAvatar, false);
        }
        anchorSeatView = new LiveVideoController(this, anchorVideoLayout, ownerUserId, isRoomOwner, ownerRtcUid, seatListener);
        anchorSeatView.setFrozenView(findViewById(R.id.video_renderer_anchor_overlay_iv));
        anchorSeatView.setProgressBar(findViewById(R.id.video_renderer_anchor_pb));
        anchorSeatView.setFrozenTextView(findViewById(R.id.video_renderer_anchor_frozen_tv));
        guestSeatView = new LiveVideoController(this, audienceVideoLayout, "", isRoomOwner, 0L, seatListener);
        guestSeatView.setFrozenTextView(findViewById(R.id.video_renderer_guests_man_frozen_tv));
        guestSeatView.setFrozenView(findViewById(R.id.video_renderer_guests_man_overlay_iv));
        guestSeatView.setProgressBar(findViewById(R.id.video_renderer_guests_man_pb));
        guestSeatView.videoMuted = true;
    }

    /**
     * Joins the RTC channel before the base RTM setup. The owner publishes unmuted audio and video
     * right away and loads their own details. A viewer shows the anchor seat as audio-only with a
     * frozen overlay until the first remote frame. Nothing happens for a viewer while ownerRtcUid
     * is still 0.
     */
    @Override
    protected void initRtm() {
        joinRtcChannel();
        super.initRtm();
        if (isRoomOwner) {
            loadingBgView.stopLoading();
            loadingBgView.setVisibility(View.GONE);
            setupLocalStream(false, false);
            fetchAnchorDetail(ownerUserId, true);
        } else {
            if (ownerRtcUid != 0L) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        anchorSeatView.roomId = ownerRtcUid;
                        anchorSeatView.audioOnlyMode = true;
                        anchorSeatView.setFrozenVisible(true);
                        fetchAnchorDetail(ownerUserId, false);
                    }
                });
            }
        }
    }

    /**
     * Publishes the local stream on the anchor seat. The same mute flags go to the RTC engine, the
     * seat controller and the live session, so the three always agree. It does nothing before the
     * seats exist.
     */
    private void setupLocalStream(boolean muteLocalAudio, boolean muteLocalVideo) {
        if (anchorSeatView == null) {
            return;
        }
        anchorSeatView.audioOnlyMode = false;
        if (!muteLocalVideo) {
            anchorSeatView.showVideo();
        }
        getRtcEngine().muteLocalAudioStream(muteLocalAudio);
        anchorSeatView.videoMuted = muteLocalVideo;
        anchorSeatView.audioMuted = muteLocalAudio;
        if (!muteLocalVideo) {
            stopCameraCapture();
        }
        getLiveSession().setLocalAudioMuted(muteLocalAudio);
        getLiveSession().setLocalVideoMuted(muteLocalVideo);
    }

    /**
     * Puts the current non-owner user on the guest seat after the audio-type request succeeds. The
     * seat is taken when its main video is visible, or when another uid holds it, which is muted
     * first. If the seat already holds this user's uid, only a log line is written. The owner
     * never takes the guest seat.
     */
    private void takeSeatAsAudience() {
        if (isRoomOwner) {
            return;
        }
        FileLogger.write("audienceTakeSeat start ===>");
        ownerFlag = true;
        long uid = getLiveSession().getProfile().getAgoraUid();
        if (guestSeatView.isMainVideoVisible()) {
            takeSeat(guestSeatView);
        } else {
            if (guestSeatView.roomId != uid) {
                guestSeatView.setVideoMuted(true);
                takeSeat(guestSeatView);
            } else {
                Log.d("sws", "位置已占用 是自己===>");
                FileLogger.write("audienceTakeSeat 位置已占用 是自己===>");
            }
        }
    }

    /**
     * Binds the local profile's user id and RTC uid to the controller, unmutes it and shows the
     * frozen overlay; onFirstLocalVideoFrame hides the overlay once the camera renders. Publishing
     * then starts with audio and video both on.
     */
    private void takeSeat(LiveVideoController videoView) {
        videoView.userId = getLiveSession().getProfile().getUserId();
        videoView.roomId = getLiveSession().getProfile().getAgoraUid();
        videoView.audioOnlyMode = false;
        videoView.audioMuted = false;
        videoView.setFrozenVisible(true);
        videoView.setVideoMuted(false);
        setAudienceSeat(false, false);
        fetchUserDetail(getLiveSession().getProfile().getAgoraUid(), 0, true);
    }

    /**
     * Switches the RTC role to broadcaster so that the local stream is published, shows the
     * preview and records the mute flags in the session. Camera capture stops when video is muted
     * and starts otherwise.
     */
    private void setAudienceSeat(boolean audio, boolean video) {
        ownerFlag = true;
        applyingAudience = false;
        guestSeatView.setVideoMuted(false);
        audiencePreviewLayout.setVisibility(View.VISIBLE);
        getRtcEngine().setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        getLiveSession().setLocalAudioMuted(audio);
        getLiveSession().setLocalVideoMuted(video);
        if (video) {
            stopCameraCapture();
        } else {
            startCameraCapture();
        }
    }

    /**
     * True when the owner's anchor seat is unmuted, or when the local uid holds either seat
     * unmuted. Example: a viewer whose uid is in guestSeatView.roomId with videoMuted false counts
     * as seated. It returns false before the seats exist. The close flow and the onStop/onResume
     * stream handling depend on it.
     */
    private boolean isHostOnSeat() {
        boolean isHostOnSeat = false;
        if (anchorSeatView != null && guestSeatView != null) {
            long uid = getLiveSession().getProfile().getAgoraUid();
            boolean audienceOnSeat = (uid == guestSeatView.roomId && !guestSeatView.videoMuted)
                    || (uid == anchorSeatView.roomId && !anchorSeatView.videoMuted);
            isHostOnSeat = (isRoomOwner && !anchorSeatView.videoMuted) || audienceOnSeat;
        }
        return isHostOnSeat;
    }

    /**
     * Routes all view clicks to onClick; only the super end button uses its own debounced
     * listener. The slide callbacks are empty.
     */
    private void bindClicks() {
        closeButton.setOnClickListener(this);
        anchorInfoLayout.setOnClickListener(this);
        groupStatusText.setOnClickListener(this);
        sayHintText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        openIncomeLayout.setOnClickListener(this);
        packUpButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        flowerButton.setOnClickListener(this);
        audiencePreviewLayout.setOnClickListener(this);
        anchorAvatarView.setOnClickListener(this);
        superEndLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showBanDialog();
            }
        });
        clearScreenLayout.setOnSlideListener(new ClearScreenLayout.OnSlideListener() {
            @Override
            public void onSlideStart() {
            }

            @Override
            public void onSlideEnd() {
            }

            @Override
            public void onSlideCancel() {
            }
        });

        // On each countdown completion, the chat room is re-entered with reason 1 when the network
        // is available. Otherwise the timer restarts, so retries repeat until connectivity returns
        // or finish() stops the timer.
        nimConnection.setListener(new RoomCountdownTimer.OnCompleteListener() {
            @Override
            public void onComplete() {
                Logger.d("connectReady");
                FileLogger.write("connectReady ==");
                if (NetworkUtils.isNetworkAvailable(PrivateRoomLiveActivity.this)) {
                    enterChatRoom(1);
                } else {
                    nimConnection.start();
                }

            }
        });
    }

    private void showBanDialog() {
        // Opens the ban dialog for this live; only the super end button reaches it.
        new LiveRoomBanNewDialogFragment(liveRoomId).show(getSupportFragmentManager(), "LiveRoomBanNewDialogFragment");
    }
    //---------------------键盘高度监听-------------------------------------------//

    /**
     * 全局键盘监听
     */
    private void onKeyboardLayoutChanged() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (baseFrame == null) {
            baseFrame = rect;
        }
        int deltaY = baseFrame.height() - rect.height();
        if (deltaY == keyboardHeight) {
            return;
        }

        if (deltaY > 200 && keyboardHeight == 0) {
            // 键盘弹起
            keyboardHeight = deltaY;
            onKeyboardVisibilityChanged(true, keyboardHeight);
        } else if (keyboardHeight > 0) {
            // 键盘收起
            onKeyboardVisibilityChanged(false, keyboardHeight);
            keyboardHeight = 0;
        }
    }


    /**
     * Shifts the admission effect, chat list and input bar up by the keyboard height and fades the
     * top bar. For the owner, the income views fade too. Closing the keyboard also hides the input
     * bar.
     */
    protected void onKeyboardVisibilityChanged(boolean visible, int height) {
        effectsView.shiftAdmissionView(visible, height);
        chatView.setListTranslation(visible, height);
        inputLayout.setTranslationY(visible ? -height : 0);

        // 处理 topLayout
        KeyboardUtils2.fadeView(visible, height, topLayout);

        if (isRoomOwner) {//处理收益布局
            KeyboardUtils2.fadeView(visible, height, openIncomeLayout, false);
            KeyboardUtils2.fadeView(visible, height, incomeLayout, false);
            KeyboardUtils2.fadeView(visible, height, incomeIcon, false);
        }
        if (visible) {
            inputEdit.requestFocus();
        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are still reported to analytics but otherwise ignored.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_live_top_close:
                onCloseClick();
                break;
            case R.id.rl_audience_preview:
                // Only the invited private guest or the owner can swap the two video areas.
                if (TextUtils.equals(privateAudioUid, AppFacade.getAccountId()) || isRoomOwner) {
                    swapVideoViews();
                }
                break;
            case R.id.iv_live_bottom_gift:
                sendGift(liveRoomId, micUserList);
                break;

            case R.id.iv_live_bottom_recharge:
                onRechargeClick();
                break;
            case R.id.iv_live_bottom_flower:
                onFlowerClick();
                break;
            case R.id.iv_live_bottom_more:
                showMoreMenu();
                break;
            case R.id.tv_live_top_group_status:
                if (isRoomOwner) {
                    GroupMessageActivity.openChat(this, teamId, true);
                } else {
                    if (isFollowing) {
                        onGroupStatusClick();
                    } else {
                        requestFollowAnchor();
                    }
                }

                break;

            case R.id.tv_live_bottom_say_something:
                showCommentInput(null);
                break;

            case R.id.tv_live_bottom_msg_send:
                // The send button stays disabled until sending resolves. Empty input, an anti-spam
                // rejection and sendChatMessage's result re-enable it, and sendChatMessage always
                // returns true.
                sendButton.setClickable(false);
                sendTypedMessage();
                break;
            case R.id.iv_switch_camera:
                // For the owner, this button shows the seated guest's avatar and opens that
                // guest's user card. For the invited guest, it switches cameras.
                if (isRoomOwner) {
                    showUserCardDialog(guestSeatView.userId, TextUtils.equals(guestSeatView.userId, AppFacade.getAccountId()), true);

                } else if (TextUtils.equals(privateAudioUid, AppFacade.getAccountId()) || isRoomOwner) {
                    toggleCamera();
                }
                break;
            case R.id.rl_open_live_income:
                incomeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_live_pack_up:
                incomeLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_live_top_anchor_avatar:
                // The anchor card cannot open before fetchAnchorDetail has stored the details.
                if (anchorDetail == null) {
                    break;
                }
                showUserCardDialog(anchorDetail.getId(), TextUtils.equals(anchorDetail.getId(), AppFacade.getAccountId()), true);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens the popup editor or the inline input when commenting is allowed, pre-filled with the
     * given text in the popup case. Otherwise it shows the comment-limit hint above the "say
     * something" text.
     */
    private void showCommentInput(String defaultValue) {
        if (canSendComment()) {
            if (useEditDialog) { // 使用弹出式的输入框
                LiveEditCommentDialog dialog = LiveEditCommentDialog.newInstance(chatRoomId, defaultValue);
                dialog.setMessageSendListener(this::onImMessage);
                dialog.show(getSupportFragmentManager(), "EditCommentDialog");
            } else { // 使用窗口内输入框
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                KeyboardUtils.showKeyboard(context, inputEdit);
            }
        } else { // 显示评论输入限制提示

            showSayHintPopup();
        }
    }

    private void showSayHintPopup() {
        new TalkCheckHintPopup(context, commentLimit).showAboveAnchor(sayHintText);
    }

    private boolean canSendComment() {
        // Commenting is allowed when the server's allow_chat is 1, for the owner, and for super
        // users; the recharge-success notice can update allowChat.
        return allowChat == 1 || isRoomOwner || TextUtils.equals(isSuper, "1");
    }

    /**
     * 送花
     */
    private void onFlowerClick() {
        // Owners cannot send flowers to themselves; viewers always send to the owner.
        if (isRoomOwner) return;
        sendFlower(ownerUserId);
    }

    /**
     * Switches which person the large and small areas show. Owner, not swapped: large shows the
     * guest audio-only, small shows the owner. Swapping again restores large for the owner and
     * small for the guest. Viewer, not swapped: large shows the viewer, small shows the owner
     * audio-only; swapping back restores the anchor large. Each seat is muted, rebound to its new
     * user and RTC uid, then unmuted.
     */
    private void swapVideoViews() {
        if (isRoomOwner) {
            if (!videosSwapped) {
                anchorSeatView.setVideoMuted(true);
                anchorSeatView.userId = maleHostId;
                anchorSeatView.roomId = maleHostRtcUid;
                anchorSeatView.audioOnlyMode = true;
                anchorSeatView.setVideoMuted(false);
                guestSeatView.setVideoMuted(true);
                guestSeatView.userId = ownerUserId;
                guestSeatView.roomId = ownerRtcUid;
                guestSeatView.audioOnlyMode = false;
                guestSeatView.setVideoMuted(false);
                videosSwapped = true;
            } else {
                anchorSeatView.setVideoMuted(true);
                anchorSeatView.userId = ownerUserId;
                anchorSeatView.roomId = ownerRtcUid;
                anchorSeatView.audioOnlyMode = false;
                anchorSeatView.setVideoMuted(false);

                guestSeatView.setVideoMuted(true);
                guestSeatView.userId = maleHostId;
                guestSeatView.roomId = maleHostRtcUid;
                guestSeatView.audioOnlyMode = true;
                guestSeatView.setVideoMuted(false);

                videosSwapped = false;
            }
            // After the owner swaps, details for whoever is now on the guest seat are fetched
            // again to refresh the avatar button.
            fetchUserDetail(guestSeatView.roomId, 0, false);
        } else {
            if (!videosSwapped) {
                anchorSeatView.setVideoMuted(true);
                anchorSeatView.userId = getLiveSession().getProfile().getUserId();
                anchorSeatView.roomId = getLiveSession().getProfile().getAgoraUid();
                anchorSeatView.audioOnlyMode = false;
                anchorSeatView.setVideoMuted(false);

                guestSeatView.setVideoMuted(true);
                guestSeatView.userId = ownerUserId;
                guestSeatView.roomId = ownerRtcUid;
                guestSeatView.audioOnlyMode = true;
                guestSeatView.setVideoMuted(false);
                videosSwapped = true;
            } else {
                anchorSeatView.setVideoMuted(true);
                anchorSeatView.userId = ownerUserId;
                anchorSeatView.roomId = ownerRtcUid;
                anchorSeatView.audioOnlyMode = true;
                anchorSeatView.setVideoMuted(false);

                guestSeatView.setVideoMuted(true);
                guestSeatView.userId = getLiveSession().getProfile().getUserId();
                guestSeatView.roomId = getLiveSession().getProfile().getAgoraUid();
                guestSeatView.audioOnlyMode = false;
                guestSeatView.setVideoMuted(false);
                videosSwapped = false;
            }
        }
    }

    private void onRechargeClick() {
        openRechargePage();
    }

    /**
     * 显示 更多
     */
    private void showMoreMenu() {
        if (isRoomOwner) {
            ToolBoxDialog dialog = new ToolBoxDialog(this);
            dialog.setListener(new ToolBoxDialog.ToolBoxListener() {

                @Override
                public void onBeautyClick() {
                    showBeautyDialog();
                }

                @Override
                public void onSwitchCameraClick() {
                    toggleCamera();
                }


                @Override
                public void onWishListClick() {
                    wishListBanner.showWishListEntry();
                }
            });
            dialog.show();
        } else {
            BillingTimeDialog dialog = new BillingTimeDialog(this, privateFee, chargeTimeDisplay);
            dialog.setListener(new BillingTimeDialog.BillingTimeListener() {

                @Override
                public void onBeautyClick() {
                    showBeautyDialog();
                }

                @Override
                public void onSwitchCameraClick() {
                    toggleCamera();
                }
            });
            dialog.show();
        }
    }

    /**
     * 送礼物
     */
    private void sendGift(int liveRoomId, List<UserDetailBean> data) {
        if (giftsHandle != null) {
            giftsHandle.setData(String.valueOf(liveRoomId), ownerUserId, 1, false, false, null, -1, false);
            giftsHandle.showPanel(getSupportFragmentManager());
        }
    }

    /**
     * Trims the input and sends it as a chat-room text message. Empty input re-enables the send
     * button and stops; an anti-spam rejection re-enables it inside createTextMessage.
     */
    private void sendTypedMessage() {
        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            sendButton.setClickable(true);
            return;
        }
        String text = inputEdit.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            sendButton.setClickable(true);
            return;
        }

        IMMessage message = createTextMessage(text);

        if (null == message) {
            return;
        }

        if (sendChatMessage(message)) {
            sendButton.setClickable(true);
        }
    }

    /**
     * 发送 聊天消息
     */
    private boolean sendChatMessage(final IMMessage message) {
        // When inputHideOnSend is set, the input bar closes as soon as sending starts, not after
        // the result.
        if (inputLayout.getVisibility() == View.VISIBLE && inputHideOnSend) {
            bottomOptionLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this, inputEdit);
        }
        ChatRoomMessage chatRoomMessage = (ChatRoomMessage) message;

        ChatRoomExtHelper.putUserExtension(chatRoomMessage, chatRoomId, isSuper,
                userLevel, userNobleId, guardStatus, isShadow,
                isManager ? 1 : 0);

        NIMClient.getService(ChatRoomService.class).sendMessage(chatRoomMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                onChatRoomMessage(chatRoomMessage);
                clearInput(true);
            }

            @Override
            public void onFailed(int code) {
                if (code == 13004) {
                    ToastUtils.show(getText(R.string.you_already_mute).toString());
                } else if (code == 13006) {
                    ToastUtils.show(getText(R.string.all_mute).toString());
                } else {
                    ToastUtils.show(getText(R.string.network_fluctuation_pls_wait_try).toString());
                    nimConnection.start();
                }
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.show(getText(R.string.network_fluctuation_pls_wait_try).toString());
                nimConnection.start();
            }
        });
        return true;
    }

    protected IMMessage createTextMessage(String text) {
        LocalAntiSpamResult antiSpam = NIMClient.getService(MsgService.class).checkLocalAntiSpam(text, "");
        int operator = antiSpam.getOperator();
        // 2: 本地反垃圾拒绝发送; 1: 通过并替换content
        if (operator == 2) {
            sendButton.setClickable(true);
            ToastUtils.show(getText(R.string.content_violation_pls_input_again).toString());
            return null;
        }
        // Any operator other than 1 or 2 sends the typed text unchanged.
        return ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, operator == 1 ? antiSpam.getContent() : text);
    }

    private void clearInput(boolean isSend) {
        // Only a successful send clears the text; other callers keep it.
        if (isSend) {
            inputEdit.setText("");
        }
    }

    /**
     * 关闭事件
     */
    private void onCloseClick() {
        if (isRoomOwner) {
            new PrivateRoomCloseDialog(liveTimeText, upReward, chargeTimeText, chargeMoney, roomId).showDialog(getSupportFragmentManager());
        } else {
            if (isHostOnSeat()) {
                confirmLeave();
            } else {
                if (!endRequested) {
                    endRequested = true;
                    closeLive(0);
                }
            }

        }
    }

    /**
     * Leave confirmation for a seated viewer; confirming closes the live at most once.
     */
    private void confirmLeave() {
        BaseAlertDialog dialog = new BaseAlertDialog(context, getString(R.string.is_in_private_room_confirm_leave_room));

        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setPositiveText(getString(R.string.confirm));
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                if (!endRequested) {
                    endRequested = true;
                    closeLive(0);
                }
            }

            @Override
            public void onNegativeClick() {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 倒计时
     */
    private void startCountdown() {
        stopCountdown();
        countdownDisposable = io.reactivex.Flowable.intervalRange(1L, 480L, 0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((io.reactivex.functions.Consumer<Long>) tick -> onCountdownTick(tick))
                .doOnComplete(() -> onCountdownDone())
                .subscribe();
    }

    private void onCountdownTick(Long tick) throws Exception {
        liveTimeText += "1";
    }

    /**
     * Skipped once the screen is finishing.
     */
    private void onCountdownDone() {
        if (isFinishing || context == null) {
            return;
        }
        fetchHasSentGift();
    }

    /**
     * Asks the server whether the viewer has already sent a gift in this room. Status 0 shows the
     * flower prompt for the anchor, which sends one flower to the owner and closes. Errors are
     * ignored.
     */
    private void fetchHasSentGift() {

        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.HAS_SEND_GIFT)
                .params("access_token", token)
                .params("rid", ("" + roomId))).execute(new HttpCallback2<HasSendGiftBean>() {
            @Override
            public void onSuccess(HasSendGiftBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {

            }

            public void onResult(HasSendGiftBean baseBean) {
                if (baseBean.getStatus() == 0) {//未送过礼物
                    SendFlowerDialog dialog = new SendFlowerDialog(context, anchorName, anchorAvatar);
                    dialog.show();
                    dialog.setOnSendFlowerListener(() -> onSendFlowerClicked(dialog));
                    dialog.setCanceledOnTouchOutside(true);
                }
            }

            private void onSendFlowerClicked(SendFlowerDialog dialog) {
                sendFlower(ownerUserId);
                dialog.dismiss();
            }
        });
    }


    /**
     * 结束倒计时
     */
    private void stopCountdown() {
        if (null != countdownDisposable) {
            countdownDisposable.dispose();
        }
    }

    /**
     * Loads a user by RTC uid ("unique_id") and records it in the link-mic cache. For a guest
     * whose uid is still tracked, it adds the user to micUserList. Type 1 seats them if the guest
     * seat is muted, and type 2 loads a blurred and a round avatar. For the owner, the user's
     * avatar goes on the camera button. A shadow user shows the mysterious-person image and
     * disables the button.
     */
    private void fetchUserDetail(final long uid, final int type, final boolean isGuest) {
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.USER_DETAIL)
                .params("access_token", token)
                .params("unique_id", ("" + uid))).execute(new ResponseCallback<UserDetailBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(UserDetailBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                super.onError(exp);
            }

            public void onResult(UserDetailBean beanDetailBean) {
                LiveLinkMicData.getInstance().addLinkMicData(beanDetailBean);
                if (isGuest) {
                    // The user left before the reply came back, so the result is only cached and
                    // not shown.
                    if (!audienceUids.contains(uid)) {//对方不存在
                        return;
                    }
                    beanDetailBean.setMute(false);
                    beanDetailBean.setAnchor(false);
                    micUserList.add(beanDetailBean);
                    if (isRoomOwner) {
                        Glide.with(PrivateRoomLiveActivity.this.context)
                                .load(beanDetailBean.getIs_shadow() == 0 ? beanDetailBean.getAvatar() : R.drawable.mysterious_person_white)
                                .placeholder(R.drawable.icon_user_default_avatar)
                                .circleCrop()
                                .into(switchCameraButton);
                        switchCameraButton.setEnabled(beanDetailBean.getIs_shadow() == 0);
                    }
                    if (type == 1) {
                        if (guestSeatView.videoMuted) {
                            seatMaleHost(guestSeatView, beanDetailBean.getId(), uid);
                        }

                    }
                    if (type == 2) {
                        Glide.with(PrivateRoomLiveActivity.this.context)
                                .load(beanDetailBean.getAvatar()).placeholder(R.drawable.icon_dynamic_placeholder)
                                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation()))
                                .into(blurAvatarView);
                        Glide.with(PrivateRoomLiveActivity.this.context)
                                .load(beanDetailBean.getAvatar())
                                .placeholder(R.drawable.icon_user_default_avatar)
                                .circleCrop()
                                .into(audienceAvatarView);
                    }

                    checkTempMute(beanDetailBean.getId());
                } else {
                    if (isRoomOwner) {
                        Glide.with(PrivateRoomLiveActivity.this.context)
                                .load(beanDetailBean.getIs_shadow() == 0 ? beanDetailBean.getAvatar() : R.drawable.mysterious_person_white)
                                .placeholder(R.drawable.icon_user_default_avatar)
                                .circleCrop()
                                .into(switchCameraButton);
                        switchCameraButton.setEnabled(beanDetailBean.getIs_shadow() == 0);
                    }
                }
            }
        });
    }

    /**
     * Fetches the given member of this chat room. If that member is temp-muted, it calls
     * markChatRoomTempMute(true, 0L) for them once; tempMuteHandled blocks later calls.
     */
    private void checkTempMute(String uid) {
        List<String> list = new ArrayList<String>(1);
        list.add(uid);
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(chatRoomId, list).setCallback(
                new RequestCallbackWrapper<List<ChatRoomMember>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMember> member, Throwable exception) {
                        if (member != null && member.size() > 0) {
                            if (member.get(0).isTempMuted()) {
                                if (tempMuteHandled) {
                                    return;
                                }
                                MemberOption option = new MemberOption(chatRoomId, uid);
                                NIMClient.getService(ChatRoomService.class).markChatRoomTempMute(true, 0L, option);
                                tempMuteHandled = true;
                            }
                        }
                    }
                });
    }

    /**
     * 花不足时挂断
     */
    private void hangUp(int reason) {
        showLoading(false);
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.HANG_UP)
                .params("access_token", token)
                .params("rid", ("" + liveRoomId))
                .params("uid", AppFacade.getAccountId())).execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                hideLoading();
            }

            public void onResult(CommonBean commonBean) {
                hideLoading();
                endRequested = true;
                closeLive(0);
            }
        });
    }

    /**
     * 送花
     */
    private void sendFlower(String uid) {
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.SEND_FLOWER)
                .params("access_token", token)
                .params("id", ("0"))
                .params("uid", uid)
                .params("rid", ("" + liveRoomId))).execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                super.onError(exp);
                if (exp.getCode() == 600100) {
                    onRechargeClick();
                }
            }

            public void onResult(CommonBean commonBean) {
                releaseBusiness();
                if (giftsHandle != null) {
                    giftsHandle.sendFlower(ownerUserId, "0");
                }
            }
        });
    }

    /**
     * Sets the live's audio type on the server. Success seats the user, loads the income and
     * cancels any pending retry. An error schedules AudioRetryTask in 2 seconds, so it keeps
     * retrying with type 1 until success or finish().
     */
    private void requestAudioType(Integer authIndex) {
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.SET_AUDIO_TYPE)
                .params("access_token", token)
                .params("audio_type", (String.valueOf(authIndex)))
                .params("rid", ("" + liveRoomId))).execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                mainHandler.postDelayed(audioRetryTask, 2000);
            }

            public void onResult(CommonBean commonBean) {
                takeSeatAsAudience();
                fetchRealTimeIncome();
                mainHandler.removeCallbacks(audioRetryTask);
            }
        });
    }

    /**
     * Mutes or unmutes a user in this live; 0 sends status "0", and any other value sends "1".
     * Each outcome shows a toast.
     */
    private void setMuteState(final String uid, final int muteState) {
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.MUTE_USER)
                .params("access_token", token)
                .params("uid", uid)
                .params("status", (muteState == 0 ? "0" : "1"))
                .params("rid", ("" + liveRoomId))).execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                super.onError(exp);
            }

            public void onResult(CommonBean commonBean) {
                if (muteState == 0) {
                    //取消禁言
                    ToastUtils.show(getText(R.string.already_remove_mute).toString());

                } else {
                    //禁言十分钟
                    ToastUtils.show(getText(R.string.already_mute_ten_min).toString());
                }
            }
        });
    }

    /**
     * Follows the owner. Success marks the viewer as following and switches the group button from
     * "follow" to the group state.
     */
    private void requestFollowAnchor() {
        String token = PreferenceStore.getString("access_token");

        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.FOLLOW_USER)
                .params("access_token", token)
                .params("user_id", String.valueOf(ownerUserId))
                .params("status", "1")).execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                super.onError(exp);
            }

            public void onResult(CommonBean commonBean) {
                ToastUtils.show(getString(R.string.attention_success));
                isFollowing = true;
                updateGroupStatus();
            }
        });
    }

    /**
     * Loads the charged time and live time from the server, then restarts the one-second timer so
     * the local clock continues from the server values. The owner's income figure and per-minute
     * message are updated too. Example: money 5 shows "every minute", "available again" and "5"
     * with the currency in colored spans. Errors retry every 2 seconds through IncomeRefreshTask.
     */
    private void fetchRealTimeIncome() {
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.REAL_TIME_INCOME)
                .params("access_token", token)
                .params("rid", (String.valueOf(roomId)))).execute(new ResponseCallback<LiveRealTimeIncomeBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(LiveRealTimeIncomeBean bean) {
                onResult(bean);
            }

            public void onResult(LiveRealTimeIncomeBean liveRealTimeIncomeBean) {
                chargeTime = liveRealTimeIncomeBean.getCharge_time();
                liveSeconds = liveRealTimeIncomeBean.getLive_time();
                mainHandler.removeCallbacks(incomeRefreshTask);
                startLiveTimer();
                if (isRoomOwner) {
                    Logger.i(new Gson().toJson(liveRealTimeIncomeBean));

                    incomeMoneyText.setText(String.format("+%s", liveRealTimeIncomeBean.getUp_reward()));
                    String incomeMessageTemp = "<font color='#FFD100'>" + getString(R.string.every_minute) + "</font>" + "<font color='#FFFFFF'>" + getString(R.string.available_again) + "</font>" + "<font color='#FFD100'>" + liveRealTimeIncomeBean.getMoney() + getString(R.string.yuan) + "</font>";
                    incomeMessageText.setText(Html.fromHtml(incomeMessageTemp));
                }
            }

            @Override
            public void onError(ApiException exp) {
                super.onError(exp);
                mainHandler.postDelayed(incomeRefreshTask, 2000);
            }
        });
    }

    /**
     * Loads the anchor by user id and stores it for the user card, flower dialog and mic list. A
     * viewer gets the follow or group button. The owner gets "my group" when a team id exists. The
     * blurred avatar image is preloaded into the disk cache.
     */
    private void fetchAnchorDetail(final String id, final boolean showFollowAnchor) {
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.USER_DETAIL)
                .params("access_token", token)
                .params("user_id", id)).execute(new ResponseCallback<UserDetailBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(UserDetailBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                super.onError(exp);
                FileLogger.write("getAnchorUserDetail onError account =" + id);
            }

            public void onResult(UserDetailBean baseBean) {
                anchorDetail = baseBean;
                anchorName = baseBean.getName();
                baseBean.setAnchor(true);
                micUserList.add(baseBean);
                ImageLoader.loadImage(PrivateRoomLiveActivity.this, baseBean.getAvatar(), anchorAvatarView, R.drawable.icon_user_default_avatar);
                anchorNameText.setText(baseBean.getName());
                ImageLoader.loadImage(PrivateRoomLiveActivity.this, baseBean.getAvatar(), anchorAvatarView, R.drawable.icon_user_default_avatar);
                anchorNameText.setText(baseBean.getName());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) anchorNameText.getLayoutParams();
                // A weight of 1 lets the name take the free width of the top info row.
                layoutParams.weight = 1.0F;
                anchorNameText.setLayoutParams(layoutParams);
                if (!isRoomOwner) {
                    if (baseBean.getIs_follow() == 1) {//已经关注
                        isFollowing = true;
                        updateGroupStatus();

                    } else {
                        isFollowing = false;
                        groupLayout.setVisibility(View.VISIBLE);
                        groupStatusText.setText(getText(R.string.attention).toString());
                    }
                } else {
                    if (!TextUtils.isEmpty(teamId)) {
                        groupLayout.setVisibility(View.VISIBLE);
                        groupStatusText.setText(getText(R.string.my_group).toString());
                    }
                }
                Glide.with(PrivateRoomLiveActivity.this).load(baseBean.getAvatar() + ServerConfig.blurLightSuffix).diskCacheStrategy(DiskCacheStrategy.DATA).preload();
            }
        });

    }


    /**
     * Hides the group button when there is no team. Otherwise it shows "joined" or "join" from the
     * cached team, or queries the team when it is not cached. A failed query leaves the button
     * unchanged.
     */
    private void updateGroupStatus() {
        if (TextUtils.isEmpty(teamId)) {
            groupLayout.setVisibility(View.GONE);
        } else {
            Team team = AppFacade.getUserStore().getTeamById(teamId);
            if (team != null) {
                groupLayout.setVisibility(View.VISIBLE);
                if (team.isMyTeam()) {
                    groupStatusText.setText(getText(R.string.already_join_group).toString());
                } else {
                    groupStatusText.setText(getText(R.string.join_group).toString());
                }
            } else {
                AppFacade.getUserStore().queryTeamById(teamId, new TeamQueryCallback<Team>() {
                    @Override
                    public void onResult(boolean success, Team team, int code) {
                        if (success && team != null) {
                            groupLayout.setVisibility(View.VISIBLE);
                            if (team.isMyTeam()) {
                                groupStatusText.setText(getText(R.string.already_join_group).toString());
                            } else {
                                groupStatusText.setText(getText(R.string.join_group).toString());
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Opens the group chat when the user is a member, otherwise joins. A team that cannot be found
     * by query is treated as disbanded: the button hides and a toast is shown. A null team id does
     * nothing.
     */
    private void onGroupStatusClick() {
        if (null != teamId) {
            Team team = AppFacade.getUserStore().getTeamById(teamId);
            if (null != team) {
                if (team.isMyTeam()) {
                    GroupMessageActivity.openChat(this, teamId, true);
                } else {
                    joinGroup(teamId);
                }
            } else {
                AppFacade.getUserStore().queryTeamById(teamId, new TeamQueryCallback<Team>() {
                    @Override
                    public void onResult(boolean success, Team team, int code) {
                        if (success && null != team) {
                            if (team.isMyTeam()) {
                                GroupMessageActivity.openChat(PrivateRoomLiveActivity.this, teamId, false);
                            } else {
                                joinGroup(teamId);
                            }
                        } else {
                            groupLayout.setVisibility(View.GONE);
                            ToastUtils.show(getText(R.string.group_is_disband).toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the server to join the team. Success marks the button as joined; error code 400008
     * opens the verification dialog for this team.
     */
    private void joinGroup(String teamId) {
        LogHelper.log(TrackConstants.JOIN_GROUP_EVENT_ID, TrackConstants.JOIN_GROUP_EVENT_NAME);
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.BASE_URL + ApiUrls.JOIN_TEAM)
                .params("access_token", token)
                .params("team_id", teamId)).execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean bean) {
                onResult(bean);
            }

            @Override
            public void onError(ApiException exp) {
                super.onError(exp);
                if (exp.getCode() == 400008) {
                    GroupVerificationDialog dialog =
                            new GroupVerificationDialog(context, teamId);
                    dialog.show();
                }
            }

            public void onResult(CommonBean commonBean) {
                groupStatusText.setText(getText(R.string.already_join_group).toString());
            }
        });
    }


    /**
     * Binds a remote guest to the given seat as audio-only with a frozen overlay until their first
     * frame. The seat list, income and guest details are requested again. The ids are stored for
     * swapVideoViews.
     */
    private void seatMaleHost(LiveVideoController videoView, String maleHostId, long uid) {
        fetchUserDetail(uid, 0, true);
        Logger.i("显示观众画面" + audienceVideoCount);
        audiencePreviewLayout.setVisibility(View.VISIBLE);
        liveViewModel.requestSeatInfo(String.valueOf(uid));
        fetchRealTimeIncome();
        videoView.userId = maleHostId;
        videoView.roomId = uid;
        videoView.audioOnlyMode = true;
        videoView.setFrozenVisible(true);
        videoView.updateFrozenState(true);
        videoView.setVideoMuted(false);
        this.maleHostId = maleHostId;
        maleHostRtcUid = uid;
    }

    /**
     * Handles a remote RTC user leaving; it is also called directly by the hangup message and on
     * reconnect. Reason 1, which the logs describe as a timeout, is ignored for everyone. For the
     * owner's uid any other reason shows the viewer's finish flow. For another uid it clears the
     * guest seat and ends the live. Example: guest uid 5001 with reason 0 is removed and the room
     * closes.
     */
    @Override
    public void onUserOffline(final long uid, final int reason) {

        Logger.i("onRtcUserOffline ==" + uid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcUid);
        FileLogger.write("onRtcUserOffline ==" + uid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcUid);
        switch (reason) {
            case 0:
                Logger.i("onRtcUserOffline 用户主动离开==");
                FileLogger.write("onRtcUserOffline 用户主动离开==");
                break;
            case 1:
                Logger.i("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                FileLogger.write("onRtcUserOffline 因过长时间收不到对方数据包，超时掉线。注意：由于 SDK 使用的是不可靠通道，也有可能对方主动离开本方没收到对方离开消息而误判为超时掉线==");
                break;
            case 2:
                Logger.i("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                FileLogger.write("onRtcUserOffline 直播场景下，用户身份从主播切换为观众");
                break;
        }
        // RTC callbacks can arrive off the main thread, so view changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ownerRtcUid == uid) {
                    if (reason != 1) {
                        audienceUids.remove(Long.valueOf(uid));
                        onOwnerLeftRoom();
                    } else {
                        FileLogger.write("onRtcUserOffline 红娘不是主动离开");
                    }

                } else {
                    if (reason == 1) {//超时掉线
                        FileLogger.write("onRtcUserOffline 嘉宾不是主动离开");
                        return;
                    }
                    audienceUids.remove(Long.valueOf(uid));
                    onMaleHostLeft(uid);
                    endLiveAndFinish();
                }
            }
        });
    }

    /**
     * Clears the guest seat and hides the preview, but only if the seat still shows this uid and
     * its main video is not visible.
     */
    private void onMaleHostLeft(long uid) {
        if (guestSeatView.roomId == uid) {
            if (!guestSeatView.isMainVideoVisible()) {
                guestSeatView.setFrozenVisible(false);
                guestSeatView.setVideoMuted(true);
                guestSeatView.setVideoMuted(true);
                audiencePreviewLayout.setVisibility(View.GONE);
                removeFromMicList(guestSeatView);
            }
        }
    }

    /**
     * Blanks the anchor seat before the viewer's finish flow runs.
     */
    private void onOwnerLeftRoom() {
        anchorSeatView.setFrozenVisible(false);
        anchorSeatView.setVideoMuted(true);
        showFinishLayout(0);
    }

    /**
     * Removes only the first entry whose id matches the seat's user.
     */
    private void removeFromMicList(LiveVideoController videoController) {
        for (int i = 0; i < micUserList.size(); i++) {
            if (TextUtils.equals(videoController.userId, micUserList.get(i).getId())) {
                micUserList.remove(i);
                break;
            }
        }
    }

    /**
     * Maps a remote video state change to the seat that shows this uid. States 0, 3 and 4 combined
     * with reason 5 or 7 unmute it; every other combination mutes it. Nothing runs once the
     * activity is finishing or destroyed.
     */
    @Override
    public void onRemoteVideoStateChanged(final long uid, final int state, final int reason, int elapsed) {
        Logger.i("onRtcRemoteVideoStateChanged===>state==" + state + ": uid=" + uid + ": reason=" + reason);
        FileLogger.write("onRtcRemoteVideoStateChanged===>state==" + state + ": uid=" + uid + ": reason=" + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    if ((state == 3 || state == 4 || state == 0) && (reason == 7 || reason == 5)) {
                        setRemoteVideoMuted(anchorSeatView, uid, false);
                        setRemoteVideoMuted(guestSeatView, uid, false);
                    } else {
                        setRemoteVideoMuted(anchorSeatView, uid, true);
                        setRemoteVideoMuted(guestSeatView, uid, true);
                    }
                }
            }
        });
    }

    /**
     * Changes the mute only for a seat showing this uid whose main video is hidden and which is in
     * its video layout.
     */
    private void setRemoteVideoMuted(LiveVideoController videoView, long uid, boolean muted) {
        if (videoView == null) return;
        if (videoView.roomId == uid) {
            if (!videoView.isMainVideoVisible()) {
                if (videoView.isInVideoLayout()) {
                    videoView.setVideoMuted(muted);
                }
            }
        }
    }

    /**
     * The first local camera frame removes the local user's frozen overlay: the anchor seat for
     * the owner, or the guest seat when it holds the viewer's own uid.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        Logger.i("onRtcFirstLocalVideoFrame===>width==" + width + ": height=" + height + ": elapsed=" + elapsed);
        FileLogger.write("onRtcFirstLocalVideoFrame===>width==" + width + ": height=" + height + ": elapsed=" + elapsed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isHostOnSeat()) {
                    if (isRoomOwner) {
                        //主播自己的覆盖直接关闭
                        anchorSeatView.setFrozenVisible(false);
                        anchorSeatView.updateFrozenState(false);
                    } else {
                        //嘉宾自己的覆盖直接关闭
                        long uid = getLiveSession().getProfile().getAgoraUid();
                        if (guestSeatView.roomId == uid) {
                            guestSeatView.setFrozenVisible(false);
                            guestSeatView.updateFrozenState(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * A first frame on the anchor seat hides the loading background; one on the guest seat shows
     * the preview. The overlay is then cleared after a delay. Viewers restart the 480-second
     * gift-prompt countdown on every first remote frame.
     */
    @Override
    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {
        Logger.i("onRtcFirstRemoteVideoFrame===>" + uid + ": state=" + width + ": reason=" + height);
        FileLogger.write("onRtcFirstRemoteVideoFrame===>" + uid + ": state=" + width + ": reason=" + height);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (anchorSeatView.roomId == uid) {
                    loadingBgView.stopLoading();
                    loadingBgView.setVisibility(View.GONE);
                    scheduleVideoReset(anchorSeatView, uid);
                } else if (guestSeatView.roomId == uid) {
                    audiencePreviewLayout.setVisibility(View.VISIBLE);
                    scheduleVideoReset(guestSeatView, uid);
                }
                if (!isRoomOwner) {
                    startCountdown();
                }
            }
        });
    }

    /**
     * A seat with visible main video drops its overlay at once. Otherwise the overlay is cleared
     * 800 ms later, and only if the seat still shows the same uid, so a seat reassigned in the
     * meantime is left alone.
     */
    private void scheduleVideoReset(LiveVideoController videoView, final long uid) {
        if (videoView.isMainVideoVisible()) {
            videoView.setFrozenVisible(false);
        } else {
            videoView.getUserLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView.roomId == uid) {
                        if (!videoView.isMainVideoVisible()) {
                            videoView.setFrozenVisible(false);
                            videoView.updateFrozenState(false);
                        } else {
                            videoView.setFrozenVisible(false);
                        }
                    }
                }
            }, 800L);
        }
    }

    /**
     * A join from the uid already on the guest seat is ignored; any other join goes to
     * handleRemoteUserJoin.
     */
    @Override
    public void onUserJoined(final long uid, int elapsed) {
        Logger.i("onRtcUserJoined ==" + uid + "; elapsed=" + elapsed);
        FileLogger.write("onRtcUserJoined ==" + uid + "; elapsed=" + elapsed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guestSeatView.roomId == uid) {
                    if (!guestSeatView.isMainVideoVisible()) { // 当前已经存在一个嘉宾
                        FileLogger.write("onRtcUserJoined 当前嘉宾已在麦上==" + uid + "; elapsed=" + elapsed);
                        Logger.i("onRtcUserJoined 当前嘉宾已在麦上==" + uid + "; elapsed=" + elapsed);
                        return;
                    }
                }

                handleRemoteUserJoin(uid);
            }
        });
    }

    @Override
    public void onMemberCountUpdated(int userCount) {
        super.onMemberCountUpdated(userCount);
    }

    /**
     * Tracks the uid, looks up RTM details for a guest, and brings the owner's seat out of its
     * muted state when the owner's uid joins. The invited private guest also starts the audio-type
     * request at that moment; AudioRetryTask keeps retrying it until the server accepts.
     */
    private void handleRemoteUserJoin(final long uid) {
        FileLogger.write("parseRemoteAnchorInfo=== uid =" + uid + "; ownerRtcUid=" + ownerRtcUid);

        if (!audienceUids.contains(uid)) {
            audienceUids.add(Long.valueOf(uid));
        }
        if (ownerRtcUid != uid) {
            fetchGuestRtmInfo(uid);
        } else {
            if (anchorSeatView.videoMuted) {
                anchorSeatView.setFrozenVisible(true);
                anchorSeatView.updateFrozenState(true);
                anchorSeatView.setVideoMuted(false);
                if (!TextUtils.equals(privateAudioUid, AppFacade.getAccountId())) {
                    return;
                }
                mainHandler.post(audioRetryTask);

            }
        }
    }

    /**
     * 获取嘉宾的用户信息
     */
    private void fetchGuestRtmInfo(long uid) {
        RtmUserInfoAttr userInfo = rtmUserCache.get(uid);
        if (userInfo != null) {
            hostUserJoined(userInfo.user_id, uid);
            return;
        }
        LiveManager.getInstance().getAttributes(String.valueOf(uid)).observe(this, new androidx.lifecycle.Observer<List<RtmAttribute>>() {
            @Override
            public void onChanged(List<RtmAttribute> attributes) {
                if (audienceUids.contains(uid)) {
                    if (attributes != null) {
                        Iterator<RtmAttribute> iterator = attributes.iterator();
                        if (iterator.hasNext()) {
                            RtmAttribute attribute = iterator.next();
                            String value = attribute.getValue();
                            attribute.getKey();
                            RtmUserInfoAttr rtmUserInfoAttr = JsonUtils.fromJson(value, RtmUserInfoAttr.class);
                            if (rtmUserInfoAttr != null && !TextUtils.isEmpty(rtmUserInfoAttr.user_id)) {
                                rtmUserCache.put(uid, rtmUserInfoAttr);
                                hostUserJoined(rtmUserInfoAttr.user_id, uid);

                            } else {
                                fetchUserDetail(uid, 1, true);
                            }
                        }
                    } else {
                        Logger.i("获取用户信息失败======>");
                        FileLogger.write("getGuestHostInfo 获取用户信息失败======>");
                        fetchUserDetail(uid, 1, true);
                    }
                } else {
                    FileLogger.write("getGuestHostInfo getRtmUserAttributes  mAudienceDatas 没有当前uid======>mAudienceDatas=" + String.valueOf(audienceUids) + "; uid=" + uid);
                }
            }
        });
    }

    /**
     * Seats the guest only when the guest seat's main video is visible; a second guest is logged
     * and ignored.
     */
    private void hostUserJoined(String uid, long rtcUid) {
        Logger.i("onRtcUserJoined===mHostMaleUIManager.rtcUid>" + guestSeatView.roomId + ";mHostMaleUIManager.videoMuted=" + guestSeatView.videoMuted);
        FileLogger.write("onRtcUserJoined  hostUserJoined ===mHostMaleUIManager.rtcUid>" + guestSeatView.roomId + ";mHostMaleUIManager.videoMuted=" + guestSeatView.videoMuted);
        if (guestSeatView.isMainVideoVisible()) {// 当前位没有嘉宾
            seatMaleHost(guestSeatView, uid, rtcUid);
            fetchUserDetail(rtcUid, 0, true);
        } else {
            Logger.i("当前已有男嘉宾====>");
            FileLogger.write("hostUserJoined  当前已有男嘉宾====>");
        }
    }

    /**
     * When an RTM member leaves, their attributes are read again, and each parsed user id other
     * than the anchor seat's user is removed from memberIds.
     */
    @Override
    public void onMemberLeft(RtmChannelMember member) {
        Logger.d("onRtmMemberLeft");
        FileLogger.write("onRtmMemberLeft  ==>" + member.getUserId() + " channel_id=" + member.getChannelId());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveManager.getInstance().getAttributes(String.valueOf(member.getUserId())).observe(PrivateRoomLiveActivity.this, new androidx.lifecycle.Observer<List<RtmAttribute>>() {
                    @Override
                    public void onChanged(List<RtmAttribute> attributes) {
                        if (attributes != null && attributes.size() > 0) {
                            for (RtmAttribute attribute : attributes) {
                                RtmUserInfoAttr rtmUserInfoAttr = JsonUtils.fromJson(attribute.getValue(), RtmUserInfoAttr.class);
                                if (rtmUserInfoAttr != null && anchorSeatView != null
                                        && !TextUtils.equals(anchorSeatView.userId, rtmUserInfoAttr.user_id)) {
                                    memberIds.remove(rtmUserInfoAttr.user_id);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A uid of 0 reports the local user. For the owner, uplink quality 3 shows the bad-network
     * hint, 4 to 6 show the delay badge with the last sent bitrate, and other values hide both. A
     * local viewer sees the hint for 4 to 6 in either direction. For a remote uid, 4 to 6 in
     * either direction put a delay state on the seat that shows them.
     */
    @Override
    public void onNetworkQuality(final long uid, final int txQuality, final int rxQuality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uid == 0L && isRoomOwner) {
                    if (txQuality == 3) {
                        networkBadHintText.setVisibility(View.VISIBLE);
                        networkDelayLayout.setVisibility(View.GONE);
                    } else if (txQuality == 4 || txQuality == 5 || txQuality == 6) {
                        networkBadHintText.setVisibility(View.GONE);
                        networkDelayLayout.setVisibility(View.VISIBLE);
                        networkDelayText.setText(networkKbps + "Kbps");
                    } else {
                        networkBadHintText.setVisibility(View.GONE);
                        networkDelayLayout.setVisibility(View.GONE);
                    }
                } else if (uid == 0L) {
                    if (txQuality == 4 || txQuality == 5 || txQuality == 6 || rxQuality == 4 || rxQuality == 5 || rxQuality == 6) {
                        networkBadHintText.setVisibility(View.VISIBLE);
                    } else {
                        networkBadHintText.setVisibility(View.GONE);
                    }
                } else {
                    if (txQuality == 4 || txQuality == 5 || txQuality == 6 || rxQuality == 4 || rxQuality == 5 || rxQuality == 6) {
                        setSeatNetworkDelay(uid, anchorSeatView, true);
                        setSeatNetworkDelay(uid, guestSeatView, true);
                    } else {
                        setSeatNetworkDelay(uid, anchorSeatView, false);
                        setSeatNetworkDelay(uid, guestSeatView, false);
                    }
                }


            }
        });
    }

    @Override
    public void onLastmileQuality(int quality) {
        // The private room runs no last-mile probe; the result is only logged.
        Logger.i("onLastmileQuality " + quality);
    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        // Keeps the sent bitrate for the owner's delay badge.
        networkKbps = stats.sentBitrate;
    }

    /**
     * Only the seat that shows this uid changes.
     */
    private void setSeatNetworkDelay(long uid, LiveVideoController videoView, boolean showNetworkDelay) {
        if (videoView == null) return;
        if (uid == videoView.roomId) {
            videoView.updateFrozenState(showNetworkDelay);
        }
    }

    /**
     * After the RTC channel rejoins, an anchor seat held by another uid with hidden main video is
     * muted. A guest seat held by another uid is handled as that uid leaving with reason 0, so the
     * room ends. If the guest seat holds the owner's uid, as after a viewer's swap, the viewer's
     * finish flow runs instead.
     */
    @Override
    protected void onRtcReconnectJoined() {
        Logger.i("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        long uid = getLiveSession().getProfile().getAgoraUid();
        if (!anchorSeatView.isMainVideoVisible()) {
            if (anchorSeatView.roomId != uid) {
                anchorSeatView.setVideoMuted(true);
            }
        }
        // 如果当前麦上有人 则处理
        if (!guestSeatView.isMainVideoVisible()) {
            if (guestSeatView.roomId != uid) {
                onUserOffline(guestSeatView.roomId, 0);
            }
        }
    }

    @Override
    protected void hasRequiredPermissions() {
        Logger.i("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        // Shows a non-cancelable tip whose confirm button closes the live.
        showTipsDialog(getString(R.string.live_network_error_audience), true);
    }

    @Override
    public void onConnectionLost() {
        FileLogger.write("onRtcConnectionLost =====>");
    }

    @Override
    protected void initLiveRoom() {
        Logger.i("onConnectionChangedBannedByServer ===>" + isRoomOwner);
        // A seated viewer gets applyingAudience reset; the owner and unseated users are only
        // logged.
        if (isHostOnSeat()) { //原先是已上麦的
            if (!isRoomOwner) {
                getLiveSession().getProfile().getSex();
                applyingAudience = false;
            }
        } else {
            Logger.i("onConnectionChangedBannedByServer 当前用户不是主播 ===>");
        }
    }

    /**
     * Stores the billing update for the owner's close dialog and shows the reward and per-minute
     * money in the income panel.
     */
    @Override
    public void onPayment(PeerMessageData.PeerMessage peerMessage) {
        Logger.d("onPrivateRoomRealTimeCharging => " + new Gson().toJson(peerMessage));
        upReward = peerMessage.up_reward;
        chargeTimeText = String.valueOf(peerMessage.time);
        chargeMoney = peerMessage.money;
        incomeMoneyText.setText(peerMessage.up_reward);
        String incomeMessageTemp = "<font color='#FFD100'>" + getString(R.string.every_minute) + "</font>" + "<font color='#FFFFFF'>" + getString(R.string.available_again) + "</font>" + "<font color='#FFD100'>" + peerMessage.money + getString(R.string.yuan) + "</font>";
        incomeMessageText.setText(Html.fromHtml(incomeMessageTemp));

    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage peerMessage) {
        Logger.d(" onPrivateDeductionNotice" + new Gson().toJson(peerMessage));
        // Posted to the main thread before the deduction dialog is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDeductionDialog();
            }
        });

    }

    /**
     * Shows a non-cancelable notice whose only button ends the live and closes the screen.
     */
    @Override
    public void onPaymentRefunded(PeerMessageData.PeerMessage peerMessage) {
        BaseAlertDialog dialog = new BaseAlertDialog(this, getString(R.string.enter_private_room_fail_because_others_bad_network));
        dialog.hideNegativeButton();
        dialog.setPositiveText(getString(R.string.i_know_l));
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                endLiveAndFinish();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows a non-cancelable tip. With finish set, confirming closes the live for any user;
     * without it, only the owner closes.
     */
    private void showTipsDialog(String title, boolean finish) {
        TipsDialogFragment commDialogFragment = TipsDialogFragment.newInstance(false);
        commDialogFragment.setCancelable(false);
        commDialogFragment.setContent(title);
        commDialogFragment.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                commDialogFragment.dismiss();
                if (finish) {
                    closeLive(0);
                } else {
                    if (isRoomOwner) {
                        closeLive(0);
                    }
                }
            }

            @Override
            public void onCancel() {
                commDialogFragment.dismiss();
            }
        });
        commDialogFragment.showSafely(getSupportFragmentManager(), "TipsDialogFragment");
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the close button.
        onCloseClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (danmuView != null) {
            danmuView.onResume();
        }
        if (wishListBanner != null)
            wishListBanner.startBanner();
        if (giftView != null)
            giftView.onResume();
        // The first resume only turns local video back on if the session has it muted. Later
        // resumes undo onStop: a seated user gets capture or local video back, local audio only
        // when the session's own audio flag is unmuted, and all remote streams. An unseated user
        // only gets the remote streams back.
        if (firstResume) {
            firstResume = false;
            if (getLiveSession().isLocalVideoMuted()) {
                getLiveSession().setLocalVideoMuted(false);
                getRtcEngine().enableLocalVideo(true);
            }
        } else {
            if (isHostOnSeat()) {
                // onStop sets the session's video flag to muted. Checking it here restores only
                // what onStop turned off.
                if (getLiveSession().isLocalVideoMuted()) {
                    getLiveSession().setLocalVideoMuted(false);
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
        }
        if (funcView != null)
            funcView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (giftView != null)
            giftView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wishListBanner != null)
            wishListBanner.pauseBanner();
        if (isHostOnSeat()) {
            if (!getLiveSession().isLocalVideoMuted() && MainApplication.isInBackground) {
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
    }

    /**
     * Cleans up on every exit path: gift observers, any login attempt, effects, the countdown and
     * the private guest's camera. After super.finish() it releases the gift view, leaves the chat
     * room, unregisters EventBus and the observers, and clears the room flag. It also removes
     * every handler task, which stops the timer and retries, stops the reconnect timer and the
     * loading animation.
     */
    @Override
    public void finish() {
        Logger.i("finish===" + isRoomOwner);
        if (giftsHandle != null) {
            giftsHandle.unregisterObservers(this);
        }
        cancelLoginFuture();

        if (effectsView != null)
            effectsView.onDestroy();
        stopCountdown();
        if (!isRoomOwner && TextUtils.equals(privateAudioUid, AppFacade.getAccountId())) {
            stopCameraCapture();
        }
        super.finish();
        if (null != giftView) {
            giftView.onDestroy();
        }
        NimChatRoomManager.getInstance().exitRoom();
        EventBus.getDefault().unregister(this);
        setListening(false);
        PreferenceStore.putBoolean("in_live_room", false);

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (nimConnection != null) {
            nimConnection.stop(true);
        }
        loadingBgView.stopLoading();
    }

    @Override
    public void onDestroy() {
        // The wish-list banner is released and the activities observer detached before the base
        // teardown.
        if (wishListBanner != null)
            wishListBanner.destroyBanner();
        if (activitiesView != null) {
            getLifecycle().removeObserver(activitiesView);
        }
        super.onDestroy();
    }

    /**
     * Shows a message sent by this user: text messages also appear as a danmu with the sender's
     * profile, and every message is queued into the chat list.
     */
    @Override
    public void onChatRoomMessage(ChatRoomMessage message) {
        Logger.i("文本类型=> " + message.getMsgType());
        if (message.getMsgType() == MsgTypeEnum.text) {
            if (null != danmuView) {
                danmuView.showDanmu(message, userNobleId, isSuper, isShadow, getLiveSession().getProfile().getUserName());
            }
        }
        chatView.enqueueMessage(message);
    }

    /**
     * Sends a prebuilt chat-room message with the sender's extension fields. Success shows it
     * locally and hides the inline input if configured; failure handling matches sendChatMessage.
     * The enter-room and follow broadcasts use it.
     */
    @Override
    public void onImMessage(IMMessage message) {
        ChatRoomMessage chatRoomMessage = (ChatRoomMessage) message;

        ChatRoomExtHelper.putUserExtension(chatRoomMessage, chatRoomId, isSuper,
                userLevel, userNobleId, guardStatus, isShadow,
                isManager ? 1 : 0);

        NIMClient.getService(ChatRoomService.class).sendMessage(chatRoomMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                onChatRoomMessage(chatRoomMessage);
                if (inputLayout.getVisibility() == View.VISIBLE && inputHideOnSend) {
                    bottomOptionLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(PrivateRoomLiveActivity.this, inputEdit);
                }
            }

            @Override
            public void onFailed(int code) {
                if (code == 13004) {
                    ToastUtils.show(getText(R.string.you_already_mute).toString());
                } else if (code == 13006) {
                    ToastUtils.show(getText(R.string.all_mute).toString());
                } else {
                    ToastUtils.show(getText(R.string.network_fluctuation_pls_wait_try).toString());
                    nimConnection.start();
                }
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.show(getText(R.string.network_fluctuation_pls_wait_try).toString());
                nimConnection.start();
            }
        });
    }

    /**
     * Broadcasts a follow message from the current user to the given user, carrying the sender's
     * level, noble, guard and shadow flags; the target's shadow flag is always 0.
     */
    private void sendAttentionMessage(String uid, String userName) {
        UserInfo userInfo = AppFacade.getUserProvider().getUserInfo(AppCore.getAccountId());
        AttentionAttachment attentionAttachment = new AttentionAttachment();
        attentionAttachment.setIcon(userInfo.getAvatar());
        attentionAttachment.setName(userInfo.getName());
        attentionAttachment.setId(AppCore.getAccountId());
        attentionAttachment.setSessionId(chatRoomId);
        attentionAttachment.setSessionType(10002);
        attentionAttachment.setToId(uid);
        attentionAttachment.setToName(userName);
        attentionAttachment.setUserLevel(userLevel);
        attentionAttachment.setUserNobleId(userNobleId);
        attentionAttachment.setIsGuard(guardStatus);
        attentionAttachment.setIsShadow(isShadow);
        attentionAttachment.setToUserIsShadow(0);
        IMMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, attentionAttachment);
        onImMessage(message);
    }

    /**
     * 发送 进入房间 通知
     */
    public void sendEnterRoomMessage() {
        ChatRoomMemberInAttachment attachment = NimChatRoomManager.getInstance().createLiveAttachment(userLevel, userNobleId,
                nobleCarUrl,
                guardStatus, isShadow, chatRoomId, roomId, 0, "", "");
        if (attachment == null) {
            return;
        }
        IMMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatRoomId, attachment);
        onImMessage(message);
        if (!isRoomOwner && (userNobleId > 1 || userLevel >= 11 || TextUtils.equals("1", guardStatus))) {
            showEnterEffect(attachment);
        }
    }

    private void showEnterEffect(ChatRoomMemberInAttachment attachment) {
        effectsView.showMemberEnter(attachment);
    }

    @Override
    public void onRawMessage(PeerMessageData data) {
        if (wishListPresenter != null) {
            // RTM raw messages carry wish-list updates.
            wishListPresenter.parseWishList(data.messageJson);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.getType()) {
            case 5:
                endLiveAndFinish();
                break;
            case 10:
                setMuteState(event.getUserId(), event.getTime());
                break;
            case 14:
                showUserCardDialog(event.getUserId(), TextUtils.equals(event.getUserId(), AppFacade.getAccountId()), true);
                break;
            case 15:
                // A follow success broadcasts the follow and re-checks the group button; any other
                // result shows the button again.
                if (event.isBooleanResult()) {
                    sendAttentionMessage(ownerUserId, anchorName);
                    groupLayout.setVisibility(View.GONE);
                    updateGroupStatus();
                    break;
                }
                groupLayout.setVisibility(View.VISIBLE);
                break;
            case 16:
                onRechargeClick();
                break;
            case 17:
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                // Shadow users never get a card.
                if (event.getIsShadow() == 1) {
                    return;
                }
                boolean isSelf = TextUtils.equals(event.getUserId(), AppFacade.getAccountId());
                showUserCardDialog(event.getUserId(), isSelf, true);
                break;
            case 18:
                if (useEditDialog) {
                    showCommentInput("@" + event.getName() + " ");
                    break;
                }
                if (canSendComment()) {
                    inputLayout.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    inputEdit.setText("@" + event.getName() + " ");
                    // The cursor goes after "@", the name and the space. Example: name "Ann" gives
                    // "@Ann " and cursor position 5.
                    inputEdit.setSelection(event.getName().length() + 2);
                    KeyboardUtils.showKeyboard(this, inputEdit);
                    break;
                }
                showSayHintPopup();
                break;
            case 23:
                openRechargePage();
                break;
            case 85:
                // Shows a wish-list gift sent to the owner. The owner's name and shadow flag come
                // from the link-mic cache; if the owner is not cached, nothing is shown.
                if (giftView != null && giftView.isWishListMode() && giftsHandle != null) {
                    GiftBean.ListBean giftBean = event.giftBean;
                    ArrayList<UserDetailBean> linkMicData = LiveLinkMicData.getInstance().getLinkMicData();
                    if (linkMicData != null) {
                        String receiverName = null;
                        int receiverShadow = 0;
                        for (int i = 0; i < linkMicData.size(); i++) {
                            UserDetailBean bean = linkMicData.get(i);
                            if (bean.getId().equals(ownerUserId)) {
                                receiverName = bean.getName();
                                receiverShadow = bean.getIs_shadow();
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(receiverName)) {
                            giftView.showGift(null,
                                    giftsHandle.buildSendGiftBean(giftBean.getId(), giftBean.getUrl(), giftBean.getIcon(),
                                            giftBean.getName(), giftBean.is_avg_view, receiverName, ownerUserId, receiverShadow, 1, false));
                        }
                    }
                }
                break;
            case 88:
                sendGift(liveRoomId, micUserList);
                break;
            case 89:
                showActivitiesDialog(event.getSendType(), event.getUrl());
                break;
            default:
                break;
        }
    }

    private void showActivitiesDialog(int sendType, String url) {
        // Appends the isLuck query parameter to the given URL and opens it with the owner and room
        // ids.
        new LiveActivitiesDialogFragment(url + "?isLuck=" + sendType, ownerUserId, String.valueOf(roomId))
                .show(getSupportFragmentManager(), "liveActivitiesDialogFragment");
    }

    private void endLiveAndFinish() {
        // Marks the end as requested before closing, so the close button cannot end it a second
        // time.
        endRequested = true;
        closeLive(0);
    }

    private void showUserCardDialog(String userId, boolean isSelf, boolean showOptions) {
        // Falls back to the owner's id until anchorDetail is loaded.
        UserCardDialog dialog = new UserCardDialog(this, userId, chatRoomId, liveRoomId, isRoomOwner, isSelf, showOptions, anchorDetail != null ? anchorDetail.getId() : ownerUserId, isSuper, false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The card spans the screen width and sits at the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @Override
    public void onMessageHandled(PeerMessageData.PeerMessage peerMessage) {
        if (null != peerMessage) {
            peerMessage.getLevelDetail();
        }
    }

    /**
     * 守护变更
     */
    @Override
    public void onGuestSpeaking(PeerMessageData.PeerMessage peerMessage) {
        // The current user is guard ("1") only when named as the new guard, otherwise "0". The
        // gift panel gets the new flag.
        if (TextUtils.equals(peerMessage.getNew_guard_uid(), AppFacade.getAccountId())) {
            guardStatus = "1";
        } else {
            guardStatus = "0";
        }
        if (giftsHandle != null) {
            giftsHandle.setPrivilegeFlag(guardStatus);
        }
    }

    private void openRechargePage() {
        // Opens the recharge dialog with source 3.
        RechargeDialogFragment.newInstance(3).show(getSupportFragmentManager(), "RechargeDialogFragment");
    }

    private void onEnterRoomFailed(int reason) {
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage peerMessage) {
    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
    }

    @Override
    public void onInviteSent(String userId, String name, boolean enable, ArrayList<UserDetailBean> users, int position, boolean refresh) {
    }

    @Override
    public void onMicStateChanged(boolean enable) {
    }

    // No listener member has this name; kept as a plain method.
    public void onRtcError(int code) {
    }

    @Override
    public void onUserJoined2(String data) {
    }

    @Override
    public void onUserKicked2(String data) {
    }

    @Override
    public void onUserLeft2(String data) {
    }

    @Override
    public void onModeChanged(int mode) {
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish() {
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Retries fetchRealTimeIncome; its error path posts this task 2 seconds later.
     */
    private class IncomeRefreshTask implements Runnable {
        @Override
        public void run() {
            fetchRealTimeIncome();
        }
    }

    /**
     * Retries the audio-type request with type 1; requestAudioType's error path reposts this task.
     */
    private class AudioRetryTask implements Runnable {
        @Override
        public void run() {
            requestAudioType(Integer.valueOf(1));
        }
    }

    /**
     * Advances the live and billed clocks by one second and shows the live time split at its first
     * colon. Example: if the formatted text is "01:05", the minute view shows "01" and the second
     * view "05".
     */
    private class LiveTimerTask implements Runnable {
        @Override
        public void run() {
            liveSeconds += 1;
            chargeTime += 1;
            liveTimeText = TimeUtils.formatDuration(liveSeconds * 1000L);
            chargeTimeDisplay = TimeUtils.formatDuration(chargeTime * 1000L);
            minuteText.setText(liveTimeText.substring(0, liveTimeText.indexOf(":")));
            secondText.setText(liveTimeText.substring(liveTimeText.indexOf(":") + 1));
            // Reposts itself. startLiveTimer and mainHandler.removeCallbacksAndMessages(null) in
            // finish() stop it.
            mainHandler.postDelayed(this, 1000L);
        }
    }

}
