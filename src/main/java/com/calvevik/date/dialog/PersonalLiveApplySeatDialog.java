/*
 * Dialog where the user picks a video or voice seat and either applies for it or cancels a pending
 * application, with a live camera preview when video is chosen. Arguments carry the cost, the seat
 * type (1 video, 0 voice) and whether an application is pending. setSeatType then switches the
 * views and starts, mutes or unmutes local video. AgoraConfig.enabled picks one of two camera
 * paths: when true, CameraCapture renders into the layout's TextureView; when false, the RtcEngine
 * from LiveManager previews, and a new TextureView is added once local video state 2 arrives
 * through the main-thread handler. Pausing stops the preview, resuming restarts it, dismissing or
 * destroying the view releases the camera, and the apply button reports to SeatApplyListener and
 * always closes the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.vellarex.live.LiveManager;
import com.vellarex.live.LiveSettings;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.event.RtcEventListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class PersonalLiveApplySeatDialog extends BaseDialogFragment implements CameraCapture.FirstFrameListener, RtcEventListener {

    private FrameLayout previewContainer;
    private FrameLayout videoPreviewContainer;
    private ImageView switchCameraButton;
    private ImageView userAvatarBg;
    private CircleImageView centerAvatar;
    private ImageView previewVoiceIcon;
    private TextView titleView;
    private TextView videoSeatText;
    private TextView voiceSeatText;
    //申请/取消申请按钮.
    private TextView applyButton;
    private TextureView localVideoView;

    /**
     * Whole-number cost shown in the title; it is 0 when the argument is missing.
     */
    private int applyCost;
    /**
     * 1 means video seat and 0 means voice seat; the argument defaults to 1, so the dialog opens
     * on video unless told otherwise.
     */
    private int seatType;
    private boolean hasApplied;//申请状态.
    /**
     * Set by startLocalVideo on both camera paths; once true, switching back to video only unmutes
     * instead of starting capture again.
     */
    private boolean localVideoEnabled = false;//本地视频是否已启用.
    /**
     * Guards RtcEngine startPreview and stopPreview so repeated resume, pause or release calls
     * issue each engine call once per start.
     */
    private boolean previewStarted; //标识相机预览是否已被调用开启.

    private SeatApplyListener seatListener;

    /**
     * Packs the three values into arguments that handleArguments reads back; the keys must match
     * there.
     */
    public static PersonalLiveApplySeatDialog newInstance(int applyCost, boolean hasApplied, int seatType) {
        Bundle args = new Bundle();
        args.putInt("apply_cost", applyCost);
        args.putInt("apply_seat_type", seatType);
        args.putBoolean("has_applied", hasApplied);

        PersonalLiveApplySeatDialog dialog = new PersonalLiveApplySeatDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void handleArguments(Bundle args) {
        applyCost = args.getInt("apply_cost");
        // Defaults are 1 (video) for the seat type and false for has_applied.
        seatType = args.getInt("apply_seat_type", 1);
        hasApplied = args.getBoolean("has_applied", false);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_personal_live_apply_seat;
    }

    @Override
    protected void initView(View rootView) {
        previewContainer = rootView.findViewById(R.id.fl_personal_live_apply_seat_preview_container);
        videoPreviewContainer = rootView.findViewById(R.id.fl_audience_video_preview);
        switchCameraButton = rootView.findViewById(R.id.iv_personal_live_apply_seat_switch_camera);
        userAvatarBg = rootView.findViewById(R.id.iv_personal_live_apply_seat_user_avatar_bg);
        centerAvatar = rootView.findViewById(R.id.iv_personal_live_apply_seat_center_user_avatar);
        previewVoiceIcon = rootView.findViewById(R.id.iv_personal_live_apply_seat_preview_voice_icon);
        titleView = rootView.findViewById(R.id.tv_personal_live_apply_seat_title);
        videoSeatText = rootView.findViewById(R.id.tv_personal_live_apply_seat_video_seat);
        voiceSeatText = rootView.findViewById(R.id.tv_personal_live_apply_seat_voice_seat);
        //申请/取消申请按钮
        applyButton = rootView.findViewById(R.id.tv_apply_unapply_seat);
        localVideoView = rootView.findViewById(R.id.personal_live_apply_seat_local_video_view);
        bindClickListeners(rootView);
    }

    @Override
    protected void initData() {
        setupAvatarOutline();
        // Ends in setSeatType, which may start the camera, so every view field from initView must
        // already be set.
        setupKeyListener();
        loadAvatars();
    }

    //绑定点击监听.
    private void bindClickListeners(View rootView) {
        rootView.setOnClickListener(clickListener);
        // Registering the listener makes these views clickable; their ids hit the default case, so
        // a tap inside the content is consumed instead of reaching the root and dismissing.
        View videoSeatContent = rootView.findViewById(R.id.fl_personal_live_apply_seat_preview_container);
        videoSeatContent.setOnClickListener(clickListener);

        View dialogContent = rootView.findViewById(R.id.ll_dialog_content);
        dialogContent.setOnClickListener(clickListener);
        //切换摄像头。
        switchCameraButton.setOnClickListener(clickListener);
        //视频麦位。
        videoSeatText.setOnClickListener(clickListener);
        //语音麦位。
        voiceSeatText.setOnClickListener(clickListener);
        //申请/取消麦位。
        applyButton.setOnClickListener(clickListener);
    }

    //区分用户申请上麦状态变化.
    private void setupKeyListener() {
        // For a pending application the button starts selected with the cancel text; otherwise it
        // keeps the layout's apply text.
        titleView.setText(buildApplyCostText());
        //申请上麦状态为取消上麦.
        if (hasApplied) {
            applyButton.setSelected(true);
            applyButton.setText(R.string.cancel_apply_seat);
        }
        // Also starts local video when seatType is 1, so opening on the video seat turns the
        // camera on at once.
        setSeatType(seatType);
    }

    private CharSequence buildApplyCostText() {
        Context context = getContext();
        String applyCostPrefix = context.getString(R.string.apply_seat_cost);
        // Number followed by the currency unit, for example applyCost 10 gives "10" plus the unit
        // string.
        String cost = applyCost + context.getString(R.string.currency_unit);
        String perMinute = context.getString(R.string.per_minute);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(applyCostPrefix)
                .append(cost)
                .append(perMinute);

        //金额
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_fb));
        // The color covers only the cost part, from the end of the prefix to prefix length plus
        // cost length. Example: a 6-character prefix and a 3-character cost color indices 6 up to
        // 9 exclusive. SPAN_EXCLUSIVE_INCLUSIVE also colors text inserted at the span's end.
        builder.setSpan(colorSpan, applyCostPrefix.length(), applyCostPrefix.length() + cost.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return builder;
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onClickEvent(View v) {
            // The root case closes without notifying seatListener, so leaving this way neither
            // applies nor cancels.
            switch (v.getId()) {
                case R.id.root_personal_live_apply_seat:
                    dismiss();
                    break;
                case R.id.tv_personal_live_apply_seat_video_seat:
                    onVideoSeatClick();
                    break;
                case R.id.tv_personal_live_apply_seat_voice_seat:
                    onVoiceSeatClick();
                    break;
                case R.id.tv_apply_unapply_seat:
                    onApplyClick();
                    break;
                case R.id.iv_personal_live_apply_seat_switch_camera:
                    switchCamera2();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载上麦用户头像.
     */
    private void loadAvatars() {
        UserInfo user = UserSession.getInstance().getUser();
        // Both requests share one avatar value: a blurred copy fills the background image and a
        // circle crop fills the center image. The value is empty when UserSession has no user.
        String avatar = (user != null) ? user.getAvatar() : "";

        Glide.with(requireContext())
                .load(avatar)
                .placeholder(R.drawable.icon_dynamic_placeholder)
                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation()))
                .into(userAvatarBg);

        Glide.with(requireContext())
                .load(avatar)
                .placeholder(R.drawable.icon_user_default_avatar)
                .error(R.drawable.icon_user_default_avatar)
                .circleCrop()
                .into(centerAvatar);
    }

    private void setupAvatarOutline() {
        // Outline clipping exists only from Lollipop, so older devices keep square corners on the
        // preview container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            previewContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            previewContainer.setClipToOutline(true);
        }
    }

    /**
     * 设置上麦选择按钮.
     *
     * @param seatType 1 视频上麦 / 0 语音上麦
     */
    private void setSeatType(int seatType) {
        this.seatType = seatType;
        //显示选中的麦位.
        updateSeatViews(seatType);
        // For the video seat, an existing capture is only unmuted. Otherwise the switch button
        // stays disabled until the first-frame or ready callback enables it, and on the RtcEngine
        // path the blurred avatar covers the preview until onLocalVideoReady hides it. The voice
        // seat mutes local audio and video without stopping capture.
        if (this.seatType == 1) {
            //视频上麦
            if (localVideoEnabled) {
                setLocalMuted(false);
            } else {
                switchCameraButton.setClickable(false);
                if (!AgoraConfig.enabled) {
                    // updateSeatViews has just hidden this view, so it is shown again as a cover
                    // while the camera starts.
                    userAvatarBg.setVisibility(View.VISIBLE);
                }
                startLocalVideo();
            }
        } else {
            //语音上麦
            setLocalMuted(true);
        }
    }

    /**
     * Only 1 and 0 change the views; any other value leaves them as they were, while setSeatType
     * handles it like voice.
     */
    private void updateSeatViews(int seatType) {
        if (seatType == 1) {
            //视频上麦
            videoSeatText.setSelected(true);
            voiceSeatText.setSelected(false);

            videoPreviewContainer.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            userAvatarBg.setVisibility(View.GONE);
            centerAvatar.setVisibility(View.GONE);
            previewVoiceIcon.setVisibility(View.GONE);
        } else if (seatType == 0) {
            //语音上麦
            videoSeatText.setSelected(false);
            voiceSeatText.setSelected(true);

            videoPreviewContainer.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            userAvatarBg.setVisibility(View.VISIBLE);
            centerAvatar.setVisibility(View.VISIBLE);
            previewVoiceIcon.setVisibility(View.VISIBLE);
        }
    }

    private void startLocalVideo() {
        // This path registers for first-frame callbacks, which enable the switch button, and
        // renders into localVideoView from the layout instead of a created view.
        if (AgoraConfig.enabled) {
            getLiveManager().addListener(this);
            getLiveManager().startCameraCapture();
            getLiveManager().setLocalPreview(localVideoView);
            localVideoEnabled = true;
            return;
        }
        // Auto-subscribe and local video are switched on only when auto-subscribe is off, so a
        // repeat call does not redo them.
        if (!getAgoraManager().isAutoSubscribe()) {
            getAgoraManager().setAutoSubscribe(true);
            getRtcEngine().enableLocalVideo(true);
        }

        // Encodes 640x360 at 15 fps in fixed portrait; the third argument is the bitrate, passed
        // as 0.
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        configuration.mirrorMode = 0;
        getRtcEngine().setVideoEncoderConfiguration(configuration);
        //设置用户角色
        getRtcEngine().setClientRole(1);
        startPreview2();
        setBeautyEffect();
        // The listener is added last; its state-2 callback leads to onLocalVideoReady, which adds
        // the preview view and enables the switch button.
        addRtcListener(this);
        localVideoEnabled = true;
    }

    private CameraCapture getLiveManager() {
        return CameraCapture.getInstance();
    }

    private void enableSwitchCamera() {
        switchCameraButton.setClickable(true);
    }

    @Override
    public void onFirstFrameCaptured(int width, int height) {
        // post runs the enable on the UI thread through the button's queue, whichever thread
        // delivers the frame.
        switchCameraButton.post(() -> enableSwitchCamera());
    }

    private void setBeautyEffect() {
        // Beauty levels come from LiveSettings; the first argument and the final 0.3f are fixed
        // here.
        getRtcEngine().setBeautyEffectOptions(true, new BeautyOptions(1,
                getAgoraManager().getWhiten(), getAgoraManager().getBlur(), getAgoraManager().getBeautyIntensity(), 0.3f));
    }

    private void addPreviewView() {
        // Clearing old children first leaves exactly one preview view, which the logged count
        // shows.
        videoPreviewContainer.removeAllViews();
        videoPreviewContainer.addView(createLocalVideoView());
        Logger.info("addPreviewLocalView child count " + videoPreviewContainer.getChildCount());
    }


    /**
     * 切换摄像头。
     */
    private void switchCamera2() {
        // On the RtcEngine path the preview view is removed and the avatar cover shown. A new view
        // and an enabled button come only from onLocalVideoReady on a later state-2 callback. The
        // CameraCapture path waits for onFirstFrameCaptured instead.
        if (!AgoraConfig.enabled) {
            videoPreviewContainer.removeAllViews();
            switchCameraButton.setClickable(false);
            userAvatarBg.setVisibility(View.VISIBLE);
            getRtcEngine().switchCamera();
            return;
        }
        switchCameraButton.setClickable(false);
        getLiveManager().switchCamera();
    }

    private void onVideoSeatClick() {
        // Once applied, the seat type is locked; a toast appears only when asking for the other
        // type, and tapping the current one is silent.
        if (hasApplied) {
            if (seatType != 1) {
                ToastUtils.showToast(R.string.has_applied_can_not_change);
            }
            return;
        }
        if (seatType != 1) {
            setSeatType(1);
        }
    }

    private void onVoiceSeatClick() {
        // Same rule as onVideoSeatClick, for seat type 0.
        if (hasApplied) {
            if (seatType != 0) {
                ToastUtils.showToast(R.string.has_applied_can_not_change);
            }
            return;
        }
        if (seatType != 0) {
            setSeatType(0);
        }
    }

    private void startPreview2() {
        if (AgoraConfig.enabled) {
            // On the CameraCapture path, capture restarts only for a pending video application;
            // previewStarted is not used here.
            if (hasApplied && seatType == 1) {
                getLiveManager().startCapture();
            }
            Logger.info("startCameraPreview");
            return ;
        }
        if (!previewStarted) {
            previewStarted = true;
            getRtcEngine().startPreview();
            Logger.info("startCameraPreview");
        }
    }

    private void stopPreview2() {
        if (AgoraConfig.enabled) {
            // Capture stops here only for a pending video application; in other cases
            // CameraCapture is stopped by releaseLocalVideo.
            if (hasApplied && seatType == 1) {
                getLiveManager().stopCapture();
            }
            Logger.info("stopCameraPreview");
            return ;
        }
        if (previewStarted) {
            previewStarted = false;
            getRtcEngine().stopPreview();
            Logger.info("stopCameraPreview");
        }
    }

    private View createLocalVideoView() {
        // The TextureView is built from the application context, not the dialog's. setupLocalVideo
        // binds it as the local canvas, and its int result is only logged.
        TextureView textureView = RtcEngine.CreateTextureView(MainApplication.getInstance().getApplicationContext());
        int setupLocalVideo = getRtcEngine().setupLocalVideo(new VideoCanvas(textureView, 1, 0, 0));
        Logger.info("setupLocalVideo result " + setupLocalVideo);
        return textureView;
    }

    private void setLocalMuted(boolean isMute) {
        // Nothing is muted on the CameraCapture path, so choosing the voice seat there leaves the
        // streams as they are.
        if (AgoraConfig.enabled) {
            return;
        }

        // Both the engine and LiveSettings get the flag, so the stored muted state matches what
        // the engine sends.
        getRtcEngine().muteLocalVideoStream(isMute);
        getRtcEngine().muteLocalAudioStream(isMute);
        getAgoraManager().setLocalAudioMuted(isMute);
        getAgoraManager().setLocalVideoMuted(isMute);
    }

    private void removeRtcListener(RtcEventListener listener) {
        LiveManager.getInstance().removeListener(listener);
    }

    private void releaseLocalVideo() {
        // On the RtcEngine path, teardown removes the view, mutes, stops preview, drops the local
        // canvas and role, then removes the listener. dismiss and onDestroyView both call this,
        // and the previewStarted guard keeps a second stopPreview from being issued.
        if (!AgoraConfig.enabled) {
            videoPreviewContainer.removeAllViews();
            setLocalMuted(true);
            stopPreview2();
            resetLocalVideo();
            removeRtcListener(this);
            Logger.info("removePreviewLocalView child count " + videoPreviewContainer.getChildCount());
            return;
        }
        // The CameraCapture path only stops capture; its first-frame listener is removed
        // separately in onDestroyView.
        getLiveManager().stopCameraCapture();
    }

    private void resetLocalVideo() {
        getRtcEngine().setClientRole(2);
        getRtcEngine().setupLocalVideo(null);
        videoPreviewContainer.removeAllViews();
    }

    private void onApplyClick() {
        // With no listener set nothing is reported, yet the dialog still closes.
        if (seatListener != null) {
            if (hasApplied) {
                //取消申请
                seatListener.onCancelApply();
            } else {
                // seatType is 1 for video or 0 for voice.
                seatListener.onApply(seatType);
            }
        }
        dismiss();
    }

    private void onLocalVideoReady() {
        // Runs on the main thread through the handler; the avatar cover is hidden only for the
        // video seat, so a voice seat keeps its avatar visible.
        addPreviewView();
        switchCameraButton.setClickable(true);
        if (seatType == 1) {
            userAvatarBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        applyFullScreenWindow();
    }

    private void applyFullScreenWindow() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, content draws under a transparent status bar; older
                    // versions get a translucent status bar instead.
                    View decorView = window.getDecorView();
                    int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    decorView.setSystemUiVisibility(visibility);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the camera preview stops whenever the dialog leaves the
        // foreground.
        startPreview2();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPreview2();
    }

    @Override
    public void onDestroyView() {
        // The first-frame listener is removed before releaseLocalVideo and before super tears down
        // the views.
        CameraCapture.getInstance().removeListener(this);
        releaseLocalVideo();
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Release runs after super.dismiss(); onDestroyView calls it again later.
        releaseLocalVideo();
    }

    @Override
    public void onLocalVideoStateChanged(int state, int reason) {
        Logger.info("localVideoState " + state);
        // Instead of touching views here, state 2 is forwarded as message 100 to the main-looper
        // handler, which calls onLocalVideoReady on the UI thread.
        if (2 == state) {//是否开启预览的回调
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sent the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 100) {
                onLocalVideoReady();
            }
        }
    };

    private void addRtcListener(RtcEventListener listener) {
        LiveManager.getInstance().addListener(listener);
    }

    private LiveSettings getAgoraManager() {
        return LiveManager.getInstance().getSettings();
    }

    private RtcEngine getRtcEngine() {
        return LiveManager.getInstance().getRtcEngine();
    }

    /**
     * Set after newInstance, which takes only plain values; without it onApplyClick only
     * dismisses.
     */
    public void setSeatListener(SeatApplyListener seatListener) {
        this.seatListener = seatListener;
    }

    /**
     * Among the RtcEventListener callbacks, this class acts only on onLocalVideoStateChanged; this
     * one and the ones below have empty bodies.
     */
    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {

    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onRejoinChannelSuccess(String channel, long uid, int elapsed) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onUserJoined(long uid, int elapsed) {

    }

    @Override
    public void onUserOffline(long uid, int reason) {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {

    }

    @Override
    public void onRequestToken() {

    }

    @Override
    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {

    }

    @Override
    public void onRemoteAudioStateChanged(long uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {

    }

    @Override
    public void onNetworkTypeChanged(int type) {

    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }

    @Override
    public void onNetworkQuality(long uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onRemoteVideoStateChanged(long uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {

    }

    @Override
    public void onActiveSpeaker(long uid) {

    }

    @Override
    public void onAudioRouteChanged(int routing) {

    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {

    }

    @Override
    public void onChannelMediaRelayEvent(int code) {

    }

    /**
     * Receiver for the apply button: onApply gets 1 for video or 0 for voice, and onCancelApply is
     * called when an application was already pending. Either call comes right before dismiss.
     */
    public interface SeatApplyListener {
        void onApply(int seatType);

        void onCancelApply();
    }

}
