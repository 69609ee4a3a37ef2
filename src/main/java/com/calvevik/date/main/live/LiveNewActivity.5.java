package com.calvevik.date.main.live;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.dialog.LiveInvitationDetailDialogFragment;
import com.calvevik.date.main.live.floatingview.InvitationLayout;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room2.RoomCountdownTimer;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.vellarex.live.agora.core.config.AgoraConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间主页面Activity
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements Animator.AnimatorListener, View.OnClickListener,
        ModuleProxy {

    private String teamId;
    private boolean exclusive; //专属房间
    private String blindDateState;

    private TextView inputText; // 底部输入框
    private EditText inputEditText;
    private LinearLayout inputBarLayout;
    private TextView inputActionTv;

    private LinearLayout anchorTopBar;
    private LinearLayout applyLayout2;
    private RelativeLayout maleSeatLayout;
    private RelativeLayout femaleSeatLayout;
    private LinearLayout applyLayout;

    private ImageView maleApplyAvatarIv;
    private ImageView mHostMaleMicIcon;
    private ImageView femaleLiveIcon;
    private ImageView femaleChatIcon;
    private ImageView closeIv;
    private ImageView closeIcon;
    private ImageView bottomShareIcon;
    private ImageView bottomRechargeIcon;
    private ImageView bottomMoreIcon;
    private ImageView audienceManageIcon;
    private ImageView bottomGiftFlowerIcon;
    private ImageView bottomGiftIcon;
    private ImageView bottomInviteIcon;
    private ImageView beautyIv;
    private ImageView anchorMicIcon;
    private ImageView anchorGiftFlowerIcon;
    private ImageView backgroundView;
    private ImageView backgroundImage;
    private TextView groupStatusText;
    private TextView manageTv;
    private TextView blindDateTv; // 底部"申请盲约"按钮文字
    private TextView applyBlindDateTv;
    private TextView giftLabel;
    private TextView femaleApplyText;
    private TextView applyStatusText;
    private RecyclerView onlineUserList;
    private RelativeLayout blindDateLayout;
    private FrameLayout giftContainer;

    private String chatRoomId;
    private ChatRoomInfo chatRoomInfo;

    private List<UserDetailBean> audienceList = new ArrayList<>();
    private InvitationLayout invitationLayout;//邀请小窗
    private boolean invitationDetailShowing;

    private boolean freeBlindDate;
    private boolean hasApplied = false;
    private List<Long> pendingUserIds = new ArrayList<>();

    private RoomCountdownTimer chatRoomConnectHelper;
    private LiveVideoController anchorRenderer;
    private LiveVideoController mHostMaleSeat;
    private LiveVideoController femaleHostUi;

    private long lastActionTime; // 上麦时间MS
    private int blindDateMode;

    Observer<CustomNotification> customNotificationObserver;

    private final LiveVideoController.VideoViewCallback micSeatListener;

    /**
     * 进入聊天室，placeType 为 1 或 2 时表示重连
     *
     * @param placeType
     */
    public void onRtcConnectionLost(final int placeType) {
        // placeType 1 or 2 marks a reconnect to a room already entered; any other value is the
        // first entry and builds the room.
        Logger.debug(chatRoomId);
        FileLogger.log("enterRoom mChatRoomId=" + chatRoomId + "***" + placeType);
        // The result arrives through LiveData bound to this activity, so it is not delivered once
        // the activity is destroyed.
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
                            // A reconnect only needs to stop the retry timer. Renderers, RTM and
                            // room state already exist, so returning here keeps them from being
                            // built a second time.
                            if (placeType == 1 || placeType == 2) {
                                // Stopping with false ends the retry cycle that the failure branch
                                // below restarts.
                                chatRoomConnectHelper.stop(false);
                                return;
                            }
                            // Renderers must exist before initRtm, which configures anchorRenderer
                            // and reads ownerRtcUid.
                            initVideoRenderers();
                            initRtm();

                            chatRoomInfo = mData.getRoomInfo();
                            AppFacade.enterChatRoom(mData, false);

                            onRoomEntered();
                            setChatRoomJoined(true);
                            setRoomActive(true);
                        } else {
                            FileLogger.log("enterChatRoom  error" + errorCode);
                            // A failed reconnect starts the retry timer again, while a failed
                            // first entry leaves the room with exitRoom(0).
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
        // The anchor's own view always leaves audio-only mode, even when video stays muted.
        anchorRenderer.audioOnlyMode = false;
        // showVideo runs before the camera starts, so the local preview has a view to draw into.
        if (!muteVideo) {
            anchorRenderer.showVideo();
        }
        getRtcEngine().muteLocalAudioStream(muteAudio); //控制本地音频流的发布
        anchorRenderer.videoMuted = muteVideo;
        // flagVisible tracks the anchor's audio mute state. updateMuteState compares against it to
        // skip repeated changes.
        anchorRenderer.flagVisible = muteAudio;
        if (!muteVideo) {
            startCameraCapture();
        }
        // The session flags are set after the RTC calls so the session matches what is actually
        // being published.
        getLiveSession().setLocalAudioMuted(muteAudio);
        getLiveSession().setLocalVideoMuted(muteVideo);
    }

    @Override
    protected void initRtm() {
        // The RTC channel is joined before the parent RTM setup runs.
        joinRtcChannel();
        super.initRtm();
        if (isRoomOwner) {
            // The owner starts publishing with both audio and video on.
            requestToken(false, false);
            loadAnchorDetail(ownerUserId, true);

            // With AgoraConfig enabled, the first-frame handler is called directly with zeros
            // instead of waiting for the engine callback.
            if (AgoraConfig.enabled) {
                onFirstLocalVideoFrame(0, 0, 0);
            }
        } else {
            setupBeauty();
            // A zero ownerRtcUid means the anchor's RTC id is not known yet, so the anchor view is
            // left unbound.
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
        getRtcEngine().setClientRole(1);
        getLiveSession().setLocalAudioMuted(muteAudio);
        getLiveSession().setLocalVideoMuted(muteVideo);
        if (!muteVideo) {
            startCameraCapture();
        } else {
            stopCameraCapture();
        }
    }

    /**
     * 初始化渲染器
     */
    private void initVideoRenderers() {
        FrameLayout f1 = findViewById(R.id.video_renderer_anchor);
        FrameLayout f3 = findViewById(R.id.video_renderer_guests_man);

        FrameLayout f4 = findViewById(R.id.video_renderer_guests_woman);
        //视频全屏显示
        FrameLayout full = findViewById(R.id.video_renderer_owner_full_screen);
        // Even an empty listener makes the full-screen layer clickable, so taps on it are consumed
        // and not passed to views beneath.
        full.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
            }
        });
        anchorRenderer = new LiveVideoController(this, f1, ownerUserId, isRoomOwner, ownerRtcUid, micSeatListener);
        anchorRenderer.setVideoLayout(full);
        anchorRenderer.setFrozenView(findViewById(R.id.video_renderer_anchor_overlay_iv));
        anchorRenderer.setProgressBar((ProgressBar) findViewById(R.id.video_renderer_anchor_pb));
        anchorRenderer.setFrozenTextView(findViewById(R.id.video_renderer_anchor_frozen_tv));

        // Guest seats start empty: no user id, uid 0, video muted. Elsewhere, isVideoMuted() is
        // how an empty seat is recognised.
        mHostMaleSeat = new LiveVideoController(this, f3, "", isRoomOwner, 0, micSeatListener);
        mHostMaleSeat.setFrozenTextView(findViewById(R.id.video_renderer_guests_man_frozen_tv));
        mHostMaleSeat.setVideoLayout(full);
        mHostMaleSeat.setFrozenView(findViewById(R.id.video_renderer_guests_man_overlay_iv));
        mHostMaleSeat.setProgressBar((ProgressBar) findViewById(R.id.video_renderer_guests_man_pb));
        mHostMaleSeat.videoMuted = true;

        femaleHostUi = new LiveVideoController(this, f4, "", isRoomOwner, 0, micSeatListener);
        femaleHostUi.setFrozenTextView(findViewById(R.id.video_renderer_guests_female_frozen_tv));
        femaleHostUi.setFrozenView(findViewById(R.id.video_renderer_guests_woman_overlay_iv));
        femaleHostUi.setVideoLayout(full);
        femaleHostUi.setProgressBar((ProgressBar) findViewById(R.id.video_renderer_guests_woman_pb));
        femaleHostUi.videoMuted = true;

        invitationLayout.attachToActivity(this);
        invitationLayout.slideFloatY(getResources().getDimension(R.dimen.home_bottom_nav_height));
        invitationLayout.setListener2(new InvitationLayout.OnInvitationSelectListener() {
            @Override
            public void onInvitationSelected(int position, LiveInvitationBean bean) {
                // hasActiveRenderer() tells the dialog whether the current user is publishing
                // right now.
                LiveInvitationDetailDialogFragment newInstance = LiveInvitationDetailDialogFragment.newInstance(String.valueOf(bean.roomId), position, true, hasActiveRenderer(), isRoomOwner);
                newInstance.setCancelListener(new LiveInvitationDetailDialogFragment.InvitationDetailListener() {
                    @Override
                    public void onRequestStart() {
                        // invitationDetailShowing stays true from the dialog's request start until
                        // its view is destroyed.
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

        // The owner only acts when the state really changes, which avoids redundant RTC calls.
        if (isRoomOwner) {
            if (wechatFlag != anchorRenderer.flagVisible) {
                anchorRenderer.flagVisible = wechatFlag;
                getLiveSession().setLocalAudioMuted(wechatFlag);
                getRtcEngine().muteLocalAudioStream(wechatFlag); //控制RTC本地语音的发布
            }
        } else {
            // A guest's mute only applies to a seat that holds the guest's own uid and is occupied
            // (video not muted). The male seat is checked first.
            long uid = getLiveSession().getCurrentUser().getAgoraUid();
            if (uid == mHostMaleSeat.roomId && !mHostMaleSeat.isVideoMuted()) {
                mHostMaleSeat.flagVisible = wechatFlag;
                getLiveSession().setLocalAudioMuted(wechatFlag);
                // In the background only the session flag changes, and the RTC stream is left as
                // it is.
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
        // Returns false until initVideoRenderers has created all three controllers.
        if (anchorRenderer == null || femaleHostUi == null || mHostMaleSeat == null) {
            return false;
        }
        long uid = getLiveSession().getCurrentUser().getAgoraUid();
        boolean isContainedOnMic = (uid == mHostMaleSeat.roomId && !mHostMaleSeat.isVideoMuted())
                || (uid == femaleHostUi.roomId && !femaleHostUi.isVideoMuted());
        return (isRoomOwner && !anchorRenderer.isVideoMuted()) || isContainedOnMic;
    }

    /**
     * Removes only the first audience entry whose id equals the seat's streamKey. If nothing
     * matches, the list is unchanged.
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
        long uid = getLiveSession().getCurrentUser().getAgoraUid();
        // Long.valueOf makes this remove(Object). Passing the raw long would widen it to no remove
        // method, and an int would remove by index. Only one occurrence is removed.
        pendingUserIds.remove(Long.valueOf(uid));
        hasApplied = false;
        applyStatusText.setVisibility(View.GONE);
        // gender 1 is the male seat and 2 the female seat, matching leaveSeat. For any other
        // value, only the pending and applied state is reset.
        if (gender == 1) {
            if (mHostMaleSeat.roomId == uid) {
                // Hides the seat's progress bar before the seat is marked empty and the role drops
                // to audience.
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
                // The seat no longer holds this user's uid, so the seat UI is left untouched and
                // only the mismatch is logged.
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
        // The owner never occupies a guest seat.
        if (isRoomOwner) {
            return;
        }
        FileLogger.log("leaveSeat updateRoomUI =====>");
        // Audience controls are reset first. Seat-specific views are then hidden by hideUserInfo.
        refreshModeControls(false);
        if (getLiveSession().getCurrentUser().isMale()) {
            FileLogger.log("leaveSeat \u5f53\u524d\u662f\u7537\u5609\u5bbe =====>");
            hideUserInfo(1);
        } else {
            FileLogger.log("leaveSeat \u5f53\u524d\u662f\u5973\u5609\u5bbe =====>");
            hideUserInfo(2);
        }
    }

    private void audienceTakeSeat() {
        if (isRoomOwner) {
            return;
        }
        FileLogger.log("audienceTakeSeat start ===>");
        // ownerFlag is set before the seat check and stays true even when the user already holds
        // the seat.
        ownerFlag = true;
        long uid = getLiveSession().getCurrentUser().getAgoraUid();
        if (getLiveSession().getCurrentUser().isMale()) {
            // An empty seat is taken directly. One held by another uid is marked empty first and
            // then taken over. One held by this user is left alone.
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
        // The uid is added without a duplicate check. hideUserInfo removes one occurrence per
        // call.
        pendingUserIds.add((getLiveSession().getCurrentUser().getAgoraUid()));
        // streamKey holds the user id, which removeSeatUser later matches against audienceList.
        seatUi.streamKey = getLiveSession().getCurrentUser().getUserId();
        seatUi.roomId = getLiveSession().getCurrentUser().getAgoraUid();
        seatUi.audioOnlyMode = false;
        seatUi.flagVisible = false;
        // Marking the seat unmuted makes it count as occupied for updateMuteState,
        // hasActiveRenderer and audienceTakeSeat.
        seatUi.setVideoMuted(false);
        seatUi.setProgressVisible(true);
        switchToHost(false, false, seatUi);
        // Records when this user went on mic, in milliseconds.
        lastActionTime = System.currentTimeMillis();
        loadUserDetail(getLiveSession().getCurrentUser().getAgoraUid(), 0, true);
    }

    /**
     * The owner branch always restyles everything for exclusive or general rooms. For audience,
     * full restyling happens only with reLoadData, and false just resets the apply controls.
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
            inputText.setBackgroundResource(exclusive ? R.drawable.live_bottom_input_exclusive_bg : R.drawable.live_bottom_input_general_bg);

            // The gift container and group status are shown only when a team id is present.
            if (!TextUtils.isEmpty(teamId)) {
                giftContainer.setVisibility(View.VISIBLE);
                groupStatusText.setBackgroundResource(exclusive ? R.drawable.exclusive_live_group_status_bg_shape : R.drawable.general_live_group_status_bg_shape);
            }
            manageTv.setVisibility(exclusive ? View.GONE : View.VISIBLE); //专属房间时隐藏
            //专属房间/普通房间
            onlineUserList.setVisibility(exclusive ? View.INVISIBLE : View.VISIBLE);
            audienceManageIcon.setVisibility(View.VISIBLE);
            audienceManageIcon.setImageResource(exclusive ? R.drawable.live_audience_manage_exclusive : R.drawable.live_audience_manage_general);
            // Exclusive rooms keep the current background, and only general rooms get the shape
            // background.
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
            // Stored flag read with a default of false. While it is false in mode 1 with
            // freeBlindDate, the free blind date text is shown.
            boolean hasBlindDateMsg = PreferenceStore.getBoolean("first_blind_date", false);
            // State "1" shows the end icon and skips the blind-date and apply controls entirely.
            if (!TextUtils.isEmpty(blindDateState) && TextUtils.equals(blindDateState, "1")) {
                audienceManageIcon.setVisibility(View.VISIBLE);
                audienceManageIcon.setImageResource(R.drawable.live_super_end_general);
            } else {
                // Mode 1 offers a free blind date only if it is free and the flag is unset. Mode 2
                // is always free. Other modes keep the current text.
                if (blindDateMode == 1) {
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

                // Recharge is shown only in mode 1 inside an exclusive room.
                bottomRechargeIcon.setVisibility(blindDateMode == 1 && exclusive ? View.VISIBLE : View.GONE);
                // In state "0", exclusive rooms show the link-mic icon and general rooms hide it.
                if (TextUtils.equals(blindDateState, "0")) {
                    audienceManageIcon.setVisibility(exclusive ? View.VISIBLE : View.GONE);
                    audienceManageIcon.setImageResource(exclusive ? R.drawable.live_link_micing_exclusive : R.drawable.live_link_micing_general);
                }
                inputText.setBackgroundResource(exclusive ? R.drawable.live_bottom_input_exclusive_bg : R.drawable.live_bottom_input_general_bg);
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
}
