/*
 * Drives a one-to-one video call screen on top of a live-room base fragment. Before the call is
 * answered it shows the other party's avatar and name and loops a ringtone. Once answered it
 * switches to in-call controls and a seconds counter. Answering goes through joinCall, which
 * stores the RTC token and selects the page. Cancelling goes through restoreMediaState, which
 * sends a cancel or match-stop request and then calls onCallEnded to stop the ringtone and capture
 * and finish the host activity. RTC callbacks and IM push callbacks both update callAnswered and
 * lead to onCallEnded. Camera state reaches the peer as a type 100001 JSON data-stream message,
 * and a TimeoutTimer-driven monitor request ends the call when the server reports status 0.
 */
package com.calvevik.date.main.message;

import android.Manifest;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.dialog.HangUpCallDialog;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.IKnowDialogFragment;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.dialog.RechargeCountdownDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.im.PushMessageListener;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomFragment;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.main.live.fragment.seat.LiveSeatController;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.view.LiveChatMessageSender;
import com.calvevik.date.main.live.view.LiveFuncImpl;
import com.calvevik.date.main.live.view.LiveGiftImpl;
import com.calvevik.date.main.live.view.NetworkStatusViews;
import com.calvevik.date.main.message.bean.CloseCameraBean;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.helper2.ChatRoomPresenter;
import com.calvevik.date.main.message.helper2.VideoCallFloatingView;
import com.calvevik.date.main.message.dialog.NoVoiceFreeTimesDialog;
import com.calvevik.date.main.message.helper.TimeoutTimer;
import com.calvevik.date.message.model.ChatRoomCloseCameraAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.DoubleHitLayout;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtc.models.DataStreamConfig;
import io.agora.rtm.RtmChannelMember;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 视频聊天
 */
@Deprecated
public class VideoCallFragment extends LiveRoomFragment implements View.OnClickListener, PushMessageListener, LiveRoomCallback {
    /**
     * Created in checkLiveRoomState. stopRingtone releases it and sets it to null, so onDestroy
     * only releases a player that was never stopped that way.
     */
    private MediaPlayer ringtonePlayer = null;
    private ImageView headImage;
    private ImageView backgroundImage;
    private TextView callNameText;
    private TextView cancelText;
    private TextView acceptText;
    private TextView callTimeText;
    /**
     * Id returned by createDataStream after the RTC channel join succeeds; sendCloseCameraMessage
     * sends on it.
     */
    private int dataStreamId;
    private TextView bottomCancelText;
    private TextView bottomSwitchCameraText;
    private TextView haveCloseCameraText;
    private FrameLayout audienceVideoLayout;
    /**
     * Value sent to the peer as is_close. The camera toggles set it to 1 when cameraOpen becomes
     * true and to 0 when it becomes false.
     */
    private int cameraState;

    private AssetManager assetManager;
    private TextView beautyCallerText;
    private TextView closeCameraCallerText;
    private LinearLayout calledLayout;
    private LiveSeatController rtcManager;
    private LiveGiftImpl liveGiftImpl;
    private LiveFuncImpl liveFuncImpl;
    /**
     * The one-second call duration subscription. startCallTimer disposes the old one before
     * replacing it, and onDestroy disposes the last one.
     */
    private io.reactivex.disposables.Disposable timerDisposable;
    /**
     * Created in initData. Its callback, set in onDataLoaded, polls the call monitor with type 0.
     * stopMediaState starts it, and each poll that doesn't end the call starts it again.
     */
    private TimeoutTimer callTimeoutHelper;
    /**
     * Code from the last failed joinCall request; onDestroy checks it for 600100.
     */
    private int errorCode;
    private ChatRoomPresenter messageHelper;
    private VideoCallFloatingView floatingView;
    private NetworkStatusViews liveTipsView;
    private LiveChatMessageSender liveChatMessageSender;
    private GiftsHandle giftsHandle;
    private DoubleHitLayout doubleHitLayout;
    /**
     * Set true by answer, join success and a remote user joining; set false in onCallEnded and
     * onDestroy. It decides whether back asks for hang-up confirmation, which cancel toasts
     * appear, and what isCallForegroundEnabled returns.
     */
    private boolean callAnswered;

    /**
     * Toggled by tapping the remote video once the call is answered; true hides the bottom bar and
     * camera layout.
     */
    private boolean bottomHidden;
    private LoadingDialog waitingDialog;
    private HangUpCallDialog hangUpDialog;

    /**
     * Read from the "scene" argument, default 0. Values 3 and 4 make setupLiveRoom true. Value 4
     * also picks the expired-call toast for join error 41006. onVideoCallInvite writes it back
     * into the arguments after merging.
     */
    private int scene;

    /**
     * Shown in the call price tip only when non-empty and the session user's sex value is 1.
     */
    private String callMoney;

    private String roomUserId;

    /**
     * Start from the arguments with defaults 0, 20 and 0. onVideoCallInvite overwrites each one
     * only when its key is present.
     */
    private int isFree, freeSecond, creditLow;

    /**
     * Toggled by the camera buttons. When true, capture is stopped, the self overlay is shown and
     * cameraState is 1.
     */
    private boolean cameraOpen;

    /**
     * The bundle is read back in parseArguments under the keys key_room_user_id, call_money,
     * IS_FREE, FREE_SECOND, CREDIT_LOW and scene.
     */
    public static Fragment newInstance(Bundle bundle) {
        VideoCallFragment fragment = new VideoCallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Back handling in priority order: an open gift panel is closed first. A selected page with an
     * answered call asks for hang-up confirmation. Every other case cancels the call at once
     * through restoreMediaState.
     */
    @Override
    protected void exitPage() {
        if (giftsHandle != null && giftsHandle.isShowing()) {
            giftsHandle.dismissPanel();
        } else if (pageSelected) {
            if (callAnswered) {
                showHangUpDialog();
            } else {
                restoreMediaState();
            }
        } else {
            restoreMediaState();
        }
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        // The fragment may already be detached when the layout callback arrives; then no margin is
        // applied.
        if (getContext() == null) {
            return;
        }
        adjustFloatingTopMargin();
    }

    /**
     * Pushes the floating container below the status bar. The cast requires the container's parent
     * to be a ConstraintLayout, or a ClassCastException is thrown.
     */
    private void adjustFloatingTopMargin() {
        View floatingContainer = findView(R.id.fl_video_call_floating_container);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) floatingContainer.getLayoutParams();
        lp.topMargin = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this);
        floatingContainer.setLayoutParams(lp);
    }

    /**
     * Binds the views, then builds the chat sender, seat controller, chat presenter, gift and
     * function helpers and the network tips view. The helpers receive the values chatRoomId,
     * liveId, isRoomOwner, roomOwnerUserId and ownerRtcId hold at this point. The gift and
     * function helpers are registered as lifecycle observers and removed again in onDestroy.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        headImage = (ImageView) findView(R.id.iv_video_call_head);
        backgroundImage = (ImageView) findView(R.id.iv_video_call_bg);
        callNameText = (TextView) findView(R.id.tv_call_name);
        closeCameraText = (TextView) findView(R.id.tv_video_call_close_camera);
        cancelText = (TextView) findView(R.id.tv_video_call_cancel);
        acceptText = (TextView) findView(R.id.tv_video_call_get);
        callTimeText = (TextView) findView(R.id.tv_call_time);

        bottomCancelText = (TextView) findView(R.id.tv_video_call_bottom_cancel);
        bottomSwitchCameraText = (TextView) findView(R.id.tv_video_call_bottom_switch_camera);

        videoCallLayout = (RelativeLayout) findView(R.id.rl_video_call);
        bottomLayout = (RelativeLayout) findView(R.id.rl_video_call_bottom);
        closeCameraMeImage = (ImageView) findView(R.id.iv_close_camera_me);
        closeCameraLayout = (LinearLayout) findView(R.id.ll_video_call_close_camera);
        cameraStateImage = (ImageView) findView(R.id.iv_camera_state);
        cameraStateText = (TextView) findView(R.id.tv_camera_state);
        localVideoView = (TextureView) findView(R.id.local_video_view);
        videoCallBgLayout = (ConstraintLayout) findView(R.id.video_call_bg);
        haveCloseCameraText = (TextView) findView(R.id.tv_have_close_camera);
        audienceVideoLayout = (FrameLayout) findView(R.id.video_renderer_audience);
        localVideoLayout = (RelativeLayout) findView(R.id.rl_video_call_local);

        beautyCallerText = (TextView) findView(R.id.tv_video_call_beauty_caller);
        closeCameraCallerText = (TextView) findView(R.id.tv_video_call_close_camera_caller);
        calledLayout = (LinearLayout) findView(R.id.ll_video_call_called);
        beautyCalledText = (TextView) findView(R.id.tv_video_call_beauty_called);
        bottomBeautyText = (TextView) findView(R.id.tv_video_call_bottom_beauty);
        sendGiftLayout = (FrameLayout) findView(R.id.fl_video_call_send_gift);
        floatingView = new VideoCallFloatingView(requireContext(), (ViewGroup) findView(R.id.fl_video_call_floating_container));


        // The fragment itself is passed as the callback, so room events from the sender come back
        // to the LiveRoomCallback methods below.
        liveChatMessageSender = new LiveChatMessageSender(requireActivity(), chatRoomId, liveId, this);
        rtcManager = new LiveSeatController(isRoomOwner, roomOwnerUserId, ownerRtcId);
        rtcManager.init(rootView, requireContext(), videoViewCallback);

        messageHelper = new ChatRoomPresenter(requireActivity(), rootView, this, roomOwnerUserId, chatRoomId);
        liveGiftImpl = new LiveGiftImpl(requireActivity(), rootView, roomOwnerUserId, this);
        getLifecycle().addObserver(liveGiftImpl);

        liveFuncImpl = new LiveFuncImpl(requireContext(), isRoomOwner);
        // No FuncListener method is overridden, so function events from liveFuncImpl are not
        // handled here.
        liveFuncImpl.setListener(new LiveFuncImpl.FuncListener() {
        });
        getLifecycle().addObserver(liveFuncImpl);

        liveTipsView = new NetworkStatusViews();
        liveTipsView.bindViews(rootView);

        initGiftsHandle();
    }

    /**
     * Fills the call fields from the arguments on top of what the base class parses. The defaults
     * apply when a key is missing.
     */
    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        roomUserId = bundle.getString("key_room_user_id");
        callMoney = bundle.getString("call_money");
        isFree = bundle.getInt("IS_FREE", 0);
        freeSecond = bundle.getInt("FREE_SECOND", 20);
        creditLow = bundle.getInt("CREDIT_LOW", 0);
        scene = bundle.getInt("scene", 0);
    }

    /**
     * The callee path (not room owner, not special scene) subscribes to IM pushes and, outside
     * scenes 3 and 4, shows the call price tip. The owner or special-scene path hides the accept
     * controls and shows the caller's beauty and camera buttons. Outside a special scene it also
     * selects the page immediately. Both paths then ring unless the scene is 3 or 4, load the
     * avatar and create the timeout timer. Non-owners also request permissions and make the first
     * monitor check with type 1. Example: a callee in scene 3 gets no ringtone and no price tip,
     * and joins automatically once permissions are granted.
     */
    @Override
    protected void initData() {
        super.initData();
        Logger.debug("matchScene =" + scene + ": isOwner=" + isRoomOwner + ": isQuickSpeedMatchCall=" + isSpecialScene());
        if (!isRoomOwner && !isSpecialScene()) {
            createImListener();
            subscribeImMessages();

            if (!setupLiveRoom() && !isSpecialScene()) {
                showCallMoneyTip();
            }
        } else {
            if (!isSpecialScene()) {
                onPageSelected();
            }

            acceptText.setVisibility(View.GONE);
            calledLayout.setVisibility(View.GONE);
            beautyCallerText.setVisibility(View.VISIBLE);
            closeCameraCallerText.setVisibility(View.VISIBLE);
        }
        // Scenes 3 and 4 skip the ringtone, because those calls join without waiting for an accept
        // tap.
        if (!setupLiveRoom()) {
            checkLiveRoomState();
        }
        enterLiveRoomByMatch();
        callTimeoutHelper = new TimeoutTimer();
        Logger.debug("initData  matchScene =" + scene);
        if (!isRoomOwner) {
            requestPermissions();
            reconnectRtmAfterDisconnect(true);
        }
    }

    /**
     * True only for scenes 3 and 4. It decides whether to skip the ringtone and price tip, and
     * whether to join automatically after permissions are granted.
     */
    private boolean setupLiveRoom() {
        return scene == 3 || scene == 4;
    }

    /**
     * Click listeners are attached only here, after data has loaded, so taps before this point do
     * nothing.
     */
    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        cancelText.setOnClickListener(this);
        bottomCancelText.setOnClickListener(this);
        acceptText.setOnClickListener(this);
        bottomSwitchCameraText.setOnClickListener(this);
        closeCameraText.setOnClickListener(this);
        closeCameraLayout.setOnClickListener(this);
        closeCameraCallerText.setOnClickListener(this);
        audienceVideoLayout.setOnClickListener(this);
        beautyCallerText.setOnClickListener(this);
        beautyCalledText.setOnClickListener(this);
        bottomBeautyText.setOnClickListener(this);
        sendGiftLayout.setOnClickListener(this);

        // Each timeout polls the monitor with type "0". The poll restarts the timer unless the
        // server reports status 0, which gives a repeating check for as long as the call lasts.
        callTimeoutHelper.setCallback(new TimeoutTimer.Callback() {
            @Override
            public void onTimeout() {
                reconnectRtmAfterDisconnect(false);
            }
        });
    }

    /**
     * Runs only for non-owners after all permissions are granted. It turns local video on in the
     * RTC engine if the live state has it off, starts camera capture when AgoraConfig.enabled is
     * set, and attaches the local preview to localVideoView.
     */
    private void syncShadowState() {
        if (!isRoomOwner) {
            if (!liveState().isVideoEnabled()) {
                liveState().setVideoEnabled(true);
                LiveManager.getInstance().getRtcEngine().enableLocalVideo(true);
            }
            checkKeyboardVisibility();
            cameraCapture().setLocalPreview(localVideoView);
        }
    }

    /**
     * Builds a new player and plays the ringtone. playCallRingtone relies on both ringtonePlayer
     * and assetManager being set first.
     */
    private void checkLiveRoomState() {
        ringtonePlayer = new MediaPlayer();
        assetManager = getResources().getAssets();
        playCallRingtone();
    }

    /**
     * On API 21 and above, clips the local preview to a rounded rectangle with a 4dp radius. It
     * then loads the blurred background, using the avatar URL plus the blur suffix, the rounded
     * avatar and the name.
     */
    private void enterLiveRoomByMatch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            localVideoLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            localVideoLayout.setClipToOutline(true);
        }
        ImageLoader.load(requireContext(), anchorAvatar + ServerConfig.blurLightSuffix, backgroundImage);
        ImageLoader.loadRounded(requireContext(), anchorAvatar, headImage, 5.0F);
        callNameText.setText(anchorName);
    }

    /**
     * Routes gift panel events from GiftsHandle to liveGiftImpl and the double-hit button.
     */
    private GiftViewCallback giftListener = new GiftViewCallback() {
        @Override
        public void onLoadingChanged(boolean loading) {
            if (liveGiftImpl != null) {
                liveGiftImpl.animateGiftList(loading, true);
            }
        }

        @Override
        public void onShowMessage(String messageUrl, int lucky) {
            // The lucky flag is appended as a query parameter. For example, a lucky value of 1
            // opens messageUrl followed by "?isLuck=1".
            new LiveActivitiesDialogFragment(messageUrl + "?isLuck=" + lucky, roomOwnerUserId, String.valueOf(liveId)).show(getChildFragmentManager(), "liveActivitiesDialogFragment");
        }

        // userNobleId only ever rises here. With userNobleId 2, position 3 sets it to 3 and calls
        // onLiveRoomSetup again, while position 1 changes nothing.
        @Override
        public void onGiftSelected(int position) {
            Logger.debug("onUserExperienceCardEvent ==" + position + "; mUserNobleId=" + userNobleId);
            if (userNobleId < position) {
                userNobleId = position;
                onLiveRoomSetup();
            }
        }

        @Override
        public void onSendEnabledChanged(boolean enabled) {
            doubleHitLayout.show(enabled);
        }

        @Override
        public void onGiftPanelClosed() {
            doubleHitLayout.hide();
            doubleHitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            doubleHitLayout.hide();
            if (liveGiftImpl != null) {
                liveGiftImpl.onAttached();
            }
        }

        // A sent gift is shown locally only while liveGiftImpl is in wish-list mode; a null gift
        // is ignored.
        @Override
        public void onGiftSent(SendGiftBean giftBean) {
            if (giftBean != null && liveGiftImpl != null) {
                if (liveGiftImpl.isWishListMode()) {
                    liveGiftImpl.showGift(null, giftBean);
                }
            }
        }
    };

    private ConstraintLayout videoCallBgLayout;
    private RelativeLayout videoCallLayout;
    private LinearLayout closeCameraLayout;
    private RelativeLayout localVideoLayout;
    private RelativeLayout bottomLayout;
    private ImageView closeCameraMeImage;
    private ImageView cameraStateImage;
    private TextView cameraStateText;
    private TextureView localVideoView;
    private TextView closeCameraText;
    private FrameLayout sendGiftLayout;

    /**
     * The GiftViewModel is scoped to the activity, so other fragments in the same activity share
     * its gift data. GiftsHandle is a lifecycle observer and is removed in onDestroy.
     */
    private void initGiftsHandle() {
        giftsHandle = new GiftsHandle(requireActivity(), (ViewGroup) findView(R.id.fragment_video_call_gift_box_container_fl), this, ViewModelProviders.of(requireActivity()).get(GiftViewModel.class), false);
        getLifecycle().addObserver(giftsHandle);
        doubleHitLayout = (DoubleHitLayout) findView(R.id.fragment_video_call_gift_double_hit_container);
        giftsHandle.setActionListener(giftListener);
        // Each hit first checks the network and only toasts when offline. A numeric hit refreshes
        // gift data; any other hit sends the gift to roomOwnerUserId for this liveId with "0" as
        // the last argument.
        doubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
            @Override
            public void onHit(int count, boolean isNum) {
                if (!NetworkStatus.getInstance().isConnected()) {
                    ToastUtils.showToast(getString(R.string.network_error));
                    return;
                }
                if (isNum) {
                    giftsHandle.refreshGiftData();
                } else {
                    giftsHandle.sendGiftToUser(roomOwnerUserId, String.valueOf(liveId), "0");
                }
            }

            // When the combo ends, the give button comes back and the local gift preview is
            // removed.
            @Override
            public void onHitEnd() {
                giftsHandle.setGiveVisible(true);
                if (liveGiftImpl != null) {
                    liveGiftImpl.removeLocalGift((SendGiftBean) null);
                }
            }
        });
    }

    /**
     * A failed RTC connection cancels the call on the server and closes the screen.
     */
    @Override
    protected void onRtcConnectFail() {
        restoreMediaState();
    }

    /**
     * Shared end-of-call teardown. It does nothing once the view is destroyed. The live room is
     * destroyed only if the page was selected. Then the answered flag is reset, the ringtone and
     * capture are stopped and the host activity is finished.
     */
    private void onCallEnded() {
        if (!viewDestroyed) {
            if (pageSelected) {
                destroyLiveRoom();
            }
            callAnswered = false;
            stopRingtone();
            stopCameraCapture();
            finishHostActivity();
        }
    }

    /**
     * Gift observers are bound to the view lifecycle owner only after the room is entered, and
     * onRoomCleared unbinds them.
     */
    @Override
    public void onRoomEntered(String rtmId, String token) {
        super.onRoomEntered(rtmId, token);
        if (giftsHandle != null) {
            giftsHandle.registerObservers(getViewLifecycleOwner());
        }
    }

    /**
     * Unbinds the gift observers and resets all seats. It also starts draining the chat sender,
     * marks the NIM chat room as disconnected and closes any gift panel or double-hit button.
     */
    @Override
    protected void onRoomCleared() {
        if (giftsHandle != null) {
            giftsHandle.unregisterObservers(getViewLifecycleOwner());
        }
        if (rtcManager != null) {
            rtcManager.resetAllSeats();
        }
        liveChatMessageSender.startDrain();
        NimChatRoomManager.getInstance().setConnected(false);
        if (giftsHandle != null) {
            giftsHandle.dismissPanel();
        }
        if (doubleHitLayout != null) {
            doubleHitLayout.hide();
        }
    }

    @Override
    protected void onRtmLoginChanged(boolean success) {
        super.onRtmLoginChanged(success);
        Logger.debug("onJoinRtmSuccess success=" + success);
    }

    @Override
    public void onRejoined(String channelId) {
        super.onRejoined(channelId);
    }

    /**
     * RTC callbacks arrive off the UI thread, so seat restoring and data-stream creation are
     * posted to it. Creating the data stream here gives sendCloseCameraMessage a stream id; the
     * room owner also stops any channel media relay.
     */
    @Override
    public void onJoinChannelSuccess(String channel, final long uid, int elapsed) {
        Logger.debug("onRtcJoinChannelSuccess channel=" + channel + ": uid=" + uid);
        FileLogger.debug("登录rtc 成功 channel=" + channel + ": uid=" + uid);
        mJoinRtcSuccess = true;
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                rtcManager.restoreSeats();
                if (isRoomOwner) {
                    LiveManager.getInstance().getRtcEngine().stopChannelMediaRelay();
                }
                createDataStream();
            }
        });
    }

    /**
     * Decodes the peer's camera message as UTF-8 JSON and ignores any type other than 100001.
     * is_close 1 shows the placeholder background and the camera-closed text; any other value
     * hides the background only.
     */
    @Override
    public void onStreamMessage(int uid, int in, byte[] data) {
        super.onStreamMessage(uid, in, data);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                try {
                    String appJson = new String(data, "UTF-8");
                    Logger.info("对方摄像头变化===" + appJson);
                    Gson gson = new Gson();
                    CloseCameraBean bean = gson.fromJson(appJson, CloseCameraBean.class);
                    if (bean.getType() != 100001) {
                        return;
                    }

                    if (bean.getIs_close() == 1) {
                        // 关闭摄像头
                        videoCallBgLayout.setVisibility(View.VISIBLE);
                        haveCloseCameraText.setVisibility(View.VISIBLE);
                    } else {
                        videoCallBgLayout.setVisibility(View.GONE);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The placeholder is hidden 500 ms after the first remote frame. viewDestroyed and mIsSetup
     * are checked again inside the delayed task because the view can be torn down during the wait.
     */
    @Override
    public void onFirstRemoteVideoFrame(final long uid, final int width, final int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        Logger.debug("onRtcFirstRemoteVideoFrame===>" + uid + ": width" + width + ": height=" + height);
        FileLogger.debug("onRtcFirstRemoteVideoFrame===>" + uid + ": width=" + width + ": height=" + height);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed && mIsSetup) {
                            videoCallBgLayout.setVisibility(View.GONE);
                        }
                    }
                }, 500L);
                rtcManager.releaseSeatByUid(uid);
            }
        });

    }

    /**
     * Runs the UI switch when the remote user joins. It marks the call answered, sends the current
     * camera state so the peer can show or hide its placeholder, switches to the in-call layout,
     * dismisses the waiting dialog and starts the duration counter. The UI work is posted before
     * super runs.
     */
    @Override
    public void onUserJoined(final long uid, int elapsed) {
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                reloadSeatInfo();
                rtcManager.showHostVideo(uid);
                callAnswered = true;
                sendCloseCameraMessage();
                stopMediaState();
                dismissWaitingDialog();
                startCallTimer();
                dismissFloatingView();
            }
        });
        super.onUserJoined(uid, elapsed);
    }


    /**
     * Only offline reason 1 ends the call; any other reason leaves it running.
     */
    @Override
    public void onUserOffline(final long uid, final int reason) {
        super.onUserOffline(uid, reason);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                if (1 == reason) {
                    onCallEnded();
                }
            }
        });
    }

    @Override
    protected void onAudienceChanged(boolean enabled, long uid) {
        rtcManager.onRemoteAudioStateChanged(enabled, uid);
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        Logger.info("onRtmMemberLeft====" + liveSettings().getProfile().getUserId() + "----" + member.getChannelId());
    }

    /**
     * Carries the same camera on/off signal as onStreamMessage, but through a chat-room
     * attachment. Other attachment types are ignored, as is everything once the activity is
     * unavailable.
     */
    @Override
    public void onMessageReceived(ChatRoomMessage message) {
        if (isActivityUnavailable()) {
            return;
        }

        if (message.getAttachment() instanceof ChatRoomCloseCameraAttachment) {
            ChatRoomCloseCameraAttachment cameraAttachment = (ChatRoomCloseCameraAttachment) message.getAttachment();
            Logger.debug("ChatRoomCloseCameraAttachment=>" + cameraAttachment.getIs_close());
            if (cameraAttachment.getIs_close() == 1) {
                // 关闭摄像头
                videoCallBgLayout.setVisibility(View.VISIBLE);
                haveCloseCameraText.setVisibility(View.VISIBLE);
            } else {
                videoCallBgLayout.setVisibility(View.GONE);
            }
        }
    }

    public void onAudienceJoined(JSONObject object) {

    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onRoomManagerChanged(String command, int data) {

    }


    protected void onRemoteAudioEnabled(long uid) {
        rtcManager.onRemoteAudioStateChanged(true, uid);
    }

    /**
     * Any user event opens the recharge countdown; its content is not read.
     */
    @Override
    public void onUserEvent(String message) {
        showRechargeCountdown();
    }


    /**
     * Countdown dialog starting at 59. Its positive button opens the recharge dialog through
     * onLoadFinish; the negative button only closes it.
     */
    private void showRechargeCountdown() {
        RechargeCountdownDialog dialog = new RechargeCountdownDialog(requireContext(), 59L);
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                onLoadFinish();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
    }


    /**
     * The dialog's onStop callback opens the recharge dialog through onLoadFinish.
     */
    private void showFlowerNotEnough() {
        NoVoiceFreeTimesDialog dialog = new NoVoiceFreeTimesDialog(requireActivity(), getString(R.string.system_check_flower_not_enough_prompt));
        dialog.setOnRechargeListener(new AnimationCallback() {
            @Override
            public void onStop() {
                onLoadFinish();
            }

            @Override
            public void onStart() {

            }
        });
        dialog.show();
    }


    /**
     * After an RTC reconnect it shows the network-error tip, whose confirm button finishes the
     * host activity.
     */
    @Override
    protected void onRtcReconnectJoinSuccess() {
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.debug("onRtcReconnectJoinChannelFail===>");
        showTipsDialog(getString(R.string.live_network_error_audience), true);
    }

    /**
     * The tip cannot be dismissed by back or outside taps. Confirm closes it and, when finishHost
     * is true, finishes the host activity; cancel only closes it.
     */
    private void showTipsDialog(String message, boolean finishHost) {
        TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(false);
        tipsDialog.setCancelable(false);
        tipsDialog.setTipsText(message);
        tipsDialog.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                tipsDialog.dismiss();
                if (finishHost) {
                    finishHostActivity();
                }
            }

            @Override
            public void onCancel() {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.showSafely(getChildFragmentManager(), "TipsDialogFragment");
    }

    /**
     * Refreshes the seat controller's owner RTC uid from the Agora uid now held in the live
     * profile.
     */
    @Override
    protected void reloadSeatInfo() {
        super.reloadSeatInfo();
        Logger.debug("onRtcReconnectJoinChannelSuccess===>");
        FileLogger.debug("onRtcReconnectJoinChannelSuccess===>");
        rtcManager.setOwnerRtcUid(liveSettings().getProfile().getAgoraUid());
    }

    @Override
    public void onGiftReceived(GiftAttachment giftAttachment) {
        if (liveGiftImpl != null) {
            liveGiftImpl.onGiftReceived(giftAttachment);
        }
    }

    /**
     * A violation always ends the call; the toast appears only if the call had been answered.
     */
    @Override
    public void onVoiceVideoViolation(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        if (callAnswered) {
            ToastUtils.showToast(getString(R.string.voice_video_violation_hint));
        }
        onCallEnded();
    }

    public void onPaymentNotice(PeerMessageData.PeerMessage message) {

    }

    protected void onPayCancelled() {
        onLoadFinish();
    }

    protected void onPayFailed() {
        onLoadFinish();
    }

    /**
     * A successful payment closes the open recharge dialog; a cancelled or failed payment reopens
     * it through onLoadFinish.
     */
    protected void onPaySuccess() {
        Logger.info("微信支付成功");
        if (messageHelper != null) {
            messageHelper.dismissRechargeDialog();
        }
    }

    /**
     * The send-gift tap sends a live command for this liveId and roomUserId through the chat
     * presenter.
     */
    protected void onGiftBoxRequested() {
        Logger.info("showGiftBox");
        messageHelper.sendLiveCommand(liveId, roomUserId);
    }

    /**
     * Acts only when both the session id and the numeric rid match this room. A room owner
     * receiving type 2 sees a failure dialog and the call is not ended; every other matching
     * message ends the call.
     */
    @Override
    public void onLiveEnded(CustomLiveEndAttachment attachment) {
        if (TextUtils.equals(chatRoomId, attachment.getSessionId()) && Integer.parseInt(attachment.getRid()) == liveId) {
            Logger.debug("onCustomLiveEndMessage ==" + attachment);
            if (isRoomOwner && attachment.getType() == 2) {
                IKnowDialog iKnowDialog = new IKnowDialog(requireContext(), getText(R.string.video_call_fail).toString());
                iKnowDialog.show();
            } else {
                onCallEnded();
            }
        }
    }

    /**
     * Common target of the recharge paths; it opens the presenter's recharge dialog with argument
     * 6.
     */
    @Override
    public void onLoadFinish() {
        if (messageHelper != null) {
            messageHelper.showRechargeDialog(6);
        }
    }

    @Override
    public void onPaymentCancelled(PeerMessageData.PeerMessage message) {

    }

    /**
     * Ignores a null message or level detail. userLevel is updated only when UserSession says the
     * detail's user id is not a changed account.
     */
    public void onUserUpgrade(PeerMessageData.PeerMessage message) {
        Logger.info("onUserUpgrade == " + new Gson().toJson(message));
        if (null == message || null == message.getLevelDetail()) {
            return;
        }

        if (!UserSession.getInstance().isAccountChanged(message.getLevelDetail().getUserId())) {
            userLevel = message.getLevelDetail().getUserLevel();
        }
    }

    /**
     * Quality values arrive on an RTC thread and are passed on the UI thread, together with the
     * current sentBitrate, to update the poor-network tips.
     */
    @Override
    public void onNetworkQuality(final long uid, final int txQuality, final int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
        runOnUiThreadIfActive(new Runnable() {
            @Override
            public void run() {
                if (liveTipsView != null) {
                    liveTipsView.updatePoorTips(requireActivity(), uid, txQuality, rxQuality, sentBitrate);
                }
            }
        });
    }

    /**
     * Fills the gift panel with the invite data, using mode 2 and false for its fifth flag, then
     * shows it.
     */
    @Override
    public void onInviteSent(String inviteContent, String inviteVideoUrl, boolean isSee, ArrayList<UserDetailBean> userDetailList, int pushType, boolean videoMatch) {
        if (giftsHandle != null) {
            giftsHandle.setData(inviteContent, inviteVideoUrl, 2, isSee, false, userDetailList, pushType, videoMatch);
            giftsHandle.showPanel(getChildFragmentManager());
        }
    }

    /**
     * The peer answered: marks the call answered and switches to the in-call layout, which also
     * starts the monitor timer. The duration counter starts only from onUserJoined.
     */
    @Override
    public void onVideoCallAnswer(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        callAnswered = true;
        stopMediaState();
    }

    /**
     * Acts only when cid equals liveId. Example: an unanswered call cancelled on the room owner's
     * side toasts "no answer", while the callee side, or any answered call, toasts "other side
     * cancelled". The call is then ended.
     */
    @Override
    public void onVideoCallCancel(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        int callId = Integer.parseInt(json.getString("cid"));
        if (this.liveId == callId) {
            if (callAnswered) {
                ToastUtils.showToast(getString(R.string.video_call_other_have_cancel));
            } else {
                if (isRoomOwner) {
                    ToastUtils.showToast(getString(R.string.video_call_other_no_answer));
                } else {
                    ToastUtils.showToast(getString(R.string.video_call_other_have_cancel));
                }
            }
            onCallEnded();
        }
    }

    @Override
    public void onVideoCallTime(JSONObject json) {

    }


    /**
     * Handled only in a special scene before setup. The free fields are overwritten when present,
     * liveId takes cid, and the call bundle is merged into the arguments. scene is written back
     * after putAll, so the merged bundle cannot replace it. The fragment then joins the call.
     */
    @Override
    public void onVideoCallInvite(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        Logger.debug("onIMVideoCallInvite  content==>" + json + ": mIsSetup=" + mIsSetup);
        if (isSpecialScene() && !mIsSetup) {
            if (json.containsKey("is_free")) {
                isFree = json.getInteger("is_free");
            }
            if (json.containsKey("free_second")) {
                freeSecond = json.getInteger("free_second");
            }
            if (json.containsKey("credit_low")) {
                creditLow = json.getInteger("credit_low");
            }
            liveId = json.getInteger("cid");
            int currentScene = scene;
            Bundle bundle = ActivityNavigator.buildCallBundle(json, isRoomOwner);
            Bundle args = getArguments();
            if (args != null) {
                args.putAll(bundle);
                args.putInt("scene", currentScene);
            }
            joinCall();
        }
    }

    /**
     * A server-side cancel always ends the call; only an unanswered room owner gets the no-answer
     * toast.
     */
    @Override
    public void onVideoCallServerCancel(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        if (!callAnswered) {
            if (isRoomOwner) {
                ToastUtils.showToast(getString(R.string.video_call_no_body_answer));
            }
        }
        onCallEnded();
    }

    /**
     * The base class's delayed task is treated as no answer: toast, then cancel on the server and
     * close.
     */
    @Override
    protected void runDelayedTask() {
        super.runDelayedTask();
        ToastUtils.showToast(getString(R.string.video_call_no_body_answer));
        restoreMediaState();
    }

    /**
     * An expired speed-match invite is reported as refused and the call is cancelled.
     */
    @Override
    protected void onSpeedMatchInviteExpired() {
        super.onSpeedMatchInviteExpired();
        ToastUtils.showToast(getString(R.string.your_private_room_application_has_been_refused));
        restoreMediaState();
    }

    @Override
    public void onHourListTop1Reward(JSONObject json) {
    }

    /**
     * An abnormal cancel always ends the call; the toast appears only if the call was answered.
     */
    @Override
    public void onVideoCallAbnormalCancel(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        if (callAnswered) {
            ToastUtils.showToast(getString(R.string.video_call_Abnormal_cancel));
        }
        onCallEnded();
    }

    @Override
    public void onCallFlowerNotEnoughTip(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        showFlowerNotEnough();
    }

    /**
     * Hang-up for lack of balance goes through restoreMediaState, which sends the cancel request
     * before closing.
     */
    @Override
    public void onCallFlowerNotEnoughHangUp(JSONObject json) {
        if (isActivityUnavailable()) {
            return;
        }

        restoreMediaState();
    }

    @Override
    public void onUserKicked2(String account) {
    }

    @Override
    public void onUserJoined2(String account) {
    }

    @Override
    public void onUserLeft2(String account) {
    }

    @Override
    public void onUserGiftGlobalMessage(String message) {
    }

    @Override
    public void onLiveHourListTop1Reward(String message) {
    }

    @Override
    public void onUserOpenNoble(String message) {
    }

    @Override
    public void onServerRechargeSuccess(String message) {
    }

    @Override
    public void onLiveHourListTop23Reward(String message) {
    }

    @Override
    public void onLiveOutOfTimeHint(String message) {
    }

    /**
     * Outgoing IM messages from the chat sender are forwarded to the chat presenter.
     */
    @Override
    public void onImMessage(IMMessage message) {
        messageHelper.sendChatRoomMessage(message);
    }

    @Override
    public void onChatRoomMessage(ChatRoomMessage message) {

    }

    @Override
    public void onMicStateChanged(boolean opened) {

    }

    public void onMicStateMessage(String message) {

    }

    protected void onRoomNoticeReceived(String message) {
    }

    @Override
    public void onModeChanged(int count) {
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The gift and function helpers get the resume call directly in addition to their lifecycle
     * observer registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (liveGiftImpl != null) {
            liveGiftImpl.onResume();
        }
        if (liveFuncImpl != null) {
            liveFuncImpl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("onPause");
        if (liveGiftImpl != null) {
            liveGiftImpl.onPause();
        }
    }

    /**
     * The call runs in the foreground only after it has been answered.
     */
    @Override
    protected boolean isCallForegroundEnabled() {
        return callAnswered;
    }

    /**
     * The presenter is released and the hang-up dialog closed along with the view, so the dialog
     * is not left attached to a destroyed view.
     */
    @Override
    public void onDestroyView() {
        Logger.info("onDestroyView==>");
        super.onDestroyView();
        if (messageHelper != null) {
            messageHelper.release();
        }
        if (hangUpDialog != null) {
            hangUpDialog.dismiss();
        }
    }

    /**
     * Removes the lifecycle observers. It then releases a player that stopRingtone did not already
     * release, disposes the duration counter, posts event type 106 after a join error of 600100,
     * and stops the timeout timer.
     */
    @Override
    public void onDestroy() {
        Logger.info("onDestroy==>");
        super.onDestroy();

        if (liveGiftImpl != null) {
            getLifecycle().removeObserver(liveGiftImpl);
        }

        if (liveFuncImpl != null) {
            getLifecycle().removeObserver(liveFuncImpl);
        }

        if (giftsHandle != null) {
            getLifecycle().removeObserver(giftsHandle);
        }

        // ringtonePlayer is non-null here only if stopRingtone never ran while it was playing, so
        // a player is never released twice.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        }
        if (waitingDialog != null) {
            waitingDialog = null;
        }
        callAnswered = false;

        if (floatingView != null) {
            floatingView.dismiss();
        }

        disposeTimer(timerDisposable);

        ToastUtils.setGravity(80, 0, 300);
        // errorCode 600100 comes only from a failed join in joinCall.
        if (errorCode == 600100) {
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(106);
            EventBus.getDefault().post(msgEvent);
        }
        if (callTimeoutHelper != null) {
            callTimeoutHelper.stop();
        }
    }

    /**
     * Switches to the in-call layout: shows the camera layout and bottom bar and hides the preview
     * and the calling layout. The camera icon and label follow cameraOpen. It then stops the
     * ringtone and starts the timeout timer, which begins the repeating monitor checks.
     */
    private void stopMediaState() {
        closeCameraLayout.setVisibility(View.VISIBLE);
        localVideoView.setVisibility(View.GONE);
        videoCallLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (cameraOpen) {
            closeCameraMeImage.setVisibility(View.VISIBLE);
            cameraStateImage.setImageResource(R.drawable.open_camera_icon);
            cameraStateText.setText(getString(R.string.open_camera));
        } else {
            cameraStateImage.setImageResource(R.drawable.close_camera_icon);
            cameraStateText.setText(getString(R.string.close_camera));
            closeCameraMeImage.setVisibility(View.GONE);
        }

        stopRingtone();
        if (callTimeoutHelper != null) {
            callTimeoutHelper.start();
        }
    }

    private void dismissFloatingView() {
        if (floatingView != null) {
            floatingView.show();
        }
    }

    /**
     * Returns early when detached. Otherwise it loads the counter font from assets and disposes
     * any earlier counter, so only one counter runs. Ticks are counted on the io scheduler and
     * shown on the main thread. The first tick arrives after one second with value 0; tick value
     * 65 becomes 65000 ms for formatDuration.
     */
    private void startCallTimer() {
        if (getContext() == null) {
            return;
        }
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald_DemiBold.ttf");
        callTimeText.setTypeface(typeface);
        disposeTimer(timerDisposable);
        timerDisposable = io.reactivex.Flowable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long increaseTime) throws Exception {
                        callTimeText.setText(TimeUtils.formatDuration(increaseTime * 1000L));
                    }
                });
    }

    private void disposeTimer(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Loads call.wav from assets. The descriptor is closed right after setDataSource, which
     * MediaPlayer allows. prepare blocks until the player is ready. When the first play completes,
     * playback restarts with looping on, so later plays repeat. An IOException is only printed and
     * no ringtone plays.
     */
    private void playCallRingtone() {
        try {
            AssetFileDescriptor afd = assetManager.openFd("call.wav");
            try {
                ringtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            ringtonePlayer.prepare();
            ringtonePlayer.start();
            ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ringtonePlayer.start();
                    ringtonePlayer.setLooping(true);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the player is playing. After release the field is set to null, so repeated
     * calls and onDestroy skip it.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            try {
                ringtonePlayer.reset();
                ringtonePlayer.release();
                ringtonePlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts camera capture, but only when AgoraConfig.enabled is set; otherwise it does nothing.
     */
    protected void checkKeyboardVisibility() {
        if (!AgoraConfig.enabled) {
            return;
        }
        cameraCapture().startCapture();
    }

    private void setGlobalLayoutListening(boolean enabled) {
        setLayoutListening(enabled);
    }

    /**
     * Same AgoraConfig.enabled guard as checkKeyboardVisibility, here stopping capture.
     */
    protected void stopCameraCapture() {
        if (!AgoraConfig.enabled) {
            return;
        }
        Logger.info("stopCameraCapture===>");
        cameraCapture().stopCapture();
    }

    /**
     * 创建通道
     */
    private void createDataStream() {
        // Called from onJoinChannelSuccess, because the engine must be in the channel for the
        // stream to be created.
        dataStreamId = LiveManager.getInstance().getRtcEngine().createDataStream(new DataStreamConfig());
    }

    /**
     * The receiver in onStreamMessage accepts only type 100001 and reads is_close, which
     * is 1 while local capture is stopped. dataStreamId is set only in createDataStream() after
     * joining the channel, and keeps its default until then.
     */
    private void sendCloseCameraMessage() {
        CloseCameraBean cameraBean = new CloseCameraBean();
        cameraBean.setType(100001);
        cameraBean.setUserId(roomUserId);
        cameraBean.setIs_close(cameraState);
        Gson gson = new Gson();
        String jsonString = gson.toJson(cameraBean);
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // UTF-8 decoding in onStreamMessage.
        byte[] buffer = jsonString.getBytes();
        LiveManager.getInstance().getRtcEngine().sendStreamMessage(dataStreamId, buffer);
    }


    /**
     * A new dialog is built on each call and kept in hangUpDialog so onDestroyView can close it.
     * Its onStop callback cancels the call through restoreMediaState.
     */
    private void showHangUpDialog() {
        hangUpDialog = new HangUpCallDialog(requireActivity(), getString(R.string.hang_up_video_call_tip));
        hangUpDialog.setListener(new AnimationCallback() {
            @Override
            public void onStop() {
                restoreMediaState();
            }

            @Override
            public void onStart() {

            }
        });
        hangUpDialog.show();
    }

    /**
     * With a cached user, the price tip appears only when the user's sex value is 1 and callMoney
     * is non-empty. Without a cached user, the user is refreshed and no tip is shown this time.
     */
    private void showCallMoneyTip() {
        if (UserSession.getInstance().getUser() != null) {
            if (UserSession.getInstance().getUser().getSex() == 1 &&
                    !TextUtils.isEmpty(callMoney)) {
                IKnowDialogFragment.newInstance(requireActivity().getString(R.string.call_money_now, callMoney)).show(getChildFragmentManager(), "IKnowDialogFragment");
            }
        } else {
            UserSession.getInstance().refreshUser(false);
        }
    }

    /**
     * The beauty dialog works on the capture's face-unit object, which is cast to FURenderer.
     */
    private void showBeautyDialog() {
        BeautyDialogFragment dialog = new BeautyDialogFragment((com.faceunity.nama.FURenderer) cameraCapture().getFaceUnit());
        dialog.show(getChildFragmentManager(), "BeautyDialogFragment");
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    private TextView beautyCalledText;
    private TextView bottomBeautyText;

    /**
     * A fast double tap is only tracked and does nothing else. Every other path reaches the final
     * trackViewOnClick, so each tap is tracked once.
     */
    @Override
    public void onClick(View v) {
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_video_call_beauty_caller:
            case R.id.tv_video_call_beauty_called:
            case R.id.tv_video_call_bottom_beauty:
                showBeautyDialog();
                break;

            // Caller-side camera toggle. Example: going from cameraOpen false to true sets
            // cameraState 1, stops capture, shows the self overlay and labels both buttons
            // open_camera. This branch sends no data-stream message; the peer gets cameraState
            // from sendCloseCameraMessage in onUserJoined.
            case R.id.tv_video_call_close_camera_caller:
            case R.id.tv_video_call_close_camera:
                // 开启或关闭摄像头
                cameraOpen = !cameraOpen;
                Drawable closeCameraDrawable;
                if (cameraOpen) {
                    cameraState = 1;
                    closeCameraDrawable = getResources().getDrawable(R.drawable.open_camera);
                    closeCameraMeImage.setVisibility(View.VISIBLE);
                    closeCameraText.setText(getString(R.string.open_camera));
                    closeCameraCallerText.setText(getString(R.string.open_camera));
                    stopCameraCapture();
                } else {
                    cameraState = 0;
                    closeCameraDrawable = getResources().getDrawable(R.drawable.close_camera);
                    checkKeyboardVisibility();
                    closeCameraText.setText(getString(R.string.close_camera));
                    closeCameraCallerText.setText(getString(R.string.close_camera));
                    closeCameraMeImage.setVisibility(View.GONE);
                }
                closeCameraDrawable.setBounds(0, 0, closeCameraDrawable.getMinimumWidth(), closeCameraDrawable.getMinimumHeight());
                closeCameraText.setCompoundDrawables(null, closeCameraDrawable, null, null);
                // The base class's layout listening follows cameraOpen after every toggle.
                setGlobalLayoutListening(cameraOpen);
                break;

            case R.id.tv_video_call_cancel:
                restoreMediaState();
                break;

            case R.id.tv_video_call_get:
                joinCall();
                break;

            case R.id.tv_video_call_bottom_switch_camera:
                rtcManager.audienceTakeSeat();
                break;

            case R.id.tv_video_call_bottom_cancel:
                showHangUpDialog();
                break;

            // Before the call is answered, a tap on the remote video is only tracked. After it,
            // each tap toggles the bottom bar and camera layout together.
            case R.id.video_renderer_audience:
                if (!callAnswered) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                bottomHidden = !bottomHidden;
                if (bottomHidden) {
                    bottomLayout.setVisibility(View.GONE);
                    closeCameraLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    closeCameraLayout.setVisibility(View.VISIBLE);
                }
                break;

            // In-call camera toggle. It updates the icon and label like the caller-side toggle,
            // then sends the new cameraState at once so the peer shows or hides its placeholder.
            case R.id.ll_video_call_close_camera:
                // 开启或关闭摄像头
                cameraOpen = !cameraOpen;
                if (cameraOpen) {
                    cameraState = 1;
                    closeCameraMeImage.setVisibility(View.VISIBLE);
                    cameraStateImage.setImageResource(R.drawable.open_camera_icon);
                    cameraStateText.setText(getString(R.string.open_camera));
                    stopCameraCapture();
                } else {
                    cameraState = 0;
                    checkKeyboardVisibility();
                    cameraStateImage.setImageResource(R.drawable.close_camera_icon);
                    cameraStateText.setText(getString(R.string.close_camera));
                    closeCameraMeImage.setVisibility(View.GONE);
                }
                setGlobalLayoutListening(cameraOpen);
                sendCloseCameraMessage();
                break;

            case R.id.fl_video_call_send_gift:
                onGiftBoxRequested();
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    // 权限申请
    private void requestPermissions() {
        List<String> permissions = new ArrayList<>(3);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);
        getDisposables().add(PermissionRequester.requestPermissions(permissions, this, new PermissionRequester.PermissionCallback() {
            @Override
            public void onAllGranted() {
                syncShadowState();
                if (setupLiveRoom() && !isSpecialScene()) {
                    joinCall();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                restoreMediaState();
            }
        }));

    }


    /**
     * Posts the access token and cid to the join endpoint. On success the RTC token is stored in
     * the live profile before onPageSelected runs. Then the anchor seat is released, the call is
     * marked answered, the layout switches to in-call and layout listening follows cameraOpen.
     */
    private void joinCall() {
        String token = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.post(ApiUrls.API_BASE_URL + ApiUrls.CALL_JOIN).
                param("access_token", token)
                .param("cid", String.valueOf(liveId))
                .execute(new HttpCallback<CreateCallBean>() {
                    @Override
                    public void onSuccess(CreateCallBean data) {
                        LiveManager.getInstance().getSettings().getProfile().setRtcToken(data.getRtc_token());
                        onPageSelected();
                        rtcManager.releaseAnchorSeat();
                        callAnswered = true;
                        stopMediaState();
                        if (cameraOpen) {
                            setGlobalLayoutListening(true);
                        } else {
                            setGlobalLayoutListening(false);
                        }
                    }

                    // Error handling: 41006 in scene 4 toasts the expired-call text, and 41006 in
                    // any other scene toasts the server message. 600100 shows no toast and is kept
                    // for onDestroy; every other code toasts the server message. All errors then
                    // cancel the call.
                    @Override
                    public void onError(ApiException e) {
                        errorCode = e.getCode();
                        if (errorCode == 41006) {
                            if (scene == 4) {
                                ToastUtils.showToast(getString(R.string.call_msg_expired));
                            } else {
                                ToastUtils.showToast(e.getMessage());
                            }
                        } else if (errorCode != 600100) {
                            ToastUtils.showToast(e.getMessage());
                        }
                        restoreMediaState();
                    }
                }));
    }


    /**
     * Cancels on the server, then ends locally. With liveId 0 there is no call id: in a special
     * scene a match-stop request is sent with matchId and its response is only logged, otherwise
     * nothing is sent. With a call id, a cancel request with cid is sent and both results are
     * ignored. onCallEnded runs right away without waiting for either response.
     */
    private void restoreMediaState() {
        if (liveId == 0) {
            if (isSpecialScene()) {
                LiveData<LiveDataRespData<CommonBean>> orderCall = HttpClient.get(ApiUrls.anchorUrl(ApiUrls.USER_MATCH_STOP_PATH))
                        .param("matchId", matchId)
                        .param("access_token", UserSession.getInstance().getAccessToken())
                        .requestLiveData(CommonBean.class, true);
                if (orderCall != null) {
                    orderCall.observe(this, new Observer<LiveDataRespData<CommonBean>>() {
                        @Override
                        public void onChanged(LiveDataRespData<CommonBean> followBeanLiveDataRespData) {
                            Logger.debug("==>" + followBeanLiveDataRespData);

                        }
                    });
                }
            }
        } else {
            String token = PreferenceStore.getString("access_token");
            getDisposables().add(HttpClient.get(ApiUrls.API_BASE_URL + ApiUrls.CALL_CANCEL)
                    .param("access_token", token)
                    .param("cid", String.valueOf(liveId))
                    .execute(new HttpCallback<CreateCallBean>() {
                        @Override
                        public void onSuccess(CreateCallBean data) {

                        }

                        @Override
                        public void onError(ApiException error) {

                        }
                    }));
        }


        onCallEnded();
    }


    /**
     * Monitor request carrying the cid. type "1" is the one-time check from initData and "0" is
     * each timer poll. Status 0 ends the call, and the one-time check also toasts that the other
     * side cancelled. Any other status, or a request error, restarts the timer only for timer
     * polls, so the one-time check never starts polling.
     */
    private void reconnectRtmAfterDisconnect(final boolean isTry) {
        String token = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.post(ApiUrls.API_BASE_URL + ApiUrls.CALL_MONITOR)
                .param("access_token", token)
                .param("cid", String.valueOf(liveId))
                .param("type", isTry ? "1" : "0")
                .execute(new HttpCallback<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleCallStatus(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        if (callTimeoutHelper != null && !isTry) {
                            callTimeoutHelper.start();
                        }
                    }

                    private void handleCallStatus(CommonBean data) {
                        if (data.getCall_status() == 0) {
                            if (isTry) {
                                ToastUtils.showToast(getString(R.string.other_side_canceled));
                            }
                            onCallEnded();
                        } else {
                            if (callTimeoutHelper != null && !isTry) {
                                callTimeoutHelper.start();
                            }
                        }
                    }
                }));
    }

    @Override
    protected int getCallType() {
        return 2;
    }

    @Override
    protected boolean isPageVisibleState() {
        return true;
    }

    @Override
    protected boolean shouldReloadSeatInfo() {
        return false;
    }

    public void onVideoCallStarted(JSONObject json) {
    }

    public void onStreamStateMessage(String message) {
    }

    @Override
    protected void onSeatStateChanged(boolean opened, int userId) {
    }

    public void onRoomInfoMessage(String message) {
    }

    @Override
    protected void onSeatOccupancyChanged(boolean enabled, long uid) {
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_call;
    }

    @Override
    protected boolean isGlobalLayoutEnabled() {
        return true;
    }

    public void onPaymentStatus(PeerMessageData.PeerMessage message) {
    }

}
