/*
 * Runs the video call screen on top of the shared call state that VideoCallManager's singleton
 * holds in a CallData object. initView finds the views and builds the helpers for seats, chat
 * commands, gifts and network status, and it finishes the host activity when no call data exists.
 * initData then picks between the in-call layout and the waiting or ringing layout, and engine
 * callbacks such as onUserJoined, onRemoteVideoReady and onCallAccepted move the screen into the
 * call. Teardown is split: releaseResources runs once from whichever of onHangUp or onDestroyView
 * comes first, and onDestroy detaches the lifecycle observers and dismisses the floating view.
 */
package com.calvevik.date.main.message.call;

import android.Manifest;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.livedatabus.BusLiveData;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.fragment.seat.LiveSeatController;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.callback.GiftViewCallback;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.live.view.LiveFuncImpl;
import com.calvevik.date.main.live.view.LiveGiftImpl;
import com.calvevik.date.main.live.view.NetworkStatusViews;
import com.calvevik.date.main.message.bean.CallData;
import com.calvevik.date.main.message.helper2.ChatRoomPresenter;
import com.calvevik.date.main.message.helper2.VideoCallFloatingView;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.DoubleHitLayout;
import com.faceunity.nama.FURenderer;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseCallFragment implements View.OnClickListener {
    private TextView cancelCallText;
    private TextView getCallText;
    private TextView closeCameraText;
    private ImageView backgroundImage;
    private ImageView headImage;
    private TextView callerNameText;
    private TextView callTimeText;
    private TextView bottomCancelText;
    private TextView switchCameraText;
    private ConstraintLayout callBackgroundLayout;
    private RelativeLayout videoCallLayout;
    private RelativeLayout bottomLayout;
    private ImageView closeCameraIcon;
    private LinearLayout closeCameraLayout;
    private ImageView cameraStateIcon;
    private TextView cameraStateText;
    private TextureView localVideoView;
    private TextView cameraClosedText;
    private FrameLayout audienceRendererLayout;
    private RelativeLayout localVideoLayout;
    private TextView callerBeautyText;
    private TextView callerCloseCameraText;
    private LinearLayout calledLayout;
    private TextView calledBeautyText;
    private TextView bottomBeautyText;
    private FrameLayout sendGiftLayout;
    private LiveSeatController mediaController;
    private ChatRoomPresenter chatRoomHelper;
    private GiftsHandle mGiftsHandle;
    private DoubleHitLayout mDoubleHitLayout;
    private LiveGiftImpl liveGift;
    private LiveFuncImpl liveFunc;
    private VideoCallFloatingView floatingCallView;
    private NetworkStatusViews networkStatusViews;
    /**
     * Flipped by each tap on the remote renderer during a call. When true, the bottom bar and the
     * in-call camera row are hidden.
     */
    private boolean isHiddenBottom;
    private ImageView zoomButton;
    /**
     * Set on the first releaseResources call so that later calls return at once.
     */
    private boolean released;

    /**
     * Wraps the given bundle as the fragment arguments and uses the no-argument constructor, so
     * the framework can recreate the fragment and keep the same arguments.
     */
    public static VideoFragment tryLoad(Bundle bundle) {
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    /**
     * Does nothing once the activity is unavailable. Otherwise it moves the floating container
     * below the status bar.
     */
    @Override
    protected void onDisconnected() {
        if (isActivityUnavailable()) {
            return;
        }
        setupLayoutListener();
    }

    /**
     * Sets the top margin of the floating container to the status bar height. The cast needs the
     * container's direct parent to be a ConstraintLayout, or it throws ClassCastException.
     */
    private void setupLayoutListener() {
        View parentView = findView(R.id.fl_video_call_floating_container);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) parentView.getLayoutParams();
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        parentView.setLayoutParams(layoutParams);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        callerNameText = findView(R.id.tv_call_name);
        closeCameraText = findView(R.id.tv_video_call_close_camera);
        cancelCallText = findView(R.id.tv_video_call_cancel);
        getCallText = findView(R.id.tv_video_call_get);
        callTimeText = findView(R.id.tv_call_time);
        bottomCancelText = findView(R.id.tv_video_call_bottom_cancel);
        switchCameraText = findView(R.id.tv_video_call_bottom_switch_camera);
        videoCallLayout = findView(R.id.rl_video_call);
        bottomLayout = findView(R.id.rl_video_call_bottom);
        closeCameraIcon = findView(R.id.iv_close_camera_me);
        closeCameraLayout = findView(R.id.ll_video_call_close_camera);
        cameraStateIcon = findView(R.id.iv_camera_state);
        cameraStateText = findView(R.id.tv_camera_state);
        localVideoView = findView(R.id.local_video_view);
        backgroundImage = findView(R.id.iv_video_call_bg);
        headImage = findView(R.id.iv_video_call_head);
        callBackgroundLayout = findView(R.id.video_call_bg);
        cameraClosedText = findView(R.id.tv_have_close_camera);
        audienceRendererLayout = findView(R.id.video_renderer_audience);
        localVideoLayout = findView(R.id.rl_video_call_local);
        callerBeautyText = findView(R.id.tv_video_call_beauty_caller);
        callerCloseCameraText = findView(R.id.tv_video_call_close_camera_caller);
        calledLayout = findView(R.id.ll_video_call_called);
        calledBeautyText = findView(R.id.tv_video_call_beauty_called);
        bottomBeautyText = findView(R.id.tv_video_call_bottom_beauty);
        sendGiftLayout = findView(R.id.fl_video_call_send_gift);

        // The floating view is built before the call data check, so onDestroy can dismiss it even
        // when this method returns early.
        floatingCallView = new VideoCallFloatingView(requireContext(), findView(R.id.fl_video_call_floating_container));
        CallData callData = VideoCallManager.getInstance().getCallData();
        // With no call data the host is finished and the method returns. mediaController,
        // chatRoomHelper, the gift helpers and zoomButton then stay null, and super.initView is
        // skipped too.
        if (callData == null) {
            Logger.debug("getCallData null+++++++=============>");
            finishHostActivity();
            return;
        }
        mediaController = new LiveSeatController(true, callData.ownerUserId,
                callData.ownerRtcUid);
        // rootView must already be inflated here, because the seat controller, the chat presenter,
        // the gift helper and the network views all bind to views inside it.
        mediaController.init(rootView, requireContext(), videoSlotListener);
        chatRoomHelper = new ChatRoomPresenter(requireActivity(), rootView, this, callData.ownerUserId,
                callData.mChatRoomId);
        liveGift = new LiveGiftImpl(requireActivity(), rootView, callData.ownerUserId, this);
        // Added as lifecycle observers so they follow this fragment's lifecycle events. onDestroy
        // removes each of them again.
        getLifecycle().addObserver(liveGift);
        liveFunc = new LiveFuncImpl(requireContext(), callData.isOwner);
        liveFunc.setListener(new LiveFuncImpl.FuncListener() {
        });
        getLifecycle().addObserver(liveFunc);
        networkStatusViews = new NetworkStatusViews();
        networkStatusViews.bindViews(rootView);
        initGiftModule();
        zoomButton = findView(R.id.zoom_btn);
        // SafeClickListener is used instead of the shared onClick, so this button does not go
        // through the double-click and call-data checks in onClick.
        zoomButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                VideoCallManager.getInstance().endCall(false);
            }
        });
        super.initView(savedInstanceState);
    }

    /**
     * The GiftViewModel comes from the activity's ViewModelProvider, so it is shared with any
     * other component of the same activity that asks for it. It is not owned by this fragment.
     */
    private void initGiftModule() {
        mGiftsHandle = new GiftsHandle(requireActivity(), findView(R.id.fragment_video_call_gift_box_container_fl), this,
                ViewModelProviders.of(requireActivity()).get(GiftViewModel.class), false);
        getLifecycle().addObserver(mGiftsHandle);
        mDoubleHitLayout = findView(R.id.fragment_video_call_gift_double_hit_container);
        mGiftsHandle.setActionListener(giftViewCallback);
        mDoubleHitLayout.setDoubleHitEvent(new DoubleHitLayout.DoubleHitLayoutListener() {
            @Override
            public void onHit(int doubleHitCount, boolean isGiftList) {
                // Each hit checks connectivity first. Offline, it shows a toast and sends nothing.
                if (!NetworkStatus.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                if (isGiftList) {
                    mGiftsHandle.refreshGiftData();
                } else {
                    // Call data is read again on every hit rather than captured once, because the
                    // call can end between hits and clear it. In that case the hit is dropped.
                    CallData callData = VideoCallManager.getInstance().getCallData();
                    if (callData == null) {
                        return;
                    }
                    // The gift goes to the call owner. The room id is the call's numeric rid
                    // turned into a string, for example rid 1024 becomes "1024".
                    mGiftsHandle.sendGiftToUser(callData.ownerUserId,
                            String.valueOf(callData.rid), "0");
                }
            }

            @Override
            public void onHitEnd() {
                // When a combo ends, the give button is shown again and any locally shown gift is
                // removed.
                mGiftsHandle.setGiveVisible( true);
                if ( liveGift != null) {
                    liveGift.removeLocalGift(null);
                }
            }
        });
    }

    /**
     * A field initializer, so it already exists when initGiftModule passes it to setActionListener
     * during initView.
     */
    private final GiftViewCallback giftViewCallback = new GiftViewCallback() {
        @Override
        public void onLoadingChanged( boolean loading) {
            if ( liveGift != null) {
                liveGift.animateGiftList(loading, true);
            }
        }

        @Override
        public void onSendEnabledChanged(boolean enabled) {
            // The double-hit combo layout is shown only while sending is enabled. show is told the
            // current flag.
            mDoubleHitLayout.show(enabled);
        }

        @Override
        public void onGiftSelected(int position) {

        }

        // Besides hide, the combo layout is set to GONE, so it stays out of layout until
        // onSendEnabledChanged shows it again.
        @Override
        public void onGiftPanelClosed() {
            mDoubleHitLayout.hide();
            mDoubleHitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            mDoubleHitLayout.hide();
            if (liveGift != null) {
                liveGift.onAttached();
            }
        }

        @Override
        public void onGiftSent(SendGiftBean giftBean) {
            // A sent gift is replayed in the gift view only in wish list mode. In other modes
            // nothing is drawn here.
            if (giftBean != null && liveGift != null && liveGift.isWishListMode()) {
                liveGift.showGift(null, giftBean);
            }
        }

        @Override
        public void onShowMessage(String msg, int code) {

        }
    };

    /**
     * Depends on views and helpers set in initView, such as zoomButton and mediaController. When
     * call data is null, the layout branches are skipped and only the countdown wiring runs.
     */
    @Override
    protected void initData() {
        CallData callData = VideoCallManager.getInstance().getCallData();
        if (callData != null) {
            Logger.debug("initData=====>" + callData.isOwner);
            bindCallerInfo(callData);
            // Rejoining a call that is already running, for example after coming back from the
            // floating window, goes straight to the in-call layout. The anchor seat is reloaded
            // before the remote video is shown and its seat released, and then the stored remote
            // and local camera states are applied.
            if (callData.isInCalling) {
                zoomButton.setVisibility(View.VISIBLE);
                showCallingLayout();
                showFloatingView();
                onEngineSetup();
                mediaController.showHostVideo(callData.remoteUid);

                mediaController.releaseSeatByUid(callData.remoteUid);

                onVideoStateChanged(callData.remoteCameraState);
                refreshCameraIcon(callData.isOpenCamera());
            } else {
                // Outside a call, the zoom button is visible only when the call data asks for zoom
                // mode.
                if (callData.zoomMode) {
                    zoomButton.setVisibility(View.VISIBLE);
                } else {
                    zoomButton.setVisibility(View.GONE);
                }
                // The caller side and speed-match calls have no answer button. The called layout
                // is hidden and the caller's own beauty and camera controls are shown instead.
                if (callData.isOwner || VideoCallManager.getInstance().isSpeedMatchCall()) {
                    getCallText.setVisibility(View.GONE);
                    calledLayout.setVisibility(View.GONE);
                    callerBeautyText.setVisibility(View.VISIBLE);
                    callerCloseCameraText.setVisibility(View.VISIBLE);
                }
                // While waiting, the engine seat is set up first and the camera toggle is synced
                // with the stored camera state.
                if (VideoCallManager.getInstance().isWaiting()) {
                    Logger.debug("isWaitingState==========>");
                    onEngineSetup();
                    // Only the called side binds the local view here. The owner's preview is
                    // started through onEngineSetup alone.
                    if (!callData.isOwner) {
                        VideoCallManager.getInstance().bindLocalView(localVideoView);
                    }
                    refreshCameraToggle(callData.isOpenCamera());
                }
                // A called side that is not yet in the call asks for permissions. Once they are
                // granted, requestCallPermissions binds the local video.
                if (!callData.isOwner && !VideoCallManager.getInstance().isCalling()) {
                    requestCallPermissions();
                }
            }
        }
        BusLiveData<Long> countdownLiveData = VideoCallManager.getInstance().getCountdownData();
        // A value already present means the call timer is running. The timer font is applied and
        // the current duration is shown at once, without waiting for the next change.
        Long value = countdownLiveData.getValue();
        if (value != null) {
            onCallStarted();
            callTimeText.setText(TimeUtils.formatDuration(value));
        }
        // The observer is tied to this fragment's lifecycle, so updates stop once the fragment is
        // destroyed. Null values are ignored and leave the last shown time.
        countdownLiveData.observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long millis) {
                if (millis != null) {
                    callTimeText.setText(TimeUtils.formatDuration(millis));
                }
            }
        });
        super.initData();
    }

    /**
     * Syncs the pre-call camera toggle. With the camera off, the label offers "open camera" and
     * closeCameraIcon covers the preview. With the camera on, it offers "close camera" and the
     * cover is hidden.
     */
    private void refreshCameraToggle(boolean isOpenCamera) {
        Drawable cameraDrawable;
        if (!isOpenCamera) {  // 摄像头状态
            cameraDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.open_camera, null);
            closeCameraIcon.setVisibility(View.VISIBLE);
            closeCameraText.setText(getString(R.string.open_camera));
            callerCloseCameraText.setText(getString(R.string.open_camera));
        } else {
            cameraDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.close_camera, null);
            closeCameraText.setText(getString(R.string.close_camera));
            callerCloseCameraText.setText(getString(R.string.close_camera));
            closeCameraIcon.setVisibility(View.GONE);
        }
        if (cameraDrawable != null) {
            // setCompoundDrawables draws the drawable with the bounds it already has, so the
            // bounds are set to its minimum size first. Without that, the icon would draw with
            // empty bounds.
            cameraDrawable.setBounds(0, 0, cameraDrawable.getMinimumWidth(), cameraDrawable.getMinimumHeight());
        }
        closeCameraText.setCompoundDrawables(null, cameraDrawable, null, null);
    }

    /**
     * In-call counterpart of refreshCameraToggle. It updates the icon and text of the camera row
     * instead of the top drawable of the pre-call toggle.
     */
    private void refreshCameraIcon(boolean isOpenCamera) {
        if (!isOpenCamera) {  // 摄像头状态
            closeCameraIcon.setVisibility(View.VISIBLE);
            cameraStateIcon.setImageResource(R.drawable.open_camera_icon);
            cameraStateText.setText(getString(R.string.open_camera));
        } else {
            cameraStateIcon.setImageResource(R.drawable.close_camera_icon);
            cameraStateText.setText(getString(R.string.close_camera));
            closeCameraIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Click listeners are attached only here, after the data has loaded, so taps on these views
     * before that do nothing.
     */
    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        cancelCallText.setOnClickListener(this);
        bottomCancelText.setOnClickListener(this);
        getCallText.setOnClickListener(this);
        switchCameraText.setOnClickListener(this);
        closeCameraText.setOnClickListener(this);
        closeCameraLayout.setOnClickListener(this);
        callerCloseCameraText.setOnClickListener(this);
        audienceRendererLayout.setOnClickListener(this);
        callerBeautyText.setOnClickListener(this);
        calledBeautyText.setOnClickListener(this);
        bottomBeautyText.setOnClickListener(this);
        sendGiftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every exit path of this method reports the click to SensorsDataAutoTrackHelper exactly
        // once, including the early returns.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Any tap after the call data has been cleared closes the screen instead of acting.
        if (VideoCallManager.getInstance().getCallData() == null) {
            finishHostActivity();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        // Pre-call camera toggle, from either the called or the caller button. switchCamera flips
        // the stored state first, and the UI and the capture then follow the new state: off stops
        // capture, on starts it.
        if (id == R.id.tv_video_call_close_camera || id == R.id.tv_video_call_close_camera_caller) {
            CallData callData = VideoCallManager.getInstance().getCallData();
            if (callData == null) {
                finishHostActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            callData.switchCamera();
            Drawable cameraDrawable;
            if (!callData.isOpenCamera()) {  // 摄像头状态
                cameraDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.open_camera, null);
                closeCameraIcon.setVisibility(View.VISIBLE);
                closeCameraText.setText(getString(R.string.open_camera));
                callerCloseCameraText.setText(getString(R.string.open_camera));
                stopCamera();
            } else {
                cameraDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.close_camera, null);
                VideoCallManager.getInstance().startCameraCapture();
                closeCameraText.setText(getString(R.string.close_camera));
                callerCloseCameraText.setText(getString(R.string.close_camera));
                closeCameraIcon.setVisibility(View.GONE);
            }
            if (cameraDrawable != null) {
                cameraDrawable.setBounds(0, 0, cameraDrawable.getMinimumWidth(), cameraDrawable.getMinimumHeight());
            }
            closeCameraText.setCompoundDrawables(null, cameraDrawable, null, null);
            VideoCallManager.getInstance().setVideoEnabled(!callData.isOpenCamera());
        } else if (id == R.id.tv_video_call_cancel) {
            VideoCallManager.getInstance().cancelCall();
        } else if (id == R.id.tv_video_call_bottom_cancel) {
            // The bottom hang-up button does not end the call directly. It opens a confirmation
            // dialog whose text comes from getCallType.
            VideoCallManager.getInstance().showCallAlertDialog(requireContext(), getCallType());
        } else if (id == R.id.tv_video_call_get) {
            VideoCallManager.getInstance().requestCreateCall();
        } else if (id == R.id.tv_video_call_bottom_switch_camera) {
            mediaController.audienceTakeSeat();
        } else if (id == R.id.ll_video_call_close_camera) {
            CallData callData = VideoCallManager.getInstance().getCallData();
            if (callData == null) {
                finishHostActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            callData.switchCamera();
            if (!callData.isOpenCamera()) {  // 摄像头状态
                closeCameraIcon.setVisibility(View.VISIBLE);
                cameraStateIcon.setImageResource(R.drawable.open_camera_icon);
                cameraStateText.setText(getString(R.string.open_camera));
                stopCamera();
            } else {
                VideoCallManager.getInstance().startCameraCapture();
                cameraStateIcon.setImageResource(R.drawable.close_camera_icon);
                cameraStateText.setText(getString(R.string.close_camera));
                closeCameraIcon.setVisibility(View.GONE);
            }
            VideoCallManager.getInstance().setVideoEnabled(!callData.isOpenCamera());
            VideoCallManager.getInstance().sendCameraState();
        } else if (id == R.id.video_renderer_audience) {
            CallData callData = VideoCallManager.getInstance().getCallData();
            // Taps on the remote video only toggle the controls during a call. Outside a call, the
            // tap is reported and ignored.
            if (callData != null && callData.isInCalling) {
              isHiddenBottom = !isHiddenBottom;
                if (isHiddenBottom) {
                    bottomLayout.setVisibility(View.GONE);
                    closeCameraLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    closeCameraLayout.setVisibility(View.VISIBLE);
                }
            } else {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        } else if (id == R.id.tv_video_call_beauty_caller || id == R.id.tv_video_call_beauty_called
                || id == R.id.tv_video_call_bottom_beauty) {
           showBeautyDialog();
        }  else if (id == R.id.fl_video_call_send_gift) {
            onSendGiftClicked();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showBeautyDialog() {
        // The beauty dialog is built from the call config's face unit, which must be an FURenderer
        // or the cast throws ClassCastException.
        BeautyDialogFragment beautyDialog = new BeautyDialogFragment((FURenderer) getCallConfig().getFaceUnit());
        beautyDialog.show(getChildFragmentManager(), "BeautyDialogFragment");
    }

    /**
     * Storage, microphone and camera are requested together. Only when all three are granted is
     * the local video bound, and in an invite scene that is not a speed match the call is then
     * created. Any denial cancels the call.
     */
    private void requestCallPermissions() {
        List<String> permissions = new ArrayList<>(3);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);
        // The returned subscription is kept in getDisposables, with the fragment's other
        // disposables.
        getDisposables().add(PermissionRequester.requestPermissions(permissions, this, new PermissionRequester.PermissionCallback() {
            @Override
            public void onAllGranted() {
                bindLocalVideo();
                if (VideoCallManager.getInstance().isInviteScene() && !VideoCallManager.getInstance().isSpeedMatchCall()) {
                    VideoCallManager.getInstance().requestCreateCall();
                }
            }

            @Override
            public void onDenied(List<String> denied) {
                VideoCallManager.getInstance().cancelCall();
            }
        }));
    }

    @Override
    public void onEngineSetup() {
        if (mediaController != null) {
            CallData callData = VideoCallManager.getInstance().getCallData();
            if (callData != null) {
                mediaController.reloadAnchorSeat(callData.isOpenCamera());
            }
        }
    }

    @Override
    public void onRemoteVideoReady(long anonymous, int videoWidth, int videoHeight) {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityUnavailable()) {
                    return;
                }
                callBackgroundLayout.setVisibility(View.GONE);
            }
        }, 500);
        mediaController.releaseSeatByUid(anonymous);
    }

    /**
     * Only the value 1 shows the background with the "camera closed" text. Any other value hides
     * the background, for example 0.
     */
    @Override
    public void onVideoStateChanged(int isOpenCamera) {
        if (isOpenCamera == 1) {
            callBackgroundLayout.setVisibility(View.VISIBLE);
            cameraClosedText.setVisibility(View.VISIBLE);
        } else {
            callBackgroundLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserJoined(long anonymous) {
        super.onUserJoined(anonymous);
        zoomButton.setVisibility(View.VISIBLE);
        mediaController.showHostVideo(anonymous);
        showCallingLayout();
        showFloatingView();
    }

    @Override
    public void onRemoteAudioChanged(boolean isOpenAudio, long anonymous) {
        mediaController.onRemoteAudioStateChanged(isOpenAudio, anonymous);
    }

    /**
     * Reads call data without a null check, so it must only run while a call exists. It hides the
     * local preview and the pre-call layout, shows the bottom bar and the camera row, and syncs
     * the row with the camera state.
     */
    private void showCallingLayout() {
        CallData callData = VideoCallManager.getInstance().getCallData();
        closeCameraLayout.setVisibility(View.VISIBLE);
        localVideoView.setVisibility(View.GONE);
        videoCallLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (!callData.isOpenCamera()) {  // 摄像头状态
            closeCameraIcon.setVisibility(View.VISIBLE);
            cameraStateIcon.setImageResource(R.drawable.open_camera_icon);
            cameraStateText.setText(getString(R.string.open_camera));
        } else {
            cameraStateIcon.setImageResource(R.drawable.close_camera_icon);
            cameraStateText.setText(getString(R.string.close_camera));
            closeCameraIcon.setVisibility(View.GONE);
        }
    }

    private void showFloatingView() {
        // Copied into a local before the null check, so the same reference is tested and then
        // used.
        VideoCallFloatingView videoCallFloatingView = floatingCallView;
        if (videoCallFloatingView != null) {
            videoCallFloatingView.show();
        }
    }

    /**
     * Hands the texture view to the manager. It runs only after all permissions are granted in
     * requestCallPermissions.
     */
    private void bindLocalVideo() {
        VideoCallManager.getInstance().setupLocalVideo(localVideoView);
    }

    private void stopCamera() {
        VideoCallManager.getInstance().stopCameraCapture();
    }

    private void bindCallerInfo(CallData callData) {
        // Outline clipping needs API 21. On older versions the local video corners stay square.
        if (Build.VERSION.SDK_INT >= 21) {
            int cornerRadius = requireContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            localVideoLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Rounds the local video box with a corner radius read from the sw_dp_4
                    // dimension, measured against the view's current size each time the outline is
                    // asked for.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            localVideoLayout.setClipToOutline(true);
        }
        // The blurred background uses the same avatar URL as the head image, with the server's
        // blur suffix appended.
        ImageLoader.load(requireContext(), callData.mAnchorAvatar + ServerConfig.blurLightSuffix, backgroundImage);
        ImageLoader.loadRounded(requireContext(), callData.mAnchorAvatar, headImage, 5f);
        callerNameText.setText(callData.mAnchorName);
    }
    @Override
    public void onCallStarted() {
        // Called from initData when the timer is already running. The font is loaded from the
        // assets on every call and applied to the timer text.
        Typeface typeface = Typeface.createFromAsset(requireContext().getAssets(), "fonts/Oswald_DemiBold.ttf");
        callTimeText.setTypeface(typeface);
    }

    @Override
    public void updatePoorTips(long anonymous, int effectEvent, int effectState, int effectType) {
        if (networkStatusViews != null) {
            // Forwarded only if the network views were built in initView, since the engine may
            // report before then or after an early return.
            networkStatusViews.updatePoorTips(requireActivity(), anonymous,
                    effectEvent, effectState, effectType);
        }
    }

    @Override
    protected String getCallType () {
        return getString(R.string.hang_up_video_call_tip);
    }

    @Override
    public void onCallAccepted() {
        CallData callData = VideoCallManager.getInstance().getCallData();
        mediaController.refreshSeatsMute(callData.isOpenCamera());
        showCallingLayout();
    }

    @Override
    public void onVisible() {
        if (mGiftsHandle != null) {
            mGiftsHandle.registerObservers(getViewLifecycleOwner());
        }
    }

    @Override
    public void onGiftReceived(GiftAttachment giftReward) {
        if (liveGift != null) {
            liveGift.onGiftReceived(giftReward);
        }
    }

    @Override
    public void onInviteSent(String currentRoomId, String currentTeamId, boolean showInviteUserAvatar,
                             ArrayList<UserDetailBean> mSeatList, int rtcUid, boolean isTeam) {
        if (mGiftsHandle != null) {
            mGiftsHandle.setData(currentRoomId, currentTeamId, 2,
                    showInviteUserAvatar, false,
                    mSeatList, rtcUid, isTeam);
            mGiftsHandle.showPanel(getChildFragmentManager());
        }
    }

    @Override
    public void onSendGiftClicked() {
        CallData callData = VideoCallManager.getInstance().getCallData();
        if (callData != null) {
            chatRoomHelper.sendLiveCommand(callData.rid,callData.otherUserID);
        }
    }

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
        super.onPause();
        Logger.info("onPause");
        if (liveGift != null) {
            liveGift.onPause();
        }
    }

    @Override
    public void onHangUp() {
        releaseResources();
        super.onHangUp();
    }

    /**
     * Safe to call more than once, because the released flag makes later calls return. The
     * observer removal also checks getView, since getViewLifecycleOwner throws
     * IllegalStateException when there is no view. After that, the seats are reset, the gift panel
     * is dismissed and the combo layout is hidden.
     */
    private void releaseResources() {
        if (released) {
            return;
        }
        released = true;
        if (mGiftsHandle != null && getView() != null) {
            mGiftsHandle.unregisterObservers(getViewLifecycleOwner());
        }
        if (mediaController != null) {
            mediaController.resetAllSeats();
        }
        if (mGiftsHandle != null) {
            mGiftsHandle.dismissPanel();
        }
        if (mDoubleHitLayout != null) {
            mDoubleHitLayout.hide();
        }
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveGift != null) {
            getLifecycle().removeObserver(liveGift);
        }
        if (liveFunc != null) {
            getLifecycle().removeObserver(liveFunc);
        }
        if (mGiftsHandle != null) {
            getLifecycle().removeObserver(mGiftsHandle);
        }
        if (floatingCallView != null) {
            floatingCallView.dismiss();
        }
        // ToastUtils gravity is set for the whole app, so toasts shown after this screen appear at
        // the bottom with an offset of 300.
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 300);
    }

    @Override
    protected int getLayoutId () {
        return R.layout.fragment_video_call;
    }
}
