/*
 * Runs one speed match search screen: it starts a timeout, background playback and an animated dot
 * suffix. It ends the search on timeout, on user exit, on an incoming video call invite, or when
 * the current invite is marked invalid. Match type, id and expiry come from the "video_match_data"
 * argument and are replaced by each successful start request. matchId, expiredMillis, startTime
 * and reportEnabled are shared by start, stop, finish and the cancel report. When a match id is
 * held, stopMatch ends the match on the server before finishMatch changes the screen.
 */
package com.calvevik.date.main.home.recommend;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSON;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.main.home.recommend.viewmodel.SpeedMatchModel;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.SingleMsgDialogFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

public class SpeedMatchFragment extends BaseDataFragment {

    private TextView backHomeTv;
    private TextView continueTv;
    private TextView stateTv;
    private TextView stateSuffixTv;
    private FrameLayout danmuContainer;

    /**
     * 1 means voice and any other value means video, as used for the title.
     */
    private int mediaType;
    private String matchId;
    private SpeedMatchModel speedMatchModel;
    // 60 秒
    private long expiredMillis = 60 * 1000;
    /**
     * Set when a search starts; reportCancelMatch measures the elapsed time from it.
     */
    private long startTime;

    /**
     * True while a search is running; finishMatch clears it so that exiting after a finished
     * search sends no cancel report.
     */
    private boolean reportEnabled = true;

    /**
     * Fires after expiredMillis and ends the search but keeps the page; it does nothing once the
     * view is destroyed.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewDestroyed) {
                return;
            }
            finishMatch(false);
        }
    };
    private ValueAnimator dotAnimator;

    public static SpeedMatchFragment tryLoad(Bundle options) {
        SpeedMatchFragment instance = new SpeedMatchFragment();
        instance.setArguments(options);
        return instance;
    }

    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        // The model takes mediaType when it is built, so parseArguments must already have filled
        // it in.
        if (speedMatchModel == null) {
            speedMatchModel = new SpeedMatchModel(this, mediaType);
        }
        List<LifecycleObserver> observers = new ArrayList<>(1);
        observers.add(speedMatchModel);
        return observers;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        // The bundle must carry this parcelable, since its fields are read without a null check.
        SpeedMatchMsg speedMatchMsg = arguments.getParcelable("video_match_data");
        mediaType = speedMatchMsg.mediaType;
        matchId = speedMatchMsg.matchId;
        // Expiry arrives in seconds; multiplying by 1000L gives milliseconds as a long, so 30
        // becomes 30000.
        expiredMillis = speedMatchMsg.expiredTime * 1000L;
    }

    @Override
    protected void exitPage() {
        // Confirming reports a cancel if a search is still running, then stops the match with
        // finish true. That closes the host activity once the server stop succeeds, or at once
        // when no match id is held.
        SingleMsgDialogFragment exitDlg = SingleMsgDialogFragment.newInstanceWithBackgrounds(getString(R.string.speed_match_back_home_hint), false,
                R.drawable.shape_dark_round_btn_bg, R.drawable.shape_light_blue_yellow_round_btn_bg);
        exitDlg.setConfirmText(getString(R.string.confirm));
        exitDlg.setCancelText(getString(R.string.cancel));
        exitDlg.setMessageColor(getResources().getColor(R.color.color_BCBCC4));
        exitDlg.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                if (reportEnabled) {
                    reportCancelMatch();
                }
                exitDlg.dismiss();
                stopMatch(true);
            }

            @Override
            public void onCancel() {
                exitDlg.dismiss();
            }
        });
        exitDlg.show(getChildFragmentManager(), "SingleMsgDialogFragment");
    }

    private void reportCancelMatch() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        // No report is sent without a signed-in user.
        if (userInfo == null) {
            return;
        }
        // Elapsed time is rounded and compared with expiredMillis / 1000, so it is taken as
        // seconds. For example, 12 against a 60-second expiry is reported as 12, while any value
        // past the expiry is dropped.
        long timeDiff = System.currentTimeMillis() - startTime;
        long roundTimeDiff = TimeFormatUtil.roundToSeconds(timeDiff);
        if (roundTimeDiff <= expiredMillis / 1000) {
            AnalyticsTracker.trackCancelMatch(userInfo.getId(), userInfo.getName(), userInfo.getSex(), mediaType, (int) roundTimeDiff);
        }

    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_speed_match_layout);
    }

    @Override
    protected void onContentReady() {
        // The top bar is made transparent with an empty title, so the full-screen background shows
        // through.
        initTopBarViews();
        StatusBarUtils.fitStatusBarHeight(requireContext(), findView(R.id.top_bar_rl));
        findView(R.id.top_bar_container_fl).setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent));
        setTopBarBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent));
        setTopBarTitle("");
        setTopBarLeftIconResource(R.drawable.back_black);
        Glide.with(this).asDrawable()
                .load(R.drawable.speed_match_bg).into((ImageView) findView(R.id.speed_match_bg_iv));
        Glide.with(this).asDrawable()
                .load(R.drawable.speed_match_wave_bg).into((ImageView) findView(R.id.speed_match_wave_bg_iv));
        TextView titleTv = (TextView) findView(R.id.speed_match_title_tv);
        // mediaType 1 gives the voice title; every other value gives the video title.
        titleTv.setText(mediaType == 1 ? getString(R.string.voice_match) : getString(R.string.video_match));
        danmuContainer = (FrameLayout) findView(R.id.danmu_container_fl);
        continueTv = (TextView) findView(R.id.speed_match_continue_tv);
        backHomeTv = (TextView) findView(R.id.back_home_tv);
        stateTv = (TextView) findView(R.id.speed_match_state_tv);
        stateSuffixTv = (TextView) findView(R.id.speed_match_state_suffix_tv);
        continueTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Continue asks the server for a new match instead of resuming the old one.
                startMatch();
            }
        });
        backHomeTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Back to home goes through the same confirmation dialog as exitPage.
                exitPage();
            }
        });
        if (speedMatchModel != null) {
            speedMatchModel.bindViews(rootView);
        }
    }

    /**
     * true shows the searching hint with the dot suffix and hides both buttons; INVISIBLE keeps
     * their space, so the layout does not shift. false shows the stopped hint and both buttons.
     */
    public void showMatchingState(boolean enable) {
        if (enable) {
            stateTv.setText(getString(R.string.speed_match_hint));
            stateSuffixTv.setVisibility(View.VISIBLE);
            stateTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_333333));
            backHomeTv.setVisibility(View.INVISIBLE);
            continueTv.setVisibility(View.INVISIBLE);
        } else {
            stateTv.setText(getString(R.string.speed_match_stop_hint));
            stateSuffixTv.setVisibility(View.GONE);
            stateTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_BCBCC4));
            backHomeTv.setVisibility(View.VISIBLE);
            continueTv.setVisibility(View.VISIBLE);
        }
    }

    public void startMatch() {
        // The request carries the media type and the access token.
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.anchorUrl(ApiUrls.userMatchUserPath))
                .addParam("mediaType", String.valueOf(mediaType))
                .addParam("access_token", UserSession.getInstance().getAccessToken());
        LiveData<LiveDataRespData<CommonBean>> liveData = request.requestLiveData(CommonBean.class, true);
        // A null LiveData means nothing happens and the screen stays as it is.
        if (liveData != null) {
            liveData.observe(this, new androidx.lifecycle.Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> response) {
                    onStartMatchResult(response);
                }

                private void onStartMatchResult(LiveDataRespData<CommonBean> response) {
                    if (response.success) {
                        CommonBean commonBean = response.mData;
                        if (commonBean != null) {
                            // A success with no body keeps the previous match id and expiry.
                            matchId = commonBean.matchId;
                            Logger.info("start match===========>" + matchId);
                            expiredMillis = commonBean.expiredTime * 1000L;
                        }
                        // The timeout is rearmed before startTime and reportEnabled are reset for
                        // the new search.
                        startMatchTimer();
                        reportEnabled = true;
                        startTime = System.currentTimeMillis();
                    } else {
                        // On failure, playback stops, the stopped state returns and the error
                        // message is shown.
                        speedMatchModel.stopPlayback();
                        showMatchingState(false);
                        ToastUtils.show(response.mException.getMessage());
                    }
                }
            });
        }
    }

    private void startMatchTimer() {
        // Removing first means only one timeout is ever pending, even when a search restarts.
        continueTv.removeCallbacks(timeoutRunnable);
        // Posting through the view needs continueTv, so this can run only after onContentReady.
        continueTv.postDelayed(timeoutRunnable, expiredMillis);
        showMatchingState(true);
        speedMatchModel.startPlayback();
        startDotAnimation();
    }

    public void stopMatch(final boolean finish) {
        // Cancelling the timeout first keeps it from firing while the stop request is in flight.
        if (continueTv != null) {
            continueTv.removeCallbacks(timeoutRunnable);
        }
        // 没有匹配 ID 时直接本地关闭
        if (TextUtils.isEmpty(matchId)) {
            finishMatch(finish);
            return;
        }
        // The server stop is sent only when a match id is held; finish is carried through to
        // finishMatch.
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.anchorUrl(ApiUrls.userMatchStopPath))
                .addParam("matchId", matchId)
                .addParam("access_token", UserSession.getInstance().getAccessToken());
        LiveData<LiveDataRespData<CommonBean>> liveData = request.requestLiveData(CommonBean.class, true);
        if (liveData != null) {
            liveData.observe(this, new androidx.lifecycle.Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> response) {
                    onStopMatchResult(response);
                }

                private void onStopMatchResult(LiveDataRespData<CommonBean> response) {
                    if (response.success) {
                        // Clearing the id makes a later stop finish locally and keeps invite
                        // updates from matching this search.
                        matchId = null;
                        finishMatch(finish);
                    } else {
                        // On failure only the message is shown, and the screen keeps its current
                        // state.
                        ToastUtils.show(response.mException.getMessage());
                    }
                }
            });
        }

    }

    private void startDotAnimation() {
        // Built once and reused; calling start again plays the existing animator from the
        // beginning.
        if (dotAnimator == null) {
            // Counts 0 to 4 over 1.5 seconds, repeating. Values 0 to 3 map to no dots up to three
            // dots, and 4, reached only at the end of a cycle, falls to the empty suffix.
            dotAnimator = ValueAnimator.ofInt(0, 4);
            dotAnimator.setDuration(1500);
            dotAnimator.setRepeatMode(ValueAnimator.RESTART);
            dotAnimator.setInterpolator(new LinearInterpolator());
            dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (int) animation.getAnimatedValue();
                    String dotSuffix = "";
                    if (currentValue == 3) {
                        dotSuffix = "...";
                    } else if (currentValue == 2) {
                        dotSuffix = "..";
                    } else if (currentValue == 1) {
                        dotSuffix = ".";
                    } else {
                        dotSuffix = "";
                    }
                    stateSuffixTv.setText(dotSuffix);
                }
            });
        }
        dotAnimator.start();
    }

    private void pauseDotAnimation() {
        if (dotAnimator != null) {
            dotAnimator.pause();
        }
    }

    private void cancelDotAnimation() {
        if (dotAnimator != null) {
            // Nulling it makes the next start build a new animator.
            dotAnimator.cancel();
            dotAnimator = null;
        }
    }

    private void finishMatch(boolean finish) {
        reportEnabled = false;
        pauseDotAnimation();
        continueTv.removeCallbacks(timeoutRunnable);
        // finish true stops playback and closes the host activity; false stops playback and shows
        // the stopped state with the continue and back buttons.
        if (finish) {
            speedMatchModel.stopPlayback();
            finishHostActivity();
        } else {
            speedMatchModel.stopPlayback();
            showMatchingState(false);
        }

    }

    @Override
    protected void initData() {
        // The first search starts as soon as data loads, using the expiry from the arguments.
        startTime = System.currentTimeMillis();
        startMatchTimer();
        // Registers for custom notifications; onDestroy unregisters the same observer instance.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
        LiveFloatingManager.getInstance().getInviteLiveData().observe(this, new androidx.lifecycle.Observer<SpeedMatchInviteMsg>() {
            @Override
            public void onChanged(SpeedMatchInviteMsg speedMatchInviteMsg) {
                onInviteChanged(speedMatchInviteMsg);
            }

            public void onInviteChanged(SpeedMatchInviteMsg speedMatchInviteMsg) {
                // Only an invalid invite for the current match id counts. The search then stops on
                // the server and the page stays open.
                if (speedMatchInviteMsg != null && !speedMatchInviteMsg.isValid &&
                        !TextUtils.isEmpty(matchId) && matchId.equals(speedMatchInviteMsg.matchId)) {
                    stopMatch(false);
                }
            }
        });

    }

    /**
     * 收到视频通话邀请时结束匹配并关闭页面
     */
    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        public void onEvent(CustomNotification message) {
            onNotification(message);
        }

        public void onNotification(CustomNotification message) {
            // Messages are ignored once the fragment is detached or its view is destroyed.
            if (message != null && !isDetached() && !viewDestroyed) {
                String content = message.getContent();
                Logger.debug(" = " + content + ": sessionId=" + message.getSessionId() + "; fromAccount=" + message.getFromAccount());
                // The content is parsed as JSON, and its id field is compared with the video call
                // invite code.
                int type = JSON.parseObject(content).getIntValue("id");
                if (type == PushMicNotificationType.VIDEO_CALL_INVITE.getCode()) {
                    stopMatch(true);
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing false with the same instance undoes the registration made in initData.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        pauseDotAnimation();
        // The animator is also cancelled and dropped, so its listener no longer updates the text
        // view.
        cancelDotAnimation();
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

}
