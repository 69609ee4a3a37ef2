/*
 * Runs the on-screen flow of a two-host reward PK inside a live room. Peer messages such as
 * onPkPrepare, onPkBegin, onGiftInfoMessage, onPkResultMessage, fetchPkInfoEnd and onPkInfoSync,
 * plus server fetches, set pkState, and each state change picks which UI routine runs. Time is
 * aligned to the server through a timestamp request. RxJava countdowns then drive the 4-second
 * ready phase, the PK timer and the two-step settlement phase, ending in hideRewardPkUi. Gift
 * scores and rank avatars for both sides come from messages or fetches, and for hosts the Agora
 * channel media relay to the opponent's channel is started or stopped.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.BaseAlertDialog;
import com.calvevik.date.dialog.EndPkEarlyDialog;
import com.calvevik.date.dialog.PersonalLivePKWinDialog;
import com.calvevik.date.dialog.UserCardDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.LivePKInfoBean;
import com.calvevik.date.main.bean.RewardPkGiftInfoBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.bean.WithDrawConfigBean;
import com.calvevik.date.main.live.api.LiveRoomApi;
import com.calvevik.date.main.live.api.ResultCallback2;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;
import com.calvevik.date.main.live.room2.RewardProgressTimer;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.KeyboardUtils2;
import com.calvevik.date.utils.StreamUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.VotingView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtc.video.ChannelMediaInfo;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds every PK view found under rootView plus the mutable state that message handlers, HTTP
 * callbacks and timer callbacks all read and write: pkState, remainingSeconds, pkActive, isAgain
 * and the opponent ids. The Rx countdown chains observe on the Android main thread, so their tick
 * and completion callbacks touch views directly.
 */
public class PersonalRewardPKImpl extends BaseLifecycleImpl implements View.OnClickListener {


    /**
     * Lower bound used by updateRankListHeight when sizing the chat list during a PK, and the
     * bottom anchor when hideRewardPkUi restores it.
     */
    private ConstraintLayout bottomOptionLayout;
    private ConstraintLayout pkLayout, giftRankingLayout;
    private ConstraintLayout audienceControl;
    //头部
    private RelativeLayout topLayout;
    //pk状态
    private TextView pkStateText, anchorNameText, countDownText, startCountDownText, contentText;
    private ImageView closeButton, voiceButton, startStateIcon, bgImage;
    private Button stateButton;
    private CircleImageView anchorAvatar;
    private CircleImageView rankAvatarLast, rankAvatarThree, rankAvatarTwo, rankAvatarOne, rankAvatarMvp;
    private CircleImageView otherRankAvatarLast, otherRankAvatarThree, otherRankAvatarTwo, otherRankAvatarOne, otherRankAvatarMvp;
    private LinearLayout startCountDownLayout;
    //礼物进度
    private VotingView progressView;

    /**
     * Length of the PK phase: 6 * 60 = 360 seconds. remainingSeconds is reset to this value, and
     * onPkBegin treats a remainingSeconds below it as a countdown that has already been adjusted.
     */
    private long defaultCountdownSeconds = 6 * 60;
    /**
     * Length of the result/settlement phase. onPkResultMessage and showResultState load
     * remainingSeconds with it before the settlement countdown starts.
     */
    private long pkDurationSeconds = 6 * 60;
    /**
     * Last part of the settlement phase. When a longer settlement countdown ends,
     * onCountdownFinished restarts it at this value and the ticks are shown in contentText.
     */
    private long endTipSeconds = 30;
    // 存储倒计时时间
    private long remainingSeconds = defaultCountdownSeconds;

    private boolean voiceMuted;
    private View rootView;
    private FragmentActivity activity;
    private ClearScreenLayout clearScreenLayout;
    // 当前用户
    private String currentUserId;
    private int roomId;

    /**
     * Posts the delayed hideIfIdle and the fetchPkInfo retry; onDestroy clears both.
     */
    private Handler handler = new Handler();
    // pk状态
    private int pkState = -1;
    /**
     * Server start time in milliseconds, taken from messages or fetches. 0 means the PK has not
     * started, which sends onPkInfoSync to the prepare layout instead of a time sync.
     */
    private long pkStartTime;
    //准备倒计时 4 秒
    private long readyCountdownSeconds = 4;
    //准备倒计时
    private Disposable readyDisposable;
    private boolean isHost;
    /**
     * Server clock minus local clock, with the request round trip also subtracted; set only by the
     * two sync callbacks.
     */
    private long serverTimeOffset;
    private long serverTime;
    /**
     * Whole seconds since pkStartTime by server clock. Below 3 the start animation plays. Above 0
     * while pkState is 1, the viewer joined mid-PK, so showPreparePk jumps straight to the running
     * layout.
     */
    private long elapsedSeconds;

    private Typeface typeface;

    /**
     * True while a rematch is underway. It suppresses the start animation in restorePkRunning and
     * stops hideIfIdle from tearing the UI down; hideRewardPkUi clears it.
     */
    private boolean isAgain;
    private Disposable countdownDisposable;
    private String roomKey;
    private long agoraUid;
    private String channelName;

    /**
     * Opponent id for the RTC engine, narrowed to int in muteOpponentAudio. fetchPkInfoAndRestore
     * treats 0 as not yet known.
     */
    private long opponentUniqueId;
    /**
     * Converts between the second-based counters and the millisecond clocks and formatters.
     */
    private long millisPerSecond = 1000L;
    private String extraInfo;
    private View progressLocation;
    private RecyclerView chatRoomList;

    private String opponentUserId;
    /**
     * Set when PK info arrives. hideRewardPkUi does nothing while it is false, so a second
     * teardown only disposes timers.
     */
    private boolean pkActive;
    private PkStateListener listener;
    private LivePKInfoBean pkInfo;
    /**
     * Server is_winner value (0, 1 or 2) kept for showPunishment when the UI is rebuilt in the
     * result state.
     */
    private int winnerResult;
    /**
     * Receives start scores in bindGiftRank and reports progress back through updateGiftProgress
     * into the voting bar.
     */
    private RewardProgressTimer rewardProgressTimer;
    private LiveRoomApi pkApi;
    private int pkId;
    private RewardPkGiftInfoBean.CurrentBean myGiftInfo;
    private RewardPkGiftInfoBean.OtherBean otherGiftInfo;
    /**
     * The four lists are index-aligned with the server rank list: index 0 is the MVP slot, 1 to 3
     * the next ranks, 4 the last slot. The ring lists hold only four entries, so the last slot has
     * no ring.
     */
    private ArrayList<CircleImageView> myRankAvatars;
    private ArrayList<CircleImageView> otherRankAvatars;
    private ArrayList<ImageView> myRankRings;
    private ArrayList<ImageView> otherRankRings;
    private PkAnimationController pkAnimator;
    private boolean fromSync;
    /**
     * Runnable that reruns fetchPkInfo; a successful fetch removes it from the handler.
     */
    private PkRefreshTask refreshTask;
    /**
     * Set by onDestroy so that hideRewardPkUi skips all view work afterwards.
     */
    private boolean destroyed;


    /**
     * The context is cast to FragmentActivity, so any other context fails here. The three init
     * calls must keep this order: initRankViews reads the avatar fields set by initViews, and
     * bindListeners iterates those lists and uses the pkAnimator created in initData.
     */
    public PersonalRewardPKImpl(Context context, View rootView, ClearScreenLayout clearScreenLayout,
                                boolean isHost, String currentUserId, long agoraUid, int roomId, String roomKey, String channelName, String extraInfo) {
        this.activity = (FragmentActivity) context;
        this.rootView = rootView;
        this.clearScreenLayout = clearScreenLayout;
        this.isHost = isHost;
        this.currentUserId = currentUserId;
        this.agoraUid = agoraUid;
        this.roomId = roomId;
        this.roomKey = roomKey;
        this.channelName = channelName;
        this.extraInfo = extraInfo;
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Every lookup goes through rootView, so these ids must exist in the layout rootView inflates;
     * a missing id leaves a null field that later calls dereference.
     */
    private void initViews() {
        pkLayout = findView(R.id.constra_live_pk_layout);
        topLayout = findView(R.id.rl_live_pk_top);
        pkStateText = findView(R.id.tv_live_pk_top_state);
        contentText = findView(R.id.tv_live_pk_content);
        closeButton = findView(R.id.iv_live_pk_top_close);
        anchorNameText = findView(R.id.tv_live_pk_proxy_anchor_name);
        anchorAvatar = findView(R.id.iv_live_pk_proxy_anchor_avatar);
        //状态按钮
        stateButton = findView(R.id.btn_live_pk_state);
        voiceButton = findView(R.id.iv_live_pk_voice);
        countDownText = findView(R.id.tv_live_pk_count_down);
        startCountDownLayout = findView(R.id.ll_live_pk_start_count_down);
        startStateIcon = findView(R.id.iv_live_pk_start_state);
        startCountDownText = findView(R.id.tv_live_pk_start_count_down);
        audienceControl = findView(R.id.cl_personal_live_audience_control);
        progressView = findView(R.id.live_gift_progress);
        //对应的礼物记录
        giftRankingLayout = findView(R.id.constra_live_pk_gift_ranking);
        //左侧
        rankAvatarLast = findView(R.id.iv_live_pk_gift_ranking_last);
        rankAvatarThree = findView(R.id.iv_live_pk_gift_ranking_three);
        rankAvatarTwo = findView(R.id.iv_live_pk_gift_ranking_two);
        rankAvatarOne = findView(R.id.iv_live_pk_gift_ranking_one);
        rankAvatarMvp = findView(R.id.iv_live_pk_gift_ranking_mvp);
        //右侧
        otherRankAvatarMvp = findView(R.id.iv_live_pk_other_gift_ranking_mvp);
        otherRankAvatarOne = findView(R.id.iv_live_pk_other_gift_ranking_one);
        otherRankAvatarTwo = findView(R.id.iv_live_pk_other_gift_ranking_two);
        otherRankAvatarThree = findView(R.id.iv_live_pk_other_gift_ranking_three);
        otherRankAvatarLast = findView(R.id.iv_live_pk_other_gift_ranking_last);
        progressLocation = findView(R.id.pk_progress_location);
        bottomOptionLayout = findView(R.id.constra_live_bottom_option);
        chatRoomList = findView(R.id.rv_live_chat_room);
        bgImage = findView(R.id.pk_bg_iv);
        // 非主播隐藏
        voiceButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        // Hands the progress anchor and chat list to the clear-screen layout so its clear gesture
        // hides and shows them along with the other cleared views.
        clearScreenLayout.addClearViews(progressLocation, chatRoomList);
    }

    /**
     * Builds the helper objects that the listeners and state routines use. The font is loaded once
     * from assets and applied to the countdown text in showPreparePk and restorePkRunning.
     */
    private void initData() {
        initRankViews();
        refreshTask = new PkRefreshTask();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald_DemiBold.ttf");
        pkApi = new LiveRoomApi();
        pkAnimator = new PkAnimationController(rootView);
        rewardProgressTimer = new RewardProgressTimer();
        // Each animated step of the timer pushes both scores straight into the voting bar.
        rewardProgressTimer.setCallback((currentScore, otherScore) -> updateGiftProgress(currentScore, otherScore));
    }

    private void updateGiftProgress(int currentScore, int otherScore) {
        progressView.setScores(currentScore, otherScore);
    }

    /**
     * 初始化排行头像和光环列表
     */
    private void initRankViews() {
        // Insertion order defines the rank index. Slot i shows rank_list entry i in bindGiftRank
        // and loadGiftRank, and the click handlers read the same index.
        myRankAvatars = new ArrayList<>();
        myRankRings = new ArrayList<>();
        otherRankAvatars = new ArrayList<>();
        otherRankRings = new ArrayList<>();
        // 左侧排名头像
        myRankAvatars.add(rankAvatarMvp);
        myRankAvatars.add(rankAvatarOne);
        myRankAvatars.add(rankAvatarTwo);
        myRankAvatars.add(rankAvatarThree);
        myRankAvatars.add(rankAvatarLast);
        // 左侧排名光环
        myRankRings.add(findView(R.id.iv_live_pk_gift_ranking_mvp_ring));
        myRankRings.add(findView(R.id.iv_live_pk_gift_ranking_one_ring));
        myRankRings.add(findView(R.id.iv_live_pk_gift_ranking_two_ring));
        myRankRings.add(findView(R.id.iv_live_pk_gift_ranking_three_ring));
        // 右侧排名头像
        otherRankAvatars.add(otherRankAvatarMvp);
        otherRankAvatars.add(otherRankAvatarOne);
        otherRankAvatars.add(otherRankAvatarTwo);
        otherRankAvatars.add(otherRankAvatarThree);
        otherRankAvatars.add(otherRankAvatarLast);
        // 右侧排名光环
        otherRankRings.add(findView(R.id.iv_live_pk_other_gift_ranking_mvp_ring));
        otherRankRings.add(findView(R.id.iv_live_pk_other_gift_ranking_one_ring));
        otherRankRings.add(findView(R.id.iv_live_pk_other_gift_ranking_two_ring));
        otherRankRings.add(findView(R.id.iv_live_pk_other_gift_ranking_three_ring));
    }


    /**
     * Wires the fixed buttons to onClick and gives each rank avatar its own listener that captures
     * its slot index.
     */
    private void bindListeners() {
        voiceButton.setOnClickListener(this);
        stateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        anchorAvatar.setOnClickListener(this);
        //对方排行
        for (int i = 0; i < otherRankAvatars.size(); i++) {
            final int rank = i;
            otherRankAvatars.get(i).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    // Ignores taps on empty slots. For example, with a three-entry rank list,
                    // tapping slot 4 (the last avatar) returns here.
                    if (otherGiftInfo == null || rank >= otherGiftInfo.getRank_list().size()) return;
                    String opponentUserId = otherGiftInfo.getRank_list().get(rank).getUser_id();
                    int is_shadow=otherGiftInfo.getRank_list().get(rank).getIs_shadow();
                    // Shadow entries (is_shadow 1) and entries with no user id open no card.
                    if (opponentUserId != null&&is_shadow==0) {
                        // Opponent-side cards always pass isOtherRank true. isSelf is true when
                        // the tapped user is the logged-in account.
                        showPkInviteDialog(opponentUserId, TextUtils.equals(opponentUserId, AppFacade.getAccountId()), true, false);
                    }
                }
            });
        }
        //我方排行
        for (int i = 0; i < myRankAvatars.size(); i++) {
            final int rank = i;
            myRankAvatars.get(i).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    if (myGiftInfo == null || rank >= myGiftInfo.getRank_list().size()) return;
                    String myRankUserId = myGiftInfo.getRank_list().get(rank).getUser_id();
                    int is_shadow=myGiftInfo.getRank_list().get(rank).getIs_shadow();
                    if (myRankUserId != null&&is_shadow==0) {
                        // On this side, isOtherRank is true only for viewers, so the host's own
                        // supporters open with the same-room flag.
                        showPkInviteDialog(myRankUserId, TextUtils.equals(myRankUserId, AppFacade.getAccountId()), !isHost, false);
                    }
                }
            });
        }
        // After the cloud animation, both sides get their original colours back, undoing the
        // grayscale from showResultState.
        pkAnimator.setCloudListener(() -> refreshRankRings());
    }

    private void refreshRankRings() {
        pkAnimator.restoreColors(myRankAvatars, myRankRings);
        pkAnimator.restoreColors(otherRankAvatars, otherRankRings);
    }

    @Override
    public void onClick(View v) {
        // The state button does different things per phase: in preparing it sends ready, and in
        // the result state it sends a rematch invitation.
        switch (v.getId()) {
            case R.id.btn_live_pk_state:
                //准备中点击
                if (pkState == 0) {
                    sendReady();
                } else if (pkState == 2) {
                    // Sends the invitation with "0" and disables the button at once so it cannot
                    // be tapped twice; sendInvite's error path re-enables it if the state is still
                    // 2.
                    sendInvite("0");
                    stateButton.setBackgroundResource(R.drawable.ic_live_pk_again_gray_btn);
                    stateButton.setEnabled(false);
                }
                break;
            case R.id.iv_live_pk_top_close:
                showCloseDialog();
                break;
            case R.id.iv_live_pk_voice:
                //非主播不能禁音
                if (!isHost) {
                    // This case returns early, so it records the click here instead of at the
                    // shared tracking call below.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Flips the local flag, the icon, the RTC remote-audio mute and the server flag
                // together; the server gets "1" for muted and "0" for unmuted.
                if (!voiceMuted) {
                    voiceMuted = true;
                    voiceButton.setImageResource(R.drawable.ic_live_pk_voice_mute);
                    muteOpponentAudio(true);
                    sendVoiceState("1");
                } else {
                    voiceMuted = false;
                    voiceButton.setImageResource(R.drawable.ic_live_pk_voice_open);
                    muteOpponentAudio(false);
                    sendVoiceState("0");
                }
                break;
            case R.id.iv_live_pk_proxy_anchor_avatar:
                // isOtherRoom is true when the logged-in account is not currentUserId, i.e. the
                // viewer is not this room's user.
                showPkInviteDialog(opponentUserId, TextUtils.equals(opponentUserId, AppFacade.getAccountId()), true, !UserSession.getInstance().getAccount().equals(currentUserId));
                break;
        }
        // Click tracking for every case except the voice case, which returned above for non-hosts.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * In the result state the PK ends at once with no confirmation. While running it asks through
     * EndPkEarlyDialog, and otherwise through a generic confirm. Only a positive answer ends the
     * PK.
     */
    private void showCloseDialog() {
        if (pkState == 2) {
            requestAgain("0");
            return;
        }
        BaseAlertDialog dialog;
        if (pkState == 1) {
            dialog = new EndPkEarlyDialog(activity);
        } else {
            dialog = new BaseAlertDialog(activity, activity.getString(R.string.are_you_sure_to_close_pk));
        }
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                requestAgain("0");
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    /**
     * Posts the end request with the stored access token, room id and is_again flag. On error it
     * shows a toast and still tears the UI down. On success, "1" sends an invitation ("0" in the
     * result state, "1" otherwise) and any other value hides the UI.
     */
    private void requestAgain(String isAgain) {
        String access_token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.pkEndPath)
                .params("access_token", access_token)
                .params("rid", roomId + "")
                .params("is_again", isAgain);
        request.execute(new HttpCallback2<Object>() {
            @Override
            public void onError(ApiException exception) {
                ToastUtils.show((Object) exception.getMessage());
                hideRewardPkUi();
            }

            @Override
            public void onSuccess(Object data) {
                if (isAgain.equals("1")) {
                    sendInvite(pkState == 2 ? "0" : "1");
                } else {
                    hideRewardPkUi();
                }
            }
        });
    }





    /**
     * 发送加入pk
     */
    private void sendInvite(String isAgain) {
        // Sends the join/rematch status for the current pkId. "0" toasts that an invitation was
        // sent, "1" toasts that the rematch starts, and "2" (a declined invite from
        // onPkInviteMessage) shows nothing.
        pkApi.updatePkStatus(roomId, pkId, isAgain, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                if (isAgain.equals("0")) {
                    ToastUtils.show((Object) activity.getString(R.string.send_invite_reward_pk));
                } else if (isAgain.equals("1")) {
                    ToastUtils.show((Object) activity.getString(R.string.pk_again_start));
                }

            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.show((Object) e.getMessage());
                // Only a failed invitation from the result state restores the active "again"
                // button; other failures just show the error.
                if (isAgain.equals("0") && pkState == 2) {
                    stateButton.setBackgroundResource(R.drawable.ic_live_pk_again_btn);
                    stateButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * 设置准备
     */
    private void sendReady() {
        // On success the button is locked in the ready look. Errors are ignored, so the button
        // stays tappable for another try.
        pkApi.setPkReady(roomId, pkId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                stateButton.setText(activity.getString(R.string.pk_ready));
                stateButton.setEnabled(false);
                stateButton.setBackgroundResource(R.drawable.ic_live_pk_ready_btn);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * 静音对方
     */
    private void sendVoiceState(String state) {
        // The server call is fire-and-forget; onClick has already applied the mute locally whether
        // or not this succeeds.
        pkApi.setPkMuteOpponent(roomId, pkId, state, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * 获取pk 礼物排名
     */
    public void loadGiftRank() {
        // Fetches both sides' totals and rank lists. If either side is missing the fields are
        // still replaced but no view changes. total_coin must parse as an int, and each rank list
        // must have at most five entries, one per avatar slot.
        pkApi.getPkGiftInfo(roomId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                RewardPkGiftInfoBean bean = (RewardPkGiftInfoBean) data;
                //我的
                myGiftInfo = bean.getCurrent();
                //对方
                otherGiftInfo = bean.getOther();
                if (myGiftInfo == null || otherGiftInfo == null) return;
                // Scores go straight into the bar here, without the animated timer used by
                // bindGiftRank, and shadow entries are loaded by their avatar URL.
                progressView.setScores(Integer.parseInt(myGiftInfo.getTotal_coin()),
                        Integer.parseInt(otherGiftInfo.getTotal_coin()));
                for (int i = 0; i < myGiftInfo.getRank_list().size(); i++) {
                    Glide.with(activity).load(myGiftInfo.getRank_list().get(i).getAvatar()).into(myRankAvatars.get(i));
                }
                for (int i = 0; i < otherGiftInfo.getRank_list().size(); i++) {
                    Glide.with(activity).load(otherGiftInfo.getRank_list().get(i).getAvatar()).into(otherRankAvatars.get(i));
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * Uses the withdraw-config response only for its server timestamp, then re-bases
     * remainingSeconds on server time for the current pkState and starts the matching countdown.
     * It is called after the ready phase and after a result is shown.
     */
    private void syncPkTimeDelayed() {
        final long requestTime = new Date().getTime();
        Logger.d("handlerPKDelayedMessage,接口请求时间=>" + TimeUtils.formatDateTime(requestTime));
        pkApi.getWithdrawConfig(new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                WithDrawConfigBean bean = (WithDrawConfigBean) data;
                // Round trip in ms: a request sent at local 1000 and answered at 1300 gives 300.
                final long responseTime = new Date().getTime() - requestTime;
                // 减去接口响应时间做误差补偿
                serverTimeOffset = (Long.parseLong(bean.getTimestamp()) - new Date().getTime() - responseTime);
                serverTime = new Date().getTime() + serverTimeOffset;
                Logger.d("handlerPKDelayedMessage,与服务器时间的差值=>" + serverTimeOffset + "  服务器时间=>" +
                        TimeUtils.formatDateTime(serverTime) + "   PK开始时间=>" +
                        TimeUtils.formatDateTime(pkStartTime) + "    总倒计时时间=>" + remainingSeconds + "    接口响应时间=>" + responseTime);
                //计算pk已进行的秒数
                elapsedSeconds = (serverTime - pkStartTime) / millisPerSecond;
                //准备中
                if (pkState == 0) {
                    showPreparePk();
                } else if (pkState == 1) {
                    //PK中
                    remainingSeconds = remainingSeconds - elapsedSeconds;
                    startPkCountdown();
                } else if (pkState == 2) {
                    //结算中
                    long maxSecond = defaultCountdownSeconds * millisPerSecond;
                    long seconds = (serverTime - pkStartTime - maxSecond) / millisPerSecond;
                    // When the PK phase has not yet run out by server clock, remainingSeconds
                    // keeps the value showResultState set.
                    if (seconds > 0) {
                        remainingSeconds = pkDurationSeconds - seconds;
                    }
                    startPkCountdown();
                }
                Logger.d("handlerPKDelayedMessage,PK倒计时时间=>" + remainingSeconds);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * Same server-time calculation as syncPkTimeDelayed, but it rebuilds the layout for a state
     * learned from a fetch or sync. In state 1 it restores the running UI before counting. In
     * state 2 it shows the prepare layout and then the result, and showResultState's own sync
     * starts the settlement countdown.
     */
    private void syncTimeStamp() {
        final long requestTime = new Date().getTime();
        Logger.d("getTimeStamp,接口请求时间=>" + TimeUtils.formatDateTime(requestTime));
        pkApi.getWithdrawConfig(new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                WithDrawConfigBean bean = (WithDrawConfigBean) data;
                final long responseTime = new Date().getTime() - requestTime;
                // 减去接口响应时间做误差补偿
                serverTimeOffset = (Long.parseLong(bean.getTimestamp()) - new Date().getTime() - responseTime);
                serverTime = new Date().getTime() + serverTimeOffset;
                Logger.d("getTimeStamp,与服务器时间的差值=>" + serverTimeOffset + "  服务器时间=>" +
                        TimeUtils.formatDateTime(serverTime) + "   PK开始时间=>" +
                        TimeUtils.formatDateTime(pkStartTime) + "    总倒计时时间=>" + remainingSeconds);
                //计算pk已进行的秒数
                elapsedSeconds = (serverTime - pkStartTime) / millisPerSecond;
                //准备中
                if (pkState == 0) {
                    showPreparePk();
                } else if (pkState == 1) {
                    //PK中
                    remainingSeconds = remainingSeconds - elapsedSeconds;
                    restorePkRunning();
                    startPkCountdown();
                } else if (pkState == 2) {
                    //结算中
                    long maxSecond = defaultCountdownSeconds * millisPerSecond;
                    long seconds = (serverTime - pkStartTime - maxSecond) / millisPerSecond;
                    if (seconds > 0) {
                        remainingSeconds = pkDurationSeconds - seconds;
                    }
                    showPreparePk();
                    showPunishment(winnerResult);
                }
                Logger.d("getTimeStamp,PK倒计时时间=>" + remainingSeconds);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }


    /**
     * Hides the state button, shows the large countdown and cancels any earlier ready timer before
     * starting a new one. intervalRange(1, 4, 0, 1 s) emits 1, 2, 3, 4, the first at once, and
     * completion switches to showPkRunning.
     */
    public void startReadyCountdown() {
        stateButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        disposeQuietly(readyDisposable);
        /**
         *  准备4秒倒计时
         **/
        readyDisposable =
                io.reactivex.Flowable.intervalRange(1L, readyCountdownSeconds, 0L, 1L, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext((io.reactivex.functions.Consumer<Long>) time -> updateReadyCountdownText(time))
                        .doOnComplete(() -> showPkRunning()).subscribe();
    }

    /**
     * Shows seconds left in the ready phase: tick 1 gives (4 - 1) * 1000 = 3000 ms and tick 4
     * gives 0.
     */
    private void updateReadyCountdownText(Long time) throws Exception {
        long minutesInMilliseconds = (readyCountdownSeconds - time) * millisPerSecond;
        countDownText.setText(TimeUtils.formatMillisAsClock(minutesInMilliseconds));
    }

    /**
     * Cancels the previous PK timer, then emits 1..remainingSeconds one per second, starting at
     * once. A count of 0 completes at once and goes straight to onCountdownFinished.
     */
    public void startPkCountdown() {
        Logger.d("PK倒计时时间=>" + remainingSeconds);
        disposeQuietly(countdownDisposable);
        countdownDisposable =
                io.reactivex.Flowable.intervalRange(1L, remainingSeconds, 0L, 1L, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext((io.reactivex.functions.Consumer<Long>) time -> onPkCountdownTick(time))
                        .doOnComplete(() -> onCountdownFinished()).subscribe();
    }

    /**
     * While running, the large countdown appears only in the last 30 s. With 360 left, ticks 330
     * to 354 show yellow with a red shadow, and ticks 355 to 360 show pink, with lightning on each
     * tick.
     */
    private void onPkCountdownTick(Long time) throws Exception {
        if (pkState == 1) {
            if (time >= remainingSeconds - 30 && time < remainingSeconds - 5) {
                countDownText.setVisibility(View.VISIBLE);
                countDownText.setTextColor(activity.getResources().getColor(R.color.color_fff300));
                countDownText.setText(TimeUtils.formatMillisAsClock((remainingSeconds - time) * millisPerSecond));
                countDownText.setShadowLayer(1f, 3f, 3f, activity.getResources().getColor(R.color.color_f51415));
                pkAnimator.playLightning();
            } else if (time >= remainingSeconds - 5) {
                countDownText.setVisibility(View.VISIBLE);
                countDownText.setTextColor(activity.getResources().getColor(R.color.color_ff1c8b));
                countDownText.setText(TimeUtils.formatMillisAsClock((remainingSeconds - time) * millisPerSecond));
                countDownText.setShadowLayer(1f, 3f, 3f, activity.getResources().getColor(R.color.color_b72050));
                pkAnimator.playLightning();
            }
        } else if (remainingSeconds <= endTipSeconds) {
            contentText.setText(String.format(activity.getString(R.string.end_pk_tips), String.valueOf(endTipSeconds - time)));
        }
        // The small top timer updates on every tick: 270 remaining at tick 20 shows 250 s.
        startCountDownText.setText(TimeUtils.formatMinuteSecond((remainingSeconds - time) * millisPerSecond));
    }

    //重置倒计时时间
    public void resetRemainingTime() {
        // Restoring 360 lets the next onPkBegin start the ready countdown again.
        remainingSeconds = defaultCountdownSeconds;
    }

    /**
     * 准备pk
     **/
    private void showPreparePk() {
        pkAnimator.reset();
        pkLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        stateButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        stateButton.setText(activity.getString(R.string.pk_prepare_tips));
        stateButton.setBackgroundResource(R.drawable.ic_live_pk_prepare_btn);
        stateButton.setEnabled(true);
        startCountDownLayout.setVisibility(View.GONE);
        progressView.setScores(0, 0);
        progressView.setVisibility(View.GONE);
        giftRankingLayout.setVisibility(View.GONE);
        voiceButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        countDownText.setTypeface(typeface);
        //恢复字体颜色
        countDownText.setTextColor(activity.getResources().getColor(R.color.white));
        countDownText.setShadowLayer(0f, 0f, 0f, activity.getResources().getColor(R.color.white));
        setBgImage();
        // Shows the prepare title unless the PK is already running with time elapsed.
        contentText.setVisibility(elapsedSeconds <= 0 || pkState < 1 ? View.VISIBLE : View.GONE);
        contentText.setText(activity.getString(R.string.pk_prepare_top_title));
        // Sizes the chat list now that the PK panel is visible, since the height comes from
        // on-screen positions.
        updateRankListHeight();
        adjustTopLayout(true);
        topLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_8), 0,
                activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_8), 0);
        // Mid-PK join: skips the ready countdown and builds the running layout directly.
        if (elapsedSeconds > 0 && pkState == 1) {
            showPkRunning();
        }
        // The listener receives the rematch flag, not a mute state.
        if (listener != null) listener.onAudioMuteChanged(isAgain);
    }

    private void setBgImage() {
        bgImage.setBackgroundResource(R.drawable.personal_live_bg_shape);
    }

    /**
     * 显示pk中
     */
    private void showPkRunning() {
        if (pkState == 2) return;
        countDownText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        giftRankingLayout.setVisibility(View.VISIBLE);
        startCountDownLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
        adjustTopLayout(false);
        startStateIcon.setImageResource(R.drawable.ic_live_pk_top_state_pk);
        stateButton.setVisibility(View.GONE);
        if (elapsedSeconds < 3) {
            pkAnimator.playPkStart();
        }
        syncPkTimeDelayed();
        if (!isHost) loadGiftRank();
    }

    /**
     * Resizes the top bar for the two looks. Preparing uses 90 dp width and 8 dp padding, with
     * close after the content text. Running and result use 80 dp width and 4 dp padding, with
     * close after the countdown layout when that is visible, otherwise after the state text.
     * Callers must set startCountDownLayout visibility first.
     */
    private void adjustTopLayout(boolean preparePk) {
        if (preparePk) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLayout.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_90);
            topLayout.setLayoutParams(layoutParams);
            topLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_8), 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_8), 0);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            //内容文字在左侧
            buttonParams.addRule(RelativeLayout.END_OF, contentText.getId());
            closeButton.setLayoutParams(buttonParams);
            //非主播时内容居中
            if (!isHost) {
                RelativeLayout.LayoutParams relTopParam = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
                relTopParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentText.setLayoutParams(relTopParam);
            }
            pkStateText.setVisibility(View.GONE);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLayout.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_80);
            topLayout.setLayoutParams(layoutParams);
            topLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            // Reads the current visibility, which is why every caller sets startCountDownLayout
            // before calling adjustTopLayout(false).
            int pendingTimeViewId = startCountDownLayout.getVisibility() == View.VISIBLE ? startCountDownLayout.getId()
                    : pkStateText.getId();
            //关闭按钮排在倒计时或状态文字之后
            buttonParams.addRule(RelativeLayout.END_OF, pendingTimeViewId);
            closeButton.setLayoutParams(buttonParams);
        }
    }

    /**
     * 恢复 pk 运行 UI
     */
    private void restorePkRunning() {
        if (listener != null) listener.onAudioMuteChanged(isAgain);
        pkLayout.setVisibility(View.VISIBLE);
        setBgImage();
        closeButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        stateButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        countDownText.setTypeface(typeface);
        contentText.setVisibility(elapsedSeconds > 0 && pkState >= 1 ? View.GONE : View.VISIBLE);
        contentText.setText(activity.getString(R.string.pk_prepare_top_title));
        countDownText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        giftRankingLayout.setVisibility(View.VISIBLE);
        startCountDownLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
        adjustTopLayout(false);
        startStateIcon.setImageResource(R.drawable.ic_live_pk_top_state_pk);
        stateButton.setVisibility(View.GONE);
        //直接播放pk 开始动画
        if (elapsedSeconds < 3 && !isAgain) {
            pkAnimator.playPkStart();
        }
        updateRankListHeight();
        loadGiftRank();
    }

    /**
     * 显示结果 UI
     */
    private void showPunishment(int isWin) {
        //惩罚的
        rootView.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        giftRankingLayout.setVisibility(View.VISIBLE);
        startCountDownLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
        adjustTopLayout(false);
        topLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0,
                activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
        startStateIcon.setImageResource(R.drawable.ic_live_pk_top_state_punishment);
        pkAnimator.hideLightning();
        loadGiftRank();
        /*   0和1是胜负，2是平局*/
        if (isWin == 1) {
            //1 左胜 右负
            showResultState(1, false);
        } else if (isWin == 0) {
            //0 右胜 左负
            showResultState(1, true);
        } else if (isWin == 2) {
            //2 平局
            showResultState(0, true);
        }
    }

    /**
     * Puts the panel into the result phase. remainingSeconds is loaded with 360, and
     * syncPkTimeDelayed then shortens it by the time already past the PK's end and starts the
     * settlement countdown. The host gets the enabled "one more game" button.
     */
    private void showResultState(int resultType, boolean isWinnerSelf) {
        remainingSeconds = pkDurationSeconds;
        pkStateText.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        pkAnimator.hideLightning();
        startCountDownLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
        adjustTopLayout(false);
        contentText.setText(activity.getString(R.string.pk_prepare_top_title));
        topLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0,
                activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4), 0);
        startStateIcon.setImageResource(R.drawable.ic_live_pk_top_state_punishment);
        syncPkTimeDelayed();
        stateButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
        stateButton.setText(activity.getString(R.string.one_more_game));
        stateButton.setEnabled(true);
        stateButton.setBackgroundResource(R.drawable.ic_live_pk_again_btn);
        // A tie plays its own animation and returns before any win/lose animation or greying.
        if (resultType == 0) {
            pkAnimator.playTieAnimation();
            return;
        }
        // When true, the result animations play in this order, the cloud plays on the true side
        // and the left ("my") ranks are greyed; when false, the mirror set plays and the right
        // ranks are greyed.
        if (isWinnerSelf) {
            pkAnimator.playResultAnimation(true, true);
            pkAnimator.playResultAnimation(false, false);
            pkAnimator.playCloudAnimation(true);
            pkAnimator.grayscaleViews(myRankAvatars, myRankRings);
        } else {
            pkAnimator.playResultAnimation(false, true);
            pkAnimator.playResultAnimation(true, false);
            pkAnimator.playCloudAnimation(false);
            pkAnimator.grayscaleViews(otherRankAvatars, otherRankRings);
        }
    }

    /**
     * Settlement runs in two timers. For example, a 360 s settlement ends, 360 > 30, so it
     * restarts with 30 ticks shown as a tip; when those end, 30 is not above 30, so the panel
     * hides after 2 s. A finished PK timer in any other state shows the "settlement" label
     * instead.
     */
    private void onCountdownFinished() {
        if (pkState == 2) {
            //结算中
            if (remainingSeconds > endTipSeconds) {
                remainingSeconds = endTipSeconds;
                contentText.setVisibility(View.VISIBLE);
                startCountDownLayout.setVisibility(View.GONE);
                startPkCountdown();
                // Called after the layout visibility changes so the top bar uses the preparing
                // size for the tip text.
                adjustTopLayout(true);
            } else {
                // 使用 Handler 延迟隐藏 layoutPK
                handler.postDelayed(() -> hideIfIdle(), 2000);
            }
        } else {
            countDownText.setVisibility(View.GONE);
            startCountDownLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            pkStateText.setVisibility(View.VISIBLE);
            pkStateText.setText(activity.getString(R.string.live_pk_settlement));
            adjustTopLayout(false);
        }
    }

    /**
     * Runs from the 2 s delay after settlement; a rematch that began in the meantime keeps the
     * panel.
     */
    private void hideIfIdle() {
        if (isAgain) return;
        hideRewardPkUi();
    }

    /**
     * Tears the PK down to state 4. Timers are always disposed, but view and state work is skipped
     * when no PK is active or after onDestroy. Listeners are told the PK is hidden, the chat list
     * goes back below the message guideline, the relay stops, and scores and avatars return to
     * placeholders.
     */
    private void hideRewardPkUi() {
        disposeQuietly(readyDisposable);
        disposeQuietly(countdownDisposable);
        Logger.i("hideRewardPKUI====>" + pkActive);
        if (!pkActive || destroyed) return;
        bgImage.setImageDrawable(null);
        pkAnimator.reset();
        if (listener != null) {
            listener.onPkVisibilityChanged(-1);
            listener.onPkHidden();
        }
        pkLayout.setVisibility(View.GONE);
        countDownText.setTextColor(activity.getResources().getColor(R.color.white));
        countDownText.setShadowLayer(0f, 0f, 0f, activity.getResources().getColor(R.color.white));
        //恢复默认
        countDownText.setVisibility(View.GONE);
        stateButton.setText(activity.getString(R.string.pk_prepare_tips));
        stateButton.setBackgroundResource(R.drawable.ic_live_pk_prepare_btn);
        stateButton.setEnabled(true);
        pkStateText.setVisibility(View.GONE);
        startCountDownLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        giftRankingLayout.setVisibility(View.GONE);
        // Height 0 with top and bottom constraints lets the chat list fill the space between the
        // guideline and the bottom options again.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) chatRoomList.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.bottomToTop = R.id.constra_live_bottom_option;
        layoutParams.topToBottom = R.id.live_room_msg_gl;
        layoutParams.startToStart = ConstraintSet.PARENT_ID;
        chatRoomList.setLayoutParams(layoutParams);
        if (listener != null && pkActive) {
            listener.onPkUiHidden();
        }
        LiveManager.getInstance().getRtcEngine().stopChannelMediaRelay();
        progressView.setScores(0, 0);
        for (int i = 0; i < myRankAvatars.size(); i++) {
            // If the activity is finishing or destroyed, Glide cannot load into it, and the method
            // returns here before resetting counters, pkState, pkActive and isAgain.
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_live_pk_blue)).into(myRankAvatars.get(i));
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_live_pk_orange)).into(otherRankAvatars.get(i));
        }
        // Restores the 360 s default so the next onPkBegin is not ignored.
        remainingSeconds = defaultCountdownSeconds;
        elapsedSeconds = 0;
        pkState = 4;
        pkActive = false;
        isAgain = false;
        if (listener != null) listener.onPkStateChanged(4);
    }


    /**
     * Clears the previous result for a rematch while keeping the panel shown and pkActive set;
     * onPkPrepare calls it before showPreparePk, which then sets up the preparing look.
     */
    private void resetUiAfterAgain() {
        stateButton.setText(activity.getString(R.string.pk_prepare_tips));
        stateButton.setBackgroundResource(R.drawable.ic_live_pk_prepare_btn);
        stateButton.setEnabled(true);
        progressView.setVisibility(View.GONE);
        giftRankingLayout.setVisibility(View.GONE);
        startCountDownLayout.setVisibility(View.GONE);
        progressView.setScores(0, 0);
        countDownText.setTextColor(activity.getResources().getColor(R.color.white));
        countDownText.setShadowLayer(0f, 0f, 0f, activity.getResources().getColor(R.color.white));
        //恢复默认
        countDownText.setVisibility(View.GONE);
        for (int i = 0; i < myRankAvatars.size(); i++) {
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_live_pk_blue)).into(myRankAvatars.get(i));
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_live_pk_orange)).into(otherRankAvatars.get(i));
        }
        pkAnimator.reset();
        remainingSeconds = defaultCountdownSeconds;
        elapsedSeconds = 0;
        disposeQuietly(readyDisposable);
        disposeQuietly(countdownDisposable);
    }


    /**
     * 清理 UI 状态
     */
    private void resetUiForNewPk() {
        disposeQuietly(readyDisposable);
        disposeQuietly(countdownDisposable);
        pkAnimator.reset();
        if (listener != null)
            listener.onPkVisibilityChanged(-1);
        pkState = 4;
        countDownText.setTextColor(activity.getResources().getColor(R.color.white));
        countDownText.setShadowLayer(0f, 0f, 0f, activity.getResources().getColor(R.color.white));
        //恢复默认
        countDownText.setVisibility(View.GONE);
        stateButton.setText(activity.getString(R.string.pk_prepare_tips));
        stateButton.setBackgroundResource(R.drawable.ic_live_pk_prepare_btn);
        stateButton.setEnabled(true);
        startCountDownLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        giftRankingLayout.setVisibility(View.GONE);
        voiceButton.setImageResource(R.drawable.ic_live_pk_voice_open);
        progressView.setScores(0, 0);
        for (int i = 0; i < myRankAvatars.size(); i++) {
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_live_pk_blue)).into(myRankAvatars.get(i));
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_live_pk_orange)).into(otherRankAvatars.get(i));
        }
        remainingSeconds = defaultCountdownSeconds;
        elapsedSeconds = 0;
    }


    /**
     * Binds a pushed gift update: stores both sides, loads the avatars with a placeholder for
     * shadow entries (is_shadow 1) and animates the bar from the two totals through
     * rewardProgressTimer. Each rank list must have at most five entries, and total_coin must
     * parse as an int.
     */
    private void bindGiftRank(RewardPkGiftInfoBean.CurrentBean my,
                              RewardPkGiftInfoBean.OtherBean other) {
        this.myGiftInfo = my;
        this.otherGiftInfo = other;
        for (int i = 0; i < my.getRank_list().size(); i++) {
            RewardPkGiftInfoBean.CurrentBean.RankListBean rankInfo = my.getRank_list().get(i);
            Object avatar = rankInfo.getIs_shadow() == 1 ? (Object) Integer.valueOf(R.drawable.mysterious_person_white) : (Object) rankInfo.getAvatar();
            Glide.with(activity).load(avatar).into(myRankAvatars.get(i));
        }
        for (int i = 0; i < other.getRank_list().size(); i++) {
            RewardPkGiftInfoBean.OtherBean.RankListBeanX rank = other.getRank_list().get(i);
            Object avatar = rank.getIs_shadow() == 1 ? (Object) Integer.valueOf(R.drawable.mysterious_person_white)
                    : (Object) rank.getAvatar();
            Glide.with(activity).load(avatar).into(otherRankAvatars.get(i));
        }
        rewardProgressTimer.startProgress(Integer.parseInt(my.getTotal_coin()),
                Integer.parseInt(other.getTotal_coin()));
    }

    /**
     * Accepts null and already-disposed handles so callers can cancel without checks.
     */
    private void disposeQuietly(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

    /**
     * Opens the user card docked to the bottom at full width; tapping outside closes it.
     */
    private void showPkInviteDialog(String opponentUserId, boolean isSelf, boolean isOtherRank, boolean isOtherRoom) {
        UserCardDialog dialog = new UserCardDialog(activity, opponentUserId, roomKey, roomId,
                isHost, isSelf, isOtherRank, currentUserId, extraInfo, isOtherRoom);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * The return type is inferred from the assignment target, so a field of the wrong view type
     * fails with a ClassCastException at the call site.
     */
    public <T extends View> T findView(int viewId) {
        return rootView.findViewById(viewId);
    }


    /**
     * Starts the preparing phase and makes sure the opponent can be heard. A rematch (is_again 1)
     * resets the panel in place with no server call. A first PK sizes the chat list and fetches
     * the PK info, which loads the opponent and builds the layout.
     */
    public void onPkPrepare(PeerMessageData.PeerMessage message) {
        pkId = message.pkId;
        pkState = 0;
        if (listener != null)
            listener.onPkStateChanged(0);
        isAgain = message.is_again == 1;
        muteOpponentAudio(false);
        if (message.is_again == 1) {
            remainingSeconds = defaultCountdownSeconds;
            resetUiAfterAgain();
            showPreparePk();
        } else {
            updateRankListHeight();
            fetchPkInfo();
        }
    }

    /**
     * Marks the PK running from its start message. If a sync has already lowered remainingSeconds
     * below 360, the ready countdown is skipped; for example, with 270 left a repeated begin
     * message changes only pkStartTime and pkState.
     */
    public void onPkBegin(PeerMessageData.PeerMessage message) {
        Logger.i("start_time=> " + message.start_time);
        pkStartTime = message.start_time;
        pkState = 1;
        //倒计时已开始过时不再重复开始
        if (remainingSeconds < defaultCountdownSeconds) return;
        if (listener != null)
            listener.onPkStateChanged(1);
        startReadyCountdown();
    }

    /**
     * Round-trips the message's nested objects through Gson to turn them into the bean types
     * bindGiftRank expects.
     */
    public void onGiftInfoMessage(PeerMessageData.PeerMessage message) {
        String gsonCurrent = new Gson().toJson(message.getInfo().getCurrent());
        String gsonOther = new Gson().toJson(message.getInfo().getOther());
        myGiftInfo = new Gson().fromJson(gsonCurrent, RewardPkGiftInfoBean.CurrentBean.class);
        otherGiftInfo = new Gson().fromJson(gsonOther, RewardPkGiftInfoBean.OtherBean.class);
        bindGiftRank(myGiftInfo, otherGiftInfo);
    }


    /**
     * Enters the result state and shows the first matching entry. The current user winning gives
     * showResultState(1, false), another user winning gives (1, true), and a tie value of 2 gives
     * the tie. Entries that match none are skipped; if none match, the state stays 2 with no
     * result shown.
     */
    public void onPkResultMessage(PeerMessageData.PeerMessage message) {
        pkState = 2;
        remainingSeconds = pkDurationSeconds;
        if (listener != null)
            listener.onPkStateChanged(2);
        List<PeerMessageData.PeerMessage.PkResultBean> pkResult = message.getPk_result();
        for (int i = 0; i < pkResult.size(); i++) {
            int isWinner = pkResult.get(i).getIs_winner();
            String reward = pkResult.get(i).getUid();
            if (currentUserId.equals(reward) && isWinner == 1) {
                showResultState(1, false);
                break;
            } else if (!currentUserId.equals(reward) && isWinner == 1) {
                showResultState(1, true);
                break;
            } else if (isWinner == 2) {
                showResultState(0, true);
                break;
            }
        }
    }

    /**
     * Handles the PK end message. When is_again is 0 and the pkId matches, it hides the panel; if
     * the message's uid is another user and the type is 2 or 3, it first shows the win dialog (1
     * for type 2, 0 for type 3). A pkId mismatch returns before the opponent is muted.
     */
    public void fetchPkInfoEnd(PeerMessageData.PeerMessage message) {
        if (message.is_again == 0) {
            if (pkId != message.pkId) return;
            if (!currentUserId.equals(message.uid) && (message.type == 2 || message.type == 3)) {
                PersonalLivePKWinDialog.newInstance(
                        message.type == 2 ? 1 : 0).show(activity.getSupportFragmentManager(),
                        "PersonalLivePKWinDialog");
                hideRewardPkUi();
            } else if (!message.uid.equals(currentUserId)) {
                hideRewardPkUi();
            } else {
                hideRewardPkUi();
            }
        }
        muteOpponentAudio(true);
    }

    public void muteOpponentAudio(boolean mute) {
        // The long id is narrowed to int for the RTC call, so ids outside int range wrap.
        LiveManager.getInstance().getRtcEngine().muteRemoteAudioStream((int) opponentUniqueId, mute);
    }

    /**
     * Applies only mute messages addressed to the current user. When muted, the voice button shows
     * even for viewers, with the mute icon.
     */
    public void onMuteMessage(PeerMessageData.PeerMessage message) {
        if (message.uid.equals(currentUserId) && message.is_mute_opponent == 1) {
            muteOpponentAudio(true);
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setImageResource(R.drawable.ic_live_pk_voice_mute);
        } else if (message.uid.equals(currentUserId) && message.is_mute_opponent == 0) {
            muteOpponentAudio(false);
            voiceButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
            voiceButton.setImageResource(R.drawable.ic_live_pk_voice_open);
        }
    }


    /**
     * Stores the pkId, then handles rematch invitations. A host who did not send it, with status
     * 1, gets a confirm: accepting sets state 3 and replies "1", declining replies "2". The host
     * who sent it sees a refusal toast for status 2.
     */
    public void onPkInviteMessage(PeerMessageData.PeerMessage message) {
        pkId = message.pkId;
        if (!currentUserId.equals(message.click_uid)
                && isHost && message.status == 1) {
            BaseAlertDialog dialog = new BaseAlertDialog(activity, activity.getString(R.string.pk_again_content));
            dialog.setListener(new BaseAlertDialog.AlertClickListener() {
                @Override
                public void onPositiveClick() {
                    pkState = 3;
                    sendInvite("1");
                }

                @Override
                public void onNegativeClick() {
                    sendInvite("2");
                }
            });
            dialog.show();
        } else if (currentUserId.equals(message.click_uid) && message.status == 2
                && isHost) {
            ToastUtils.show((Object) activity.getString(R.string.refuse_pk_invite));
        }
    }


    /**
     * Applies a full PK snapshot. A snapshot whose derived state equals pkState changes nothing
     * beyond the ids and start time. pkState is assigned after syncTimeStamp is called but before
     * its callback runs, so the callback reads the new state.
     */
    public void onPkInfoSync(PeerMessageData.PeerMessage message, boolean fromPeer) {
        PeerMessageData.PeerMessage.PKInfoBean info = message.getPkInfo();
        fromSync = fromPeer;
        if (info == null) return;
        opponentUniqueId = info.getOther_info().getUnique_id();
        opponentUserId = info.getOther_info().getUser_id();
        pkStartTime = info.getStart_time();
        int callReady = info.getIs_ready();
        pkId = info.getPk_id();
        // Ready with a start time gives 1; ready with start time 0, or not ready, gives 0. Server
        // status 3 overrides this with 2, and status 4 tears down instead.
        int tmpPkState = callReady == 1 && pkStartTime > 0 ? 1 : 0;
        if (info.getStatus() == 3) {
            tmpPkState = 2;
            winnerResult = info.getIs_winner();
        } else if (info.getStatus() == 4) {
            hideRewardPkUi();
            return;
        }
        //一致的状态
        if (pkState == tmpPkState) {
            return;
        }
        Logger.d("状态不同校准时间处理对应UI  pkState=>" + tmpPkState + "    mPkState=>" + pkState);
        if (pkStartTime == 0) {
            loadOpponent(opponentUniqueId, opponentUserId);
            showPreparePk();
        } else if (pkStartTime > 0) {
            syncTimeStamp();
        }
        pkState = tmpPkState;
        pkActive = true;
        if (info.getIs_mute_opponent() == 1) {
            muteOpponentAudio(true);
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setImageResource(R.drawable.ic_live_pk_voice_mute);
        } else if (info.getIs_mute_opponent() == 0) {
            muteOpponentAudio(false);
            voiceButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
            voiceButton.setImageResource(R.drawable.ic_live_pk_voice_open);
        }
        // Only a host that fetched this snapshot itself starts the relay, from the snapshot's own
        // channel (uid 0) to the opponent's channel under this host's uid.
        if (!fromPeer && isHost) {
            ChannelMediaRelayConfiguration relayConfig = new ChannelMediaRelayConfiguration();
            ChannelMediaInfo srcInfo = new ChannelMediaInfo(info.getChannel_name(),
                    info.getOther_info().getSrc_rtc_token(), 0);
            ChannelMediaInfo destInfo = new ChannelMediaInfo(info.getOther_info().getChannel_name(),
                    info.getOther_info().getDest_rtc_token(), (int) agoraUid);
            relayConfig.setSrcChannelInfo(srcInfo);
            relayConfig.setDestChannelInfo(info.getOther_info().getChannel_name(), destInfo);
            LiveManager.getInstance().getRtcEngine().startChannelMediaRelay(relayConfig);
        }
    }

    /**
     * Fits the chat list between the progress anchor and the bottom options: an anchor at y 900
     * and bottom options at y 1500 give a 600 px list.
     */
    private void updateRankListHeight() {
        int[] progress = new int[2];
        int[] bottomLocation = new int[2];
        progressLocation.getLocationOnScreen(progress);
        bottomOptionLayout.getLocationOnScreen(bottomLocation);
        int height = bottomLocation[1] - progress[1];
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) chatRoomList.getLayoutParams();
        layoutParams.height = height;
        layoutParams.topToBottom = R.id.live_gift_progress;
        layoutParams.bottomToTop = R.id.constra_live_bottom_option;
        layoutParams.startToStart = ConstraintSet.PARENT_ID;
        chatRoomList.setLayoutParams(layoutParams);
        if (listener != null) listener.onRankLayoutUpdated();
    }

    /**
     * Retry step for fetchPkInfo, posted every 2 s after a failed fetch.
     */
    private class PkRefreshTask implements Runnable {
        @Override
        public void run() {
            fetchPkInfo();
        }
    }

    /**
     * Loads the PK from the server and stops any pending retry on success. Viewers derive pkState,
     * build the prepare or synced running UI, then apply the status override and mute state. Hosts
     * only start the relay. Error code 60100 ends the retries; any other error retries after 2 s.
     */
    public void fetchPkInfo() {
        pkApi.getPkInfo(roomId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                pkInfo = (LivePKInfoBean) data;
                if (pkInfo == null) return;
                handler.removeCallbacks(refreshTask);
                pkActive = true;
                opponentUniqueId = pkInfo.getOther_info().getUnique_id();
                opponentUserId = pkInfo.getOther_info().getUser_id();
                pkStartTime = pkInfo.getStart_time();
                pkId = pkInfo.getPk_id();
                if (listener != null) listener.onPkIdChanged(pkId);
                if (!isHost) {
                    int callReady = pkInfo.getIs_ready();
                    loadOpponent(opponentUniqueId, opponentUserId);
                    //房主已启动pk
                    if (callReady == 1 && pkInfo.getStart_time() > 0) {
                        pkState = 1;
                        syncTimeStamp();
                    } else if (callReady == 1 && pkInfo.getStart_time() == 0) {
                        pkState = 0;
                        showPreparePk();
                    } else {
                        pkState = 0;
                        showPreparePk();
                    }
                    // This override comes after the UI call above; the syncTimeStamp callback runs
                    // later and so sees state 2 here.
                    if (pkInfo.getStatus() == 3) {
                        pkState = 2;
                        winnerResult = pkInfo.getIs_winner();
                    } else if (pkInfo.getStatus() == 4) {
                        hideRewardPkUi();
                        return;
                    }
                    if (listener != null) listener.onPkStateChanged(pkState);

                    if (pkInfo.getIs_mute_opponent() == 1) {
                        voiceButton.setVisibility(View.VISIBLE);
                        voiceButton.setImageResource(R.drawable.ic_live_pk_voice_mute);
                    } else {
                        voiceButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
                        voiceButton.setImageResource(R.drawable.ic_live_pk_voice_open);
                    }
                    if (pkInfo.getIs_mute_opponent() == 1) {
                        muteOpponentAudio(true);
                    } else if (pkInfo.getIs_mute_opponent() == 0) {
                        muteOpponentAudio(false);
                    }
                }
                if (isHost) {
                    startRelay(pkInfo);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (e.getCode() == 60100) {
                    return;
                }
                handler.postDelayed(refreshTask, 2000);
            }
        });
    }

    /**
     * Restores the PK after the screen comes back. An empty response tears down. A new opponent
     * resets the panel first. pkStartTime 0 or more always triggers a time sync, and that callback
     * uses the final pkState set below. skipRelayInit keeps an existing relay from being
     * restarted.
     */
    public void fetchPkInfoAndRestore(boolean skipRelayInit) {
        //获取PkInfo
        pkApi.getPkInfo(roomId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                LivePKInfoBean info = (LivePKInfoBean) data;
                if (info == null) {
                    hideRewardPkUi();
                    return;
                }
                pkInfo = info;
                pkActive = true;
                pkId = info.getPk_id();
                if (listener != null) listener.onPkIdChanged(pkId);
                if (opponentUniqueId == 0 || opponentUserId == null) {
                    long uniqueId = info.getOther_info().getUnique_id();
                    String otherUserId = info.getOther_info().getUser_id();
                    loadOpponent(uniqueId, otherUserId);

                } else if (opponentUniqueId != 0 && opponentUserId != null) {
                    long uniqueId = info.getOther_info().getUnique_id();
                    String otherUserId = info.getOther_info().getUser_id();
                    /**当对方不是原来的主播时重新校准**/
                    if (uniqueId != opponentUniqueId && !otherUserId.equals(opponentUserId)) {
                        resetUiForNewPk();
                        loadOpponent(uniqueId, otherUserId);
                    }
                }
                opponentUniqueId = info.getOther_info().getUnique_id();
                opponentUserId = info.getOther_info().getUser_id();
                pkStartTime = info.getStart_time();
                int callReady = info.getIs_ready();
                pkId = info.getPk_id();
                if (pkStartTime >= 0) {
                    syncTimeStamp();
                }
                //房主已启动pk
                if (callReady == 1 && pkStartTime > 0) {
                    pkState = 1;

                } else {
                    pkState = 0;
                }
                if (info.getStatus() == 3) {
                    pkState = 2;
                    winnerResult = info.getIs_winner();
                } else if (info.getStatus() == 4) {
                    hideRewardPkUi();
                    return;
                }
                if (listener != null) listener.onPkStateChanged(pkState);

                if (info.getIs_mute_opponent() == 1) {
                    muteOpponentAudio(true);
                    voiceButton.setVisibility(View.VISIBLE);
                    voiceButton.setImageResource(R.drawable.ic_live_pk_voice_mute);
                } else if (info.getIs_mute_opponent() == 0) {
                    muteOpponentAudio(false);
                    voiceButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
                    voiceButton.setImageResource(R.drawable.ic_live_pk_voice_open);
                }
                /**重新开启连麦*/
                if (!skipRelayInit && isHost) {
                    startRelay(info);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Only error code 602000 tears the panel down; other errors leave the current UI
                // as it is.
                if (e.getCode() == 602000) {
                    hideRewardPkUi();
                }
            }
        });
    }

    /**
     * Relays this room's channel (source uid 0) into the opponent's channel with the destination
     * token, joining as agoraUid; both tokens come from the fetched opponent info.
     */
    private void startRelay(LivePKInfoBean info) {
        ChannelMediaRelayConfiguration relayConfig = new ChannelMediaRelayConfiguration();
        ChannelMediaInfo srcInfo = new ChannelMediaInfo(channelName, info.getOther_info().getSrc_rtc_token(), 0);
        ChannelMediaInfo destInfo = new ChannelMediaInfo(info.getOther_info().getChannel_name(),
                info.getOther_info().getDest_rtc_token(), (int) agoraUid);

        relayConfig.setSrcChannelInfo(srcInfo);
        relayConfig.setDestChannelInfo(info.getOther_info().getChannel_name(), destInfo);
        LiveManager.getInstance().getRtcEngine().startChannelMediaRelay(relayConfig);
    }


    /**
     * Fetches the opponent's name and avatar for the header and reports the new opponent to the
     * listener right away, without waiting for the fetch.
     */
    private void loadOpponent(long uniqueId, String userId) {
        loadOpponentDetail(uniqueId);
        if (listener != null) listener.onOpponentChanged(userId, uniqueId);
    }

    /**
     * Names longer than 4 characters are cut with "...". The loop rewrites the text on every pass,
     * so the last pass (index 3) decides: 5 characters are kept when StreamUtils flags the 4th
     * character, otherwise 4. A length above 4 makes substring(0, 5) valid.
     */
    private void loadOpponentDetail(long uniqueId) {
        pkApi.getUserDetail(uniqueId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                UserDetailBean bean = (UserDetailBean) data;
                String showName = bean.getName();
                if (showName.length() > 4) {
                    String tmpStr = showName.substring(0, 4);
                    for (int i = 0; i < tmpStr.length(); i++) {
                        char ch = tmpStr.charAt(i);
                        boolean isCh = StreamUtils.isInvalidChar(ch);
                        if (isCh && i == 3) {
                            anchorNameText.setText(showName.substring(0, 5) + "...");
                        } else {
                            anchorNameText.setText(showName.substring(0, 4) + "...");
                        }
                    }
                } else {
                    anchorNameText.setText(showName);
                }
                Glide.with(activity).load(bean.getAvatar()).into(anchorAvatar);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    public long getPkStartTime() {
        return pkStartTime;
    }

    /**
     * -1 (never started) and 4 (torn down) count as not in progress; 0 to 3 count as in progress.
     */
    public boolean isPkInProgress() {
        return 4 > pkState && pkState >= 0;
    }

    /**
     * Rebuilds the preparing panel for the stored opponent without asking the server.
     */
    public void resumePk() {
        loadOpponent(opponentUniqueId, opponentUserId);
        showPreparePk();
    }

    /**
     * Clearing pkActive makes a later hideRewardPkUi skip its view teardown.
     */
    public void resetFlags() {
        pkActive = false;
        fromSync = false;
    }

    /** Marks the PK as running or stopped, e.g. after a reconnect or when the media relay fails. */
    public void setPkRunning(boolean running) {
        pkActive = running;
    }


    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        disposeQuietly(readyDisposable);
        disposeQuietly(countdownDisposable);
        destroyed = true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Replaces only the stored fields; views already shown, such as the voice button's visibility,
     * change only when the next state routine runs.
     */
    public void updateConfig(boolean isHost, String currentUserId, long agoraUid,
                             int roomId, String roomKey, String channelName, String extraInfo) {
        this.isHost = isHost;
        this.currentUserId = currentUserId;
        this.agoraUid = agoraUid;
        this.roomId = roomId;
        this.roomKey = roomKey;
        this.channelName = channelName;
        this.extraInfo = extraInfo;
    }

    /**
     * Fades the state button, rank row and progress bar together over the given duration.
     */
    public void setGiftViewsVisible(boolean visible, int duration) {
        KeyboardUtils2.fadeView(visible, duration, stateButton, false);
        KeyboardUtils2.fadeView(visible, duration, giftRankingLayout, false);
        KeyboardUtils2.fadeView(visible, duration, progressView, false);
    }

    //监听pk的状态
    public void setPkListener(PkStateListener listener) {
        this.listener = listener;
    }


    /**
     * Callbacks from the PK flow. onPkStateChanged receives 0, 1, 2 or 4 from this class,
     * onPkVisibilityChanged always receives -1, and onAudioMuteChanged receives the rematch flag.
     */
    public interface PkStateListener {

        void onPkIdChanged(int pkId);

        void onPkVisibilityChanged(int pkState);

        void onPkStateChanged(int pkState);

        void onOpponentChanged(String userId, long uniqueId);

        void onAudioMuteChanged(boolean isAgain);


        void onRankLayoutUpdated();

        void onPkHidden();

        void onPkUiHidden();
    }

}
