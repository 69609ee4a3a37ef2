/*
 * Runs a one-to-one voice call screen on top of LiveRoomFragment: it shows the peer's avatar and
 * name, rings while waiting, then lets the two sides talk, mute, switch speaker and send gifts.
 * The caller side (room owner or special scene) waits for the peer, while the callee side answers
 * through enterLiveRoomByMatch, which posts to the join endpoint and stores the returned RTC
 * token. onUserJoined, onVideoCallAnswer and a successful join all set connected and call
 * rejoinRtmClient, which reveals the in-call controls, stops the ring and starts ringHandler. Push
 * and RTC callbacks end the call either through startCallForegroundService, which notifies the
 * server and then closes, or through stopCallForegroundService, which only closes. The connected
 * flag, ringPlayer and timerDisposable are shared by all these paths and decide which toast,
 * dialog and timer applies.
 */
package com.calvevik.date.main.message;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.HangUpCallDialog;
import com.calvevik.date.dialog.IKnowDialogFragment;
import com.calvevik.date.dialog.RechargeCountdownDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.CacheRequest;
import com.calvevik.date.http.request.LiveDataRequest;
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
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.helper2.ChatRoomPresenter;
import com.calvevik.date.main.message.helper2.VideoCallFloatingView;
import com.calvevik.date.main.message.dialog.NoVoiceFreeTimesDialog;
import com.calvevik.date.main.message.helper.TimeoutTimer;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.DoubleHitLayout;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Extends LiveRoomFragment for room, RTC and seat handling, and implements PushMessageListener and
 * LiveRoomCallback so push events and room events arrive as the overrides below; many of those
 * overrides have empty bodies.
 */
@Deprecated
public class VoiceCallFragment extends LiveRoomFragment implements PushMessageListener, LiveRoomCallback {
  /**
   * 语音通话页
   **/
  //被呼人的uid
  private String roomUserId;
  /**
   * Charge amount passed in the arguments; showCallMoneyTip shows it only when it is non-empty.
   */
  private String callMoney;
  //响铃
  private MediaPlayer ringPlayer = null;

  /**
   * Kept so resumeMediaState can open the ring asset; only set by initRingPlayer, so it stays null
   * when scene is 3 or 4.
   */
  private AssetManager assets;
  /**
   * Created in initView with chatRoomId and liveId; onRoomCleared calls startDrain on it without a
   * null check, so initView must have run first.
   */
  private LiveChatMessageSender chatRoomHandler;

  private RoundedImageView headImageView;
  private TextView nameTextView;
  private TextView timeTextView;
  private TextView cancelTextView;
  private TextView answerTextView;
  private LinearLayout bottomLayout;
  private TextView muteTextView;
  private TextView speakerTextView;
  private TextView packTextView;
  private FrameLayout sendGiftLayout;
  //是否已连接上rtc
  private boolean connected;
  //通话是否免费
  private int isFree;
  //免费时长
  private int freeSecond;
  //余额不足标签
  private int creditLow;

  private NetworkStatusViews callPresenter;

  private LiveSeatController liveFragmentController;

  /**
   * Overlay placed in fl_voice_call_floating_container; showFloatTip fills and shows it once the
   * peer joins, and onDestroy dismisses it.
   */
  private VideoCallFloatingView floatWindow;

  private ChatRoomPresenter giftPresenter;

  /**
   * Started by rejoinRtmClient; each timeout calls setGlobalLayoutListening(false), whose response
   * restarts it while the server still reports the call as active. This forms a repeating status
   * check that stops once the call ends or the status comes back as 0.
   */
  private TimeoutTimer ringHandler;
  /**
   * Local mirror of the mic mute state; the mute button flips it and pushes it to the RTC
   * controller.
   */
  private boolean muted;
  /**
   * Seeded from rtcController().isSpeakerphoneOn() in initData so the icon starts in step with the
   * real audio route.
   */
  private boolean speakerOn;

  /**
   * Last error code from the join request; onDestroy checks it for 600100 to decide whether to
   * post the extra MsgEvent.
   */
  private int errorCode;

  /**
   * Holds the single running call timer; each timer start disposes the previous one first, so the
   * free countdown and the normal count never tick together.
   */
  private Disposable timerDisposable;

  private GiftsHandle giftsHandle;
  private DoubleHitLayout doubleHitLayout;
  private LiveGiftImpl liveGift;
  private LiveFuncImpl liveFunc;

  /**
   * Receives gift panel events from giftsHandle (wired in initViewModels) and forwards them to
   * liveGift and doubleHitLayout; liveGift is null-checked, while doubleHitLayout must already
   * exist.
   */
  private final GiftViewCallback giftListener = new GiftViewCallback() {
    @Override
    public void onLoadingChanged(boolean isLoading) {
      if (liveGift != null) {
        liveGift.animateGiftList(isLoading, true);
      }
    }

    @Override
    public void onShowMessage(String msg, int isLuck) {
      // The message is passed with "?isLuck=" and the flag appended, so msg "m" with isLuck 1
      // becomes "m?isLuck=1".
      new LiveActivitiesDialogFragment(msg + "?isLuck=" + isLuck, roomOwnerUserId, String.valueOf(liveId))
          .show(getChildFragmentManager(), "liveActivitiesDialogFragment");
    }

    @Override
    public void onGiftSelected(int noble) {
      Logger.debug("onUserExperienceCardEvent ==" + noble + "; mUserNobleId=" + userNobleId);
      // The noble level only ever rises: selecting a gift needing level 3 while userNobleId is 1
      // sets it to 3 and re-runs onLiveRoomSetup; a lower or equal level does nothing.
      if (userNobleId < noble) {
        userNobleId = noble;
        onLiveRoomSetup();
      }
    }

    @Override
    public void onSendEnabledChanged(boolean isEnable) {
      // Shows or hides the repeat-send button according to whether sending is currently allowed.
      doubleHitLayout.show(isEnable);
    }

    @Override
    public void onGiftPanelClosed() {
      doubleHitLayout.hide();
      doubleHitLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
      doubleHitLayout.hide();
      if (liveGift != null) {
        liveGift.onAttached();
      }
    }

    @Override
    public void onGiftSent(SendGiftBean giftBean) {
      if (giftBean != null && liveGift != null && liveGift.isWishListMode()) {
        liveGift.showGift(null, giftBean);
      }
    }
  };

  /**
   * Factory used by the host; the arguments read later in parseArguments must be in args.
   */
  public static Fragment tryLoad(Bundle args) {
    VoiceCallFragment fragment = new VoiceCallFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Back or exit handling: only a visible page with a live connection asks for confirmation
   * through the hang-up dialog; otherwise the call is cancelled with the server and the page
   * closes at once.
   */
  @Override
  protected void exitPage() {
    if (pageSelected) {
      if (connected) {
        showHangUpDialog();
      } else {
        startCallForegroundService();
      }
    } else {
      startCallForegroundService();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_voice_call;
  }

  @Override
  protected void onLayoutReady() {
    super.onLayoutReady();
    if (getContext() == null) {
      return;
    }
    checkKeyboardVisibility();
  }

  /**
   * Pushes the floating container down by the status bar height so the overlay starts below the
   * status bar.
   */
  private void checkKeyboardVisibility() {
    View floatContainer = findView(R.id.fl_voice_call_floating_container);
    // The cast assumes the container's parent is a ConstraintLayout; any other parent type throws
    // ClassCastException here.
    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) floatContainer.getLayoutParams();
    lp.topMargin = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this);
    floatContainer.setLayoutParams(lp);
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    headImageView = (RoundedImageView) findView(R.id.iv_voice_call_head);
    nameTextView = (TextView) findView(R.id.tv_call_name);
    timeTextView = (TextView) findView(R.id.tv_call_time);
    cancelTextView = (TextView) findView(R.id.tv_voice_call_cancel);
    answerTextView = (TextView) findView(R.id.tv_voice_call_get);
    bottomLayout = (LinearLayout) findView(R.id.ll_voice_call_bottom);
    muteTextView = (TextView) findView(R.id.tv_voice_call_mute);
    speakerTextView = (TextView) findView(R.id.tv_voice_call_speaker);
    packTextView = (TextView) findView(R.id.tv_voice_call_pack);
    sendGiftLayout = (FrameLayout) findView(R.id.fl_voice_call_send_gift);
    // The floating view needs the container from the inflated layout, so it is built after
    // findView resolves the views above.
    floatWindow = new VideoCallFloatingView(requireContext(),
        (ViewGroup) findView(R.id.fl_voice_call_floating_container));
    chatRoomHandler = new LiveChatMessageSender(requireActivity(), chatRoomId, liveId, this);
    liveFragmentController = new LiveSeatController(isRoomOwner, roomOwnerUserId, ownerRtcId);
    // The seat controller binds to rootView and reports video events through videoViewCallback
    // from the base class.
    liveFragmentController.init(rootView, requireContext(), videoViewCallback);
    giftPresenter = new ChatRoomPresenter(requireActivity(), rootView, this, roomOwnerUserId, chatRoomId);
    liveGift = new LiveGiftImpl(requireActivity(), rootView, roomOwnerUserId, this);
    getLifecycle().addObserver(liveGift);
    liveFunc = new LiveFuncImpl(requireContext(), isRoomOwner);
    liveFunc.setListener(new LiveFuncImpl.FuncListener() {

    });
    getLifecycle().addObserver(liveFunc);
    callPresenter = new NetworkStatusViews();
    callPresenter.bindViews(rootView);
    // Gift handling is built last because it looks up its own containers in the already inflated
    // layout.
    initViewModels();
  }

  @Override
  protected void parseArguments(Bundle arg) {
    super.parseArguments(arg);
    roomUserId = arg.getString("key_room_user_id");
    callMoney = arg.getString("call_money");
    isFree = arg.getInt("IS_FREE", 0);
    freeSecond = arg.getInt("FREE_SECOND", 20);
    creditLow = arg.getInt("CREDIT_LOW", 0);
    scene = arg.getInt("scene", 0);
  }

  @Override
  protected void initData() {
    super.initData();
    Logger.debug("matchScene =" + scene + ": isOwner=" + isRoomOwner + ":" + " isQuickSpeedMatchCall="
        + isSpecialScene());
    // The caller path also covers the special scene, but only a plain caller selects the page
    // right away; in the special scene the call is started later by onVideoCallInvite.
    if (isRoomOwner || isSpecialScene()) {
      if (!isSpecialScene()) {
        onPageSelected();
      }
      answerTextView.setVisibility(View.GONE);
      timeTextView.setText(getString(R.string.voice_call_invite));
    } else {//被动接受的
      timeTextView.setText(getString(R.string.voice_call_invited));
      createImListener();
      subscribeImMessages();
      // Scenes 3 and 4 skip the charge tip, and the later check skips the ring too.
      if (!resetSetupState()) {
        if (!isSpecialScene()) {
          //显示本次通话收费金额提示
          showCallMoneyTip();
        }
      }
    }

    if (!resetSetupState()) {
      initRingPlayer();
    }

    ImageLoader.loadImage(requireContext(), anchorAvatar, headImageView);

    nameTextView.setText(anchorName);
    // ringHandler must exist before setupLiveRoom, which registers its timeout listener on it.
    ringHandler = new TimeoutTimer();
    setupLiveRoom();

    speakerOn = rtcController().isSpeakerphoneOn();
    syncShadowState();
    Logger.debug("initData  matchScene =" + scene + "; isSpeaker=" + speakerOn);

    // Only the callee requests permissions and enables monitoring; the caller side does neither
    // here.
    if (!isRoomOwner) {
      requestPermissions();
      setGlobalLayoutListening(true);
    }
  }

  /**
   * True only for scene values 3 and 4; those scenes get no ring and no charge tip, and once
   * permissions are granted they answer automatically unless isSpecialScene() is also true.
   */
  private boolean resetSetupState() {
    return scene == 3 || scene == 4;
  }

  /**
   * Creates a fresh player and starts the ring immediately; called at most once per page from
   * initData.
   */
  private void initRingPlayer() {
    //展示响铃
    ringPlayer = new MediaPlayer();
    assets = getResources().getAssets();
    resumeMediaState();
  }

  /**
   * Wires every control of the screen plus the ringHandler timeout; none of these handlers run
   * until the user taps or the timer fires.
   */
  private void setupLiveRoom() {
    //取消
    cancelTextView.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {
        // Cancel behaves like exitPage for a visible page: once connected it confirms first,
        // otherwise it cancels straight away.
        if (connected) {
          showHangUpDialog();
        } else {
          startCallForegroundService();
        }

      }
    });
    //接通
    answerTextView.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {
        // Answering goes through the join request; the in-call controls appear only after the
        // server replies with a token.
        enterLiveRoomByMatch();
      }
    });

    //静音
    muteTextView.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {
        muted = !muted;
        Drawable drawable;
        if (muted) {
          drawable = getResources().getDrawable(R.drawable.voice_call_mute_select);
        } else {
          drawable = getResources().getDrawable(R.drawable.voice_call_mute_normal);
        }

        // setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum
        // size first; without them the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        muteTextView.setCompoundDrawables(null, drawable, null, null);

        // The RTC change follows the icon update, so the button reflects the new state even before
        // audio is muted.
        rtcController().muteLocalAudio(muted);
      }
    });

    //扬声器
    speakerTextView.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {
        speakerOn = !speakerOn;
        syncShadowState();
        rtcController().setSpeakerphoneEnabled(speakerOn);
      }
    });

    packTextView.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {

      }
    });

    //礼物盒
    sendGiftLayout.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {
        showGiftBox();
      }
    });

    // Each timeout turns off monitoring for this cid (type 0); the reply decides whether the timer
    // starts again.
    ringHandler.setOnTimeoutListener(new TimeoutTimer.OnTimeoutListener() {
      @Override
      public void onTimeout() {
        setGlobalLayoutListening(false);
      }
    });
  }

  /**
   * Redraws the speaker icon from speakerOn; it does not change the audio route itself.
   */
  private void syncShadowState() {

    Drawable drawable;
    if (speakerOn) {
      drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voice_call_speaker_select, null);
    } else {
      drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voice_call_speaker_normal, null);
    }

    // ResourcesCompat may return null, in which case the icon is cleared rather than crashing.
    if (drawable != null) {
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    speakerTextView.setCompoundDrawables(null, drawable, null, null);
  }

  private void initViewModels() {
    // The GiftViewModel is scoped to the activity, so gift data is shared with other fragments of
    // the same activity; giftsHandle follows this fragment's lifecycle as an observer.
    giftsHandle = new GiftsHandle(
        requireActivity(),
        (ViewGroup) findView(R.id.fragment_voice_call_gift_box_container_fl),
        this,
        ViewModelProviders.of(requireActivity()).get(GiftViewModel.class),
        false
    );
    getLifecycle().addObserver(giftsHandle);

    doubleHitLayout = (DoubleHitLayout) findView(R.id.fragment_voice_call_gift_double_hit_container);
    giftsHandle.setActionListener(giftListener);
    doubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
      @Override
      public void onHit(int safe, boolean agilely) {
        // With no network a toast is shown and nothing is sent or refreshed.
        if (!NetworkStatus.getInstance().isConnected()) {
          ToastUtils.showText(getString(R.string.network_error));
          return;
        }
        // The agilely flag selects a data refresh; otherwise the gift is sent to the room owner
        // for this liveId with "0" as the last argument.
        if (agilely) {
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
   * Only records that the local RTC join succeeded; the call counts as connected when the peer
   * joins.
   */
  @Override
  public void onJoinChannelSuccess(String channel, long udi, int i) {
    Logger.debug("onRtcJoinChannelSuccess channel=" + channel + ": uid=" + udi);
    FileLogger.write("登录rtc 成功 channel=" + channel + ": uid=" + udi);
    mJoinRtcSuccess = true;
  }

  /**
   * The remote side is in the channel: views are updated on the UI thread through
   * runOnUiThreadIfActive, the pending delayed task from the base class is cancelled, and timing
   * starts.
   */
  @Override
  public void onUserJoined(long uid, int elapsed) {
    runOnUiThreadIfActive(new Runnable() {
      @Override
      public void run() {
        connected = true;
        cancelDelayedTask();
        // isFree 1 runs the free countdown, which then hands over to the normal timer; any other
        // value starts the normal count immediately.
        if (isFree == 1) {
          stopMediaState();
        } else {
          startTimer();
        }
        rejoinRtmClient();
        showFloatTip();
      }
    });
  }

  /**
   * Only offline reason 1 closes the page; other reasons are left to the base class.
   */
  @Override
  public void onUserOffline(long uid, int reason) {
    super.onUserOffline(uid, reason);

    runOnUiThreadIfActive(new Runnable() {
      @Override
      public void run() {
        if (1 == reason) {
          stopCallForegroundService();
        }
      }
    });
  }

  /**
   * Network quality reports update the poor-network tips together with the base class's
   * sentBitrate.
   */
  @Override
  public void onNetworkQuality(long uid, int txQuality, int rxQuality) {
    super.onNetworkQuality(uid, txQuality, rxQuality);

    runOnUiThreadIfActive(new Runnable() {
      @Override
      public void run() {
        if (callPresenter != null) {
          callPresenter.updatePoorTips(requireActivity(), uid, txQuality, rxQuality, sentBitrate);
        }
      }
    });
  }

  /**
   * 点击接受，请求接通接口，返回rtc token
   */
  private void enterLiveRoomByMatch() {
    // Joins the call for cid liveId; the token must already be stored under "access_token" in
    // PreferenceStore.
    String token = PreferenceStore.getString("access_token");
    CacheRequest request = (CacheRequest) HttpClient.newCacheRequest(ApiUrls.BASE_URL + ApiUrls.CALL_JOIN_PATH)
        .addParam("access_token", token)
        .addParam("cid", String.valueOf(liveId));
    getDisposables().add(request.execute(new HttpCallback<CreateCallBean>() {
      @Override
      public void onSuccess(CreateCallBean data) {
        // On success the RTC token is stored in the LiveManager profile before onPageSelected
        // runs, then the in-call controls are shown and the own seat is toggled.
        handleCallCreated(data);
      }

      @Override
      public void onError(ApiException error) {
        // Error 41006 shows the expired-call text in scene 4 and the server message otherwise;
        // 600100 shows nothing; every error ends the call.
        errorCode = error.getCode();
        if (errorCode == 41006) {
          if (scene == 4) {
            ToastUtils.show((Object) getString(R.string.call_msg_expired));
          } else {
            ToastUtils.show((Object) error.getMessage());
          }
        } else if (errorCode != 600100) {
          ToastUtils.show((Object) error.getMessage());
        }
        startCallForegroundService();
      }

      public void handleCallCreated(CreateCallBean data) {
        LiveManager.getInstance().getSettings().getProfile().setRtcToken(data.getRtc_token());
        onPageSelected();
        connected = true;
        rejoinRtmClient();
        liveFragmentController.toggleOwnSeat();
      }
    }));
  }

  /**
   * 通知服务端结束通话，然后关闭页面
   * 挂断
   * 取消
   * 拒绝
   */
  private void startCallForegroundService() {
    // liveId 0 means no call id is known yet, so only the special scene has something to stop,
    // through the match-stop request with matchId.
    if (liveId == 0) {
      if (isSpecialScene()) {
        LiveData responseLiveData = ((LiveDataRequest) HttpClient.newLiveDataRequest(
            ApiUrls.anchorUrl(ApiUrls.USER_MATCH_STOP_PATH))
            .addParam("matchId", matchId)
            .addParam("access_token", UserSession.getInstance().getAccessToken()))
            .requestLiveData(CommonBean.class, true);
        if (responseLiveData != null) {
          // The response is only logged; closing the page below does not wait for it.
          responseLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
              //目前什么也不做
              handleLiveData((LiveDataRespData<CommonBean>) data);
            }

            public void handleLiveData(LiveDataRespData<CommonBean> data) {
              Logger.debug("==>" + data);
            }
          });
        }
      }
    } else {
      // With a call id the cancel endpoint is posted for that cid; both callbacks are empty, so
      // the outcome does not affect the screen.
      String token = PreferenceStore.getString("access_token");
      LiveDataRequest request = (LiveDataRequest) HttpClient.newLiveDataRequest(
          ApiUrls.BASE_URL + ApiUrls.CALL_CANCEL_PATH)
          .addParam("access_token", token)
          .addParam("cid", String.valueOf(liveId));
      getDisposables().add(request.execute(new HttpCallback<CreateCallBean>() {
        @Override
        public void onSuccess(CreateCallBean data) {
          handleCallCreated(data);
        }

        @Override
        public void onError(ApiException error) {

        }

        public void handleCallCreated(CreateCallBean data) {

        }
      }));
    }

    // The page closes right after the requests are sent, whether or not they succeed.
    stopCallForegroundService();
  }

  /**
   * In the special scene the real call details arrive here, before setup has finished: free time
   * settings are taken only when present, liveId comes from cid, and the call is then answered
   * automatically.
   */
  @Override
  public void onVideoCallInvite(JSONObject content) {
    Logger.debug("onIMVideoCallInvite  content==>" + content);
    if (isSpecialScene() && !mIsSetup) {
      if (content.containsKey("is_free")) {
        isFree = content.getInteger("is_free");
      }
      if (content.containsKey("free_second")) {
        freeSecond = content.getInteger("free_second");
      }
      if (content.containsKey("credit_low")) {
        creditLow = content.getInteger("credit_low");
      }

      liveId = content.getInteger("cid");
      // scene is saved first and written back after putAll, so a scene value inside the built
      // bundle never replaces the current one.
      int s = scene;

      Bundle buildCallBundle = ActivityNavigator.buildCallBundle(content, isRoomOwner);
      Bundle arguments = getArguments();
      if (arguments != null) {
        arguments.putAll(buildCallBundle);
        arguments.putInt("scene", s);
      }

      enterLiveRoomByMatch();
    }
  }

  /**
   * A failed RTC connection closes the page without notifying the server.
   */
  @Override
  protected void onRtcConnectFail() {
    stopCallForegroundService();
  }

  /**
   * Gift observers are registered again with the view lifecycle owner after the base class handles
   * the exit.
   */
  @Override
  public void onRoomExited(String s, String s1) {
    super.onRoomExited(s, s1);

    if (giftsHandle != null) {
      giftsHandle.registerObservers(getViewLifecycleOwner());
    }
  }

  /**
   * Clears room-bound state: gift observers and panel, seats and the double-hit view;
   * NimChatRoomManager is set to not paused.
   */
  @Override
  protected void onRoomCleared() {
    if (giftsHandle != null) {
      giftsHandle.unregisterObservers(getViewLifecycleOwner());
    }

    if (liveFragmentController != null) {
      liveFragmentController.resetAllSeats();
    }

    chatRoomHandler.startDrain();

    NimChatRoomManager.getInstance().setPaused(false);
    if (giftsHandle != null) {
      giftsHandle.dismissPanel();
    }

    if (doubleHitLayout != null) {
      doubleHitLayout.hide();
    }

  }

  /**
   * Any mic state change closes the page, whatever the value of enable.
   */
  @Override
  public void onMicStateChanged(boolean enable) {
    stopCallForegroundService();
  }

  /**
   * 弹出充值弹窗
   */
  @Override
  public void onLoadFinish() {
    // Shared recharge entry: the countdown dialog, both balance dialogs, onPauseCall and
    // onCallHungUp all end here, always with argument 6.
    if (giftPresenter != null) {
      giftPresenter.showRechargeDialog(6);
    }
  }

  protected void dismissRechargeDialog() {
    if (giftPresenter != null) {
      giftPresenter.dismissRechargeDialog();
    }
  }

  @Override
  public void onInviteSent(String roomId, String message, boolean endTime, ArrayList<UserDetailBean> list, int previewCount, boolean isSendToAll) {
    // Opens the gift panel with the invite data, passing 2 and false as the fixed arguments.
    if (giftsHandle != null) {
      giftsHandle.setData(roomId, message, 2, endTime, false, list, previewCount, isSendToAll);
      giftsHandle.showPanel(getChildFragmentManager());
    }
  }

  /**
   * Closes the call locally: returns early once the view is destroyed, leaves the live room only
   * if the page was selected, clears connected, stops the ring and finishes the host activity.
   */
  private void stopCallForegroundService() {
    if (viewDestroyed) {
      return;
    }

    if (pageSelected) {
      destroyLiveRoom();
    }
    connected = false;

    restoreMediaState();
    finishHostActivity();
  }

  /**
   * The peer answered: same in-call switch as a successful join, skipped when the activity is
   * gone.
   */
  @Override
  public void onVideoCallAnswer(JSONObject content) {
    if (isActivityUnavailable()) {
      return;
    }

    connected = true;
    rejoinRtmClient();
  }

  @Override
  public void onRoomManagerChanged(String type, int count) {

  }

  @Override
  public void onChatRoomMessage(ChatRoomMessage message) {

  }

  @Override
  public void onImMessage(IMMessage msg) {

  }

  @Override
  public void onPayment(PeerMessageData.PeerMessage message) {

  }

  @Override
  public void onPaymentResult(PeerMessageData.PeerMessage message) {

  }

  @Override
  public void onPaymentCancelled(PeerMessageData.PeerMessage message) {

  }

  @Override
  public void onAudienceJoined(PeerMessageData.PeerMessage message) {

  }

  /**
   * Only a cancel for the current liveId is handled; the toast depends on role and state.
   * Connected or callee shows the other-side-cancelled text, and an unconnected caller shows the
   * no-answer text.
   */
  @Override
  public void onVideoCallCancel(JSONObject content) {
    if (isActivityUnavailable()) {
      return;
    }
    int cid = Integer.parseInt(content.getString("cid"));
    if (liveId == cid) {
      if (connected) {
        ToastUtils.showText(getString(R.string.video_call_other_have_cancel));
      } else {
        if (isRoomOwner) {
          ToastUtils.showText(getString(R.string.video_call_other_no_answer));
        } else {
          ToastUtils.showText(getString(R.string.video_call_other_have_cancel));
        }
      }
      stopCallForegroundService();
    }
  }

  @Override
  public void onUserGiftGlobal(JSONObject content) {

  }

  /**
   * A server-side cancel shows the nobody-answered text only to an unconnected caller, then closes
   * without notifying the server.
   */
  @Override
  public void onVideoCallServerCancel(JSONObject content) {
    if (isActivityUnavailable()) {
      return;
    }

    if (!connected && isRoomOwner) {
      ToastUtils.showText(getString(R.string.video_call_no_body_answer));
    }

    stopCallForegroundService();
  }

  /**
   * onUserJoined cancels this task, so it fires only when the peer never joined; the call is then
   * cancelled with the server.
   */
  @Override
  protected void runDelayedTask() {
    super.runDelayedTask();
    ToastUtils.showText(getString(R.string.video_call_no_body_answer));
    startCallForegroundService();
  }

  /**
   * An expired speed-match invite shows the refused text and cancels the call with the server.
   */
  @Override
  protected void onSpeedMatchInviteExpired() {
    super.onSpeedMatchInviteExpired();
    ToastUtils.showText(getString(R.string.your_private_room_application_has_been_refused));
    startCallForegroundService();
  }

  @Override
  public void onVideoCallTime(JSONObject content) {

  }

  /**
   * Abnormal cancel shows its toast only if the call was connected; the page closes either way.
   */
  @Override
  public void onVideoCallAbnormalCancel(JSONObject object) {
    if (isActivityUnavailable()) {
      return;
    }
    if (connected) {
      ToastUtils.showText(getString(R.string.video_call_Abnormal_cancel));
    }
    stopCallForegroundService();
  }

  @Override
  public void onCallFlowerNotEnoughTip(JSONObject content) {
    if (isActivityUnavailable()) {
      return;
    }
    // Warns about low balance without ending the call; onCallFlowerNotEnoughHangUp is the path
    // that ends it.
    showFlowerNotEnough();
  }

  @Override
  public void onCallFlowerNotEnoughHangUp(JSONObject content) {
    startCallForegroundService();
  }

  /**
   * A violation notice shows its hint only while connected, then closes the page without notifying
   * the server.
   */
  @Override
  public void onVoiceVideoViolation(JSONObject object) {
    if (isActivityUnavailable()) {
      return;
    }
    if (connected) {
      ToastUtils.showText(getString(R.string.voice_video_violation_hint));
    }
    stopCallForegroundService();
  }

  @Override
  protected boolean isLazyLoad() {
    return true;
  }

  @Override
  protected int getCallType() {
    return 1;
  }

  @Override
  protected boolean isPageVisibleState() {
    return true;
  }

  protected void onRoomStateChanged(String roomName) {

  }

  /**
   * A user event opens the recharge countdown dialog unless the activity is gone.
   */
  @Override
  public void onUserEvent(String message) {
    if (isActivityUnavailable()) {
      return;
    }

    createNimHandler();
  }

  @Override
  public void onUserJoined2(String userId) {

  }

  @Override
  public void onUserOpenNoble(String userId) {

  }

  @Override
  public void onUserKicked2(String userId) {

  }

  @Override
  public void onUserLeft2(String userId) {

  }

  @Override
  public void onLiveOutOfTimeHint(String statusText) {

  }

  @Override
  public void onFlowerNotEnoughHangup(String queue) {

  }

  @Override
  public void onLiveHourListTop23Reward(String list) {

  }

  @Override
  public void onLiveHourListTop1Reward(String list) {

  }

  /**
   * Returning false tells the base class not to reload seat info for this screen.
   */
  @Override
  protected boolean shouldReloadSeatInfo() {
    return false;
  }

  @Override
  public void onLoadStart() {

  }

  @Override
  public void onUserGiftGlobalMessage(String announcement) {

  }

  public void onRoomNoticeChanged(String notice) {

  }

  @Override
  public void onRefresh() {

  }

  @Override
  protected void onSeatStateChanged(boolean enabled, int state) {

  }

  @Override
  protected void onSeatOccupancyChanged(boolean mute, long uid) {

  }

  @Override
  public void onModeChanged(int mode) {

  }

  @Override
  public void onHourListTop1Reward(JSONObject obj) {

  }

  /**
   * 充值倒计时弹窗
   */
  private void createNimHandler() {
    // Countdown dialog started with 59L; the positive button opens the recharge dialog and the
    // negative button does nothing.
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
   * 双方开始通讯
   */
  private void rejoinRtmClient() {
    //双方开始通话,才能看见以下控件
    muteTextView.setVisibility(View.VISIBLE);
    speakerTextView.setVisibility(View.VISIBLE);
    answerTextView.setVisibility(View.GONE);
    sendGiftLayout.setVisibility(View.VISIBLE);

    // Stopping the ring here covers every path that reaches the connected state: join success,
    // answer and peer join.
    restoreMediaState();
    // Starts the periodic server check that setGlobalLayoutListening continues.
    if (ringHandler != null) {
      ringHandler.start();
    }
  }

  //播放响铃
  private void resumeMediaState() {

    try {
      // The asset is opened as a file descriptor, so the player needs the start offset and length
      // to read only that asset's bytes.
      AssetFileDescriptor fileDescriptor = assets.openFd("call.wav");
      ringPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
      // The descriptor can be closed once setDataSource has been called, before prepare.
      fileDescriptor.close();
      // prepare is synchronous, so start can follow directly.
      ringPlayer.prepare();
      ringPlayer.start();
      // After the first play ends it restarts and from then on loops; an IOException only logs,
      // and the call continues with no ring.
      ringPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          ringPlayer.start();
          ringPlayer.setLooping(true);//设置为循环播放
        }
      });

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops the ring only while it is playing, and nulls the player so later calls do nothing.
   */
  private void restoreMediaState() {
    if (ringPlayer != null && ringPlayer.isPlaying()) {
      try {
        ringPlayer.reset();
        ringPlayer.release();
        ringPlayer = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Free-time countdown despite its name: it emits freeSecond + 1 ticks, one per second starting
   * at once, on the main thread.
   */
  private void stopMediaState() {
    if (getContext() == null) {
      return;
    }

    // The font is reloaded from assets on each timer start.
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald_DemiBold.ttf");
    timeTextView.setTypeface(typeface);
    disposeTimer(timerDisposable);
    // 免费时长倒计时，结束后转为正常计时
    timerDisposable = Flowable.intervalRange(0L, freeSecond + 1, 0L, 1L, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Consumer<Long>() {
          @Override
          public void accept(Long aLong) throws Exception {
            // With freeSecond 20, ticks 0 to 20 show 20000 ms down to 0 ms.
            timeTextView.setText(TimeUtils.formatDuration((freeSecond - aLong) * 1000L));
          }
        })
        .doOnComplete(new Action() {
          @Override
          public void run() throws Exception {
            // When the countdown finishes, normal timing starts; a creditLow of 0 also shows the
            // low-balance dialog.
            startTimer();

            if (creditLow == 0) {
              showFlowerNotEnoughDialog();
            }
          }
        })
        .subscribe();
  }

  /**
   * Counts up the call duration; returns early if the fragment is detached.
   */
  private void startTimer() {
    if (getContext() == null) {
      return;
    }

    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald_DemiBold.ttf");
    timeTextView.setTypeface(typeface);
    disposeTimer(timerDisposable);
    // The first tick comes after one second with value 0, so the label shows 0 ms at 1 s and 1000
    // ms at 2 s.
    timerDisposable = Flowable.interval(1L, TimeUnit.SECONDS)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Long>() {
          @Override
          public void accept(Long aLong) throws Exception {
            timeTextView.setText(TimeUtils.formatDuration(aLong * 1000L));
          }
        });

  }

  /**
   * Null-safe dispose; already disposed timers are left alone.
   */
  private void disposeTimer(Disposable disposable) {
    if (disposable == null) {
      return;
    }

    if (!disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  /**
   * 余额不足
   */
  private void showFlowerNotEnoughDialog() {
    // With no cached user it only triggers a refresh and shows nothing this time.
    if (UserSession.getInstance().getUser() == null) {
      UserSession.getInstance().refreshUser(false);
      return;
    }
    // The dialog is shown only to users whose getSex() is 1; recharge is offered when it stops.
    if (UserSession.getInstance().getUser().getSex() == 1) {
      NoVoiceFreeTimesDialog dialog =
          new NoVoiceFreeTimesDialog(requireActivity(), getString(R.string.system_check_flower_not_enough_prompt));
      dialog.setOnRechargeListener(new AnimationCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {
          onLoadFinish();
        }
      });
      dialog.show();
    }
  }

  /**
   * 弹出挂机弹窗
   */
  private void showHangUpDialog() {
    // Stored in a field so onDestroyView can dismiss it; confirming cancels the call with the
    // server and closes.
    hangUpDialog = new HangUpCallDialog(requireActivity(), getString(R.string.hang_up_voice_call_tip));
    hangUpDialog.setListener(new AnimationCallback() {
      @Override
      public void onStart() {
      }

      @Override
      public void onStop() {
        startCallForegroundService();
      }
    });
    hangUpDialog.show();
  }

  /**
   * 本次通话收费提示
   */
  private void showCallMoneyTip() {
    // Same user check as the low-balance dialog; the tip needs getSex() 1 and a non-empty
    // callMoney.
    if (UserSession.getInstance().getUser() == null) {
      UserSession.getInstance().refreshUser(false);
      return;
    }
    if (UserSession.getInstance().getUser().getSex() == 1 && !TextUtils.isEmpty(callMoney)) {
      IKnowDialogFragment.newInstance(requireActivity().getString(R.string.call_money_now,
          callMoney)).show(getChildFragmentManager(), "IKnowDialogFragment");
    }
  }

  /**
   * Assigned only by showHangUpDialog and dismissed in onDestroyView.
   */
  private HangUpCallDialog hangUpDialog;

  /**
   * Unlike showFlowerNotEnoughDialog, this variant has no user or sex check.
   */
  private void showFlowerNotEnough() {
    NoVoiceFreeTimesDialog dialog =
        new NoVoiceFreeTimesDialog(requireActivity(), getString(R.string.system_check_flower_not_enough_prompt));
    dialog.setOnRechargeListener(new AnimationCallback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onStop() {
        onLoadFinish();
      }
    });
    dialog.show();
  }

  /**
   * 显示悬浮层提示
   */
  private void showFloatTip() {
    // Shown when the peer joins, with the voice call float tip text.
    if (floatWindow != null) {
      floatWindow.setHint(getString(R.string.voice_call_float_tip));
      floatWindow.show();
    }
  }

  @Override
  public void onGiftReceived(GiftAttachment data) {
    // Forwards received gifts to liveGift for display.
    if (liveGift != null) {
      liveGift.onGiftReceived(data);
    }
  }

  protected void showGiftBox() {
    Logger.info("showGiftBox");
    // Opens the gift box through the presenter with the call id and the peer's uid.
    giftPresenter.sendLiveCommand(liveId, roomUserId);
  }

  protected void onPauseCall() {
    onLoadFinish();
  }

  protected void onCallHungUp() {
    onLoadFinish();
  }

  /**
   * The base class uses this to decide foreground handling; only a connected call qualifies.
   */
  @Override
  protected boolean isCallForegroundEnabled() {
    return connected;
  }

  /**
   * Releases the gift presenter and dismisses any open hang-up dialog along with the view.
   */
  @Override
  public void onDestroyView() {
    Logger.info("onDestroyView==>");
    super.onDestroyView();
    if (giftPresenter != null) {
      giftPresenter.release();
    }

    if (hangUpDialog != null) {
      hangUpDialog.dismiss();
    }

  }

  /**
   * Removes lifecycle observers, stops both timers and the ring, resets toast placement and hides
   * the overlay. It then posts MsgEvent 106 only after a 600100 join error, and 117 every time.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (liveGift != null) {
      getLifecycle().removeObserver(liveGift);
    }

    if (liveFunc != null) {
      getLifecycle().removeObserver(liveFunc);
    }

    if (giftsHandle != null) {
      getLifecycle().removeObserver(giftsHandle);
    }
    connected = false;
    disposeTimer(timerDisposable);
    // The null check matters because restoreMediaState nulls the field once the ring has been
    // released.
    if (ringPlayer != null) {
      ringPlayer.stop();
      ringPlayer.release();
    }
    ToastUtils.setGravity(80, 0, 300);

    if (floatWindow != null) {
      floatWindow.dismiss();
    }
    if (errorCode == 600100) {
      MsgEvent msgEvent = new MsgEvent();
      msgEvent.setType(106);
      org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
    }
    MsgEvent msgEvent = new MsgEvent();
    msgEvent.setType(117);
    org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);

    if (ringHandler != null) {
      ringHandler.stop();
    }

  }

  /**
   * Asks for storage and audio recording together.
   */
  private void requestPermissions() {
    List<String> permissions = new ArrayList<>(2);
    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
    permissions.add("android.permission.RECORD_AUDIO");
    getDisposables().add(PermissionRequester.requestPermissions(permissions, VoiceCallFragment.this,
        new PermissionRequester.PermissionCallback() {
          @Override
          public void onAllGranted() {
            // With both granted, scenes 3 and 4 answer by themselves unless isSpecialScene() is
            // true; a denial cancels the call.
            if (resetSetupState() && !isSpecialScene()) {
              enterLiveRoomByMatch();
            }
          }

          @Override
          public void onDenied(List<String> deniedPermissions) {
            startCallForegroundService();
          }
        }));
  }

  /**
   * Forwards resume to the gift and function helpers.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (liveGift != null) {
      liveGift.onResume();
    }

    if (liveFunc != null) {
      liveFunc.onResume();
    }
  }

  @Override
  public void onPause() {
    // Only liveGift is paused here; liveFunc has no pause call.
    super.onPause();
    Logger.info("onPause");
    if (liveGift != null) {
      liveGift.onPause();
    }
  }

  /**
   * 开启/关闭异常取消监听
   */
  private void setGlobalLayoutListening(boolean type) {
    // Switches server monitoring for this cid: type true sends "1", false sends "0".
    String token = PreferenceStore.getString("access_token");
    CacheRequest request = (CacheRequest) HttpClient.newCacheRequest(ApiUrls.BASE_URL + ApiUrls.CALL_MONITOR_PATH)
        .addParam("access_token", token)
        .addParam("cid", String.valueOf(liveId))
        .addParam("type", type ? "1" : "0");
    getDisposables().add(request.execute(new HttpCallback<CommonBean>() {
      @Override
      public void onSuccess(CommonBean data) {
        handleCallStatus(data);
      }

      @Override
      public void onError(ApiException error) {
        // A failed check with type false restarts the timer, so the status checks go on.
        if (ringHandler != null && !type) {
          ringHandler.start();
        }
      }

      public void handleCallStatus(CommonBean data) {
        // Status 0 means the call ended on the server: with type true it shows the
        // other-side-cancelled toast, and either way the page closes. Any other status with type
        // false restarts ringHandler.
        if (data.getCall_status() == 0) {
          if (type) {
            ToastUtils.show((Object) getString(R.string.other_side_canceled));
          }
          stopCallForegroundService();
        } else {
          if (ringHandler != null && !type) {
            ringHandler.start();
          }
        }
      }
    }));

  }
}
