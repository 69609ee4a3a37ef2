/*
 * Shows an incoming call invite panel that slides down from the top of an activity, fed by two
 * LiveData streams from LiveFloatingManager. The speed-match stream, observed only between
 * onResume and onPause, supplies new invites: matchObserver stores the message and showInvite
 * animates the panel in, after which a ringtone plays and a 70-second auto-dismiss is scheduled.
 * The invite stream, observed from construction to onDestroy, carries cancel messages that close a
 * matching panel. Hang-up, slide-up, back, timeout and onStop all go through cancelOrDismiss,
 * which decides whether a cancel request is sent before dismissWithAnimation. Answer checks
 * permissions and then starts a call or opens a recharge dialog. The inviteMsg, animating and
 * requesting fields decide which of these actions may run at any moment.
 */
package com.calvevik.date.main.plugin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

/**
 * 速配邀请弹框
 */
public class SpeedMatchInvitePlugin extends PanelPluginLayout {

    /**
     * Used to attach the panel, request runtime permissions, start calls and host the recharge
     * dialog.
     */
    @NonNull private final FragmentActivity activity;
    /**
     * The invite on screen; set by matchObserver, cleared at the start of dismissWithAnimation,
     * and checked by most handlers so late clicks and callbacks do nothing.
     */
    private SpeedMatchMsg inviteMsg;
    private final int statusBarHeight;
    /**
     * True while a cancel request is in flight; it blocks the hang-up and answer clicks and makes
     * isCancelable consume back presses without dismissing.
     */
    private boolean requesting;
    /**
     * True while the show or hide animation runs; clicks are ignored and matchObserver accepts no
     * new invite.
     */
    private boolean animating;

    /**
     * The invite stream is observed with observeForever, so cancel messages arrive regardless of
     * lifecycle state; the observer is removed only in onDestroy.
     */
    public SpeedMatchInvitePlugin(@NonNull FragmentActivity activity) {
        this.activity = activity;
        statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        Logger.debug("observeForever=========>");
        LiveFloatingManager.getInstance().getInviteLiveData().observeForever(inviteObserver);
    }

    @Override
    protected void setupViews() {
        // Places the panel just below the status bar; this relies on the root view's layout params
        // being FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        rootView.setLayoutParams(layoutParams);

        rootView.setClickable(true);
        SlideLayout slideContainer = (SlideLayout) findViewById(R.id.slide_container);
        slideContainer.setOnSlideEvent(new SlideLayout.SlideEventListener() {

            @Override
            public void onSlideMove(int dy) {
                // Keeps the panel from moving below its resting place: dy = 30 (finger moved up 30
                // px) gives ty = -30 and lifts the panel by 30 px, while dy = -20 gives ty = 20,
                // which is clamped to 0.
                int ty = -dy;
                ty = (rootView.getTranslationY() == 0 && dy < 0) ? 0 : (ty > 0 ? 0 : ty);
                rootView.setTranslationY(ty);
            }

            @Override
            public void onSlideEnd() {
                // Any upward offset left when the finger lifts closes the panel by sliding it out;
                // a drag that ends exactly at 0 leaves it open.
                if (rootView.getTranslationY() != 0) {
                    cancelOrDismiss(true);
                }
            }
        });

        RoundedImageView avatarRiv = (RoundedImageView) findViewById(R.id.item_avatar_riv);
        TextView nicknameTv = (TextView) findViewById(R.id.item_nickname_tv);
        TextView typeTv = (TextView) findViewById(R.id.item_speed_match_type_tv);
        TextView minutePriceTv = (TextView) findViewById(R.id.item_call_price_tv);
        ImageButton hangUpBtn = (ImageButton) findViewById(R.id.item_hang_up_ibt);
        ImageButton answerBtn = (ImageButton) findViewById(R.id.item_answer_ibt);
        TextView ageTv = (TextView) findView(rootView, R.id.user_age_tv);
        ImageView sexIv = (ImageView) findView(rootView, R.id.iv_user_sex);

        // Views are bound only when an invite is present; otherwise the buttons get no listeners.
        if (inviteMsg != null) {
            Glide.with(rootView).load(inviteMsg.avatar).placeholder(R.drawable.icon_user_default_avatar)
                    .into(avatarRiv);
            nicknameTv.setText(inviteMsg.nick_name);
            String priceText;
            // Female users see the coin value formatted into a string resource; everyone else sees
            // the coin value followed by a per-minute suffix.
            if (UserSession.getInstance().isFemale()) {
                priceText = context.getString(R.string.female_flower_minute, inviteMsg.coin);
            } else {
                priceText = inviteMsg.coin + context.getString(R.string.flower_minute);
            }
            minutePriceTv.setText(priceText);
            bindSexAndAge(inviteMsg.age, inviteMsg.sex, sexIv, ageTv);
            if (inviteMsg.mediaType == 2) { //视频通话
                typeTv.setText(context.getString(R.string.invite_to_video_call));
                answerBtn.setImageResource(R.drawable.icon_match_video_call);
            } else { //语音
                typeTv.setText(context.getString(R.string.invite_to_voice_call));
                answerBtn.setImageResource(R.drawable.icon_match_answer);
            }
            // This runs after the media-type branch, so for non-speed-match invites it overrides
            // the type text while the answer icon still follows the media type.
            if (!inviteMsg.isSpeedMatchInvite()) {
                typeTv.setText(context.getString(R.string.invite_to_first_call));
            }
            hangUpBtn.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    if (animating) {
                        return;
                    }
                    // Hang-up is ignored while a cancel request is pending, so a second cancel is
                    // not sent.
                    if (inviteMsg != null && !requesting) {
                        dismiss();
                    }
                }
            });

            answerBtn.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    if (animating) {
                        return;
                    }
                    if (inviteMsg != null && !requesting) {
                        // The camera permission is requested only when mediaType is 2.
                        checkPermissionsAndCall(inviteMsg.mediaType == 2);
                    }
                }
            });
        }
    }

    /**
     * An age of 0 means no age is shown: only the sex icon appears. Otherwise the age text appears
     * on a background chosen by sex. Sex values other than 1 or 2 leave the background or icon as
     * it was.
     */
    private void bindSexAndAge(int age, int sex, ImageView sexIv, TextView ageTv) {
        //年龄，性别
        if (age != 0) {
            ageTv.setVisibility(View.VISIBLE);
            sexIv.setVisibility(View.GONE);

            if (sex == 1) {
                ageTv.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ageTv.setSelected(false);
            } else if (sex == 2) {
                ageTv.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ageTv.setSelected(true);
            }
            ageTv.setText(String.valueOf(age));
        } else {
            ageTv.setVisibility(View.GONE);
            sexIv.setVisibility(View.VISIBLE);
            if (sex == 1) {
                sexIv.setImageResource(R.drawable.sex_male_with_background);
            } else if (sex == 2) {
                sexIv.setImageResource(R.drawable.sex_female_with_background);
            }
        }
    }

    /**
     * Unlike a bare cancelOrDismiss, this also clears the match-pop flag right away;
     * dismissWithAnimation clears it again when its animation finishes.
     */
    private void dismiss() {
        cancelOrDismiss(false);
        //退出速配弹框
        GlobalConfigManager.getInstance().setSwitchMatchPop(false);
    }

    /**
     * Decides how the invite is closed. With no invite, the panel is simply hidden. A speed-match
     * invite is hidden directly for a female or absent user, and for a male user it is cancelled
     * on the server by matchId. A paid invite with an empty payload is hidden directly, and
     * otherwise it is cancelled on the server by cid. The translation argument picks the slide-up
     * exit animation.
     */
    private void cancelOrDismiss(boolean translation) {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null && user.isFemale()) {
            // For female users the manager is told about the invite first, on every path, before
            // any hiding or request.
            LiveFloatingManager.getInstance().handleSpeedMatchMsg(inviteMsg, false, false);
        }
        if (inviteMsg != null) {
            if (inviteMsg.isSpeedMatchInvite()) { // 速配邀请
                if (user == null || user.isFemale()) { //女生
                    dismissWithAnimation(translation);
                    return;
                }
            } else {
                // 收费邀请
                if (TextUtils.isEmpty(inviteMsg.payload)) {
                    // 播放音频，需要停止播放
                    dismissWithAnimation(translation);

                } else {
                    //取消邀请接口
                    cancelInvite(false, translation);
                }
                return;
            }
            //一键速配邀请取消
            cancelInvite(true, translation);
            return;
        }
        dismissWithAnimation(translation);
    }

    /**
     * Reads inviteMsg for the matchId or cid, so it must run while an invite is held;
     * cancelOrDismiss calls it only inside its non-null branch. Speed-match invites use the anchor
     * reject path, and other invites use the call-cancel path.
     */
    private void cancelInvite(boolean isSpeedMatch, boolean translation) {
        Logger.debug("cancelInvite==" + isSpeedMatch);
        HttpParams params = new HttpParams();
        params.put("access_token", UserSession.getInstance().getAccessToken());
        String url;
        if (isSpeedMatch) {
            url = ApiUrls.anchorUrl(ApiUrls.userRejectMatchPath);
            params.put("matchId", inviteMsg.matchId);
        } else {
            url = ApiUrls.apiUrl(ApiUrls.callCancelPath);
            params.put("cid", inviteMsg.cid);
        }
        // Set before the request starts, so clicks and back presses are held off until the
        // response arrives.
        requesting = true;
        final LiveData<LiveDataRespData<CreateCallBean>> liveData = HttpClient.newRequest(url)
                .params(params).requestLiveData(CreateCallBean.class, true);

        if (liveData != null) {
            // Observed until the first response, even while the activity is stopped; any
            // response, success or failure, closes the panel.
            liveData.observeForever(new Observer<LiveDataRespData<CreateCallBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CreateCallBean> data) {
                    // The observer removes itself first, so a later value on the same LiveData
                    // does not dismiss the panel a second time.
                    liveData.removeObserver(this);
                    requesting = false;
                    dismissWithAnimation(translation);
                }
            });
        }
    }

    /**
     * Record-audio and storage permissions are always requested, and camera is added for video
     * calls; the call starts only if every permission is granted.
     */
    private void checkPermissionsAndCall(boolean isVideo) {
        List<String> permissions = new ArrayList<>(3);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isVideo) {
            permissions.add(Manifest.permission.CAMERA);
        }
        PermissionRequester.requestPermissions(permissions, activity, new PermissionRequester.PermissionCallback() {
            @Override
            public void onAllGranted() {
                handleAnswer();
            }

            @Override
            public void onDenied(List<String> permissions) {
                //如果权限拒绝
                ArrayList<String> permissionNames = new ArrayList<>(permissions.size());
                for (String permission : permissions) {
                    permissionNames.add(PermissionSettingsUtils.getPermissionName(permission));
                }
                permissions.clear();
                PermissionSettingsUtils.showPermissionTips(activity, permissionNames);
            }
        });
    }

    //接听
    private void handleAnswer() {
        // This runs from an asynchronous permission callback, by which time the invite may already
        // have been dismissed.
        if (inviteMsg == null) {
            return;
        }
        // A paid invite with a payload opens the recharge dialog when there is no free time and
        // the user's coins do not exceed the per-minute price. For example, with feeTime = 0 and
        // coin = 50, maleUserCoin = 50 shows the dialog and the panel stays open, while 51 starts
        // the call from the payload and closes the panel. All other invites go to
        // startCallActivity.
        if (!inviteMsg.isSpeedMatchInvite() && !TextUtils.isEmpty(inviteMsg.payload)) {
            if (inviteMsg.feeTime <= 0 && inviteMsg.maleUserCoin <= inviteMsg.coin) {
                showRechargeDialog();
            } else {
                ActivityNavigator.startCallFromPush(JSONObject.parseObject(inviteMsg.payload), activity);
                dismissImmediately();
            }
            return;
        }
        startCallActivity();
    }

    /**
     * mediaType 1 sets call_type 1 plus a live-tab extra, and any other value sets call_type 2.
     * The scene extra is 3 for a speed-match invite and 4 otherwise. IS_FREE is 0 only when
     * feeTime is 0.
     */
    private void startCallActivity() {
        Intent intent = new Intent();
        if (inviteMsg.mediaType == 1) {
            intent.putExtra("call_type", 1);
            intent.putExtra("live-tab", 5);
        } else {
            intent.putExtra("call_type", 2);
        }
        intent.putExtra("anchor_avatar", inviteMsg.avatar);
        intent.putExtra("anchor_name", inviteMsg.nick_name);
        intent.putExtra("call_money", String.valueOf(inviteMsg.coin));
        intent.putExtra("key_room_user_id", inviteMsg.user_id);
        intent.putExtra("matchId", inviteMsg.matchId);
        intent.putExtra("params_init", false);
        intent.putExtra("is-room-owner", true);
        intent.putExtra("scene", inviteMsg.isSpeedMatchInvite() ? 3 : 4);

        intent.putExtra("room-owner-user_id", UserSession.getInstance().getAccount());
        intent.putExtra("IS_FREE", inviteMsg.feeTime == 0 ? 0 : 1);
        intent.putExtra("FREE_SECOND", inviteMsg.feeTime);
        // dismissImmediately clears inviteMsg synchronously, so every invite field must already be
        // copied into the intent before this call.
        dismissImmediately();
        CallActivity.start(context, intent.getExtras());
    }

    private void showRechargeDialog() {
        NewRechargeDialogFragment.newInstance(13)
                .show(activity.getSupportFragmentManager(), "NewRechargeDialogFragment");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_speed_match_invite;
    }

    /**
     * The speed-match observer is active only while the activity is resumed, so new invites are
     * accepted only in that state; onPause removes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        LiveFloatingManager.getInstance().getSpeedMatchLiveData().observeForever(matchObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        LiveFloatingManager.getInstance().getSpeedMatchLiveData().removeObserver(matchObserver);
    }

    /**
     * Does nothing if the panel is already attached. It cancels any pending timeout, then measures
     * the root with unspecified size specs to learn its height before layout. The panel starts one
     * full height above its place, transparent and invisible, and slides down while fading in over
     * 300 ms.
     */
    private void showInvite() {
        if (isAttached()) {
            return;
        }
        cancelDismiss();
        GlobalConfigManager.getInstance().setSwitchMatchPop(true);
        animating = true;
        attachToActivity(activity);
        rootView.setVisibility(View.INVISIBLE);
        rootView.setAlpha(0);
        rootView.measure(0, 0);
        int height = rootView.getMeasuredHeight();
        rootView.setTranslationY(-height);
        rootView.animate().translationY(0).alpha(1).setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        rootView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    // If the invite was cleared while the panel slid in, the panel closes at once;
                    // otherwise the ringtone starts and the timeout is armed.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (inviteMsg == null) {
                            dismissImmediately();
                        } else {
                            playRingtone();
                            scheduleDismiss();
                        }
                    }
                }).start();
    }

    /**
     * Plays the ringtone file cached in the app's external Movies directory. If the file is
     * missing, the call.wav asset is copied there on a worker thread and played on the main thread
     * afterwards. When that directory is unavailable, the path becomes the file separator followed
     * by the file name.
     */
    private void playRingtone() {
        String audioFilePath = getAudioFilePath(context);
        final File f = new File(audioFilePath);
        if (f.exists()) {
            Logger.debug("playAudio 文件存在");
            LiveFloatingManager.getInstance().getAudioPlayer()
                    .load(FileUriUtils.getUriForFile(context, f), true);
        } else {
            Logger.debug("playAudio 文件不存在");
            // 从 assets 复制铃声文件后再播放
            TaskExecutor.getInstance().getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BufferedSource source = null;
                    try {
                        InputStream is = MainApplication.getInstance().getAssets().openFd("call.wav").createInputStream();
                        source = Okio.buffer(Okio.source(is));
                        if (com.luck.picture.lib.tools.PictureFileUtils.bufferCopy(source, f)) {
                            Logger.debug("playAudio 文件复制完成======>");
                            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The panel may have closed while the file was being copied,
                                    // so playback starts only if it is still attached.
                                    if (isShowing()) {
                                        LiveFloatingManager.getInstance().getAudioPlayer()
                                                .load(FileUriUtils.getUriForFile(context, f), true);
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the buffered source also closes the asset input stream it wraps.
                        if (source != null) {
                            try {
                                source.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
    }

    private String getAudioFilePath(Context context) {
        String audioDir = getAudioDir(context) + File.separator;
        String audioFilePath = audioDir + "dt_audio_call.wav";
        return audioFilePath;
    }

    private String getAudioDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (externalFilesDir == null) {
            return "";
        }
        return externalFilesDir.getPath();
    }

    /**
     * The audio player is shared through LiveFloatingManager; it is stopped only when it reports
     * that it is playing.
     */
    private void stopAudio() {
        if (LiveFloatingManager.getInstance().getAudioPlayer().isPlaying()) {
            LiveFloatingManager.getInstance().getAudioPlayer().stop();
        }
    }

    /**
     * Schedules mDismissTask 70 000 ms (70 s) after the panel finishes sliding in; showInvite and
     * dismissWithAnimation both remove any pending run first.
     */
    private void scheduleDismiss() {
        TaskExecutor.getInstance().postToMainDelayed(mDismissTask, 70000L);
    }

    private void cancelDismiss() {
        TaskExecutor.getInstance().removeFromMain(mDismissTask);
    }

    /**
     * A timeout goes through dismiss, so it can still send a cancel request, and it closes the
     * panel with a fade rather than a slide.
     */
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug("mDismissTask running==========>");
            dismiss();
        }
    };

    private boolean isShowing() {
        return isAttached();
    }

    private void dismissImmediately() {
        dismissWithAnimation(false);
    }

    /**
     * Does nothing when the panel is not attached, so repeated calls after the panel is gone have
     * no effect. It stops audio, cancels the timeout and clears inviteMsg before animating. With
     * translation the panel slides up by its measured height and fades out over 200 ms; without
     * it, it only fades over 300 ms.
     */
    private void dismissWithAnimation(boolean translation) {
        if (!isAttached()) {
            return;
        }
        stopAudio();
        cancelDismiss();
        animating = true;
        inviteMsg = null;
        ViewPropertyAnimator animate = rootView.animate();
        long duration = 300;
        if (translation) {
            animate.translationY(-rootView.getMeasuredHeight());
            duration = 200;
        }
        animate.alpha(0).setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    // Cancelling the animation, as onDestroy does, tears the panel down the same
                    // way a normal end does, so it is detached either way.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (rootView != null) {
                            rootView.setVisibility(View.GONE);
                        }
                        removeRootView();
                        setAttached(false);
                        animating = false;
                        //退出速配弹框
                        GlobalConfigManager.getInstance().setSwitchMatchPop(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (rootView != null) {
                            rootView.setVisibility(View.GONE);
                        }
                        removeRootView();
                        setAttached(false);
                        //退出速配弹框
                        GlobalConfigManager.getInstance().setSwitchMatchPop(false);
                    }
                }).start();
    }

    /**
     * Only invalid messages are acted on here; valid ones are ignored, since new invites arrive
     * through matchObserver.
     */
    private final Observer<SpeedMatchInviteMsg> inviteObserver = new Observer<SpeedMatchInviteMsg>() {
        @Override
        public void onChanged(SpeedMatchInviteMsg msg) {
            Logger.debug("getInvitationNewMsg ===" + msg);
            if (msg != null) {
                // An invalid message cancels the current invite. Paid invites with a cid match by
                // cid, other invites by matchId. The panel closes without calling the cancel API.
                if (inviteMsg != null && !msg.isValid) {//取消
                    if (!inviteMsg.isSpeedMatchInvite() && !TextUtils.isEmpty(inviteMsg.cid)) { //收费方
                        if (TextUtils.equals(inviteMsg.cid, msg.cid)) {
                            ToastUtils.show((Object) context.getString(R.string.call_msg_expired));
                            dismissImmediately();
                        }
                        return;
                    }
                    if (TextUtils.equals(inviteMsg.matchId, msg.matchId)) {
                        ToastUtils.show((Object) context.getString(R.string.call_msg_expired));
                        dismissImmediately();
                    }
                }
            }
        }
    };

    /**
     * When an invite is showing, a back press is consumed: while a cancel request is pending
     * nothing else happens, and otherwise the invite is dismissed. In both cases the method
     * returns true; with no invite, the base class decides.
     */
    @Override
    public boolean isCancelable() {
        if (isShowing() && inviteMsg != null) {
            if (requesting) { // 正在发送请求
                Logger.debug("真正进行请求==========>");
                return true;
            }
            dismiss();
            return true;
        }
        return super.isCancelable();
    }

    /**
     * Leaving the activity closes any shown invite. For a male user's speed-match invite, or a
     * paid invite with a payload, this also sends the cancel request.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismiss();
    }

    /**
     * Stops audio, drops the timeout and cancels any running animation, which triggers that
     * animation's cancel teardown. It then removes the invite observer; the speed-match observer
     * was already removed in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy=========>");
        stopAudio();
        cancelDismiss();
        if (rootView != null) {
            rootView.animate().cancel();
        }
        LiveFloatingManager.getInstance().getInviteLiveData().removeObserver(inviteObserver);
    }

    /**
     * A new invite is taken only when none is held and no animation is running; messages arriving
     * at other times are dropped, not queued.
     */
    private final Observer<SpeedMatchMsg> matchObserver = new Observer<SpeedMatchMsg>() {
        @Override
        public void onChanged(SpeedMatchMsg msg) {
            if (msg != null && inviteMsg == null && !animating) {
                inviteMsg = msg;
                showInvite();
            }
        }
    };
}
