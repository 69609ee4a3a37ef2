package com.calvevik.date.main.live;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calvevik.common.constant.LogTags;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.chatroom.session.ChatRoomMessageList;
import com.calvevik.date.data.sp.SecureSpUtils;
import com.calvevik.date.dialog.GroupVerificationDialog;
import com.calvevik.date.gife.view.RewardLayout;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.PostRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.floatingview.InvitationLayout;
import com.calvevik.date.main.live.room2.ChatRoomUserRefreshTimer;
import com.calvevik.date.main.live.room2.MultiCountdownTimer;
import com.calvevik.date.main.live.room2.NimRoomManager;
import com.calvevik.date.main.live.room2.RoomCountdownTimer;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.main.b.ChatRoomMessageQueue;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.calvevik.date.team.TeamCache;
import com.calvevik.date.ui.ToastUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vellarex.live.agora.rtm.model.PeerMessageData;
import com.vellarex.live.agora.video.capture.CaptureConfig;

import io.agora.rtc.IRtcEngineEventHandler;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A live room screen that combines animation, click and message-module callbacks. Many of these
 * overrides are left empty.
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener, ModuleProxy {

    private RewardLayout rewardLayout;
    private TextView tipText;
    private TextView countText;
    private LinearLayout applyLayout;
    private ImageView anchorRewardCrownIcon;
    private FrameLayout giftContainer;
    private TextView groupStatusText;
    private ImageView backgroundImage;
    private TextView blindDateTv;
    private CircleImageView avatarView;
    private ImageView coverImage;
    private ChatRoomMessageQueue giftPlayerHelper;
    private AnimatorSet animatorSet;
    private String teamId;
    private TextView anchorNameText2;
    private Disposable micDisposable;
    private boolean audioPermissionGranted;
    private boolean isSeatInvited;
    private int permissionResultCount;
    private Disposable eventDisposable;
    private InvitationLayout invitationLayout;
    private RoomCountdownTimer chatRoomConnectHelper;
    private ChatRoomUserRefreshTimer chatRoomMemberHelper;
    private MultiCountdownTimer chatMessageDispatcher;
    protected ChatRoomMessageList chatSession;
    Observer<CustomNotification> customNotificationObserver;

    @Override
    protected void onStop() {
        super.onStop();

        if (hasActiveRenderer()) {
            // The streams are paused only when the whole app has gone to the background, not on
            // every onStop. Clearing the publishing flag first means a second onStop in the
            // background skips this block.
            if (getLiveState().isPublishing() && MainApplication.isInBackground) {
                getLiveState().setPublishing(false);

                // Custom capture feeds frames itself, so the camera is stopped and the outgoing
                // stream muted. Otherwise the engine's own local video is switched off.
                if (CaptureConfig.useCustomCapture) {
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
            // When this side is not rendering, there is nothing local to pause; only playback of
            // remote audio and video is muted.
            if (MainApplication.isInBackground) {
                getRtcEngine().muteAllRemoteAudioStreams(true);
                getRtcEngine().muteAllRemoteVideoStreams(true);
            }
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        releaseResources();
        // The capture is stopped here only while the app is in the foreground and capture is still
        // running. In the background, onStop already stops the camera of a publishing user.
        if (CaptureConfig.useCustomCapture && hasActiveRenderer() && !captureStopped && !MainApplication.isInBackground) {
            stopCustomCapture();
        }
        if (rewardLayout != null) {
            rewardLayout.clearRewards();
        }
        stopPolling();
        NimRoomManager.getInstance().reset();
        if (invitationLayout != null) {
            invitationLayout.release();
        }
        EventBus.getDefault().unregister(this);
        observeChatRoomEvents(false);
        SecureSpUtils.putBoolean("in_live_room", false);
        // The fields are nulled after release so a repeated finish does not destroy or dispose
        // them twice.
        if (chatSession != null) {
            chatSession.destroy();
            chatSession = null;
        }
        if (eventDisposable != null) {
            eventDisposable.dispose();
            eventDisposable = null;
        }
        if (chatMessageDispatcher != null) {
            chatMessageDispatcher.cancelAll(true);
        }
        if (chatRoomConnectHelper != null) {
            chatRoomConnectHelper.cancel(true);
        }
        if (chatRoomMemberHelper != null) {
            chatRoomMemberHelper.stopRefresh(true);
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


    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // This replaces any touch listener the view already had. Views added after this call
            // are not covered.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(LiveNewActivity.this);
                    // Returning false leaves the touch unconsumed, so normal click and scroll
                    // handling still runs.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // ViewGroups get the listener too and are then walked recursively, so every descendant
            // except text fields hides the keyboard on touch.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);

            }

        }

    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is done.
        if (view != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    private void enterGroupChat() {
        // With no team id nothing happens.
        if (teamId != null) {
            Team team = TeamCache.getInstance().getTeam(teamId);
            if (team != null) {
                if (team.isMyTeam()) {
                    // A team found in the cache opens the chat with true, while a freshly fetched
                    // team passes false.
                    GroupMessageActivity.openChat(this, teamId, true);
                } else {
                    requestJoinTeam(teamId);
                }
            } else {
                TeamCache.getInstance().fetchTeam(teamId, new TeamQueryCallback() {
                    @Override
                    public void onResult(boolean success, Object result, int code) {
                        // A failed lookup or a null team is treated as a disbanded group: the
                        // container is hidden and a toast is shown.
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


    private void requestJoinTeam(String teamId) {
        LogHelper.log(LogTags.TAG, LogTags.EVENT);
        String accessToken = SecureSpUtils.getString("access_token");
        ((PostRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.teamJoinPath).params("access_token", accessToken)
                .params("team_id", teamId)).execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean data) {
                onJoined(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // The base handler runs first. Error code 400008 additionally opens the
                // verification dialog for this team.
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
        // Any earlier ticker is disposed first so that only one subscription drains the queue.
        if (micDisposable != null) {
            micDisposable.dispose();
            micDisposable = null;
        }
        // The initial delay is 0, so the first message moves at once. Each tick moves one message:
        // five queued messages land at 0, 600, 1200, 1800 and 2400 ms, and the 3000 ms tick finds
        // the queue empty and stops.
        micDisposable = Observable.interval(0, 600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // An empty queue ends the ticker, so messages queued later need another
                        // startPolling call.
                        if (giftPlayerHelper.isEmpty()) {
                            giftPlayerHelper.clear();
                            stopPolling();
                        } else {
                            chatSession.addMessage(giftPlayerHelper.poll());
                        }
                    }
                });
    }

    /**
     * The field is nulled after disposal, so calling this again does nothing.
     */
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
                            // Both flags are cleared only once both permissions are granted. A
                            // grant left over from an earlier call still counts, since the flags
                            // are not reset at the start.
                            if (audioPermissionGranted && isSeatInvited) {
                                audioPermissionGranted = false;
                                isSeatInvited = false;
                                applyLinkMic();
                            } else {
                                // When only one permission is granted so far, the apply button is
                                // enabled again so the user can retry.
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
                        // requestEach emits one result per requested name, so the second result
                        // ends the request. The tips are shown even when nothing was denied, in
                        // which case the list is empty.
                        if (permissionResultCount == 2) {
                            PermissionSettingsUtils.showPermissionTips(LiveNewActivity.this, deniedPermissions);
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
        // Long clicks on chat items are always disabled here.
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
    public void onStreamMessageReceived(int uid, int streamId, byte[] bytes) {

    }
}
