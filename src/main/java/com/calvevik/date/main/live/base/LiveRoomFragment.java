/*
 * Runs one live room page: it joins and leaves the room's chat room, RTC channel and RTM session,
 * and turns their callbacks into hooks that subclasses can override. onResume and onPageSelected
 * both call setupLiveRoom. That method either fetches the room parameters and then calls itself
 * again, or it registers the EventBus, IM and layout listeners and asks LiveRoomManager to enter
 * the room. onRoomExited for this channel removes those listeners and resets the setup flags, and
 * onPageUnselected destroys the room asynchronously. RTC failures start a leave, then a rejoin or
 * a token request, guarded by reconnectingRtc, rtcLostReason and tokenRequested. Most callbacks
 * move to the UI thread through runOnUiThreadIfActive, which runs work only while the view exists
 * and the room is set up.
 */
package com.calvevik.date.main.live.base;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.OneToOneSettlementDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.im.PushEventDispatcher;
import com.calvevik.date.im.PushMessageListener;
import com.calvevik.date.im.event.EventDispatcher;
import com.calvevik.date.im.event.ImEventBus;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveSeatList;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.bean.RedPacketCommBean;
import com.calvevik.date.main.live.bean.RedPacketListBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.dialog.LiveRoomRedPacketDialog;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.room2.ChatRoomMessageHandler;
import com.calvevik.date.main.live.nim.callback.ChatRoomCallback;
import com.calvevik.date.main.live.nim.callback.ChatRoomListener;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.view.CameraTextureView;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.main.live.viewmodel.LiveRoomListViewModel;
import com.calvevik.date.main.live.viewmodel.LiveViewModel;
import com.calvevik.date.main.live.viewmodel.RedPacketViewModel;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.service.CallForegroundService;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.calvevik.date.message.util.NetworkUtils;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.StatusBarUtils;
import com.google.common.util.concurrent.ExecutionError;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.proxy.struts.model.AgoraToken;
import com.vellarex.live.agora.proxy.struts.request.AgoraTokenRequest;
import com.vellarex.live.agora.proxy.struts.request.Request;
import com.vellarex.live.agora.proxy.struts.response.AgoraTokenResponse;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间抽象基类 — 管理直播间生命周期、IM 事件、RTC / RTM 回调与媒体状态。
 */
public abstract class LiveRoomFragment extends LiveBaseFragment implements PushMessageListener,
        SeatStatus, ChatRoomCallback {

    /**
     * IM 消息过滤 — 仅接收群聊消息和单聊消息。
     */
    private static final String[] chatMessageTypes = {"chat_group_message", "chat_single_message"};

    /**
     * 窗口高度差超过此值（像素）判定为键盘弹出。
     */
    private static final int KEYBOARD_HEIGHT_THRESHOLD = 200;

    /**
     * Becomes true only when the RTC connection reaches state 3. Every RTC connection-state
     * callback clears it first, and resetSetupState clears it as well.
     */
    protected volatile boolean mJoinRtcSuccess;
    /**
     * Holds the last login result that onChannelStatusChanged reported for this fragment's own
     * channel.
     */
    protected volatile boolean rtmLoginSuccess;
    /**
     * Set when the channel login succeeds or when RTM reports state 3. Every
     * onRtmConnectionStateChanged call clears it before looking at the state. onTokenReceived
     * reads it to choose between renewing the RTM token online and logging in again.
     */
    protected volatile boolean rtmConnected;
    /**
     * Follows the last chat room enter result; onRejoined sets it back to true for this
     * chatRoomId.
     */
    protected boolean chatRoomEntered;
    protected LiveViewModel liveViewModel;
    protected ChatRoomListener chatRoomHandler;
    protected EventDispatcher rtmDispatcher;
    /**
     * True from the setup branch of setupLiveRoom until onRoomExited runs for this channel. Most
     * event and RTC callbacks do nothing while it is false.
     */
    protected boolean mIsSetup;
    /**
     * Set by onPageSelected and cleared by onPageUnselected and onDestroyView. setupLiveRoom
     * enters the room only while it is true.
     */
    protected boolean pageSelected;
    /**
     * Last sent bitrate that onLocalVideoStats reported for the local video.
     */
    protected int sentBitrate;
    /**
     * Set once when the enter check fails with one of three end codes, so the end tip is shown
     * only once. It also stops the fetch branch of setupLiveRoom.
     */
    protected boolean liveEnded;
    /**
     * Finish type of the settlement screen to show once the room closes; 0 when none is due.
     */
    protected int settlementType;
    /**
     * One-shot flag passed from onModeChanged to onLeaveChannel: when the channel has been left, a
     * join token is requested and the flag is cleared.
     */
    private boolean needRefreshRtcToken;
    protected GiftViewModel giftViewModel;
    /**
     * 窗口可视区域缓存 — 作为键盘高度计算的基准。
     */
    private Rect windowFrame;
    /**
     * 键盘高度 — 0 表示未弹出。
     */
    private int keyboardHeight;
    /**
     * Guard flag that makes registerEventBus and unregisterEventBus safe to call repeatedly.
     */
    private boolean eventBusRegistered;
    /**
     * Mirrors whether globalLayoutListener is attached, so it is never added twice or removed when
     * absent.
     */
    private boolean globalLayoutListening;
    /**
     * Measured once in onCreate. checkKeyboardVisibility uses it to tell a status-bar-sized shrink
     * apart from a keyboard.
     */
    private int statusBarHeight;
    private LiveRoomListViewModel liveRoomListViewModel;
    /**
     * Guard flag for subscribeImMessages and unsubscribeImMessages.
     */
    private boolean imSubscribed;
    private RedPacketViewModel redPacketViewModel;
    /**
     * Set when the window is seen shrunk by exactly the status bar height while no keyboard is
     * open. While it is set, that height is subtracted from later height differences. A keyboard
     * close clears it.
     */
    private boolean keyboardShown;
    /**
     * One Runnable reused by scheduleDelayedTask, so a new schedule replaces any run that is still
     * pending.
     */
    private Runnable delayedTask;
    /**
     * Keeps the parameter-fetch branch of setupLiveRoom from starting twice. onStop, onRoomExited
     * and resetSetupState clear it.
     */
    private boolean setupInProgress;
    /**
     * True once the room parameters are known, either from the params_init argument or after a
     * fetch. It sends setupLiveRoom to the branch that enters the room directly, and it makes late
     * fetch results be ignored.
     */
    private boolean initParamsSet;
    /**
     * 红包发放自增序号 — 只处理最近一次发放的结果。
     */
    private int redPacketSendSeq;
    /**
     * True between an RTC connection failure and the next connected state. While true,
     * onModeChanged and onRequestToken do not start another recovery.
     */
    private boolean reconnectingRtc;
    /**
     * Allows only one leave-and-request-token cycle for reason 8 per setup, because only
     * resetSetupState clears it.
     */
    private boolean tokenRequested;
    /**
     * Makes the first onResume use the simpler media restore in resumeMediaState.
     */
    private boolean firstResume = true;

    // listen for keyboard visibility changes via global layout
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass of the decor view while attached, so
                    // checkKeyboardVisibility returns early when the height has not changed.
                    checkKeyboardVisibility();
                }
            };

    /**
     * Observed forever from initData in the special scene and removed in onDestroyView. It fires
     * the expiry hook only for an invalid invite whose matchId equals this room's non-empty
     * matchId.
     */
    private final Observer<SpeedMatchInviteMsg> speedMatchInviteObserver = new Observer<SpeedMatchInviteMsg>() {
        @Override
        public void onChanged(SpeedMatchInviteMsg msg) {
            Logger.debug("getInvitationNewMsg ===" + msg);
            if (msg != null && !TextUtils.isEmpty(matchId) && !msg.isValid
                    && TextUtils.equals(matchId, msg.matchId)) {
                onSpeedMatchInviteExpired();
            }
        }
    };

    /**
     * When AgoraConfig is enabled, local views are CameraTextureView instances and remote views
     * are not released here. Otherwise both calls go to the fragment's overridable createVideoView
     * and releaseVideoView. attachVideoView does nothing.
     */
    protected final LiveVideoController.VideoViewCallback videoViewCallback = new LiveVideoController.VideoViewCallback() {
        @Override
        public void releaseVideoView(long uid, boolean isLocal) {
            if (AgoraConfig.enabled && !isLocal) {
                return;
            }
            LiveRoomFragment.this.releaseVideoView(uid, isLocal);
        }

        @Override
        public View createVideoView(long uid, boolean isLocal) {
            if (AgoraConfig.enabled && isLocal) {
                return new CameraTextureView(requireContext());
            }
            return LiveRoomFragment.this.createVideoView(uid, isLocal);
        }

        @Override
        public void attachVideoView(View view, FrameLayout layout, LiveVideoController controller) {
        }
    };

    /**
     * Allows one logout and relogin after an RTM drop. It becomes true again only when RTM reports
     * state 3.
     */
    private boolean rtmReconnectAllowed = true;
    /**
     * -1 means no lost reason is pending. onModeChanged stores the failure reason here, and it is
     * read after leaving the channel or once the connection is back.
     */
    private int rtcLostReason = -1;
    /**
     * Lets the first successful RTC join skip reloadSeatInfo; resetSetupState sets it back to
     * true.
     */
    private boolean firstRtcJoin = true;
    /**
     * Counts, per remote uid, consecutive video-state reports in states 3 or 4. Three is only the
     * initial capacity.
     */
    protected ArrayMap<Long, Integer> userSpeakCounts = new ArrayMap<>(3);
    /**
     * Counts, per remote uid, consecutive stats reports that have a positive decoder output frame
     * rate.
     */
    protected ArrayMap<Long, Integer> remoteVideoFrameCounts = new ArrayMap<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(requireContext());
    }

    /** For subclasses: the keyboard (global layout) listening, see setGlobalLayoutListening. */
    protected void setLayoutListening(boolean on) {
        setGlobalLayoutListening(on);
    }

    /**
     * Does nothing when the view is destroyed, the activity is unavailable, or
     * isGlobalLayoutEnabled returns false (the default). It also does nothing when the listener is
     * already in the requested state.
     */
    private void setGlobalLayoutListening(boolean status) {
        Logger.debug("setupEngine mIsFinished = " + viewDestroyed + " isActFinished = " + isActivityUnavailable()
                + " enabledGlobalLayoutListener = " + isGlobalLayoutEnabled());
        if (viewDestroyed || isActivityUnavailable() || !isGlobalLayoutEnabled()) {
            return;
        }
        if (globalLayoutListening == status) {
            return;
        }
        globalLayoutListening = status;
        if (status) {
            requireActivity().getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(globalLayoutListener);
        } else {
            requireActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * The first call stores the visible frame as the baseline, and it is never refreshed. Example
     * with a 2000 px baseline: a 1200 px frame gives a difference of 800, which is over 200 with
     * no keyboard open, so the keyboard counts as open at 800. A later 2000 px frame gives 0,
     * which is not 800, so the keyboard counts as closed and the height resets to 0. If the status
     * bar is 60 px, a 1940 px frame only sets keyboardShown.
     */
    private void checkKeyboardVisibility() {
        if (viewDestroyed || isActivityUnavailable()) {
            return;
        }
        Rect newWindowFrame = new Rect();
        requireActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(newWindowFrame);
        // If the keyboard is already open on the first layout pass, the shrunk frame becomes the
        // baseline.
        if (windowFrame == null) {
            windowFrame = newWindowFrame;
        }

        int heightDifference = windowFrame.height() - newWindowFrame.height();
        // the window was already shrunk by the status bar height
        if (keyboardShown) {
            heightDifference -= statusBarHeight;
        }

        // Also returns when the difference and the stored height are both 0.
        if (heightDifference == keyboardHeight) {
            // no change in keyboard height, ignore
            return;
        }

        // The keyboard counts as open only on the way up from 0. A second large difference while
        // it is open goes to the else branch and is reported as a close.
        if (heightDifference > KEYBOARD_HEIGHT_THRESHOLD && keyboardHeight == 0) {
            // keyboard opened
            keyboardHeight = heightDifference;
            onKeyboardVisibilityChanged(true, keyboardHeight);
        } else {
            // A difference between 1 and 200 that is not the status bar height, with no keyboard
            // open, changes nothing.
            if (heightDifference == statusBarHeight && keyboardHeight == 0) {
                // window shrunk by the status bar height only
                keyboardShown = true;
            } else if (keyboardHeight > 0) {
                // keyboard closed
                onKeyboardVisibilityChanged(false, keyboardHeight);
                keyboardShown = false;
                keyboardHeight = 0;
            }
        }
    }

    /**
     * View models come first because the rest of the setup reads liveViewModel. In the special
     * scene the fragment watches invite expiry, arms the timer and subscribes to IM before any
     * room setup. The params_init argument restores whether the parameters were already filled in
     * before.
     */
    @Override
    protected void initData() {
        // init view models first
        initViewModels();
        if (isSpecialScene()) {
            LiveFloatingManager.getInstance().getInviteLiveData().observeForever(speedMatchInviteObserver);
            Logger.debug("isQuickSpeedMatchCall ===");
            // expiredTime is in seconds, so 30 schedules 30000 ms. Zero or a negative value arms
            // no timer.
            if (expiredTime > 0L) {
                scheduleDelayedTask(expiredTime * 1000L);
            }
            createImListener();
            subscribeImMessages();
        } else {
            Logger.debug("isQuickSpeedMatchCall === false");
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments or a missing key leave initParamsSet as it was.
            initParamsSet = arguments.getBoolean("params_init", false);
        }
    }

    /**
     * Removes any pending run before posting, so only the latest schedule fires. The Runnable
     * skips runDelayedTask if the activity has become unavailable by then.
     */
    protected void scheduleDelayedTask(long intervalMillis) {
        if (delayedTask == null) {
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    if (!isActivityUnavailable()) {
                        runDelayedTask();
                    }
                }
            };
        } else {
            TaskExecutor.getInstance().removeFromMain(delayedTask);
        }
        TaskExecutor.getInstance().postToMainDelayed(delayedTask, intervalMillis);
    }

    /**
     * The Runnable is kept, so a later scheduleDelayedTask reuses it.
     */
    protected void cancelDelayedTask() {
        if (delayedTask != null) {
            TaskExecutor.getInstance().removeFromMain(delayedTask);
        }
    }

    /**
     * Clears the connection flags and the RTC recovery and token state, but not mIsSetup, so both
     * setup and teardown can call it. firstRtcJoin goes back to true so that the next first join
     * does not reload seats.
     */
    private void resetSetupState() {
        rtmConnected = false;
        rtmLoginSuccess = false;
        chatRoomEntered = false;
        mJoinRtcSuccess = false;
        reconnectingRtc = false;
        setupInProgress = false;
        firstRtcJoin = true;
        tokenRequested = false;
        needRefreshRtcToken = false;
    }

    /**
     * The gift and room list view models are scoped to the activity and shared by all pages. The
     * red packet and live view models belong to this fragment. setRoomInfo takes liveId and liveType
     * as they are at this point.
     */
    private void initViewModels() {
        giftViewModel = ViewModelProviders.of(requireActivity()).get(GiftViewModel.class);
        redPacketViewModel = ViewModelProviders.of(this).get(RedPacketViewModel.class);
        liveRoomListViewModel = ViewModelProviders.of(requireActivity()).get(LiveRoomListViewModel.class);
        liveViewModel = ViewModelProviders.of(this).get(LiveViewModel.class);
        liveViewModel.setRoomInfo(String.valueOf(liveId), liveTab);
    }

    /**
     * Asks for the first page of up to 100 red packets after the given delay. It observes the
     * returned LiveData for this fragment's lifecycle and drops null results.
     */
    private void loadRedPacketList(long delay) {
        if (redPacketViewModel != null) {
            redPacketViewModel.loadRedPacketList(delay, String.valueOf(liveId), 1, 100)
                    .observe(this, new Observer<RedPacketListBean>() {
                        @Override
                        public void onChanged(RedPacketListBean data) {
                            if (data == null) {
                                return;
                            }
                            onRedPacketListLoaded(data);
                        }
                    });
        }
    }

    /**
     * Takes the fetch branch when parameters are not set yet and the user is not the owner, or a
     * matchId exists. For example, an audience member with initParamsSet false fetches first,
     * while an owner with no matchId enters directly. Fetch results set initParamsSet and call
     * this method again, which then takes the second branch.
     */
    private void setupLiveRoom() {
        if (!initParamsSet && (!isRoomOwner || !TextUtils.isEmpty(matchId))) {
            // prevent double setup from initData and onResume
            if (setupInProgress) {
                return;
            }
            setupInProgress = true;
            // On the fetch branch, any previous room is destroyed when this page is selected but
            // not yet set up.
            if (!mIsSetup && pageSelected) {
                Logger.debug("setupEngine destroyLiveRoom ===>");
                destroyLiveRoom();
            }
            // setupInProgress stays true after this return, so later calls return early until
            // onStop or a reset clears it.
            if (liveEnded) {
                Logger.debug("setupEngine 直播已结束 ===>");
                return;
            }
            checkLiveRoomState();
            return;
        }
        // When the page is already set up or not selected, nothing happens, so repeated onResume
        // calls are harmless.
        if (!mIsSetup && pageSelected) {
            liveViewModel.setRoomType(liveTab);
            onLiveRoomSetup();
            syncShadowState();
            // mIsSetup is set before listeners and enterRoom, so callbacks that arrive during
            // entry pass their mIsSetup checks.
            mIsSetup = true;
            keyboardShown = false;
            // This also clears setupInProgress and all RTC recovery state left from an earlier
            // room.
            resetSetupState();
            Logger.info("setupEngine liveType =" + liveTab + ": mChatRoomId=" + chatRoomId
                    + ": rtcChannelName=" + channelName + ": ownerRtcUid=" + ownerRtcId
                    + ": mRid =" + liveId);
            // destroy in advance
            destroyLiveRoom();
            // init listeners
            registerEventBus();
            // Unmutes remote streams that stopMediaState muted while the app was in the
            // background.
            restoreMediaState();
            // The NIM handler must exist before the IM listeners run, because onMessages and
            // onCustomNotification forward to it.
            createNimHandler();
            createImListener();
            subscribeImMessages();
            registerListeners();
            setGlobalLayoutListening(true);
            // enter chatroom and rtc channel
            LiveRoomManager.getInstance().enterRoom(chatRoomId, roomName, channelName, liveTab, isRoomOwner,
                    getRoomExtra());
        }
    }

    /**
     * Copies shadowFlag onto the cached user. When no user is cached, it starts a refresh instead
     * and does not apply the flag.
     */
    private void syncShadowState() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            user.isShadow = shadowFlag;
        } else {
            UserSession.getInstance().refreshUserInfo(false, false);
        }
    }

    /**
     * A matchId takes the parameters from the arguments in the special scene, or from the match
     * call otherwise. Without a matchId, the server's enter check for liveId supplies them.
     */
    private void checkLiveRoomState() {
        if (!TextUtils.isEmpty(matchId)) {
            if (isSpecialScene()) {
                enterLiveRoomWithArguments();
            } else {
                enterLiveRoomByMatch();
            }
            return;
        }
        liveRoomListViewModel.checkEnterRoom(String.valueOf(liveId))
                .observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
                    @Override
                    public void onChanged(CommRespData<IsEnterLiveBean> respData) {
                        handleEnterLiveResult(respData);
                    }

                    // Ignores results that arrive after the parameters are set. On success it
                    // builds the same extras an activity launch would carry and merges them into
                    // the arguments with params_init, so a recreated fragment skips the fetch. It
                    // then parses them and re-enters setupLiveRoom.
                    private void handleEnterLiveResult(CommRespData<IsEnterLiveBean> respData) {
                        Logger.info("checkLiveRoomState ====>" + respData.success
                                + ": rtcChannelName=" + channelName);
                        if (initParamsSet) {
                            return;
                        }

                        if (respData.success) {
                            initParamsSet = true;
                            IsEnterLiveBean isEnterLiveBean = respData.mData;
                            if (isEnterLiveBean == null) {
                                return;
                            }

                            // Maps liveTab to a scene: 1 gives 1, 5 gives 5, and any other tab
                            // gives 3.
                            int sceneType = 3;
                            if (liveTab == 1) {
                                sceneType = 1;
                            } else if (liveTab == 5) {
                                sceneType = 5;
                            }

                            Intent intent = ActivityNavigator.buildLiveRoomIntent(requireContext(),
                                    respData, sceneType, isAnchorEnterLive, settlementType, isRoomOwner, false,
                                    jumpType, giftName, "");
                            if (intent == null) {
                                return;
                            }

                            Bundle bundle = getArguments();
                            Bundle editedBundle = intent.getExtras();
                            if (bundle != null) {
                                bundle.putAll(editedBundle);
                                bundle.putBoolean("params_init", true);
                            }

                            parseArguments(editedBundle);
                            // initParamsSet is now true, so this call takes the setup branch.
                            setupLiveRoom();
                        } else {
                            // The three codes end the room once. The server message is replaced by
                            // live_end when it is empty or the code is 601000.
                            initParamsSet = false;
                            int errorCode = respData.errorCode;
                            if ((errorCode == 601000 || errorCode == 800007 || errorCode == 800008)
                                    && !liveEnded) {
                                liveEnded = true;
                                String errorMsg = respData.errorMsg;
                                if (TextUtils.isEmpty(errorMsg) || errorCode == 601000) {
                                    errorMsg = getString(R.string.live_end);
                                }
                                showLiveEndedTip(errorMsg);
                            }
                        }
                    }
                });
    }

    /**
     * Treats the current arguments as complete room parameters. Without arguments it does nothing
     * and the page stays unset.
     */
    protected void enterLiveRoomWithArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            initParamsSet = true;
            arguments.putBoolean("params_init", true);
            parseArguments(arguments);
            setupLiveRoom();
        }
    }

    /**
     * Posts the matchId with the access token. If requestLiveData returns null, nothing follows
     * and the page is not set up.
     */
    private void enterLiveRoomByMatch() {
        LiveData liveData = ((LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.userMatchReceivePath))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .addParam("matchId", matchId)
                .setRequestType(0))
                .requestLiveData(CreateCallBean.class, true);
        if (liveData == null) {
            return;
        }
        liveData.observe(this, new Observer<LiveDataRespData<CreateCallBean>>() {
            @Override
            public void onChanged(LiveDataRespData<CreateCallBean> data) {
                handleCreateCallResult(data);
            }

            private void handleCreateCallResult(LiveDataRespData<CreateCallBean> data) {
                if (initParamsSet) {
                    // has initialized params
                    return;
                }
                // scene is written back after putAll, so a scene value in the call bundle cannot
                // replace the current one.
                if (data.success) {
                    initParamsSet = true;
                    Bundle arguments = getArguments();
                    int currentScene = scene;

                    CreateCallBean createCallBeanBean = data.mData;
                    Bundle bundle = ActivityNavigator.buildCallBundleFromBean(createCallBeanBean, isRoomOwner);
                    if (arguments != null) {
                        arguments.putAll(bundle);
                        arguments.putInt("scene", currentScene);
                        // mark initialized
                        arguments.putBoolean("params_init", true);
                    }

                    parseArguments(bundle);
                    setupLiveRoom();
                } else {
                    // On failure it shows the request exception's message and finishes the host
                    // activity.
                    ToastUtils.show((Object) data.mException.getMessage());
                    finishHostActivity();
                }
            }
        });
    }

    /**
     * Clears settlementType before showing the dialog, so each pending settlement is shown once.
     * onResume calls this on every resume.
     */
    protected void showPendingCallDialog() {
        if (settlementType > 0) {
            int finishType = settlementType;
            settlementType = 0;
            OneToOneSettlementDialog callDialog = new OneToOneSettlementDialog(requireContext(), finishType);
            callDialog.show();
        }
    }

    protected void registerEventBus() {
        if (!eventBusRegistered) {
            eventBusRegistered = true;
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        if (eventBusRegistered) {
            eventBusRegistered = false;
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * rtmDispatcher must already exist. Both setupLiveRoom and initData call createImListener just
     * before this.
     */
    protected void subscribeImMessages() {
        if (!imSubscribed) {
            imSubscribed = true;
            ImEventBus.register(rtmDispatcher, chatMessageTypes);
        }
    }

    /**
     * setPushListener(null) detaches this fragment and the dispatcher is dropped, so the next
     * createImListener builds a new one.
     */
    protected void unsubscribeImMessages() {
        if (imSubscribed) {
            imSubscribed = false;
            if (rtmDispatcher != null) {
                ImEventBus.unregister(rtmDispatcher, chatMessageTypes);
                rtmDispatcher.setPushListener(null);
                rtmDispatcher = null;
            }
        }
    }

    /**
     * Events are ignored until the room is set up. The if chain and the switch use different type
     * codes, so each event reaches at most one handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        FileLogger.write("onMsgEvent ===" + msgEvent);
        if (isActivityUnavailable() || !mIsSetup) {
            return;
        }
        int eventType = msgEvent.getType();

        if (eventType == 16) {
            onVideoInviteEvent();
        } else if (eventType == 19) {
            onVoiceInviteEvent();
        } else if (eventType == 23) {
            onRankChanged();
        } else if (eventType == 36) {
            onCallActionEvent(msgEvent, 1);
        } else if (eventType == 37) {
            onCallActionEvent(msgEvent, 2);
        } else if (eventType == 35) {
            onPublicChatOptionChanged();
        } else if (eventType == 38) {
            onRefreshEvent(msgEvent);
        } else if (eventType == 49) {
            onJoinEvent(msgEvent);
        } else if (eventType == 47) {
            onFinishLiveEvent(msgEvent);
        } else if (eventType == 48) {
            onSeatStateChanged(false, msgEvent.getAid());
        } else if (eventType == 80) {
            // The closed event is acted on only for this page's own chat room.
            if (TextUtils.equals(msgEvent.getChatRoomId(), chatRoomId)) {
                onChatRoomClosedEvent();
            }
        } else if (eventType == 1001) {
            onRoomRefresh();
        } else if (eventType == 99) {
            onSeatOccupancyChanged(false, msgEvent.getOneToOneID());
        } else if (eventType == 101) {
            onUserEvent(msgEvent.getUserId());
        }

        switch (eventType) {
            case 2:
                onAidEvent(msgEvent.getAid());
                break;
            case 5:
                onSeatLeaveEvent();
                break;
            case 6:
                onSeatUpdateEvent();
                break;
            case 7:
                onInviteEvent(msgEvent);
                break;
            case 9:
                onRoomStatusEvent(msgEvent);
                break;
            case 10:
                onOtherEvent(msgEvent);
                break;
            case 12:
                onGiftEvent(msgEvent);
                break;
            case 13:
                onNoticeEvent(msgEvent);
                break;
            case 14:
                onRoomEvent(msgEvent);
                break;
            case 15:
                onCallInfoEvent(msgEvent);
                break;
            case 17:
                // A second event of this type inside the fast-click window is dropped.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                onRoomEvent(msgEvent);
                break;
            case 18:
                onNameEvent(msgEvent.getName());
                break;
            case 85:
                onGiftBean(msgEvent.giftBean);
                break;
            case 86:
                onHourListChanged(msgEvent.getAct(), msgEvent.getCur());
                break;
            case 88:
                onRoomSwitch();
                break;
            case 89:
                onMessageTextReceived(msgEvent.getSendType(), msgEvent.getUrl());
                break;
            case 90:
                onRoomEnd();
                break;
            case 102:
                // Reloads the red packet list after 500 ms.
                loadRedPacketList(500L);
                break;
            case 103:
                onLinkMicStatusChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Shows any pending settlement, sets up the room if this page is selected, and restores media
     * unless the subclass reports a page-visible state. The foreground service is stopped because
     * the app is back in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        showPendingCallDialog();

        // when this fragment selected
        if (pageSelected) {
            setupLiveRoom();
        }

        if (!isPageVisibleState()) {
            resumeMediaState();
        }
        stopCallForegroundService();
    }

    /**
     * Clears setupInProgress so that the next resume can fetch again. It mutes media for the
     * background and starts the call service if the subclass enables it.
     */
    @Override
    public void onStop() {
        super.onStop();
        setupInProgress = false;

        if (!isPageVisibleState()) {
            stopMediaState();
        }
        if (isCallForegroundEnabled()) {
            startCallForegroundService();
        }
    }

    /**
     * Starts only when the app is in the background and the service is not running. Android O and
     * later need startForegroundService for this.
     */
    private void startCallForegroundService() {
        if (MainApplication.isInBackground && !CallForegroundService.isRunning) {
            Intent intent = new Intent(getContext(), CallForegroundService.class);
            intent.putExtra("callType", getCallType());
            intent.putExtra("notification_msg", getCallNotificationMsg());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requireContext().startForegroundService(intent);
            } else {
                requireContext().startService(intent);
            }
        }
    }

    private void stopCallForegroundService() {
        if (CallForegroundService.isRunning) {
            try {
                requireContext().stopService(new Intent(getContext(), CallForegroundService.class));
            } catch (ExecutionError ignored) {
            }
        }
    }

    /**
     * Built only when none exists, so it stays bound to the chatRoomId and liveId current at that
     * time.
     */
    private void createNimHandler() {
        if (chatRoomHandler == null) {
            chatRoomHandler = new ChatRoomMessageHandler(chatRoomId, liveId);
            chatRoomHandler.setCallback(this);
        }
    }

    /**
     * The dispatcher forwards push events to this fragment's PushMessageListener methods.
     * unsubscribeImMessages drops it, so the next call builds a new one.
     */
    protected void createImListener() {
        if (rtmDispatcher == null) {
            rtmDispatcher = new PushEventDispatcher();
            rtmDispatcher.setPushListener(this);
        }
    }

    @Override
    public void onChannelStatusChanged(boolean connected, String channelName) {
        // Status for other channels is only logged. A disconnect here does not clear rtmConnected;
        // onRtmConnectionStateChanged does.
        if (TextUtils.equals(LiveRoomFragment.this.channelName, channelName)) {
            rtmLoginSuccess = connected;
            if (connected) {
                rtmConnected = true;
            }
            // Subclasses hear both outcomes of this channel's login.
            onRtmLoginChanged(connected);
            if (connected) {
                Logger.debug("登录rtm 成功=" + LiveRoomFragment.this.channelName + ": rid=" + liveId);
                FileLogger.write("登录rtm 成功=" + LiveRoomFragment.this.channelName + ": rid=" + liveId);
            } else {
                Logger.debug("登录rtm 失败=" + LiveRoomFragment.this.channelName + ": rid=" + liveId);
                FileLogger.write("登录rtm 失败=" + LiveRoomFragment.this.channelName + ": rid=" + liveId);
            }
        } else {
            Logger.debug("onRtmLoginState rtcChannelName=" + LiveRoomFragment.this.channelName + ": login rtm channelName="
                    + channelName);
        }
    }

    /**
     * On success the result goes to AppFacade before the hook runs. The hook receives the success
     * flag, not the requested argument.
     */
    @Override
    public void onEnterResult(boolean requested, CommRespData<EnterChatRoomResultData> enterResultData) {
        EnterChatRoomResultData roomResultData = enterResultData.mData;
        int code = enterResultData.errorCode;
        if (enterResultData.success) {
            chatRoomEntered = true;
            FileLogger.write("enterChatRoom  onSuccess");

            AppFacade.enterChatRoom(roomResultData, false);
            onChatRoomEntered(true);
        } else {
            chatRoomEntered = false;
            FileLogger.write("enterChatRoom  error = " + code);
            onChatRoomEntered(false);
        }
    }

    /**
     * Exits for other channels are ignored. For this channel the teardown resets the flags,
     * detaches the layout, EventBus and IM listeners, clears seat requests and listeners, and
     * calls onRoomCleared last, when everything is already stopped.
     */
    @Override
    public void onRoomExited(String channelName, String chatRoomId) {
        super.onRoomExited(channelName, chatRoomId);
        FileLogger.write("onLiveRoomDestroy channelName ==" + channelName + ": chatRoomId=" + chatRoomId);
        Logger.debug("onLiveRoomDestroy channelName ==" + channelName + ": chatRoomId=" + chatRoomId
                + ": rtcChannelName=" + LiveRoomFragment.this.channelName);
        if (!TextUtils.equals(LiveRoomFragment.this.channelName, channelName)) {
            return;
        }
        LiveLinkMicData.getInstance().clearLiveLinkMicData();
        mIsSetup = false;
        isAnchorEnterLive = false;
        settlementType = 0;
        setupInProgress = false;
        initParamsSet = false;
        setGlobalLayoutListening(false);
        // stop all listeners
        unregisterEventBus();
        unsubscribeImMessages();
        // clear all
        resetSetupState();
        if (liveViewModel != null) {
            liveViewModel.clearSeatRequests();
        }
        unregisterListeners();
        onRoomCleared();
    }

    @Override
    public void onRoomEntered(String channelName, String chatRoomId) {
        super.onRoomEntered(channelName, chatRoomId);
        FileLogger.write("onLiveRoomSetup channelName ==" + channelName + ": chatRoomId=" + chatRoomId);
    }

    /**
     * Delegates to the RTC controller; subclasses can override it.
     */
    protected View createVideoView(long uid, boolean isLocal) {
        return rtcController().createVideoView(uid, isLocal);
    }

    /**
     * Local video gets a null canvas. Remote video gets a canvas with no view and render mode 1,
     * with uid narrowed to int (its low 32 bits).
     */
    protected void releaseVideoView(long uid, boolean isLocal) {
        if (isLocal) {
            rtcEngine().setupLocalVideo(null);
        } else {
            rtcEngine().setupRemoteVideo(new VideoCanvas(null, 1, (int) uid));
        }
    }

    /**
     * Seat list updates are only logged while not set up. The gift view model is shared by all
     * pages, so the red packet dialog opens only when the emitted room id matches this chatRoomId.
     */
    @Override
    protected void onDataLoaded() {
        liveViewModel.getSeatListLiveData().observe(this, new Observer<LiveSeatList>() {
            @Override
            public void onChanged(LiveSeatList seats) {
                if (mIsSetup) {
                    onSeatListUpdated(seats);
                } else {
                    FileLogger.write("getSeatInfoData result mIsSetup = false");
                }
            }
        });
        giftViewModel.getRedPacketData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String roomId) {
                if (roomId != null && roomId.equals(chatRoomId)) {
                    showRedPacketDialog();
                }
            }
        });
    }

    /**
     * The send listener uses liveId as the room id, not chatRoomId.
     */
    protected void showRedPacketDialog() {
        LiveRoomRedPacketDialog dialog = LiveRoomRedPacketDialog.newInstance();
        dialog.setCancelListener(new LiveRoomRedPacketDialog.OnSendListener() {
            @Override
            public void onSend(int amount, int count, int packet) {
                String roomId = String.valueOf(liveId);
                sendRedPacket(amount, count, packet, roomId, dialog);
            }
        });
        dialog.show(getChildFragmentManager(), "LiveRoomRedPacketDialog");
    }

    /**
     * Each send gets a new sequence number, and only the latest one's result acts. If sends 1 and
     * 2 overlap, the result of 1 is ignored. On success it closes the dialog, deducts the amount
     * from the cached coins and reloads the list after 100 ms. A null result re-enables sending.
     */
    private void sendRedPacket(int amount, int count, int packet, String roomId,
                               LiveRoomRedPacketDialog dialog) {
        if (redPacketViewModel != null) {
            int seq = ++redPacketSendSeq;
            redPacketViewModel.sendRedPacket(amount, count, packet, roomId)
                    .observe(this, new Observer<RedPacketCommBean>() {
                        @Override
                        public void onChanged(RedPacketCommBean bean) {
                            handleSendResult(bean);
                        }

                        private void handleSendResult(RedPacketCommBean bean) {
                            if (redPacketSendSeq == seq) {
                                if (bean != null) {
                                    dialog.dismiss();
                                    ToastUtils.show(getString(R.string.send_success));
                                    UserInfo user = UserSession.getInstance().getUser();
                                    if (user == null) {
                                        UserSession.getInstance().refreshUser(false);
                                    } else {
                                        user.setCoin(user.getCoin() - amount);
                                    }
                                    loadRedPacketList(100L);
                                } else {
                                    dialog.setSending(false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * isLiveRoomActive returns false by default, so here red packets load only in subclasses that
     * enable it, and only for a positive liveId.
     */
    protected void onChatRoomEntered(boolean requested) {
        if (!isLiveRoomActive()) {
            return;
        }
        // load red packet list
        if (liveId > 0) {
            loadRedPacketList(0L);
        }
    }

    /**
     * A rejoin for another chat room is ignored.
     */
    @Override
    public void onRejoined(String chatRoomId) {
        if (TextUtils.equals(LiveRoomFragment.this.chatRoomId, chatRoomId)) {
            chatRoomEntered = true;
        }
    }

    /**
     * Requests seat info keyed by the joined user's RTC uid on the UI thread, when
     * shouldReloadSeatInfo allows it (true by default).
     */
    @Override
    public void onUserJoined(final long rtcUid, int elapsed) {
        super.onUserJoined(rtcUid, elapsed);
        FileLogger.write("onRtcUserJoined ==" + rtcUid + "; elapsed=" + elapsed);
        if (shouldReloadSeatInfo()) {
            runOnUiThreadIfActive(new Runnable() {
                @Override
                public void run() {
                    liveViewModel.requestSeatInfo(String.valueOf(rtcUid));
                }
            });
        }
    }

    /**
     * Checks the page state before posting and again when the work runs, because the page can be
     * torn down in between. A call made while inactive is dropped, not queued.
     */
    protected void runOnUiThreadIfActive(Runnable runnable) {
        if (!viewDestroyed && !isActivityUnavailable() && mIsSetup) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityUnavailable() && !viewDestroyed && mIsSetup) {
                        runnable.run();
                    }
                }
            });
        }
    }

    @Override
    public void onUserOffline(long rtcUid, int reason) {
        super.onUserOffline(rtcUid, reason);

        Logger.debug("onRtcUserOffline ==" + rtcUid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcId);
        FileLogger.write("onRtcUserOffline ==" + rtcUid + "; reason=" + reason + ": ownerRtcUid==" + ownerRtcId);
    }

    /**
     * RTM 连接状态变化回调 — 处理断线重连和状态恢复。
     * Not reached through the RTC dispatcher: RtcEventListener and RtmEventListener share the name
     * onConnectionStateChanged, and this fragment is registered for RTC events only.
     */
    protected void onRtmConnectionStateChanged(final int state, final int reason) {
        if (viewDestroyed || isActivityUnavailable() || !mIsSetup) {
            return;
        }

        // The reasons 3, 5 and 6 decide whether to reconnect only for state 5.
        final boolean shouldReconnect = reason == 3 || reason == 5 || reason == 6;
        boolean prevConnected = rtmConnected;
        // Cleared before the switch, so only state 3 leaves it true.
        rtmConnected = false;
        switch (state) {
            case 1: {
                Logger.debug("初始状态。SDK 未连接到 Agora RTM 系统 reason = " + reason);
                FileLogger.write("初始状态。SDK 未连接到 Agora RTM 系统 reason = " + reason);
                // In state 1 it reconnects only if RTM was connected before this callback.
                reconnectRtmAfterDisconnect(prevConnected);
                break;
            }
            case 2: {
                Logger.debug("SDK 正在登录 Agora RTM 系统。");
                break;
            }
            case 3: {
                rtmConnected = true;
                rtmReconnectAllowed = true;
                Logger.debug("onRtmConnectionStateChanged  SDK 已登录 Agora RTM 系统。");
                break;
            }
            case 4: {
                Logger.debug("onRtmConnectionStateChanged  SDK 与 Agora RTM 系统连接由于网络原因出现中断，SDK 正在尝试自动重连 Agora RTM 系统");
                break;
            }
            case 5: {
                Logger.debug("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统。");
                FileLogger.write("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统。");
                reconnectRtmAfterDisconnect(shouldReconnect);
                break;
            }
        }
    }

    /**
     * Makes at most one reconnect per login. The relogin runs after logout whether the logout
     * succeeds or fails.
     */
    private void reconnectRtmAfterDisconnect(final boolean shouldReconnect) {
        if (shouldReconnect) {
            runOnUiThreadIfActive(new Runnable() {
                @Override
                public void run() {
                    // only one reconnect until logged in again
                    if (rtmReconnectAllowed) {
                        rtmReconnectAllowed = false;
                        FileLogger.write("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统, 开始重连===>");
                        // log out, then join the rtm client again
                        rtmClient().logout(new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void responseInfo) {
                                Logger.debug("logoutRtm  success");
                                FileLogger.write("logoutRtm  success");
                                rejoinRtmClient();
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                Logger.debug("logoutRtm  errorInfo =" + errorInfo);
                                FileLogger.write("logoutRtm  errorInfo =" + errorInfo);
                                rejoinRtmClient();
                            }
                        });
                    } else {
                        FileLogger.write("onRtmConnectionStateChanged  SDK 停止登录 Agora RTM 系统, 尝试重连失败===>");
                    }
                }
            });
        }
    }

    /**
     * Posts loginRtm on the UI thread while the page is active.
     */
    private void rejoinRtmClient() {
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                chatController().loginRtm();
            }
        });
    }

    /**
     * Handles RTC connection changes. The mIsSetup check before posting is repeated inside
     * runOnUiThreadIfActive. State 3 marks the join; with reason 1 a recovery calls the reconnect
     * hook and reloads seats, the first join reloads nothing, and later joins reload seats. State
     * 5 starts recovery in onModeChanged.
     */
    @Override
    public void onConnectionStateChanged(final int state, final int reason) {
        if (viewDestroyed || !mIsSetup) {
            return;
        }
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                mJoinRtcSuccess = false;

                switch (state) {
                    case 1: {
                        Logger.debug("onRtcConnectionStateChanged 网络连接断开== reason=>" + reason);
                        break;
                    }
                    case 2: {
                        Logger.debug("onRtcConnectionStateChanged 建立网络连接中== reason=>" + reason);
                        break;
                    }
                    case 3: {
                        Logger.debug("onRtcConnectionStateChanged 网络已连接== reason=>" + reason);
                        mJoinRtcSuccess = true;
                        if (isRoomOwner) {
                            onVideoStreamReady();
                        }
                        // joined the channel
                        if (reason == 1) {
                            if (reconnectingRtc) {
                                onRtcReconnectJoinSuccess();
                                reloadSeatInfo();
                            } else {
                                // the first join needs no reload
                                if (firstRtcJoin) {
                                    firstRtcJoin = false;
                                } else {
                                    reloadSeatInfo();
                                }
                            }
                        }
                        // Any connected state ends recovery, whatever its reason.
                        reconnectingRtc = false;
                        rtcLostReason = -1;
                        break;
                    }
                    case 4: {
                        Logger.debug("onRtcConnectionStateChanged 重新建立网络连接中== reason=>" + reason);
                        break;
                    }
                    case 5: {
                        Logger.debug("onRtcConnectionStateChanged 网络连接失败== reason=>" + reason
                                + ": mJoinRtcSuccess=" + mJoinRtcSuccess);
                        onModeChanged(reason);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Keyed by ownerRtcId, unlike onUserJoined, which uses the joined user's uid.
     */
    protected void reloadSeatInfo() {
        Logger.debug("onReloadSeatInfoFromService 网络已连接===>");
        if (shouldReloadSeatInfo()) {
            liveViewModel.requestSeatInfo(String.valueOf(ownerRtcId));
        }
    }

    protected void onRtcReconnectJoinSuccess() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
    }

    /**
     * Example: reason 9 with network available sets reconnectingRtc and rtcLostReason to 9. If
     * leaveChannel returns 0, it takes the reason, resets it to -1 and requests a join token, and
     * onTokenReceived then rejoins. Any other reason rejoins directly. A nonzero leaveChannel
     * calls onRtcConnectFail.
     */
    private void onModeChanged(final int reason) {
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                // After the hook for reason 3, recovery still runs as for any other reason.
                if (reason == 3) {
                    onBannedByServer();
                }

                Logger.debug("rtcReconnect isReconnectRtcClient=" + reconnectingRtc + ": reason=" + reason);

                if (!reconnectingRtc && NetworkUtils.isNetworkAvailable(requireContext())) {
                    reconnectingRtc = true;
                    rtcLostReason = reason;

                    // For reason 8 the channel is left first and the token is requested in
                    // onRtcLeaveChannel. tokenRequested limits this to once per setup, since only
                    // resetSetupState clears it. rtcLostReason stays set on this path until the
                    // connection is back, which keeps onRtcRequestToken from issuing its own request.
                    if (reason == 8) {
                        Logger.info("onRtcConnectionStateChanged isRequest=" + tokenRequested);
                        if (!tokenRequested) {
                            tokenRequested = true;
                            // request a new rtc token once the channel is left
                            needRefreshRtcToken = true;
                            rtcEngine().leaveChannel();
                        }
                        return;
                    }

                    if (rtcEngine().leaveChannel() != 0) {
                        rtcLostReason = -1;
                        onRtcConnectFail();
                    } else {
                        // reconnectingRtc was just set, so this mainly checks mIsSetup and that
                        // the reason is still pending.
                        if (reconnectingRtc && rtcLostReason != -1 && mIsSetup) {
                            int connectionLostReason = rtcLostReason;
                            rtcLostReason = -1;

                            if (connectionLostReason == 9) {
                                Logger.debug("onRtcConnectionStateChanged rtc token 失效===>");
                                requestToken(true, true);
                            } else {
                                LiveRoomManager.getInstance().joinRtc();
                            }
                        } else {
                            Logger.debug("onRtcLeaveChannel isReconnectRtcClient===>"
                                    + reconnectingRtc + ": rtcLostReason="
                                    + rtcLostReason + ": mIsSetup = " + mIsSetup);
                        }
                    }
                } else {
                    // With no network, or while a recovery is already running, the failure hook
                    // fires only when no recovery state is pending.
                    if (!reconnectingRtc && rtcLostReason == -1) {
                        onRtcConnectFail();
                    }
                }
            }
        });
    }

    /**
     * 离开频道
     */
    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        Logger.debug("onRtcLeaveChannel===>" + stats.users + "; rtcChannelName=" + channelName
                + ": isNeedRefreshRtcToken=" + needRefreshRtcToken);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                // Requests a join token only once per leave that onModeChanged started for reason
                // 8.
                if (needRefreshRtcToken) {
                    needRefreshRtcToken = false;
                    requestToken(true, true);
                }
            }
        });
    }

    /**
     * Acts only when a channel is set and no recovery is pending, so it does not add to the
     * request from onModeChanged.
     */
    @Override
    public void onRequestToken() {
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(channelName)
                        && !reconnectingRtc
                        && rtcLostReason == -1) {
                    Logger.debug("onRtcRequestToken  sendRequestNewToken===>");
                    requestToken(true, true);
                } else {
                    Logger.debug("onRtcRequestToken no operate===>: isReconnectRtcClient="
                            + reconnectingRtc + "; rtcLostReason=" + rtcLostReason + ": rtcChannelName="
                            + channelName);
                }
            }
        });
    }

    protected void onRtcConnectFail() {
        Logger.debug("onRtcConnectFail ===>");
    }

    protected void onBannedByServer() {
        Logger.debug("onConnectionChangedBannedByServer ===>");
    }

    /**
     * Asks for an RTC token that is renewed in place, without rejoining.
     */
    @Override
    public void onTokenPrivilegeWillExpire(String s) {
        Logger.debug("rtc token 即将失效 old token===>");
        FileLogger.write("rtc token 即将失效 old token===>");
        requestToken(true, false);
    }

    /**
     * 主动拉取 rtc / rtm 的 token
     */
    private void requestToken(final boolean isRtc, final boolean isJoin) {
        // Type codes: 3 is an RTC token for a join, 1 is an RTC renewal, 2 is RTM. onError2
        // receives the same codes back. An RTC request needs a nonzero liveId; an RTM request
        // carries no room id.
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                if (isRtc) {
                    if (liveId == 0) {
                        Log.e("sws", "rid无效 无法更新token ====>");
                        return;
                    }
                    AgoraTokenRequest request = new AgoraTokenRequest();
                    request.type = "rtc";
                    request.rid = String.valueOf(liveId);
                    request.userToken = UserSession.getInstance().getAccessToken();
                    sendRequest(isJoin ? 3 : 1, request);
                } else {
                    AgoraTokenRequest request = new AgoraTokenRequest();
                    request.type = "rtm";
                    request.userToken = UserSession.getInstance().getAccessToken();
                    sendRequest(2, request);
                }
            }
        });
    }

    /**
     * Responses without a token are only logged. An RTC token is stored, then used to join or
     * renewed on the engine. An RTM token is stored in the session and the live state. When RTM is
     * not connected, LiveManager is marked disconnected and RTM logs in again; otherwise the token
     * is renewed online.
     */
    @Override
    public void onTokenReceived(final boolean isJoin, final boolean isRtc, final AgoraTokenResponse response) {
        Logger.debug("onNewTokenResponse===>");
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                if (isActivityUnavailable() || viewDestroyed) {
                    return;
                }
                AgoraToken info = response.info;
                if (info == null || TextUtils.isEmpty(info.token)) {
                    Logger.debug("renewToken rtc info===>" + info);
                    FileLogger.write("renewToken rtc info===>" + info);
                    return;
                }
                if (isRtc) {
                    liveState().getTokenConfig().setRtcToken(info.token);
                    if (isJoin) {
                        Logger.debug("renewToken joinRtcChannelFunc===>");
                        FileLogger.write("renewToken joinRtcChannelFunc===>");
                        LiveRoomManager.getInstance().joinRtc();
                    } else {
                        // set new rtc token
                        int ret = rtcEngine().renewToken(info.token);
                        Logger.debug("renewToken rtc token result===>" + ret);
                        FileLogger.write("renewToken rtc token result===>" + ret);
                    }
                } else {
                    Logger.debug("renewToken setRtmToken===>");
                    FileLogger.write("renewToken setRtmToken===>");
                    UserSession.getInstance().setAgoraRtmToken(info.token);
                    liveState().getTokenConfig().setRtmToken(info.token);
                    if (!rtmConnected) {
                        LiveManager.getInstance().setConnected(false);
                        rejoinRtmClient();
                        return;
                    }
                    // set new rtm token online
                    rtmClient().renewToken(info.token, new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void responseInfo) {
                            Logger.debug("更新rtm token 成功===>");
                            FileLogger.write("更新rtm token 成功===>");
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Logger.debug("更新rtm token 失败===>" + errorInfo);
                            FileLogger.write("更新rtm token 失败===>" + errorInfo);

                            // A failed renewal falls back to a relogin on error 102 or when the
                            // connection has dropped meanwhile.
                            if (errorInfo.getErrorCode() == 102 || !rtmConnected) {
                                FileLogger.write("更新rtm token 失败 调用 joinRoom 重新加入rtm client===>"
                                        + errorInfo);
                                LiveManager.getInstance().setConnected(false);
                                rejoinRtmClient();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests a fresh RTM token on the UI thread.
     */
    @Override
    public void onTokenExpired() {
        Logger.debug("rtm token 过期 刷新token===>");
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                requestToken(false, false);
            }
        });
    }

    /**
     * Retries by request type: 1 renews RTC, 2 refreshes RTM, 3 requests an RTC join token again.
     */
    @Override
    public void onError2(final int type, int error, String message) {
        Logger.info("request:" + Request.getRequestString(type)
                + " error:" + error + " msg:" + message);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1: {
                        onTokenPrivilegeWillExpire(null);
                        break;
                    }
                    case 2: {
                        onTokenExpired();
                        break;
                    }
                    case 3: {
                        requestToken(true, true);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        sentBitrate = stats.sentBitrate;
    }

    /**
     * Any state other than 3 or 4, unless stopped by the remote side, resets the count and reports
     * video available. States 3 or 4 increase the count, and the fifth in a row reports
     * unavailable. A remote stop reports unavailable at once.
     */
    @Override
    public void onRemoteVideoStateChanged(final long uid, final int state, final int reason, int elapsed) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                // stopped by the remote side
                boolean stoppedByRemote = state == 0 && (reason == 7 || reason == 5);
                if (state != 3 && state != 4 && !stoppedByRemote) {
                    userSpeakCounts.put(uid, 0);
                    onRemoteVideoChanged(true, uid);
                } else {
                    Integer count = userSpeakCounts.get(uid);
                    if (count == null) {
                        count = 0;
                    }
                    count++;
                    userSpeakCounts.put(uid, count);
                    if (count >= 5 || stoppedByRemote) {
                        userSpeakCounts.put(uid, 0);
                        onRemoteVideoChanged(false, uid);
                    }
                }
            }
        });
    }

    /**
     * Ignored unless isVideoAllowed returns true (false by default).
     */
    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (!isVideoAllowed()) {
            return;
        }
        runOnUiThreadIfActive(() -> onRemoteVideoFrame(stats));
    }

    private void onRemoteVideoFrame(IRtcEngineEventHandler.RemoteVideoStats stats) {
        // Masking reads the RTC uid as unsigned 32 bits, so an int of -1 becomes 4294967295.
        long uid = stats.uid & 0xFFFFFFFFL;
        Integer count = remoteVideoFrameCounts.get(uid);
        if (count == null) {
            count = 0;
        }
        count++;
        remoteVideoFrameCounts.put(uid, count);
        // Five reports in a row with a positive decode rate report a resume. A zero rate starts
        // the count again.
        if (stats.decoderOutputFrameRate > 0) {
            // notify after 5 consecutive decoded reports
            if (count >= 5) {
                resetFrameCount(uid);
                onRemoteVideoResumed(uid);
            }
        } else {
            resetFrameCount(uid);
        }
    }

    private void resetFrameCount(long uid) {
        // -1 clears the counts for all users; any other uid resets only its own count.
        if (uid == -1L) {
            remoteVideoFrameCounts.clear();
            return;
        }
        remoteVideoFrameCounts.put(uid, 0);
    }

    /**
     * Reason 5 reports true. Reason 6, or state 2 with reason 0, reports false. Other combinations
     * are ignored.
     */
    @Override
    public void onRemoteAudioStateChanged(final long uid, final int state, final int reason, int elapsed) {
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                if (reason == 5) {
                    onAudienceChanged(true, uid);
                } else if (reason == 6 || state == 2 && reason == 0) {
                    onAudienceChanged(false, uid);
                }
            }
        });
    }

    /**
     * The first resume only turns local video (tab below 5) or local audio back on. Later resumes
     * undo what stopMediaState did: the owner restarts capture or local video, unmutes local audio
     * unless the mic is muted, and unmutes remote streams. Audience pages restore remote streams.
     */
    private void resumeMediaState() {
        if (firstResume) {
            firstResume = false;
            if (isBelowTab5()) {
                if (!liveState().isVideoEnabled()) {
                    liveState().setVideoEnabled(true);
                    rtcEngine().enableLocalVideo(true);
                }
            } else if (liveState().isAudioDisabled()) {
                liveState().setAudioDisabled(false);
                rtcEngine().enableLocalAudio(true);
            }
        } else {
            if (isOwnerLive()) {
                if (isBelowTab5()) {
                    if (!liveState().isVideoEnabled()) {
                        liveState().setVideoEnabled(true);
                        // With AgoraConfig enabled, the camera capture is restarted and the stream
                        // unmuted, instead of turning local video back on.
                        if (AgoraConfig.enabled) {
                            cameraCapture().startCameraCapture();
                            rtcEngine().muteLocalVideoStream(false);
                        } else {
                            rtcEngine().enableLocalVideo(true);
                        }
                        if (!liveState().isMicMuted()) {
                            rtcEngine().muteLocalAudioStream(false);
                        }
                        rtcEngine().muteAllRemoteAudioStreams(false);
                        rtcEngine().muteAllRemoteVideoStreams(false);
                    }
                } else if (liveState().isAudioDisabled()) {
                    liveState().setAudioDisabled(false);
                    rtcEngine().enableLocalAudio(true);
                }
            } else {
                restoreMediaState();
            }
        }
    }

    private void restoreMediaState() {
        if (liveState().remoteAudioMuted) {
            liveState().remoteAudioMuted = false;
            rtcEngine().muteAllRemoteAudioStreams(false);
        }
        // Remote video is unmuted only for tabs below 5.
        if (isBelowTab5() && liveState().remoteVideoMuted) {
            liveState().remoteVideoMuted = false;
            rtcEngine().muteAllRemoteVideoStreams(false);
        }
    }

    /**
     * 页面被置换到不可见
     */
    private void stopMediaState() {
        // Runs only for a set-up, selected, live page, and then only when the app is in the
        // background. Flags in liveState record what was stopped so that resumeMediaState undoes
        // exactly that.
        if (!mIsSetup
                || viewDestroyed
                || !pageSelected) {
            Logger.debug("stopVideoAudioState cancel===>");
            return;
        }
        if (isOwnerLive()) {
            if (MainApplication.isInBackground) {
                if (isBelowTab5()) {
                    if (liveState().isVideoEnabled()) {
                        liveState().setVideoEnabled(false);
                        if (AgoraConfig.enabled) {
                            cameraCapture().stopCameraCapture();
                            rtcEngine().muteLocalVideoStream(true);
                        } else {
                            rtcEngine().enableLocalVideo(false);
                        }
                        rtcEngine().muteLocalAudioStream(true);
                        rtcEngine().muteAllRemoteAudioStreams(true);
                        rtcEngine().muteAllRemoteVideoStreams(true);
                    }
                } else if (!liveState().isAudioDisabled()) {
                    liveState().setAudioDisabled(true);
                    rtcEngine().enableLocalAudio(false);
                }
            }
        } else {
            if (MainApplication.isInBackground) {
                if (!liveState().remoteAudioMuted) {
                    Logger.debug("stopVideoAudioState===>");
                    liveState().remoteAudioMuted = true;
                    rtcEngine().muteAllRemoteAudioStreams(true);
                }
                if (!liveState().remoteVideoMuted) {
                    liveState().remoteVideoMuted = true;
                    rtcEngine().muteAllRemoteVideoStreams(true);
                }
            }
        }
    }

    /**
     * 销毁直播间
     */
    protected void destroyLiveRoom() {
        // Asynchronous, so onRoomExited may arrive after this returns.
        LiveRoomManager.getInstance().destroyAsync();
    }

    @Override
    public void onCustomNotification(CustomNotification notification) {
        super.onCustomNotification(notification);
        // Forwards after super, and only once createNimHandler has run.
        if (chatRoomHandler != null) {
            chatRoomHandler.onCustomNotification(notification);
        }
    }

    @Override
    public void onMessages(List<ChatRoomMessage> messages) {
        super.onMessages(messages);
        if (chatRoomHandler != null) {
            chatRoomHandler.onMessages(messages);
        }
    }

    @Override
    public void onKickOut(ChatRoomKickOutEvent chatRoomKick) {
        super.onKickOut(chatRoomKick);
    }

    @Override
    public void onJoinQueue(String event, String extra) {
        Logger.debug("onJoinQueueEvent ==" + event);
    }

    @Override
    public void onExitQueue(String event) {
        Logger.debug("onExitQueueEvent ==" + event);
    }

    @Override
    public void onConnectingMic(String event) {
        Logger.debug("onConnectingMicEvent ==" + event);
    }

    @Override
    public void onDisconnectMic(String event) {
        Logger.debug("onDisconnectMicEvent ==" + event);
    }

    @Override
    public void onRejectConnecting(String event) {
        Logger.debug("onRejectConnectingEvent ==" + event);
    }

    @Override
    public void onNotifyUserMicMute(String event) {
        Logger.debug("onNotifyUserMicMuteEvent ==" + event);
    }

    @Override
    public void onNotifyUserCancelMicMute(String event) {
        Logger.debug("onNotifyUserCancelMicMuteEvent ==" + event);
    }

    @Override
    public void onSuperEndLive(String event) {
        Logger.debug("onSuperEndLiveEvent ==" + event);
    }

    @Override
    public void onGiftReceived(GiftAttachment event) {
        Logger.debug("onGiftMessage ==");
    }

    @Override
    public void onLiveEnded(CustomLiveEndAttachment attachment) {
        Logger.debug("onCustomLiveEndMessage ==");
    }

    @Override
    public void onAudienceHangup(HangupAudienceAttachment attachment) {
        Logger.debug("onHangupAudienceMessage ==");
    }

    @Override
    public void onRedPacketReceived() {
        loadRedPacketList(100L);
    }

    @Override
    public void onMessageReceived(ChatRoomMessage message) {
        Logger.debug("onChatRoomMessageIn ==");
    }

    protected void onFinishLiveEvent(MsgEvent event) {
        // When the finishing anchor is not this room's owner, the host closes and a new room
        // opens. rid is liveId only for the owner and 0 otherwise.
        String account = event.getAnchorAccount();
        if (!TextUtils.equals(account, roomOwnerUserId)) {
            FileLogger.write("onMsgEvent EventType.FORTY_SEVEN finish()== ");
            finishHostActivity();
            int rid = isRoomOwner ? liveId : 0;
            ActivityNavigator.startLiveRoom(requireActivity(), event.getLiveData(), event.liveType,
                    isRoomOwner, rid, false);
        }
    }

    /**
     * Sets up at once if resumed; otherwise the next onResume does it.
     */
    public void onPageSelected() {
        pageSelected = true;
        if (isResumed()) {
            Logger.debug("onPageSelected isResumed true===>");
            setupLiveRoom();
        } else {
            Logger.debug("onPageSelected isResumed false===>");
        }
    }

    /**
     * mIsSetup is not cleared here; it stays true until onRoomExited arrives for this channel.
     */
    public void onPageUnselected() {
        Logger.debug("onPageUnSelected ===>");
        pageSelected = false;
        resetSetupState();
        destroyLiveRoom();
    }

    /**
     * Discards any pending settlement, detaches observers, timers and listeners, and refreshes the
     * user. The room itself is not destroyed here.
     */
    @Override
    public void onDestroyView() {
        settlementType = 0;
        LiveFloatingManager.getInstance().getInviteLiveData().removeObserver(speedMatchInviteObserver);
        initParamsSet = false;
        isAnchorEnterLive = false;
        keyboardShown = false;
        userSpeakCounts.clear();
        pageSelected = false;
        cancelDelayedTask();
        setGlobalLayoutListening(false);

        // cancel listeners
        unregisterEventBus();
        unsubscribeImMessages();

        UserSession.getInstance().refreshUser(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCallForegroundService();
    }

    /**
     * Hook run by the task scheduled in scheduleDelayedTask while the activity is still available.
     */
    protected void runDelayedTask() {
    }

    protected void onSpeedMatchInviteExpired() {
    }

    /**
     * Passed to enterRoom as extra room data; null by default.
     */
    protected String getRoomExtra() {
        return null;
    }

    protected void onLiveRoomSetup() {
    }

    protected void onLinkMicStatusChanged() {
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    protected void onMessageTextReceived(int sendType, String url) {
    }

    @Override
    public void onNetworkQuality(long uid, int txQuality, int rxQuality) {
    }

    protected void onCallInfoEvent(MsgEvent msgEvent) {
    }

    protected void onCallActionEvent(MsgEvent msgEvent, int actionType) {
    }

    protected void onGiftBean(GiftBean.ListBean bean) {
    }

    protected void onSeatListUpdated(LiveSeatList data) {
    }

    /**
     * Receives only non-null red packet lists.
     */
    protected void onRedPacketListLoaded(RedPacketListBean data) {
    }

    @Override
    public void onOnlineUsersUpdated(LiveOnlineUserAttachment event) {
    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
    }

    protected void onHourListChanged(List<PersonalLiveHourListBean.ActBean> data,
                                     PersonalLiveHourListBean.CurBean cur) {
    }

    /**
     * Called with the measured height, and on close with the height the keyboard had while open.
     */
    protected void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight) {
    }

    /**
     * Reports whether remote video counts as available, per the counting in
     * onRemoteVideoStateChanged.
     */
    protected void onRemoteVideoChanged(boolean available, long uid) {
    }

    protected void onRoomRefresh() {
    }

    protected void onRoomSwitch() {
    }

    protected void onRoomEnd() {
    }

    /**
     * Returns false by default, so onStop never starts the call service.
     */
    protected boolean isCallForegroundEnabled() {
        return false;
    }

    protected int getCallType() {
        return -1;
    }

    protected String getCallNotificationMsg() {
        return "";
    }

    /**
     * Returns false by default, so onResume and onStop always restore or stop media.
     */
    protected boolean isPageVisibleState() {
        return false;
    }

    protected void onRoomCleared() {
    }

    /**
     * Returns false by default, so onChatRoomEntered loads no red packets.
     */
    protected boolean isLiveRoomActive() {
        return false;
    }

    /**
     * When this returns false, both onUserJoined and reloadSeatInfo skip seat requests.
     */
    protected boolean shouldReloadSeatInfo() {
        return true;
    }

    protected void onVideoStreamReady() {
    }

    /**
     * Returns false by default, so remote video stats are dropped.
     */
    protected boolean isVideoAllowed() {
        return false;
    }

    @Override
    public long getOwnerUid() {
        return 0L;
    }

    @Override
    public boolean isOwnerLive() {
        return false;
    }

    protected void onSeatUpdateEvent() {
    }

    protected void onSeatLeaveEvent() {
    }

    protected void onVideoInviteEvent() {
    }

    protected void onVoiceInviteEvent() {
    }

    protected void onRankChanged() {
    }

    protected void onPublicChatOptionChanged() {
    }

    protected void onChatRoomClosedEvent() {
    }

    protected void onRoomEvent(MsgEvent msgEvent) {
    }

    /**
     * Reached from event type 48 with isEmpty false and the event's aid.
     */
    protected abstract void onSeatStateChanged(boolean isEmpty, int seatIndex);

    /**
     * Receives true for remote audio reason 5 and false for reason 6 or state 2 with reason 0.
     */
    protected void onAudienceChanged(boolean muted, long uid) {
    }

    @Override
    public void onSeatMediaTypeChanged(int rank) {
    }

    /**
     * Fired after five reports in a row with decoded frames.
     */
    protected void onRemoteVideoResumed(long uid) {
    }

    @Override
    public void onShakeReward(JSONObject jsonObject) {
    }

    protected void onOtherEvent(MsgEvent msgEvent) {
    }

    /**
     * Reached from event type 99 with isEmpty false and the one-to-one id.
     */
    protected abstract void onSeatOccupancyChanged(boolean isEmpty, long uid);

    @Override
    public void onRoomClosed(int rid) {
    }

    protected void onNoticeEvent(MsgEvent msgEvent) {
    }

    @Override
    public boolean isSeatOccupiedBy(long uid) {
        return false;
    }

    protected void onRoomStatusEvent(MsgEvent msgEvent) {
    }

    protected void onGiftEvent(MsgEvent msgEvent) {
    }

    /**
     * Receives the end message chosen in handleEnterLiveResult.
     */
    protected void showLiveEndedTip(String message) {
    }

    protected void onInviteEvent(MsgEvent msgEvent) {
    }

    protected void onRefreshEvent(MsgEvent msgEvent) {
    }

    protected void onJoinEvent(MsgEvent msgEvent) {
    }

    @Override
    public void onOneToOneChatGift(JSONObject jsonObject) {
    }

    /**
     * Called for both outcomes of this channel's RTM login.
     */
    protected void onRtmLoginChanged(boolean loggedIn) {
    }

    @Override
    public void onCallFlowerNotEnoughTip(JSONObject jsonObject) {
    }

    @Override
    public void onCallFlowerNotEnoughHangUp(JSONObject jsonObject) {
    }

    @Override
    public void onChatMoreThanTenTip(JSONObject jsonObject) {
    }

    @Override
    public boolean isCallTypeAllowed(int seatIndex) {
        return false;
    }

    protected void onNameEvent(String name) {
    }

    protected void onAidEvent(int aid) {
    }

    /**
     * Reached from event type 101 with the event's user id.
     */
    protected abstract void onUserEvent(String userId);

    /**
     * Returns false by default, which keeps keyboard detection off.
     */
    protected boolean isGlobalLayoutEnabled() {
        return false;
    }

    @Override
    public void onRoomCreated(int rid) {
    }

    @Override
    public void onUnknownMessage(PeerMessageData.PeerMessage message) {
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    // Empty defaults for the remaining ChatRoomCallback and PushMessageListener members, like the
    // ones above; subclasses override the events they handle.
    @Override
    public void onRoomManagerChanged(String roomId, int count) {
    }

    @Override
    public void onUserOpenNoble(String account) {
    }

    @Override
    public void onUserGiftGlobalMessage(String account) {
    }

    @Override
    public void onLiveHourListTop1Reward(String account) {
    }

    @Override
    public void onLiveHourListTop23Reward(String account) {
    }

    @Override
    public void onServerRechargeSuccess(String account) {
    }

    @Override
    public void onFlowerNotEnough(String account) {
    }

    @Override
    public void onFlowerNotEnoughHangup(String account) {
    }

    @Override
    public void onLiveOutOfTimeHint(String account) {
    }

    @Override
    public void onUserGiftGlobal(JSONObject jsonObject) {
    }

    @Override
    public void onHourListTop1Reward(JSONObject jsonObject) {
    }

    @Override
    public void onVideoCallInvite(JSONObject jsonObject) {
    }

    @Override
    public void onVideoCallAnswer(JSONObject jsonObject) {
    }

    @Override
    public void onVideoCallCancel(JSONObject jsonObject) {
    }

    @Override
    public void onVideoCallTime(JSONObject jsonObject) {
    }

    @Override
    public void onVideoCallServerCancel(JSONObject jsonObject) {
    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject jsonObject) {
    }

    @Override
    public void onVoiceVideoViolation(JSONObject jsonObject) {
    }
}
