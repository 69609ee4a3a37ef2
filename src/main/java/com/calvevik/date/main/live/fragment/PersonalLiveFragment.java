/*
 * Runs one personal live room screen for both the room owner and viewers, using the fields
 * inherited from LiveRoomFragment (liveId, chatRoomId, ownerRtcId, isRoomOwner, roomIsPk and
 * others). initView builds a set of helper controllers for video seats, the link-mic panel, the
 * top bar, bottom controls, gifts, PK, effects, danmaku, red packets and the wish list.
 * onDataLoaded then wires their listeners together, and onLiveRoomSetup pushes the current room
 * parameters back into each of them. RTC callbacks, chat-room messages and peer messages are
 * routed to these controllers, and most RTC callbacks move onto the UI thread through
 * runOnUiThreadIfActive. Leaving the room goes through showLiveEnd, which opens an end activity
 * for the owner but overlays an end fragment for a viewer.
 */
package com.calvevik.date.main.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.CloseRoomFollowTipsDialog;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.MoreLiveDialog;
import com.calvevik.date.dialog.PersonalLivePKWinDialog;
import com.calvevik.date.dialog.RechargeCountdownDialog;
import com.calvevik.date.dialog.SendFlowerDialog;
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
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.AnchorLiveEndActivity;
import com.calvevik.date.main.live.base.LiveRoomFragment;
import com.calvevik.date.main.live.bean.HasSendGiftBean;
import com.calvevik.date.main.live.bean.HourListCountTopClickBean;
import com.calvevik.date.main.live.bean.RedPacketListBean;
import com.calvevik.date.main.live.bean.ShareLiveResultBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.dialog.BecomeManagerPromptDialog;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.main.live.fragment.seat.LiveSeatController;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.view.AudienceLinkMicPanel;
import com.calvevik.date.main.live.view.HourListRewardManager;
import com.calvevik.date.main.live.view.LiveActivitiesImpl;
import com.calvevik.date.main.live.view.LiveChatMessageSender;
import com.calvevik.date.main.live.view.LiveEffectsImpl;
import com.calvevik.date.main.live.view.LiveFloatingImpl;
import com.calvevik.date.main.live.view.LiveFuncImpl;
import com.calvevik.date.main.live.view.LiveGiftImpl;
import com.calvevik.date.main.live.view.LiveRoomDanmuImpl;
import com.calvevik.date.main.live.view.LiveTopBar;
import com.calvevik.date.main.live.view.LiveWishListPanel;
import com.calvevik.date.main.live.view.NetworkStatusViews;
import com.calvevik.date.main.live.view.PersonalLiveBottomController;
import com.calvevik.date.main.live.view.PersonalLiveLoadBgManager;
import com.calvevik.date.main.live.view.PersonalRewardPKImpl;
import com.calvevik.date.main.live.view.RedPacketView;
import com.calvevik.date.main.live.viewmodel.RedPacketViewModel;
import com.calvevik.date.main.live.wishlist.WishListPresenter;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.IntervalTimer;
import com.calvevik.date.utils.KeyboardUtils2;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.AttachButton;
import com.calvevik.date.view.DoubleHitLayout;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xujiaji.dmlib2.widget.DMSurfaceView;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtm.RtmChannelMember;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 个人直播
 */
public class PersonalLiveFragment extends LiveRoomFragment implements LiveRoomCallback {

    /**
     * Sets the bundle as the fragment arguments and does nothing else, so all room setup waits for
     * the lifecycle callbacks below.
     */
    public static PersonalLiveFragment tryLoad(Bundle bundle) {
        PersonalLiveFragment fragment = new PersonalLiveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Here it posts and removes
     * cleanupRunnable and nothing else.
     */
    private Handler handler = new Handler();
    /**
     * 是否第一次进入直播间
     */
    private boolean firstJoin = true;
    /**
     * 观看计时时长（秒）
     */
    private long liveSeconds = 0L;
    /**
     * 当前pk id
     */
    private int currentPkId;

    /**
     * Swipe layout that hides the views listed in initView; its slide listener in onDataLoaded
     * toggles the floating views.
     */
    private ClearScreenLayout clearScreenLayout;

    /**
     * Field names here and below do not match the types; read the declared types. This seat
     * controller receives most RTC seat callbacks and answers isOwnerLive, isCallTypeAllowed,
     * isSeatOccupiedBy and getOwnerUid once it exists.
     */
    private LiveSeatController videoRenderManager;
    /**
     * Loading overlay: shown with the anchor name in onLayoutReady, hidden in onRoomEntered,
     * dismissed on the first local frame or 500 ms after the owner's first remote frame, and shown
     * again by onRoomCleared.
     */
    private PersonalLiveLoadBgManager bannerImpl;

    /**
     * Presenter built on liveTabs in checkLiveRoomState; it loads the wish list in
     * enterLiveRoomByMatch and parses wish-list peer messages in onRawMessage.
     */
    private WishListPresenter pkMessageHandler;
    private LiveWishListPanel liveTabs;
    /**
     * Gift panel controller created in setupLiveRoom; exitPage closes it before anything else when
     * it is showing.
     */
    private GiftsHandle giftsHandle;
    /**
     * Combo-send button layer; shouldIntercept reports true while it is showing.
     */
    private DoubleHitLayout doubleHitLayout;

    /**
     * audienceSeat holds the top bar, anchorSeat the bottom controller and micSeat the audience
     * link-mic panel; each is created in initView and refreshed in onLiveRoomSetup.
     */
    private LiveTopBar audienceSeat;
    private PersonalLiveBottomController anchorSeat;
    private AudienceLinkMicPanel micSeat;
    /**
     * PK controller; it is registered as a lifecycle observer and receives every PK peer message
     * below.
     */
    private PersonalRewardPKImpl rewardPk;
    private LiveActivitiesImpl liveActivities;

    private LiveGiftImpl liveGift;
    private LiveFloatingImpl floatingImpl;
    private LiveEffectsImpl liveEffects;
    private LiveFuncImpl liveFunc;
    private LiveRoomDanmuImpl danmuImpl;
    /**
     * Shows hour-list rewards from onHourListTop1Reward and the owner-only dialog from
     * onLiveHourListTop23Reward.
     */
    private HourListRewardManager liveRewardHandler;

    /**
     * Chat list handler; onKeyboardVisibilityChanged uses its non-null state as the sign that
     * initView has run.
     */
    private LiveChatMessageSender chatHandler;
    /**
     * Repeating timer that reloads the personal hour list; onJoinChannelSuccess replaces it after
     * stopping the old one, and initViewModels stops and clears it.
     */
    private IntervalTimer delayTimer;

    /**
     * 定时器
     */
    private Disposable timerDisposable;
    /**
     * Network quality indicators; onNetworkQuality returns early while this is still null.
     */
    private NetworkStatusViews rankingImpl;
    /**
     * Container that receives AudienceEndFragment when a viewer's live ends.
     */
    private FrameLayout audienceEndContainer;
    private TextView moreLiveText;
    /**
     * The floating random-match button, its target location view, its spinning image and its close
     * icon are made visible by onSettle and hidden again by the button click or the close icon.
     */
    private AttachButton randomMatchButton;
    private View randomMatchLocation;
    private ImageView pkMatchingImage;
    private ImageView randomPkCloseImage;
    /**
     * Set true when the media relay reports running without error, and false on relay failure or
     * in resetPkState; it is passed to onPkInfoSync.
     */
    private boolean relayActive;
    /**
     * Written from onSeatUnlocked when the rid matches this room.
     */
    private int pkType;

    /**
     * Holds the last manager prompt so that onRoomManagerChanged can dismiss it before showing a
     * new one, keeping at most one on screen.
     */
    private BecomeManagerPromptDialog noticeDialog;
    private RedPacketView redPacketView;
    /**
     * Receives events from the gift panel and forwards them to the gift display, the combo layer
     * and the activity dialog.
     */
    private final GiftViewCallback giftListener = new GiftViewCallback() {
        @Override
        public void onLoadingChanged(boolean loading) {
            if (liveGift != null) {
                // The second argument is passed as true for every loading change coming from the
                // panel.
                liveGift.animateGiftList(loading, true);
            }
        }

        @Override
        public void onShowMessage(String url, int id) {
            // Appends the id as an isLuck query parameter, so a url U and id 3 open U?isLuck=3 in
            // the activity dialog, together with the owner id and the room id as a string.
            LiveActivitiesDialogFragment liveActivitiesDialogFragment = new LiveActivitiesDialogFragment(url + "?isLuck=" + id, roomOwnerUserId,
                    String.valueOf(liveId));
            liveActivitiesDialogFragment.show(getChildFragmentManager(), "liveActivitiesDialogFragment");
        }

        @Override
        public void onGiftSelected(int nobleId) {
            Logger.debug("onUserExperienceCardEvent ==" + nobleId + "; mUserNobleId=" + userNobleId);
            // The noble id can only rise through this path: with userNobleId 2, a card for 4 sets
            // it to 4 and reruns onLiveRoomSetup so the bottom controller and top bar get the new
            // value; a card for 1 is ignored.
            if (userNobleId < nobleId) {
                userNobleId = nobleId;
                onLiveRoomSetup();
            }
        }

        @Override
        public void onSendEnabledChanged(boolean enabled) {
            // Shows or hides the combo layer to match whether sending is possible.
            doubleHitLayout.show(enabled);
        }

        @Override
        public void onGiftPanelClosed() {
            // Stops the combo and also sets the layer to GONE, so it stays hidden until
            // onSendEnabledChanged shows it again.
            doubleHitLayout.hide();
            doubleHitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            // Ends any running combo before the gift display reloads.
            doubleHitLayout.hide();
            if (liveGift != null) {
                liveGift.onAttached();
            }
        }

        @Override
        public void onGiftSent(SendGiftBean giftBean) {
            // Local gift playback happens here only in wish-list mode, which initView turns on.
            if (giftBean != null && liveGift != null && liveGift.isWishListMode()) {
                liveGift.showGift(null, giftBean);
            }
        }
    };
    /**
     * Copy of isRoomOwner taken in initData; resetPkState clears it, and the relay callback reads
     * it to skip resuming a PK that has already started.
     */
    private boolean wasAnchor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks in preferences that a personal live is open; nothing in this class clears the
        // flag.
        PreferenceStore.setBoolean("is_personal_live", true);
    }

    @Override
    protected void exitPage() {
        // Back handling order: an open gift panel is closed first; otherwise the top bar's close
        // action runs; the default exit runs only when the top bar does not exist yet.
        if (giftsHandle != null && giftsHandle.isShowing()) {
            giftsHandle.dismissPanel();
        } else if (audienceSeat != null) {
            audienceSeat.onCloseClick();
        } else {
            super.exitPage();
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean isGlobalLayoutEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_live_layout;
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        if (getContext() == null) {
            return;
        }
        checkKeyboardVisibility();
        bannerImpl = new PersonalLiveLoadBgManager(requireContext());
        bannerImpl.attach((ViewGroup) findView(R.id.personal_live_layout));
        // The anchor name is shown on the overlay only when it is known; with isSuper "1" the
        // overlay also gets the room id for its progress display.
        if (!TextUtils.isEmpty(anchorName)) {
            bannerImpl.showLoadingMessage(anchorName, true);
        }
        if (TextUtils.equals(isSuper, "1")) {
            bannerImpl.setLoadingProgress(liveId);
        }
    }

    /**
     * 顶部布局下移状态栏高度
     */
    private void checkKeyboardVisibility() {
        View rl_live_top = findView(R.id.rl_live_top);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) rl_live_top.getLayoutParams();
        lp.topMargin = ImmersionBar.getStatusBarHeight(this);
        rl_live_top.setLayoutParams(lp);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Logger.info("initView liveType =" + liveId + ": mChatRoomId=" + chatRoomId + ": rtcChannelName=" + channelName + ": ownerRtcUid=" + ownerRtcId);
        audienceEndContainer = (FrameLayout) findView(R.id.fragment_personal_live_audience_end);
        clearScreenLayout = (ClearScreenLayout) findView(R.id.personal_live_layout_clear);
        // Tells the swipe layout whether the local user is the room owner.
        clearScreenLayout.setAnchor(isRoomOwner);
        moreLiveText = (TextView) findView(R.id.tv_personal_more_live);
        randomMatchButton = (AttachButton) findView(R.id.attach_random_match);
        randomMatchLocation = findView(R.id.random_match_location);
        pkMatchingImage = (ImageView) findView(R.id.iv_pk_matching);
        randomPkCloseImage = (ImageView) findView(R.id.iv_random_pk_close);
        // The more-live entry is hidden for the room owner and shown for viewers; onAudienceLeft
        // applies the same rule again.
        moreLiveText.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);

        //弹幕
        danmuImpl = new LiveRoomDanmuImpl((DMSurfaceView) findView(R.id.live_danmu_layout), requireContext());
        // Lifecycle observers are added here and removed one by one in onDestroy.
        getLifecycle().addObserver(danmuImpl);

        // 视频流的管理
        videoRenderManager = new LiveSeatController(isRoomOwner, roomOwnerUserId, ownerRtcId);
        // videoViewCallback is not declared in this class; the seat controller gets it together
        // with the root view.
        videoRenderManager.init(rootView, requireContext(), videoViewCallback);

        //连麦布局
        micSeat = new AudienceLinkMicPanel(requireActivity(), rootView, clearScreenLayout, isRoomOwner, roomOwnerUserId, ownerRtcId, isSuper, aid, liveId,
                chatRoomId, this, this);
        audienceSeat = new LiveTopBar(requireActivity(), rootView, clearScreenLayout, isRoomOwner, teamId, liveId, chatRoomId,
                roomOwnerUserId, isSuper, this);

        anchorSeat = new PersonalLiveBottomController(requireActivity(), rootView, clearScreenLayout, chatRoomId, isRoomOwner, isSuper, liveId, aid
                , roomOwnerUserId, ownerRtcId, liveCallFee, livePrivateFee, anchorName, this, this);

        chatHandler = new LiveChatMessageSender(requireActivity(), chatRoomId, liveId, this);
        liveGift = new LiveGiftImpl(requireActivity(), rootView, roomOwnerUserId, this);
        // Wish-list mode gates local gift playback in onGiftBean and onGiftSent.
        liveGift.setWishListMode(true);
        getLifecycle().addObserver(liveGift);

        //PK-------------------------
        rewardPk = new PersonalRewardPKImpl(requireActivity(), rootView, clearScreenLayout, isRoomOwner, roomOwnerUserId, ownerRtcId, liveId, chatRoomId,
                channelName, isSuper);
        getLifecycle().addObserver(rewardPk);

        //活动
        liveActivities = new LiveActivitiesImpl(requireActivity(), rootView, 2, isRoomOwner, roomOwnerUserId, String.valueOf(liveId));
        getLifecycle().addObserver(liveActivities);

        rankingImpl = new NetworkStatusViews();
        rankingImpl.bindViews(rootView);

        //全局浮窗
        floatingImpl = new LiveFloatingImpl(requireActivity(), this);
        getLifecycle().addObserver(floatingImpl);
        // The floating view goes into fl_live_floating and the invitations into the root layout;
        // the invitation variant depends on whether the local user owns the room.
        floatingImpl.showFloatingView(this, (ViewGroup) findView(R.id.fl_live_floating), liveId, true);
        floatingImpl.showInvitations(isRoomOwner, (ViewGroup) findView(R.id.personal_live_layout));

        liveEffects = new LiveEffectsImpl(requireActivity(), rootView, liveId);
        getLifecycle().addObserver(liveEffects);
        liveRewardHandler = new HourListRewardManager(requireActivity(), liveId, isRoomOwner, getChildFragmentManager());

        //右侧功能
        liveFunc = new LiveFuncImpl(requireContext(), isRoomOwner);
        liveFunc.setListener(new LiveFuncImpl.FuncListener() {
        });
        getLifecycle().addObserver(liveFunc);

        // Must run before onLiveRoomSetup, because enterLiveRoomByMatch only configures the wish
        // list when liveTabs already exists.
        checkLiveRoomState();

        // These views are what a swipe clears from the screen; onRoomCleared restores them.
        clearScreenLayout.setClearViews(findView(R.id.live_danmu_layout), moreLiveText, findView(R.id.rewardLayout_live),
                findView(R.id.live_gift_container_fl), findView(R.id.live_noble_car_container_fl), findView(R.id.fl_live_floating),
                findView(R.id.fl_live_admission), findView(R.id.fl_personal_live_wish_list_banner_container), findView(R.id.ll_live_activities_root));

        Logger.debug("mChatRoomId=> " + chatRoomId + " rid=> " + liveId);

        // Initial room parameters; onLiveRoomSetup pushes the same values again once room data is
        // loaded, and level, guard and noble changes push them again later.
        anchorSeat.setPkRoomType(userLevel);
        anchorSeat.setPkRoomLevel(userNobleId);
        anchorSeat.setPkRoomTag(guardFlag);
        anchorSeat.setPkRoomSource(shadowFlag);
        anchorSeat.setChatMode(allowChat);
        anchorSeat.setTipsType(commentLimit);
        // The manager flag is passed as 1 or 0; onRoomManagerChanged later sets the same entry
        // from the server status.
        anchorSeat.setLiveEntrance(isManager ? 1 : 0);

        audienceSeat.setUserLevel(userLevel);
        audienceSeat.setUserNobleId(userNobleId);
        audienceSeat.setGuardId(guardFlag);
        audienceSeat.setShadowState(shadowFlag);

        //红包
        redPacketView = new RedPacketView(requireContext(), rootView,
                ViewModelProviders.of(this).get(RedPacketViewModel.class), roomOwnerUserId,
                getChildFragmentManager(), this, this);
        getLifecycle().addObserver(redPacketView);

        // Runs last so that giftsHandle and doubleHitLayout exist before any gift callbacks fire.
        setupLiveRoom();
    }

    /**
     * Creates a fresh timer; onJoinChannelSuccess calls initViewModels first, so the previous
     * timer is stopped before it is replaced.
     */
    private void resetSetupState() {
        delayTimer = new IntervalTimer();
    }

    /**
     * 停止并释放计时器
     */
    private void initViewModels() {
        IntervalTimer delayTimer = this.delayTimer;
        if (delayTimer != null) {
            delayTimer.stop();
            this.delayTimer = null;
        }
    }

    @Override
    public boolean shouldIntercept() {
        if (doubleHitLayout != null) {
            return doubleHitLayout.isShowing();
        }
        return false;
    }

    @Override
    protected void onGiftBean(GiftBean.ListBean listBean) {
        super.onGiftBean(listBean);
        if (liveGift != null && liveGift.isWishListMode()) {
            if (giftsHandle != null) {
                ArrayList<UserDetailBean> seatData = LiveLinkMicData.getInstance().getLinkMicData();
                if (seatData != null) {
                    String nickname = null;
                    int shadowFlag = 0;

                    // Linear search for the seat whose id equals the owner id; the first match
                    // supplies the nickname and shadow flag.
                    for (int i = 0; i < seatData.size(); i++) {
                        if (seatData.get(i).getId().equals(roomOwnerUserId)) {
                            nickname = seatData.get(i).getName();
                            shadowFlag = seatData.get(i).getIs_shadow();
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(nickname)) {
                        // In wish-list mode, the local gift animation is shown only when the
                        // anchor is on a link-mic seat. The receiver's nickname and shadow flag come
                        // from that seat, the count is 1, and no seat match means no animation.
                        SendGiftBean sendGiftBean = giftsHandle.buildSendGiftBean(listBean.getId(), listBean.getUrl(), listBean.getIcon(), listBean.getName(),
                                listBean.is_avg_view, nickname, roomOwnerUserId, shadowFlag, 1, false);
                        liveGift.showGift(null, sendGiftBean);
                    }
                }
            }
        }
    }

    private void setupLiveRoom() {
        // The GiftViewModel is taken from the activity, so every fragment of the same activity
        // that asks for it gets this instance.
        giftsHandle = new GiftsHandle(requireActivity(), (ViewGroup) findView(R.id.fragment_live_gift_box_container_fl), this,
                ViewModelProviders.of(requireActivity()).get(GiftViewModel.class), false);
        getLifecycle().addObserver(giftsHandle);
        //连击
        doubleHitLayout = (DoubleHitLayout) findView(R.id.fragment_live_gift_double_hit_container);

        giftsHandle.setActionListener(giftListener);

        //连击
        doubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
            @Override
            public void onHit(int num, boolean lastHit) {
                if (!NetworkStatus.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }

                if (lastHit) {
                    giftsHandle.refreshGiftData();
                } else {
                    giftsHandle.sendGiftToUser(roomOwnerUserId, String.valueOf(liveId), "0");
                }
            }

            @Override
            public void onHitEnd() {
                giftsHandle.setGiveVisible(true);
                if (liveGift != null) {
                    liveGift.removeLocalGift(null);
                }
            }
        });
    }

    /**
     * 同步守护标识到礼物面板
     */
    private void syncShadowState() {
        if (giftsHandle != null) {
            giftsHandle.setPrivilegeFlag(guardFlag);
        }
    }

    /**
     * The presenter wraps the panel that exists at this moment; recreating one without the other
     * would leave them pointing at different panels.
     */
    private void checkLiveRoomState() {
        liveTabs = new LiveWishListPanel(requireContext(), getChildFragmentManager(), rootView);
        pkMessageHandler = new WishListPresenter(liveTabs);
    }

    /**
     * Points the wish list at the current room, owner and role, then loads it; liveTabs and
     * pkMessageHandler are created together, so one null check covers both.
     */
    private void enterLiveRoomByMatch() {
        if (liveTabs != null) {
            liveTabs.setWishListType(liveId);
            liveTabs.setAnchor(isRoomOwner);
            liveTabs.setAnchorId(roomOwnerUserId);
            pkMessageHandler.loadWishList(liveId);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        wasAnchor = isRoomOwner;
    }

    @Override
    protected void onRedPacketListLoaded(RedPacketListBean bean) {
        super.onRedPacketListLoaded(bean);
        if (redPacketView != null && bean.list != null) {
            redPacketView.showRedPackets(bean.list);
        }
    }

    @Override
    protected void onRoomRefresh() {
        super.onRoomRefresh();

        if (anchorSeat != null) {
            anchorSeat.reportAudienceAction(roomOwnerUserId, true);
        }
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        clearScreenLayout.setOnSlideListener(new ClearScreenLayout.SlideListener() {
            @Override
            public void onCleared() {
                // Hides the floating views while the screen is cleared and shows them again on
                // restore.
                Logger.debug("onCleared ==>");
                if (floatingImpl != null) {
                    floatingImpl.setFloatingVisible(false);
                }
            }

            @Override
            public void onRestored() {
                Logger.debug("onRestored ==>");
                if (floatingImpl != null) {
                    floatingImpl.setFloatingVisible(true);
                }
            }

            @Override
            public void onSlideEnd() {
                // A finished swipe opens the more-live dialog for a viewer who is not on a seat;
                // owners and seated viewers get nothing.
                if (!isRoomOwner && !micSeat.onSeat) {
                    startCallForegroundService();
                }
            }
        });

        videoRenderManager.setListener(new LiveSeatController.SeatCallback() {

            @Override
            public void onCallTypeSwitched(int callType) {
                micSeat.setCallType(callType);
                micSeat.switchCallType(callType);
            }

            @Override
            public void onAnchorSeatEmpty() {
                Logger.info("onLiveRoomFinished ====>");
                showTipsDialog(getString(R.string.live_network_error_anchor), false);
            }

            @Override
            public void onSelfSeatReleased() {
                Logger.info("onForceLeaveSeat ====>");
                if (isRoomOwner) {
                    return;
                }
                anchorSeat.resetCallIcon();
                showTipsDialog(getString(R.string.live_network_error_host), false);
            }

            @Override
            public void onUserLeft(long newUid) {
                // liveViewModel is not declared in this class; the departed RTC uid is removed
                // from it as a string.
                liveViewModel.removeSeat(String.valueOf(newUid));
            }

            @Override
            public void onOwnerSeatEmpty() {
                if (anchorSeat.isLiveStarted() && !anchorSeat.isStopped()) {
                    return;
                }
                if (anchorSeat.isStopped()) {
                    showLiveEnd(0, getText(R.string.anchor_is_to_private_live).toString());
                } else {
                    endLive();
                }
            }

            @Override
            public void onAudienceLeft(long audienceUid, int reason) {
                Logger.info("onAudienceLeave uid = " + audienceUid);
                micSeat.resetApplyState();
                anchorSeat.resetCallIcon();

                moreLiveText.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);
                LiveLinkMicData.getInstance().removeLinkMicData(audienceUid);

                if (floatingImpl != null) {
                    floatingImpl.setInvitationVisible(!isOwnerLive());
                }
            }

            @Override
            public void onUserDetailParsed(long agoraUid, int actionType) {
                Logger.info("onParseUserDetailInfo agoraUid = " + agoraUid + " ownerRtcUid = " + ownerRtcId);
                audienceSeat.loadAnchorDetail(agoraUid, roomOwnerUserId);
                if (floatingImpl != null) {
                    floatingImpl.setInvitationVisible(!isOwnerLive());
                }
                if (agoraUid != ownerRtcId && !rewardPk.isPkInProgress()) {
                    if (agoraUid == liveSettings().getProfile().getAgoraUid()) {
                        moreLiveText.setVisibility(View.GONE);
                        NimChatRoomManager.getInstance().setPaused(true);
                        micSeat.setOnSeat(true);
                    }
                    micSeat.setPreviewVisible(false);

                    // The seat controller returns the call type for the newly taken seat, which
                    // the panel applies to that uid.
                    int callType = videoRenderManager.notifySeatTaken();
                    micSeat.switchCallTypeByUid(callType, agoraUid);
                    micSeat.updateSwitchCameraVisible(agoraUid, liveSettings().getProfile().getAgoraUid());
                }
                // Only the owner switches the bottom controller to one-to-one mode when a guest
                // other than itself takes a seat outside PK.
                if (isRoomOwner && agoraUid != ownerRtcId && !rewardPk.isPkInProgress()) {
                    anchorSeat.setOneToOneCall(true);
                }
            }

            @Override
            public boolean isPkActive() {
                return rewardPk != null && rewardPk.isPkInProgress();
            }

            @Override
            public void onKicked() {

            }

            @Override
            public void onHostJoined(int type) {

            }

            @Override
            public void onAudioStateChanged(int status, int previous) {

            }

            @Override
            public void onTakeSeatRequested() {

            }
        });

        audienceSeat.setListener(new LiveTopBar.RewardDismissListener() {
            @Override
            public void onDismissed() {
                // Closing the top bar's reward view triggers onLinkMicStatusChanged, which sends
                // the gift message for this room.
                onLinkMicStatusChanged();
            }
        });

        micSeat.setPanelListener(new AudienceLinkMicPanel.AudiencePanelListener() {
            @Override
            public void onCallTypeChanged(int callType) {
                // Call type changes from the panel are forwarded to the bottom controller's
                // onVolumeChanged.
                anchorSeat.onVolumeChanged(callType);
            }

            @Override
            public void onSwitchCamera() {
                cameraCapture().switchCamera();
            }

            @Override
            public void onPreviewToggle(boolean isExpand) {
                // Expands or collapses the preview between the anchor and audience renderers;
                // onPreviewRestore resets the layout of both.
                videoRenderManager.setVisualAngle((FrameLayout) findView(R.id.video_renderer_anchor),
                        (FrameLayout) findView(R.id.video_renderer_audience), isExpand);
            }

            @Override
            public void onPreviewRestore() {
                videoRenderManager.ensureVisualAngle((FrameLayout) findView(R.id.video_renderer_anchor),
                        (FrameLayout) findView(R.id.video_renderer_audience));
            }
        });

        //PK-----------------
        rewardPk.setPkListener(new PersonalRewardPKImpl.PkStateListener() {
            @Override
            public void onAudioMuteChanged(boolean unmuted) {
                Logger.debug("onPKStart ==" + unmuted);
                // With unmuted false the anchor video moves into the PK frame on both sides; the
                // owner also hides the one-to-one apply view.
                if (!unmuted) {
                    if (isRoomOwner) {
                        videoRenderManager.setLocalAnchor((FrameLayout) findView(R.id.live_pk_anchor_video), ownerRtcId, true, isRoomOwner);
                        micSeat.hideOneToOneApply();
                    } else {
                        videoRenderManager.setLocalAnchor((FrameLayout) findView(R.id.live_pk_anchor_video), ownerRtcId, true, isRoomOwner);
                    }
                } else {
                    boolean anchor = isRoomOwner;
                }
            }

            @Override
            public void onPkHidden() {
                Logger.debug("onPKEndOf ==");
                // Puts the anchor video back in the normal renderer and clears the guest renderer
                // with uid -1.
                videoRenderManager.setLocalAnchor((FrameLayout) findView(R.id.video_renderer_anchor), ownerRtcId, false, isRoomOwner);
                videoRenderManager.setGuestVideo((FrameLayout) findView(R.id.video_renderer_audience), -1L, false);
            }

            @Override
            public void onOpponentChanged(String rtcToken, long proxyUid) {
                Logger.debug("onPKShowProxyAnchorRender ==" + proxyUid);
                // Renders the opponent, identified by proxyUid, in the PK opponent frame; the
                // token is not used here.
                videoRenderManager.setGuestVideo((FrameLayout) findView(R.id.live_pk_other_anchor_video), proxyUid, true);
            }

            @Override
            public void onRankLayoutUpdated() {
                Logger.debug("onPKLayoutShown ==");
            }

            @Override
            public void onPkUiHidden() {
                Logger.debug("onPKLayoutHidden ==");
            }

            @Override
            public void onPkVisibilityChanged(int pkStateCode) {
                Logger.debug("PK onResetPKRemoteVideoStatsCount ==");
            }

            @Override
            public void onPkIdChanged(int newPkId) {
                Logger.debug("PK onPostPKId ==" + newPkId);
                // Keeps the id so that results and endings for other PKs are ignored.
                currentPkId = newPkId;
            }

            @Override
            public void onPkStateChanged(int state) {
                anchorSeat.setPkStatus(state);

            }
        });

        anchorSeat.setLiveListener(new PersonalLiveBottomController.LiveActionListener() {
            @Override
            public void onOpenPanel() {
                // The panel-open action shows the wish-list entry, and the panel-close action
                // switches the camera.
                liveTabs.showWishListEntry();
            }

            @Override
            public void onClosePanel() {
                cameraCapture().switchCamera();
            }

            @Override
            public void onRefresh() {
                if (giftsHandle != null) {
                    // Sends a flower to the owner with "0" as the second argument once the gift
                    // panel exists.
                    giftsHandle.sendFlower(roomOwnerUserId, "0");
                }
            }

            @Override
            public void onAttachmentSent(ChatRoomMemberInAttachment attachment) {
                // Only the local user's own entry attachment is shown. The first one waits 2000 ms
                // and is skipped if the room has been torn down in the meantime, which mIsSetup
                // reports.
                if (TextUtils.equals(attachment.getId(), liveSettings().getProfile().getUserId())) {
                    if (firstJoin) {
                        firstJoin = false;
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsSetup) {
                                    liveEffects.showMemberEnter(attachment);
                                }
                            }
                        }, 2000L);
                    } else {
                        liveEffects.showMemberEnter(attachment);
                    }
                }
            }

            @Override
            public void onSettle() {
                // Places the floating match button at the screen position of
                // random_match_location, shows it and starts the rotate animation on the matching
                // image.
                randomMatchLocation.setVisibility(View.VISIBLE);
                int[] arr = new int[2];
                int[] li = new int[2];
                randomMatchButton.getLocationOnScreen(li);
                findView(R.id.random_match_location).getLocationOnScreen(arr);
                randomMatchButton.setPosition(arr[0], arr[1]);
                randomMatchButton.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_anima);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                animation.setInterpolator(linearInterpolator);
                pkMatchingImage.startAnimation(animation);
            }
        });

        randomMatchButton.setView(clearScreenLayout);
        randomMatchButton.setOnClickListener(v -> {
            // Tapping the match button reopens the connect dialog and hides the match views,
            // stopping the animation.
            anchorSeat.resumeConnectDialog();
            randomMatchButton.setVisibility(View.GONE);
            randomMatchLocation.setVisibility(View.GONE);
            pkMatchingImage.clearAnimation();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        randomPkCloseImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                randomMatchButton.setVisibility(View.GONE);
                randomMatchLocation.setVisibility(View.GONE);
                pkMatchingImage.clearAnimation();
                // Closing hides the match views and ends the link-mic attempt with true.
                anchorSeat.endLinkMic(true);
            }
        });

        moreLiveText.setOnClickListener(v -> {
            if (TimeUtils.isClickAllowed()) {
                // Throttled by TimeUtils.isClickAllowed; taps are also ignored while the view's
                // alpha is not exactly 1.0.
                if (v.getAlpha() == 1.0f) {
                    startCallForegroundService();
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 右侧更多直播弹窗
     */
    private void startCallForegroundService() {
        // Not shown once liveEnded is set, so a viewer on the end screen cannot open it.
        if (liveEnded) {
            return;
        }

        AnalyticsUtils.trackEvent(MobEventIds.MORE_LIVE_CLICK);

        MoreLiveDialog moreLiveDialog = new MoreLiveDialog(requireContext(), this, dialogProvider, liveId);

        moreLiveDialog.setCanceledOnTouchOutside(true);
        Window window = moreLiveDialog.getWindow();
        if (window != null) {
            window.clearFlags(131080);
        }
        //设置窗口的样式
        if (window != null) {
            // The dialog is undimmed, anchored to the end edge, slides with RightAnimation, uses
            // the sw_dp_95 width and full height, and has a transparent background.
            window.setDimAmount(0.0f);
            window.setGravity(Gravity.END);
            window.setWindowAnimations(R.style.RightAnimation);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.sw_dp_95), ViewGroup.LayoutParams.MATCH_PARENT);
            //设置沉浸式状态栏
            ImmersionBar.with(requireActivity(), moreLiveDialog)
                    .statusBarColor(R.color.black)
                    .fitsSystemWindows(true)
                    .init();
            moreLiveDialog.show();

        }
    }

    /**
     * 非正常退出页面时的提示框
     */
    private void showTipsDialog(String content, boolean isNetWorkError) {
        // Not cancelable, so the user has to confirm. With isNetWorkError true, confirm finishes
        // the host activity; otherwise confirm ends the live for the owner and only closes the
        // dialog for a viewer.
        TipsDialogFragment tipsDialogFragment = TipsDialogFragment.newInstance(false);
        tipsDialogFragment.setCancelable(false);
        tipsDialogFragment.setContent(content);
        tipsDialogFragment.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                //确定
                tipsDialogFragment.dismiss();
                if (isNetWorkError) {
                    finishHostActivity();
                } else {
                    if (isRoomOwner) {
                        endLive();
                    }
                }
            }

            @Override
            public void onCancel() {
                tipsDialogFragment.dismiss();
            }
        });

        tipsDialogFragment.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    private void endLive() {
        // Ends with type 0 and no reason, so showLiveEnd uses the default live-end text.
        showLiveEnd(0, null);
    }

    private void showLiveEnd(int type, String reason) {
        // Returns if the view is gone, then tears down the room before choosing the screen.
        if (viewDestroyed) {
            return;
        }
        destroyLiveRoom();
        if (isRoomOwner) {
            // The owner gets AnchorLiveEndActivity with the given reason or the default text when
            // it is empty, the room id, 3 and the type, and the host activity then finishes.
            AnchorLiveEndActivity.start(requireActivity(), TextUtils.isEmpty(reason) ? getText(R.string.live_end).toString() : reason,
                    liveId, 3, type);
            finishHostActivity();
        } else {
            if (redPacketView != null) {
                redPacketView.dismissDialog();
            }
            // A viewer stays in the activity: liveEnded blocks the more-live dialog and the end
            // fragment covers the room.
            liveEnded = true;
            audienceEndContainer.setVisibility(View.VISIBLE);
            AudienceEndFragment fragment = AudienceEndFragment.newInstance(roomOwnerUserId, getText(R.string.live_end).toString(), liveId,
                    1, 0);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_personal_live_audience_end, fragment, "AudienceEndFragment");
            // commit after state saving throws IllegalStateException, so a paused fragment uses
            // commitAllowingStateLoss and accepts that the transaction may be lost.
            if (isResumed()) {
                ft.commit();
            } else {
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onLiveRoomSetup() {
        super.onLiveRoomSetup();
        enterLiveRoomByMatch();
        syncShadowState();
        if (videoRenderManager != null) {
            videoRenderManager.setOwnerRtcUid(ownerRtcId);
        }
        micSeat.updateParams(isRoomOwner, roomOwnerUserId, ownerRtcId, isSuper, aid, liveId, chatRoomId);
        rewardPk.updateConfig(isRoomOwner, roomOwnerUserId, ownerRtcId, liveId, chatRoomId, channelName, isSuper);
        // The PK remaining time is reset every time room parameters are pushed.
        rewardPk.resetRemainingTime();
        anchorSeat.updateRoomInfo(chatRoomId, isRoomOwner, isSuper, liveId, aid, roomOwnerUserId, ownerRtcId,
                liveCallFee, livePrivateFee, anchorName);
        anchorSeat.setChatMode(allowChat);
        anchorSeat.setPkRoomType(userLevel);
        anchorSeat.setPkRoomLevel(userNobleId);
        anchorSeat.setPkRoomTag(guardFlag);
        anchorSeat.setPkRoomSource(shadowFlag);
        anchorSeat.setTipsType(commentLimit);
        anchorSeat.setLiveEntrance(isManager ? 1 : 0);

        liveGift.setAnchorAndType(liveId, roomOwnerUserId);
        audienceSeat.updateRoomInfo(isRoomOwner, teamId, liveId, chatRoomId, roomOwnerUserId, isSuper);
        audienceSeat.setUserLevel(userLevel);
        audienceSeat.setUserNobleId(userNobleId);
        audienceSeat.setGuardId(guardFlag);
        audienceSeat.setShadowState(shadowFlag);
    }

    @Override
    public void onRoomEntered(String title, String url) {
        super.onRoomEntered(title, url);
        if (bannerImpl != null) {
            bannerImpl.hideLoading();
        }
        if (giftsHandle != null) {
            giftsHandle.registerObservers(getViewLifecycleOwner());
        }
    }

    @Override
    protected void onRoomCleared() {
        if (giftsHandle != null) {
            giftsHandle.unregisterObservers(getViewLifecycleOwner());
        }

        if (bannerImpl != null) {
            bannerImpl.showLoading();
        }
        if (videoRenderManager != null) {
            videoRenderManager.resetAllSeats();
        }

        if (danmuImpl != null) {
            danmuImpl.stopDanmu();
        }

        if (handler != null) {
            handler.removeCallbacks(cleanupRunnable);
        }
        // The next room's first self-entry effect will be delayed again.
        firstJoin = true;
        chatHandler.startDrain();
        audienceSeat.clearRankingList();
        micSeat.hideOneToOneApply();
        anchorSeat.initState();
        clearScreenLayout.restore();

        NimChatRoomManager.getInstance().setPaused(false);
        if (giftsHandle != null) {
            giftsHandle.dismissPanel();
        }
        if (doubleHitLayout != null) {
            doubleHitLayout.hide();
        }
        initViewModels();
        jumpType = 0;
        cancelTimer();
    }

    @Override
    protected void onSeatListUpdated(LiveSeatList seatList) {
        // The seat controller gets the list even when it is null; the bottom controller only gets
        // a non-null list.
        videoRenderManager.onSeatListChanged(seatList);
        if (seatList != null) {
            anchorSeat.setSeatInfoList(seatList.list);
        }
    }

    @Override
    protected void onRtcReconnectJoinSuccess() {
        super.onRtcReconnectJoinSuccess();
        onRtcRejoined();
        if (roomIsPk) {
            rewardPk.loadGiftRank();
            rewardPk.setPkRunning(true);
        }
    }

    @Override
    protected void onRtmLoginChanged(boolean success) {
        super.onRtmLoginChanged(success);
        Logger.debug("onJoinRtmSuccess success=" + success);
    }

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        // Each member joining or leaving reloads the online users and the top users.
        Logger.info("onRtmMemberJoined");
        audienceSeat.loadOnlineUsers(true);
        audienceSeat.loadTopUsers();
    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
        Logger.info("onRtmMemberCountUpdated" + memberCount);
    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {
        Logger.info("onRtmMemberLeft====" + channelName + "----" + rtmChannelMember.getChannelId());
        audienceSeat.loadOnlineUsers(true);
        audienceSeat.loadTopUsers();

        // Attributes are removed only for a member leaving this channel.
        if (TextUtils.equals(channelName, rtmChannelMember.getChannelId())) {
            chatHandler.removeUsersOnAttrChange(rtmChannelMember.getUserId());
        }
    }

    @Override
    protected void onChatRoomEntered(boolean success) {
        super.onChatRoomEntered(success);
        Logger.info("onJoinChatRoomSuccess success=" + success + "jumpType= " + jumpType + "giftName= " + giftName);
        if (success) {
            if (chatHandler != null && mIsSetup) {
                chatHandler.bindChatRoom(requireActivity(), rootView, chatRoomId, isRoomOwner);
                if (!TextUtils.equals(isSuper, "1")) {
                    anchorSeat.sendAttachmentMessage(userLevel, userNobleId, userNobleCarUrl, guardFlag, shadowFlag, isRoomOwner, jumpType, giftName, redPacketOwnerName);
                    if (jumpType == 2) {
                        createNimHandler();
                    }
                }
            }

            audienceSeat.refreshAfterReward();
        }
    }

    /**
     * Posts the access token and the room id to the top-click endpoint.
     */
    private void createNimHandler() {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.roomCountTopClickPath)
                .param("access_token", accessToken)
                .param("rid", "" + liveId);

        request.execute(new HttpCallback2<HourListCountTopClickBean>() {
            @Override
            public void onSuccess(HourListCountTopClickBean o) {
                final HourListCountTopClickBean bean = (HourListCountTopClickBean) o;

                handleTopClick(bean);
            }

            public void handleTopClick(HourListCountTopClickBean bean) {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    @Override
    public void onUserJoined2(String content) {
        // Nothing to do for a gift to the male guest in a personal live.
    }

    @Override
    public void onMessageReceived(ChatRoomMessage message) {
        if (isActivityUnavailable()) {
            return;
        }

        if (message.getAttachment() instanceof ChatRoomMemberInAttachment) {
            ChatRoomMemberInAttachment attachment = (ChatRoomMemberInAttachment) message.getAttachment();
            Logger.debug("ChatRoomMemberInAttachment=>" + attachment.getName());
            if (attachment.getUserNobleId() > 1 || attachment.getUserLevel() >= 11 || TextUtils.equals(attachment.getIsGuard(), "1")) {
                liveEffects.showMemberEnter(attachment);
            }
        }
        Logger.info("onChatRoomMessageIn = " + message);
        chatHandler.onChatMessage(message);

        // 弹幕消息
        if (danmuImpl != null) {
            danmuImpl.showRemoteDanmu(message);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
        Logger.debug("onRtcJoinChannelSuccess channel=" + channel + ": uid=" + uid);
        FileLogger.write("登录rtc 成功 channel=" + channel + ": uid=" + uid);
        // Set before the UI runnable so the base class sees the join right away.
        mJoinRtcSuccess = true;

        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                videoRenderManager.restoreSeats();
                // The owner stops any channel media relay and marks PK not running on a fresh
                // join; a viewer in a PK room fetches PK info and the gift rank.
                if (isRoomOwner) {
                    LiveManager.getInstance().getRtcEngine().stopChannelMediaRelay();
                    rewardPk.setPkRunning(false);
                } else if (roomIsPk) {
                    rewardPk.fetchPkInfo();
                    rewardPk.loadGiftRank();
                }

                // Stops the previous timer and creates a new one, so rejoining never leaves two
                // pollers; each tick reloads the personal hour list.
                initViewModels();
                resetSetupState();
                delayTimer.start(60L, new IntervalTimer.TickListener() {
                    @Override
                    public void action(long tickCount) {
                        audienceSeat.loadPersonalHours();
                    }
                });
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(final long uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);

        Logger.debug("onRtcFirstRemoteVideoFrame===>" + uid + ": width" + width + ": height=" + height);
        FileLogger.write("onRtcFirstRemoteVideoFrame===>" + uid + ": width=" + width + ": height=" + height);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                // For the owner's stream, the overlay is dismissed after 500 ms if the view and
                // room still exist, the seat is released for rendering, and a viewer's watch timer
                // starts.
                if (ownerRtcId == uid) {
                    if (bannerImpl != null) {
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!viewDestroyed && mIsSetup) {
                                    bannerImpl.dismiss();
                                }
                            }
                        }, 500L);
                    }
                    videoRenderManager.releaseSeatByUid(uid);

                    //观众端开始观看计时
                    if (!isRoomOwner) {
                        startTimer();
                    }
                } else {
                    // A guest's first frame hides the link-mic preview outside PK, then releases
                    // that uid's seat.
                    if (!roomIsPk) {
                        micSeat.setPreviewVisible(false);
                    }
                    videoRenderManager.releaseSeatByUid(uid);
                }
                // The recharge gift dialog is requested on every first remote frame, for the owner
                // and for guests alike.
                if (liveFunc != null) {
                    liveFunc.showRechargeGiftDialog();
                }
            }
        });


    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrame(width, height, elapsed);
        onNetworkQualityChanged();
    }

    @Override
    protected void onVideoStreamReady() {
        super.onVideoStreamReady();
        onNetworkQualityChanged();
    }

    /**
     * Dismisses the loading overlay and cancels the seat mute on the UI thread; it runs on the
     * first local frame and when the video stream is ready.
     */
    private void onNetworkQualityChanged() {
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                if (bannerImpl != null) {
                    bannerImpl.dismiss();
                }
                videoRenderManager.cancelSeatMute();
            }
        });
    }

    @Override
    public void onUserJoined(final long uid, int elapsed) {
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                // The seat check is posted to the UI thread before super runs, so the base
                // handling does not wait for it.
                videoRenderManager.checkGuestJoined(uid);
            }
        });
        super.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(final long uid, final int reason) {
        super.onUserOffline(uid, reason);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                videoRenderManager.onRtcUserOffline(uid, reason);
            }
        });
    }

    @Override
    protected void onRemoteVideoChanged(boolean remove, long agoraUid) {
        // Removal passes false and addition passes true for that uid; onRemoteVideoResumed passes
        // false.
        videoRenderManager.updateLocalAudio(!remove, agoraUid);
    }

    @Override
    protected void onRemoteVideoResumed(long agoraUid) {
        videoRenderManager.updateLocalAudio(false, agoraUid);
    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        Logger.debug("onRtcChannelMediaRelayStateChanged state=>" + state + "     code=>" + code);
        // state 2: 转发运行中, code 0: 无错误; state 3: 转发失败
        if (state == 2 && code == 0) {
            FileLogger.write("onRtcChannelMediaRelayStateChanged => 开始在源频道和目标频道之间转发媒体流");
            Logger.info("onRtcChannelMediaRelayStateChanged => 开始在源频道和目标频道之间转发媒体流");

            // Marks the relay as running. An owner whose PK already has a start time returns here,
            // so the PK is not resumed twice; otherwise resumeRelay runs on the UI thread.
            relayActive = true;
            if (wasAnchor) {
                if (rewardPk.getPkStartTime() > 0L) {
                    return;
                }
            }
            runOnUiThreadIfActive(this::resumeRelay);
        } else if (state == 3) {
            FileLogger.write("onRtcChannelMediaRelayStateChanged => 跨频道媒体流转发出现异常" + code);
            Logger.info("onRtcChannelMediaRelayStateChanged => 跨频道媒体流转发出现异常" + code);

            // On relay failure the relay is stopped and PK is marked not running.
            relayActive = false;
            LiveManager.getInstance().getRtcEngine().stopChannelMediaRelay();
            rewardPk.setPkRunning(false);
        }
    }

    private void resumeRelay() {
        rewardPk.resumePk();
    }

    /**
     * Mutes the PK opponent's audio. It is posted 1500 ms after a PK competitor-left message and
     * removed when a new PK is created, when the room is cleared and when the view is destroyed.
     */
    private class LinkMicRunnable implements Runnable {
        @Override
        public void run() {
            rewardPk.muteOpponentAudio(true);
        }
    }

    private LinkMicRunnable cleanupRunnable = new LinkMicRunnable();

    @Override
    public void onKickOut(ChatRoomKickOutEvent chatRoomKickOutEvent) {
        // An invalid chat room while the live is started is ignored. An invalid chat room
        // otherwise shows the end screen with the private-live text; any other kick reason
        // finishes the host activity with a toast.
        if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID && anchorSeat.isLiveStarted()) {
            return;
        }
        if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
            Logger.info("aaaaaaaaa 聊天室解散被踢出");
            showLiveEnd(0, getText(R.string.anchor_is_to_private_live).toString());
        } else {
            finishHostActivity();
            ToastUtils.show(R.string.you_have_been_kick_out);
        }
    }

    @Override
    public void onModeChanged(final int type) {
        Logger.debug("onSwitchCallType");
        // Stores the call type on the panel before the seat controller and the panel switch to it.
        micSeat.setCallType(type);
        videoRenderManager.switchCallType(type);
        micSeat.switchCallType(type);
    }

    /**
     * 用户开通贵族
     */
    @Override
    public void onUserOpenNoble(String s) {
        Logger.debug("onUserOpenNoble content=>" + s);
        // The raw message is parsed with fastjson and shown as a notice.
        JSONObject content = JSON.parseObject(s);
        liveEffects.showNoticeMessage(content);
    }

    @Override
    public void onServerRechargeSuccess(String s) {
        JSONObject contentObject = JSON.parseObject(s);
        // The chat mode and tip type change only when the message carries both allow_chat and
        // comment_limit.
        if (contentObject.containsKey("allow_chat") && contentObject.containsKey("comment_limit")) {

            if (anchorSeat != null) {
                anchorSeat.setChatMode(contentObject.getIntValue("allow_chat"));
                anchorSeat.setTipsType(contentObject.getIntValue("comment_limit"));
            }
        }
    }

    @Override
    public void onDisconnectMic(String s) {
        JSONObject jsonObject = JSON.parseObject(s);
        // Acts only when roomid matches the current NIM room: it shows a toast, leaves the seat
        // and restores the renderer layout.
        if (jsonObject.containsKey("roomid") && TextUtils.equals(jsonObject.getString("roomid"), NimChatRoomManager.getInstance().getRoomId2())) {
            ToastUtils.show((Object) getString(R.string.anchor_end_call_tips));
            micSeat.leaveSeat(false, 1);
            videoRenderManager.ensureVisualAngle((FrameLayout) findView(R.id.video_renderer_anchor),
                    (FrameLayout) findView(R.id.video_renderer_audience));
        }
    }

    @Override
    public void onConnectingMic(String s) {
        JSONObject contentObject = JSON.parseObject(s);
        // Applies only to viewers in this room; rid must parse as an int. The panel gets
        // audio_type as the new call state and the apply dialog closes.
        if (contentObject.containsKey("rid") && liveId == Integer.parseInt(contentObject.getString("rid")) && !isRoomOwner) {
            Logger.info(s + ": mIsApplyAudience==");
            micSeat.onCallStateChanged(contentObject.getInteger("audio_type"));
            anchorSeat.dismissApplySeatDialog();
        }
    }

    @Override
    protected void onFinishLiveEvent(MsgEvent event) {
        // Closes the gift panel and records the close event before the base class finishes the
        // live.
        if (giftsHandle != null) {
            giftsHandle.dismissPanel();
        }
        AnalyticsUtils.trackEvent(MobEventIds.LIVE_CLOSE_CLICK);
        super.onFinishLiveEvent(event);
    }

    @Override
    public void onFlowerNotEnoughHangup(String s) {
        showRechargeDialog();
    }

    @Override
    public void onFlowerNotEnough(String s) {
        // Leaves the seat first and then explains that flowers ran out.
        micSeat.leaveSeat(false, 1);
        showFlowerNotEnoughDialog();
    }

    @Override
    public void onRoomManagerChanged(String s, int status) {
        // Applies only to the current account. Any status is passed to the bottom controller;
        // status 1 also replaces any open manager prompt with a new one.
        if (TextUtils.equals(s, AppFacade.getAccountId())) {
            if (anchorSeat != null) {
                anchorSeat.setLiveEntrance(status);
                if (status == 1) {
                    if (noticeDialog != null && noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                    }
                    noticeDialog = new BecomeManagerPromptDialog(requireActivity());
                    noticeDialog.show();
                }
            }
        }
    }

    @Override
    public void onUserGiftGlobalMessage(String s) {
        Logger.debug("onUserGiftGlobalMessage = " + s);
        JSON.parseObject(s);
    }

    @Override
    public void onLiveHourListTop1Reward(String s) {
        Logger.debug("onLiveHourListTop1Reward = " + s);
        JSON.parseObject(s);
    }

    @Override
    public void onUserGiftGlobal(JSONObject content) {
        // The second argument is true when the user is the owner or is on a seat.
        liveEffects.showGiftMessage(content, isRoomOwner || micSeat.onSeat);
    }

    @Override
    public void onHourListTop1Reward(JSONObject content) {
        liveRewardHandler.showReward(content, micSeat.onSeat);
    }

    @Override
    public void onVideoCallInvite(JSONObject content) {
        anchorSeat.openCallWithData(content);
    }

    @Override
    public void onLiveHourListTop23Reward(String s) {
        Logger.debug("onLiveHourListTop23Reward = " + s);
        // The top 2 to 3 reward dialog is shown to the owner only.
        if (isRoomOwner) {
            liveRewardHandler.showTopRewardDialog(s);
        }
    }

    @Override
    public void onRejectConnecting(String s) {
        JSONObject object = JSON.parseObject(s);
        // Shows text_msg in a dialog when it is present.
        if (object != null && object.containsKey("text_msg")) {
            new IKnowDialog(requireActivity(), object.getString("text_msg")).show();
        }
    }

    private void showRechargeDialog() {
        RechargeCountdownDialog rechargeDialog = new RechargeCountdownDialog(requireContext(), 59L);
        rechargeDialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                onLoadFinish();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        rechargeDialog.show();
    }

    private void showFlowerNotEnoughDialog() {
        // One-button alert with the i-know text.
        BaseAlertDialog alertDialog = new BaseAlertDialog(requireContext(), getString(R.string.live_flower_not_enough_hint));
        alertDialog.hideNegativeButton();
        alertDialog.setPositiveText(getString(R.string.i_know_l));
        alertDialog.show();
    }

    @Override
    public void onJoinQueue(String s, String s1) {
        micSeat.handleRoomMessageWithUser(s, s1);
    }

    @Override
    public void onExitQueue(String s) {
        micSeat.handleRoomMessage(s);
    }

    @Override
    protected void onRtcConnectFail() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        showTipsDialog(getString(R.string.live_network_error_audience), true);
    }

    // Called once the RTC channel is joined again after a reconnect.
    private void onRtcRejoined() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.write("onRtcReconnectJoinChannelSuccess===>");
        // Passes the local RTC uid to the seat controller so that it can release seats left over
        // from before the reconnect.
        videoRenderManager.releaseStaleSeats(liveSettings().getProfile().getAgoraUid());
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean status, int height) {
        if (chatHandler != null) {
            KeyboardUtils2.fadeView(status, height, moreLiveText, false);
            audienceSeat.onAudienceChanged(status, height);
            liveEffects.shiftAdmissionView(status, height);
            chatHandler.setListTranslation(status, height);
            anchorSeat.showInputPanel(status, height);
            rewardPk.setGiftViewsVisible(status, height);
        }
    }

    @Override
    public boolean isOwnerLive() {
        if (videoRenderManager != null) {
            return videoRenderManager.hasOnSeatUser();
        }
        return false;
    }

    @Override
    public boolean isCallTypeAllowed(int index) {
        if (videoRenderManager != null) {
            return videoRenderManager.isGuestSeatOccupied(index);
        }
        return super.isCallTypeAllowed(index);
    }

    @Override
    public boolean isSeatOccupiedBy(long agoraUid) {
        if (videoRenderManager != null) {
            return videoRenderManager.isUidOnSeat(agoraUid);
        }
        return super.isSeatOccupiedBy(agoraUid);
    }

    @Override
    public long getOwnerUid() {
        if (videoRenderManager != null) {
            return videoRenderManager.getOwnerRtcUid();
        }
        return super.getOwnerUid();
    }

    @Override
    public void onGiftReceived(GiftAttachment attachment) {
        // Starts the room timer for the gift's recipient, then plays the gift.
        if (liveGift != null) {
            audienceSeat.startRoomTimer(attachment.getToId());
            liveGift.onGiftReceived(attachment);
        }
    }

    @Override
    public void onAudienceHangup(HangupAudienceAttachment attachment) {
        Logger.info("onHangupAudienceMessage");
    }

    @Override
    public void onOnlineUsersUpdated(LiveOnlineUserAttachment attachment) {
        Logger.info("onLiveOnlineUserMessage");
        // Reloads online users without the flag that RTM member changes pass, then the top users.
        audienceSeat.loadOnlineUsers(false);
        audienceSeat.loadTopUsers();
    }

    @Override
    protected void onAidEvent(int state) {
        micSeat.onCallStateChanged(state);
    }

    @Override
    protected void onSeatUpdateEvent() {
        micSeat.leaveSeat(false, 1);
    }

    @Override
    protected void onNameEvent(String tips) {
        anchorSeat.mentionUser(tips);
    }

    @Override
    protected void onCallInfoEvent(MsgEvent event) {
        audienceSeat.onMsgEvent(event);
    }

    @Override
    protected void onVideoInviteEvent() {
        onLoadFinish();
    }

    @Override
    protected void onRankChanged() {
        if (anchorSeat != null) {
            anchorSeat.onResume();
        }
    }

    @Override
    protected void onSeatStateChanged(boolean privateMode, int status) {
        anchorSeat.requestSwitchPrivate(false, status);
    }

    @Override
    protected void onOtherEvent(MsgEvent event) {
        // The event's time value is used as the mute status: 0 unmutes and anything else mutes.
        requestMute(event.getUserId(), event.getTime());
    }

    @Override
    protected void onRoomEvent(MsgEvent event) {
        // Shadow users stay hidden from the card unless the viewer has isSuper "1".
        if (!TextUtils.equals(isSuper, "1") && event.getIsShadow() == 1) {
            return;
        }

        boolean isSelf = TextUtils.equals(event.getUserId(), AppFacade.getAccountId());
        // The card knows whether it is the user's own card and that a viewer, not the owner,
        // opened it.
        audienceSeat.showUserCard(event.getUserId(), isSelf, !isRoomOwner, false);
    }

    @Override
    protected void onHourListChanged(List<PersonalLiveHourListBean.ActBean> actBeanList, PersonalLiveHourListBean.CurBean curBean) {
        audienceSeat.showHourList(actBeanList, curBean);
    }

    @Override
    protected void onLinkMicStatusChanged() {
        Logger.info("showGiftBox");
        anchorSeat.sendGiftMessage(liveId);
    }

    @Override
    protected void onMessageTextReceived(int isLuck, String url) {
        // Builds the same activity url as the gift listener, for example U and 1 give U?isLuck=1.
        new LiveActivitiesDialogFragment(url + "?isLuck=" + isLuck, roomOwnerUserId, String.valueOf(liveId))
                .show(getChildFragmentManager(), "liveActivitiesDialogFragment");
    }

    @Override
    protected void onRoomEnd() {
        micSeat.refreshApplyList();
    }

    @Override
    protected void onChatRoomClosedEvent() {
        finishHostActivity();
    }

    @Override
    public void onRefresh() {
        requestShareLive();
    }

    @Override
    public void onMicStateChanged(boolean end) {
        if (end) {
            if (liveSeconds >= 300L && !audienceSeat.followed) {
                showCloseRoomFollow();
            } else {
                finishHostActivity();
            }
        } else {
            micSeat.onExitClick();
        }
    }

    private void showCloseRoomFollow() {
        // The listener is set right after show: close finishes the host activity, and follow
        // follows the anchor and then finishes.
        CloseRoomFollowTipsDialog dialog = new CloseRoomFollowTipsDialog(anchorAvatar, anchorName);
        dialog.show(getChildFragmentManager(), "CloseRoomFollowTipsDial");
        dialog.setListener(new CloseRoomFollowTipsDialog.CloseRoomFollowListener() {
            @Override
            public void onCloseClick() {
                finishHostActivity();
            }

            @Override
            public void onFollowClick() {
                audienceSeat.followAndFinish();
            }
        });
    }

    /**
     * 观看计时，480 秒后查询是否送过花
     */
    private void startTimer() {
        // Cancels any earlier run first so ticks are not counted twice. intervalRange(1, 480, 0, 1
        // s) emits 1 to 480, the first at once and one per second, then completes about 479
        // seconds in. Ticks are observed on the main thread, so liveSeconds changes there.
        cancelTimer();
        timerDisposable = Flowable.intervalRange(1L, 480L, 0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) this::onTimerTick)
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // Completion disposes the subscription and then checks whether the flower
                        // prompt should appear.
                        cancelTimer();
                        checkGiftEligibility();
                    }
                })
                .subscribe();
    }

    private void onTimerTick(Long aLong) throws Exception {
        liveSeconds += 1L;
    }

    private void checkGiftEligibility() {
        // The request is sent only while the host activity is available and the fragment has a
        // context.
        if (!isActivityUnavailable() && getContext() != null) {
            requestSendGiftStatus();
        }
    }

    /**
     * 查询是否要送玫瑰
     */
    private void requestSendGiftStatus() {
        // Asks whether this viewer has sent a gift in this room; status 0 with the room still set
        // up opens the flower dialog. The request's disposable is added to getDisposables().
        String accessToken = UserSession.getInstance().getAccessToken();
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.roomHasGiftPath)
                .param("access_token", accessToken)
                .param("rid", "" + liveId);

        final HttpCallback2 requestCallback = new HttpCallback2<HasSendGiftBean>() {
            @Override
            public void onSuccess(HasSendGiftBean o) {
                final HasSendGiftBean hasSendGiftBean = (HasSendGiftBean) o;
                handleHasSendGift(hasSendGiftBean);
            }

            public void handleHasSendGift(HasSendGiftBean bean) {
                if (bean.getStatus() == 0 && mIsSetup) {
                    SendFlowerDialog sendFlowerDialog = new SendFlowerDialog(requireContext(), anchorAvatar, anchorName);
                    sendFlowerDialog.show();
                    sendFlowerDialog.setOnSendFlowerListener(() -> dismissAfterSend(sendFlowerDialog));
                    sendFlowerDialog.setCanceledOnTouchOutside(true);
                }
            }

            /**
             * 送花后关闭弹窗
             */
            private void dismissAfterSend(SendFlowerDialog sendFlowerDialog) {
                // After a flower is sent, the action is reported for the owner and the dialog
                // closes.
                anchorSeat.reportAudienceAction(roomOwnerUserId, true);
                sendFlowerDialog.dismiss();
            }

            @Override
            public void onError(ApiException e) {
            }
        };
        getDisposables().add(request.execute(requestCallback));
    }

    @Override
    protected void onSeatLeaveEvent() {
        // Leaving the seat ends the live for the owner and just finishes the host activity for a
        // viewer.
        if (isRoomOwner) {
            endLive();
        } else {
            finishHostActivity();
        }
    }

    @Override
    public void onSeatMediaTypeChanged(final int type) {
        Logger.debug("guestsLinkMic ===>" + type);
        if (isRoomOwner) {
            return;
        }
        if (type == 1) {
            videoRenderManager.toggleOwnSeat();
        } else {
            videoRenderManager.releaseMySeat();
        }
        NimChatRoomManager.getInstance().setPaused(true);
        micSeat.setOnSeat(true);
        micSeat.setPreviewVisible(false);

        anchorSeat.setOneToOneMode(true);
    }

    @Override
    public void onLoadStart() {
        Logger.info("guestsDownLinkMic");
        if (isRoomOwner) {
            return;
        }
        NimChatRoomManager.getInstance().setPaused(false);
        micSeat.setOnSeat(false);

        anchorSeat.setOneToOneMode(false);
        videoRenderManager.leaveOwnSeat();
        micSeat.hidePreview();
    }

    @Override
    public void onLiveEnded(CustomLiveEndAttachment liveEndMessage) {
        // Reacts only to an end message for this chat room and this rid; the rid must parse as an
        // int.
        if (TextUtils.equals(chatRoomId, liveEndMessage.getSessionId())
                && Integer.parseInt(liveEndMessage.getRid()) == liveId) {
            Logger.debug("onCustomLiveEndMessage ==" + liveEndMessage);
            if (isRoomOwner) {
                //主播端
                if (liveEndMessage.getType() == 2) {
                    new IKnowDialog(requireContext(), getText(R.string.network_error_exit_open_live_again).toString()).show();
                } else {
                    showLiveEnd(liveEndMessage.getType(), liveEndMessage.getBan_reason());
                }
            } else {
                //观众端
                if (anchorSeat.isLiveStarted() && !anchorSeat.isStopped()) {
                    return;
                }
                if (anchorSeat.isStopped()) {
                    showLiveEnd(0, getText(R.string.anchor_is_to_private_live).toString());
                } else {
                    showLiveEnd(liveEndMessage.getType(), liveEndMessage.getBan_reason());
                }
            }
        }
    }

    @Override
    public void onChatRoomMessage(ChatRoomMessage chatRoomMessage) {
        Logger.debug("文本类型=> " + chatRoomMessage.getMsgType());
        // Only text messages become danmaku, but every message is queued in the chat list.
        if (chatRoomMessage.getMsgType() == MsgTypeEnum.text) {
            if (danmuImpl != null) {
                danmuImpl.showDanmu(chatRoomMessage, userNobleId, isSuper, shadowFlag, liveSettings().getProfile().getUserName());
            }
        }

        chatHandler.enqueueMessage(chatRoomMessage);
    }

    @Override
    public void onImMessage(IMMessage imMessage) {
        anchorSeat.sendChatMessage(imMessage);
    }

    @Override
    public void onLoadFinish() {
        // Pauses the bottom controller; recharge confirmations and video invites call this too.
        if (anchorSeat != null) {
            anchorSeat.onPause();
        }
    }

    @Override
    protected void onJoinEvent(MsgEvent event) {
        Logger.info("syncChatRoomOnlineUser");
        // Updates the member count from the event and reloads the top users.
        audienceSeat.updateMembersCount(event.getAmount());
        audienceSeat.loadTopUsers();
    }

    @Override
    public void onRedPacketReceived() {
        if (anchorSeat != null) {
            anchorSeat.showAnchorProfile();
        }
    }

    @Override
    public void onSeatRemoved(int rid) {
        // A seat removal for this room is treated as being kicked out.
        if (liveId == rid) {
            ToastUtils.show(R.string.you_have_been_kick_out);
            finishHostActivity();
        }
    }

    @Override
    public void onRoomCreated(int rid) {
        if (isRoomOwner) {
            int roomRid1 = liveId;
        }
    }

    @Override
    public void onHostChanged(int rid) {
        if (isRoomOwner) {
            int roomRid1 = liveId;
        }
    }

    @Override
    public void onAudienceRequested(PeerMessageData.PeerMessage content) {
        // Peer messages below that carry a rid are ignored when it differs from liveId; several
        // are also limited to the owner.
        if (liveId == content.rid) {
            micSeat.refreshOneToOneApply();
        }
    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage content) {
        if (isRoomOwner && liveId == content.rid) {
            micSeat.refreshApplyList();
        }
    }

    @Override
    public void onMediaMuteChanged(PeerMessageData.PeerMessage content) {
        if (liveId == content.rid) {
            anchorSeat.showTipDialog(content.inviteId);
        }
    }

    @Override
    public void onMediaUnmuteChanged(PeerMessageData.PeerMessage content) {
        if (liveId == content.rid) {
            anchorSeat.showLinkMicApplyList(content.inviteId);
        }
    }

    @Override
    public void onVideoStateChanged(PeerMessageData.PeerMessage content) {
        if (isRoomOwner && liveId == content.rid) {
            micSeat.refreshApplyList();
        }
    }

    @Override
    protected void onSeatOccupancyChanged(boolean remove, long agoraUid) {
        anchorSeat.sendOneToOneReply(false, agoraUid);
    }

    @Override
    public void onCustomEvent(PeerMessageData.PeerMessage content) {
        if (liveId == content.rid) {
            anchorSeat.createOneToOneCall(content.receive_id);
        }
    }

    @Override
    public void onPeerMessageAck(int rid) {
        if (liveId == rid) {
            anchorSeat.hideLinkMicDialog();
            ToastUtils.show(R.string.your_one_to_one_application_has_been_refused);
        }
    }

    @Override
    public void onInviteCancelled(int rid, int inviteId) {
        if (liveId == rid) {
            anchorSeat.onSeatChanged(inviteId);
        }
    }

    @Override
    public void onBroadcastReceived(PeerMessageData.PeerMessage content) {
        // Ignored while the app is in the background.
        if (MainApplication.inBackground) {
            return;
        }
        anchorSeat.onGuestConnected(content);
        chatController();
    }

    @Override
    public void onRoleChanged(int rid) {
        anchorSeat.retryPrivateEnter(rid);
    }

    @Override
    public void onKickedOut(PeerMessageData.PeerMessage content) {
        // For a viewer, a kick naming some other guest id marks the bottom controller as stopped;
        // onOwnerSeatEmpty and onLiveEnded then end with the private-live text.
        String localAgoraId = String.valueOf(liveSettings().getProfile().getAgoraUid());
        Logger.info("aaaaaaaaa agoraUid: " + localAgoraId);
        if (!isRoomOwner && !TextUtils.isEmpty(content.guestUniqueId)
                && !localAgoraId.equals(content.guestUniqueId)) {
            anchorSeat.setStopped();
        }
    }

    @Override
    public void onRoomClosed(int rid) {
        if (liveId == rid) {
            anchorSeat.resetApplyState();
            ToastUtils.show(R.string.your_private_room_application_has_been_refused);
        }
    }

    @Override
    public void onInviteReceived(PeerMessageData.PeerMessage content) {
        if (MainApplication.inBackground) {
            return;
        }
        // A viewer accepts an invite from the owner for this room by replying over RTM with the
        // room id, the target id and the owner uid, then starts the private room.
        if (!isRoomOwner && liveId == content.rid && String.valueOf(ownerRtcId).equals(content.fromPeedId)) {
            com.vellarex.live.agora.rtm.RtmManager.getInstance().sendInviteResponse(liveId, "" + content.toPeedId, "" + ownerRtcId);
            anchorSeat.onPrivateRoomStart();
        }
    }

    @Override
    public void onInviteResponded(PeerMessageData.PeerMessage response) {
        anchorSeat.onGuestAccepted(response);
    }

    @Override
    public void onSeatChanged(PeerMessageData.PeerMessage response) {
        FileLogger.write("onJoinApplyPKQueue" + new Gson().toJson(response));
        anchorSeat.onPkInviteReceived(response);
    }

    @Override
    public void onSeatLocked(PeerMessageData.PeerMessage response) {
        FileLogger.write("onExitApplyPKQueue" + new Gson().toJson(response));
        anchorSeat.onPkInviteCancelled(response);
    }

    @Override
    public void onSeatUnlocked(PeerMessageData.PeerMessage response) {
        FileLogger.write("onAcceptPKApplication" + new Gson().toJson(response));
        if (liveId == response.rid) {
            pkType = response.pkType;
        }
    }

    @Override
    public void onSeatMuted(PeerMessageData.PeerMessage response) {
        Logger.info("onPKCreateSuccess");
        FileLogger.write("onPKCreateSuccess" + new Gson().toJson(response));
        // Ignored when the room is not set up. Otherwise the PK id is kept, the pending opponent
        // mute is cancelled, the match button hides, the room is marked as PK and the link-mic
        // views hide before the PK is prepared.
        if (!mIsSetup) {
            return;
        }

        if (liveId == response.rid) {
            currentPkId = response.pkId;
        }
        handler.removeCallbacks(cleanupRunnable);
        randomMatchButton.setVisibility(View.GONE);
        roomIsPk = true;
        micSeat.hideAllViews();
        anchorSeat.onPkAccepted(response);
        rewardPk.onPkPrepare(response);
    }

    @Override
    public void onSeatUnmuted(PeerMessageData.PeerMessage response) {
        Logger.info("onStartRewardPK:PK开始时间=>" + TimeUtils.formatDateTime(response.start_time));
        FileLogger.write("onStartRewardPK" + new Gson().toJson(response));
        // Starts the PK with the server start time.
        rewardPk.onPkBegin(response);
    }

    /**
     * PK实时收益
     */
    @Override
    public void onGiftReceived(PeerMessageData.PeerMessage response) {
        FileLogger.write("onPKRealTimeIncome" + new Gson().toJson(response));
        Logger.info("onPKRealTimeIncome");
        // Live PK income is forwarded to the PK controller unfiltered.
        rewardPk.onGiftInfoMessage(response);
    }

    /**
     * PK结果
     */
    @Override
    public void onRewardReceived(PeerMessageData.PeerMessage response) {
        FileLogger.write("onPKResult" + new Gson().toJson(response));
        Logger.info("onPKResult");
        // 不是当前的pk，不处理
        if (currentPkId != response.pkId) {
            return;
        }

        rewardPk.onPkResultMessage(response);
    }

    @Override
    public void onAudienceLeft(PeerMessageData.PeerMessage response) {
        FileLogger.write("onPKCompetitorLeft" + new Gson().toJson(response));
        Logger.info("onPKCompetitorLeft: startPKId=>" + response.pkId + "   mCurrentPKId=>" + currentPkId);
        rewardPk.fetchPkInfoEnd(response);
        if (response.is_again == 0) {
            if (currentPkId != response.pkId) {
                // This return also skips the delayed opponent mute below.
                return;
            }
            if (!TextUtils.equals(roomOwnerUserId, response.uid) && (response.type == 2 || response.type == 3)) {
                PersonalLivePKWinDialog personalLivePKWinDialog = PersonalLivePKWinDialog.newInstance(response.type == 2 ? 1 : 0);
                personalLivePKWinDialog.show(requireFragmentManager(), "PersonalLivePKWinDialog");
                resetPkState();
            } else if (!TextUtils.equals(roomOwnerUserId, response.uid)) {
                resetPkState();
            } else {
                resetPkState();
            }
        }
        // Mutes the opponent's audio 1500 ms later, also when is_again is nonzero and state was
        // not reset.
        handler.postDelayed(cleanupRunnable, 1500L);
    }

    /**
     * Clears the owner snapshot, the PK room flag and the relay flag, then resets the PK
     * controller flags.
     */
    private void resetPkState() {
        wasAnchor = false;
        roomIsPk = false;
        relayActive = false;
        rewardPk.resetFlags();
    }

    @Override
    public void onMessageHandled(PeerMessageData.PeerMessage response) {
        FileLogger.write("onPKMuteProxyAnchorAudio" + new Gson().toJson(response));
        // PK mute messages apply to viewers only.
        if (isRoomOwner) {
            return;
        }
        rewardPk.onMuteMessage(response);
    }

    @Override
    public void onUnknownMessage(PeerMessageData.PeerMessage response) {
        rewardPk.onPkInfoSync(response, relayActive);
    }

    /**
     * 再来一局
     */
    @Override
    public void onStreamPublished(PeerMessageData.PeerMessage response) {
        Logger.info("onPKOneMoreGame" + new Gson().toJson(response));
        FileLogger.write("onPKOneMoreGame" + new Gson().toJson(response));
        // A rematch brings a new PK id, stored so that its result is not filtered out.
        currentPkId = response.pkId;
        rewardPk.onPkInviteMessage(response);
    }

    @Override
    public void onRawMessage(PeerMessageData content) {
        // Wish-list peer messages are parsed once the presenter exists.
        if (pkMessageHandler != null) {
            pkMessageHandler.parseWishList(content.messageJson);
        }
    }

    @Override
    public void onPayment(PeerMessageData.PeerMessage response) {
        micSeat.onPeerMessage(response);
    }

    @Override
    public void onSpeakingChanged(PeerMessageData.PeerMessage response) {
        Logger.info("onUserUpgrade == " + new Gson().toJson(response));
        // Level 6 or more plays the level-up effect. The stored level and the controllers change
        // only when isAccountChanged is false for that user id.
        if (response != null && response.getLevelDetail() != null) {
            if (response.getLevelDetail().getUserLevel() >= 6) {
                liveEffects.showLevelUp(response.getLevelDetail());
            }
            if (!UserSession.getInstance().isAccountChanged(response.getLevelDetail().getUserId())) {
                userLevel = response.getLevelDetail().getUserLevel();
                anchorSeat.setPkRoomType(userLevel);
                audienceSeat.setUserLevel(userLevel);

                userLevel = response.getLevelDetail().getUserLevel();
            }
        }
    }

    /**
     * 更新守护结果
     */
    @Override
    public void onGuestSpeaking(PeerMessageData.PeerMessage response) {
        Logger.info("onChangeGuard == " + new Gson().toJson(response));
        // guardFlag becomes "1" when the new guard is the current account and "0" otherwise, then
        // goes to the bottom controller, the top bar and the gift panel.
        if (TextUtils.equals(response.getNew_guard_uid(), AppFacade.getAccountId())) {
            guardFlag = "1";
        } else {
            guardFlag = "0";
        }

        anchorSeat.setPkRoomTag(guardFlag);
        audienceSeat.setGuardId(guardFlag);

        if (giftsHandle != null) {
            giftsHandle.setPrivilegeFlag(guardFlag);
        }

    }

    @Override
    public void onSuperEndLive(String content) {
        // Shows the end fragment with the given text; unlike showLiveEnd it does not tear down the
        // room or set liveEnded.
        audienceEndContainer.setVisibility(View.VISIBLE);
        AudienceEndFragment fragment = AudienceEndFragment.newInstance(roomOwnerUserId, content, liveId, 1, 0);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_personal_live_audience_end, fragment, "AudienceEndFragment");
        if (isResumed()) {
            ft.commit();
        } else {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 网络质量回调
     *
     * @param uid       用户id
     * @param txQuality 上行质量
     * @param rxQuality 下行质量
     */
    @Override
    public void onNetworkQuality(final long uid, final int txQuality, final int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                // Returns until initView has created the indicators; then the seat controller and
                // the indicators get the quality values, with the role and sentBitrate.
                if (rankingImpl == null) {
                    return;
                }
                videoRenderManager.updateSeatState(uid, txQuality, rxQuality);
                rankingImpl.updateNetworkStatus(uid, txQuality, rxQuality, isRoomOwner, sentBitrate);
            }
        });
    }

    @Override
    protected boolean isVideoAllowed() {
        // Video is allowed only while the room is in PK.
        return roomIsPk;
    }

    /**
     * 禁言或解除禁言
     */
    private void requestMute(String uid, int status) {
        // Sends 0 or 1 as status, and the toast matches: 0 reports the mute as removed, anything
        // else reports a ten-minute mute.
        String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.muteUserPath)
                .param("access_token", accessToken)
                .param("uid", uid)
                .param("status", status == 0 ? "0" : "1")
                .param("rid", "" + liveId)).execute(new ResponseCallback<CommonBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(CommonBean o) {
                handleResult((CommonBean) o);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleResult(CommonBean bean) {
                if (status == 0) {
                    ToastUtils.show((Object) getText(R.string.already_remove_mute).toString());
                } else {
                    ToastUtils.show((Object) getText(R.string.already_mute_ten_min).toString());
                }
            }
        });
    }

    private void requestShareLive() {
        // A response with flag true shows its message and updates the remaining share count.
        String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.shareLivePath)
                .param("access_token", accessToken)).execute(new HttpCallback2<ShareLiveResultBean>() {
            @Override
            public void onSuccess(ShareLiveResultBean o) {
                handleShareResult((ShareLiveResultBean) o);
            }

            public void handleShareResult(ShareLiveResultBean bean) {
                if (bean.isFlag()) {
                    ToastUtils.show((Object) bean.getMsg());
                    if (anchorSeat != null) {
                        anchorSeat.setSurplusShareNum(bean.getSurplus_num());
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the wish-list banner and resumes the floating views, gift display and function
        // panel; the banner pauses in onStop.
        if (liveTabs != null) {
            liveTabs.startBanner();
        }
        if (floatingImpl != null) {
            floatingImpl.onResume();
        }
        if (liveGift != null) {
            liveGift.onResume();
        }
        if (liveFunc != null) {
            liveFunc.onResume();
        }

    }

    @Override
    public void onPause() {
        // Danmaku and gift display pause with the fragment.
        super.onPause();
        Logger.info("onPause");
        if (danmuImpl != null) {
            danmuImpl.onPause();
        }
        if (liveGift != null) {
            liveGift.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("onStop");
        if (liveTabs != null) {
            liveTabs.pauseBanner();
        }
    }

    @Override
    public void onInviteSent(String targetId, String sourceType, boolean isAnonymous, ArrayList<UserDetailBean> seatInfoList, int seatCount,
                             boolean allLiveListEnable) {
        // Fills the gift panel for the target and seats, with 1 and false as fixed arguments, and
        // opens it in the child fragment manager.
        if (giftsHandle != null) {
            giftsHandle.setData(targetId, sourceType, 1, isAnonymous, false,
                    seatInfoList, seatCount, allLiveListEnable);
            giftsHandle.showPanel(getChildFragmentManager());
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the top bar, drops the pending mute, destroys the banner, stops the watch timer
        // and closes the connect dialog before the base view teardown.
        Logger.info("onDestroyView==>");
        if (audienceSeat != null) {
            audienceSeat.release();
        }
        if (handler != null) {
            handler.removeCallbacks(cleanupRunnable);
        }
        if (liveTabs != null) {
            liveTabs.destroyBanner();
        }
        cancelTimer();
        if (anchorSeat != null) {
            anchorSeat.dismissConnectDialog();
        }
        super.onDestroyView();
    }

    private void cancelTimer() {
        // Disposes but keeps the reference; disposing an already disposed RxJava subscription does
        // nothing, so repeated calls have no effect.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy==>");
        super.onDestroy();
        initViewModels();
        getLifecycle().removeObserver(rewardPk);
        getLifecycle().removeObserver(liveActivities);
        getLifecycle().removeObserver(liveGift);
        getLifecycle().removeObserver(floatingImpl);
        getLifecycle().removeObserver(liveEffects);
        getLifecycle().removeObserver(danmuImpl);
        getLifecycle().removeObserver(liveFunc);
        getLifecycle().removeObserver(giftsHandle);
        getLifecycle().removeObserver(redPacketView);
        if (anchorSeat != null) {
            anchorSeat.release();
        }
    }

    @Override
    protected boolean isLiveRoomActive() {
        return true;
    }

    @Override
    protected void onAudienceChanged(boolean global, long total) {
    }

    @Override
    public void onUserKicked2(String s) {
    }

    @Override
    public void onNotifyUserCancelMicMute(String s) {
    }

    @Override
    public void onVideoCallCancel(JSONObject s) {
    }

    @Override
    public void onNotifyUserMicMute(String s) {
    }

    @Override
    public void onVideoCallTime(JSONObject s) {
    }

    @Override
    public void onVideoCallServerCancel(JSONObject s) {
    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject s) {
    }

    @Override
    public void onVoiceVideoViolation(JSONObject s) {
    }

    @Override
    public void onLiveOutOfTimeHint(String s) {
    }

    @Override
    public void onVideoCallAnswer(JSONObject s) {
    }

    @Override
    public void onUserLeft2(String s) {
    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage response) {
    }

    /**
     * Guest-list picks (event 101) belong to the voice room; the personal live has no guest list.
     */
    @Override
    protected void onUserEvent(String userId) {
    }
}
