/*
 * Takes a live room screen from launch to the point where a subclass can start media. onCreate
 * initialises the live SDK, keeps the screen on and checks camera, microphone and storage
 * permissions. Once they are held, the room parameters are read from the intent, the RTC role is
 * chosen (broadcaster for the owner, audience otherwise), RTM and the RTC and camera listeners are
 * wired, and the abstract onStepReady receives STEP_INIT_CAMERA. Subclasses then call helpers such
 * as joinRtcChannel, joinRtmChannel and setupVideoView. Most RTC callbacks only log, and the RTM
 * callbacks are empty hooks. finish tears everything down in a fixed order.
 */
package com.calvevik.date.main.live.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.main.live.room.CameraCapture;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.rtm.RtmEventListener;
import com.vellarex.live.agora.rtm.RtmManager;
import com.vellarex.live.agora.rtm.model.PeerMessageData;
import com.vellarex.live.agora.video.AgoraCustomVideoSource;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class LiveBaseActivity extends AbsBaseActivity implements CameraCapture.FirstFrameListener, RtcEventListener, RtmEventListener {
    /**
     * Shares the value 1 with STEP_INIT_CAMERA. onRequestPermissionsResult also treats request
     * code STEP_READY (2) as a location request, so a subclass that asks for location must use
     * STEP_READY as its request code.
     */
    protected static final int REQUEST_CODE_PERMISSIONS = 1;
    protected static final int STEP_INIT_CAMERA = 1;
    protected static final int STEP_READY = 2;

    /**
     * Set by finish before teardown, so subclass code can tell that the screen is closing.
     */
    protected boolean isFinishing;

    /**
     * rtmJoined guards joinRtmChannel against joining twice and is cleared on failure.
     * rtmJoinSucceeded is only ever set to true here. Both are written from RTM result callbacks.
     */
    protected volatile boolean rtmJoined;
    protected volatile boolean rtmJoinSucceeded;
    protected boolean isRoomOwner;
    /**
     * Copy of isRoomOwner taken when the intent is read; it decides rtcClientRole.
     */
    protected boolean ownerFlag;

    protected int roomId;
    protected String roomName;
    protected String ownerUserId;
    protected int liveTab;
    protected String channelName;

    // 主播状态 是否直播间
    protected boolean isAnchorEnter;
    protected int lastPersonalLiveId;
    protected int isShadow;
    protected int allowChat;
    protected int coin;
    protected int commentLimit;
    protected boolean isManager;
    /**
     * Defaults to "0", and a missing "is_guard" extra keeps it at "0".
     */
    protected String guardStatus = "0";
    protected int userLevel =0;
    protected int userNobleId =0;

    /**
     * Parsed from ownerRtcId only when that string is made up entirely of digits; for example
     * "12345" gives 12345, while "abc" or null leaves it at 0.
     */
    protected long ownerRtcUid;
    protected String ownerRtcId;
    /**
     * All three permissions must be granted before initLiveRoom runs.
     */
    protected String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected int rtcClientRole;

    /**
     * Holds the pending RTM rejoin timers. finish disposes it, which cancels them.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private RtmManager rtmManager;
    /**
     * Never reassigned, so initLiveRoom always reports STEP_INIT_CAMERA.
     */
    private int initialStep = STEP_INIT_CAMERA;

    //座驾地址
    protected String nobleCarUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised before the permission check because checkAndRequestPermissions
        // may call initLiveRoom immediately, and that reaches the SDK through getLiveSession and
        // getRtmClient.
        super.onCreate(savedInstanceState);
        // 初始化SDK
        ((MainApplication) getApplication()).initLiveSdk();

        keepScreenOn(getWindow());
        checkAndRequestPermissions();
    }

    /**
     * If any permission is missing, all three are requested and initialisation continues in
     * onRequestPermissionsResult; otherwise the room is initialised synchronously inside onCreate.
     */
    protected void checkAndRequestPermissions() {
        if (!hasRequiredPermissions()) {
            ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_CODE_PERMISSIONS);
        } else {
            initLiveRoom();
        }
    }

    /**
     * Stops at the first missing permission; an empty array would count as granted.
     */
    private boolean hasRequiredPermissions() {
        boolean granted = true;
        for (String permission : requiredPermissions) {
            granted = hasPermission(permission);
            if (!granted) {
                break;
            }
        }
        return granted;
    }

    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rechecks the real permission state instead of reading grantResults, so initialisation
     * proceeds only when all three are now held. Any denial shows a toast and finishes the screen,
     * which happens before readIntentExtras has run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (hasRequiredPermissions()) {
                initLiveRoom();
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (requestCode == STEP_READY) {
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                onStepReady(STEP_READY);
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    protected abstract void onStepReady(int step);

    /**
     * Extras are read first so that onStepReady sees the room fields and rtcClientRole already
     * set.
     */
    private void initLiveRoom() {
        readIntentExtras();
        onStepReady(initialStep);
    }

    protected void keepScreenOn(Window dialogWindow) {
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Missing extras fall back to defaults, for example id 0, live-tab 1 and allow_chat 1.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        roomId = intent.getIntExtra("id", 0);
        roomName = intent.getStringExtra("room-name");
        isRoomOwner = intent.getBooleanExtra("is-room-owner", false);
        ownerUserId = intent.getStringExtra("room-owner-user_id");
        liveTab = intent.getIntExtra("live-tab", 1);
        channelName = intent.getStringExtra("channel_name");
        //是否是在直播
        isAnchorEnter = intent.getBooleanExtra("is_anchor_enter_live", false);
        lastPersonalLiveId = intent.getIntExtra("last_personal_live_id", 0);

        ownerRtcId = intent.getStringExtra("owner_rtc_id");
        userLevel=intent.getIntExtra("user_level", 0);
        userNobleId=intent.getIntExtra("user_noble_id", 0);
        nobleCarUrl =intent.getStringExtra("user_noble_car_url")==null ? "": intent.getStringExtra("user_noble_car_url") ;
        guardStatus =intent.getStringExtra("is_guard")==null ? "0": intent.getStringExtra("is_guard") ;
        isShadow=intent.getIntExtra("is_shadow", 0);
        allowChat=intent.getIntExtra("allow_chat", 1);
        coin=intent.getIntExtra("coin", 0);
        commentLimit=intent.getIntExtra("comment_limit", 0);
        isManager=intent.getBooleanExtra("is_manager", false);
        if (!TextUtils.isEmpty(ownerRtcId) && ownerRtcId.matches("\\d+")) {
            long s = Long.parseLong(ownerRtcId);
            ownerRtcUid = s;
        }

        FileLogger.write("initRoom ===>" + "roomName =" + roomName + ": isOwner=" + isRoomOwner + ": ownerId=" + ownerUserId + "; tabId=" + liveTab +
                ": rtcChannelName==" + channelName + ": meUid=" + getLiveSession().getProfile().getAgoraUid());

        Logger.info("initRoom ===>" + "roomName =" + roomName + ": isOwner=" + isRoomOwner + ": ownerId=" + ownerUserId + "; tabId=" + liveTab +
                ": rtcChannelName==" + channelName + ": meUid=" + getLiveSession().getProfile().getAgoraUid());

        ownerFlag = isRoomOwner;
        // The role is applied later by joinRtcChannel, through setClientRole, before the join.
        rtcClientRole = ownerFlag ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE;

        // A subclass that returns false from useRtm leaves rtmManager null, and finish then skips
        // the RTM leave.
        if (useRtm()) {
            // 初始化RTM
            rtmManager = RtmManager.getInstance();
            rtmManager.setRtmClient(getRtmClient());
            rtmManager.addListener(this);
            rtmManager.setHandler(new Handler(getMainLooper()));
        }

        // Both registrations are undone in finish.
        getCameraManager().addListener(this);
        addAgoraListener(this);
    }

    /**
     * 初始化美颜配置
     */
    protected void setupBeauty() {
        // The engine's beauty effect is set only when AgoraConfig.enabled is false, that is, when
        // the engine itself captures video. The whiten, blur and intensity values come from the
        // live settings.
        if (!AgoraConfig.enabled) {
            getRtcEngine().setBeautyEffectOptions(true, new BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL,
                    getLiveSession().getWhiten(), getLiveSession().getBlur(), getLiveSession().getBeautyIntensity(), 0.3f));
        }
    }

    /**
     * 加入RTC频道
     */
    protected void joinRtcChannel() {
        // The role and audio profile are set before joining, and the encoder choice depends on
        // ownership and tab. The owner always uses the preset for the normalised liveTab. An
        // audience member on tab 2 uses buildSecondaryEncoderConfig, and other audience tabs use
        // the preset; for example, an audience member with liveTab 2 gets the secondary config,
        // and an owner with liveTab 2 gets preset 2.
        FileLogger.write("joinRtcChannel ===>" + "myRtcRole =" + rtcClientRole + "; tabId=" + liveTab);
        Logger.info("joinRtcChannel ===>" + "myRtcRole =" + rtcClientRole + "; tabId=" + liveTab);
        // JoinChannel时，设置角色
        getRtcEngine().setClientRole(rtcClientRole);
        // 设置采集和播放音频参数。
        getRtcEngine().setAudioProfile(4, 3);

        // 自定义采集初始化原始数据
        if (AgoraConfig.enabled) {
            // With custom capture enabled, frames reach the engine through this source instead of
            // the engine's own camera.
            getRtcEngine().setVideoSource(new AgoraCustomVideoSource());
        }

        if (isRoomOwner) {
            // 设置视频编码配置。
            configureVideoEncoder();
        } else {
            if (liveTab == 2) {
                VideoEncoderConfiguration config = getLiveSession().buildSecondaryEncoderConfig();
                applyVideoEncoderConfig(config);
            } else {
                configureVideoEncoder();
            }
        }

        Logger.info("joinRtcChannel===" + "; getAgoraUid=" + getLiveSession().getProfile().getAgoraUid());

        joinRtcChannelWithUid();
    }

    protected void joinRtcChannelWithUid() {
        // The cast keeps only the low 32 bits, so 4294967295L becomes -1. The RTC callbacks below
        // mask with 0xFFFFFFFFL to turn such values back into 4294967295.
        long uidg = getLiveSession().getProfile().getAgoraUid();
        int uid = (int) uidg;

        Logger.info("joinRtcChannelFunc == int =" + uid + ": long =" + uidg);

        FileLogger.write("joinRtcChannelFunc == int =" + uid + ": long =" + uidg);
        getRtcEngine().joinChannel(getLiveSession().getProfile().getRtcToken(), channelName, null, uid);

    }

    protected void configureVideoEncoder() {
        // A null config from the settings returns early and leaves the engine's current encoder
        // configuration unchanged.
        VideoEncoderConfiguration config = getLiveSession().buildEncoderConfigForPreset(normalizeVideoMode(liveTab));
        if (config == null) {
            return;
        }
        applyVideoEncoderConfig(config);
    }

    protected void applyVideoEncoderConfig(VideoEncoderConfiguration config) {
        getRtcEngine().setVideoEncoderConfiguration(config);
    }

    /**
     * 设置本地或远端视频
     */
    protected View setupVideoView(long uid, boolean isLocal) {
        // Creates a new TextureView on every call. The local canvas uses uid 0. The remote canvas
        // casts uid to int in the same way as joinRtcChannelWithUid, and its last argument is 1
        // only when custom capture is off.
        TextureView videoView = RtcEngine.CreateTextureView(getApplicationContext());
        if (isLocal) {
            getRtcEngine().setupLocalVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, 0, 0));
        } else {
            // 远端视频需要设置VideoCanvas中的UID，与 joinChannel 时的uid保持一致。
            int uidInt = (int) uid;
            boolean mirror = !AgoraConfig.enabled;
            getRtcEngine().setupRemoteVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, uidInt, mirror ? 1 : 0));
        }
        return videoView;
    }

    /**
     * Detaches a view: for local video it passes null, and for remote video it passes a canvas
     * with a null view for the same int uid.
     */
    protected void removeVideoView(long uid, boolean isLocal) {
        if (isLocal) {
            getRtcEngine().setupLocalVideo(null);
        } else {
            // 远端视频需要设置VideoCanvas中的UID，与 joinChannel 时的uid保持一致。
            getRtcEngine().setupRemoteVideo(new VideoCanvas(null, Constants.RENDER_MODE_HIDDEN, (int) uid));
        }
    }

    /**
     * 切换前后摄像头
     */
    protected void toggleCamera() {
        Logger.debug("switchCamera===>");
        // With custom capture on, the engine does not own the camera, so the switch goes to
        // CameraCapture instead.
        if (!AgoraConfig.enabled) {
            getRtcEngine().switchCamera();
        } else {
            getCameraManager().switchCamera();
        }
    }

    /**
     * Both capture helpers do nothing unless custom capture is enabled.
     */
    protected void startCameraCapture() {
        if (!AgoraConfig.enabled) {
            return;
        }
        getCameraManager().startCameraCapture();
    }

    protected void stopCameraCapture() {
        if (!AgoraConfig.enabled) {
            return;
        }
        Logger.debug("stopCameraCapture===>");
        getCameraManager().stopCameraCapture();
    }

    protected CameraCapture getCameraManager() {
        return CameraCapture.getInstance();
    }

    /**
     * On failure it schedules itself again after 10 seconds through disposables, so it retries
     * every 10 seconds until a join succeeds. Once finish has disposed the composite, RxJava
     * disposes any newly added timer at once, so failures that arrive after finish stop retrying.
     */
    protected void joinRtmChannel() {
        if (rtmJoined) {
            return;
        }

        rtmManager.joinChannel(channelName, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logger.info("LiveRoom joinRtmChannel success " + channelName);
                FileLogger.write("LiveRoom joinRtmChannel success " + channelName);

                rtmJoinSucceeded = true;
                rtmJoined = true;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logger.debug("LiveRoom joinRtmChannel failed " + channelName + " msg:" + errorInfo.toString());
                FileLogger.write("LiveRoom joinRtmChannel failed " + channelName + " msg:" + errorInfo.toString());
                rtmJoined = false;

                // retry after a 10 second delay, whether the delay completes or fails
                disposables.add(Observable.fromCallable(() -> true).delay(10L, TimeUnit.SECONDS).compose(new ResponseTransformer<>()).subscribe(delayed -> {
                    FileLogger.write("rtm join channel failed 进行重连====>");
                    joinRtmChannel();
                }, throwable -> {
                    FileLogger.write("rtm join channel failed 进行重连====>");
                    joinRtmChannel();
                }));

            }
        });
    }

    /**
     * Calls rtmManager.leaveChannel with the given callback; finish uses it to leave the RTM
     * channel.
     */
    protected void addRtmJoinCallback(ResultCallback<Void> callback) {
        rtmManager.leaveChannel(callback);
    }

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        Logger.info("onRtmMemberJoined===>" + rtmChannelMember.getUserId());
    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {
        Logger.info("onRtmMemberLeft===>" + rtmChannelMember.getUserId());
    }

    /**
     * Camera first frames are routed into the RTC first-local-frame handler with elapsed 0, so one
     * override handles both capture paths.
     */
    @Override
    public void onFirstFrameCaptured(int width, int height) {
        onFirstLocalVideoFrame(width, height, 0);
    }

    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
        // The mask keeps the low 32 bits as an unsigned value, for example -1 becomes 4294967295,
        // so the logs match the uid that was joined.
        long uidl = uid & 0xFFFFFFFFL;
        Logger.info("onRtcJoinChannelSuccess===>" + channel + " uid:" + uidl);
        FileLogger.write("onRtcJoinChannelSuccess===>" + channel + " uid:" + uidl);

    }

    @Override
    public void onRejoinChannelSuccess(String channel, long uid, int elapsed) {
        long uidl = uid & 0xFFFFFFFFL;
        Logger.info("onRtcRejoinChannelSuccess===>" + channel + " uid:" + uidl);

        FileLogger.write("onRtcRejoinChannelSuccess===>" + channel + " uid:" + uidl);

    }

    @Override
    public void onRemoteVideoStateChanged(long uid, int state, int reason, int elapsed) {
        Logger.info("onRtcRemoteVideoStateChanged===>" + "state==" + state + ": uid=" + uid + ": reason=" + reason);
        FileLogger.write("onRtcRemoteVideoStateChanged===>" + "state==" + state + ": uid=" + uid + ": reason=" + reason);

    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        Logger.info("onRtcChannelMediaRelayStateChanged===>");
        FileLogger.write("onRtcChannelMediaRelayStateChanged===>");
    }

    @Override
    public void onChannelMediaRelayEvent(int code) {
        Logger.info("onRtcChannelMediaRelayEvent===>");
        FileLogger.write("onRtcChannelMediaRelayEvent===>");
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        Logger.info("onRtcAudioVolumeIndication===>");
        FileLogger.write("onRtcAudioVolumeIndication===>");

    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        Logger.info("onRtcFirstLocalVideoFrame===>");
        FileLogger.write("onRtcFirstLocalVideoFrame===>");
    }

    @Override
    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {
        long uidl = (long) uid & 0xFFFFFFFFL;
        Logger.info("onRtcFirstRemoteVideoFrame===>" + uid + ": =" + uidl);
        FileLogger.write("onRtcFirstRemoteVideoFrame===>" + uid + ": =" + uidl);
    }

    @Override
    public void onUserJoined(long uid, int elapsed) {
        long uidl = (long) uid & 0xFFFFFFFFL;
        Logger.info("onRtcUserJoined===>" + uid + ": =" + uidl);
        FileLogger.write("onRtcUserJoined===>" + uid + ": =" + uidl);
    }

    @Override
    public void onUserOffline(long uid, int reason) {
        long uidl = uid & 0xFFFFFFFFL;
        Logger.info("onRtcUserOffline===>" + uid + ": =" + uidl);
        FileLogger.write("onRtcUserOffline===>" + uid + ": =" + uidl);
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        Logger.info("onRtcLeaveChannel===>" + stats.users);
        FileLogger.write("onRtcLeaveChannel===>" + stats.users);

    }

    @Override
    public void onRemoteAudioStateChanged(long uid, int state, int reason, int elapsed) {
        long uidl = uid & 0xFFFFFFFFL;
        Logger.info("onRtcRemoteAudioStateChanged===>" + uid + ": =" + uidl + ": state=" + state);

        FileLogger.write("onRtcRemoteAudioStateChanged===>" + uid + ": =" + uidl + ": state=" + state);
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        Logger.info("onRtcAudioRouteChanged===>" + routing);
    }

    @Override
    public void onNetworkQuality(long uid, int txQuality, int rxQuality) {
        Logger.info("onRtcNetworkQuality===>" + "; uid=" + uid + ";" + " txQuality=" + txQuality + ": rxQuality=" + rxQuality);
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        Logger.info("onRtcLocalVideoStateChanged===>" + "; localVideoState=" + localVideoState + ";" + " error=" + error);
        FileLogger.write("onRtcLocalVideoStateChanged===>" + "; localVideoState=" + localVideoState + ";" + " error=" + error);
    }

    /**
     * The RTM and RTC hooks from here on are empty defaults that subclasses override as needed.
     */
    @Override
    public void onCustomEvent(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onRoomCreated(int rid) {

    }

    @Override
    public void onRoomClosed(int rid) {

    }

    @Override
    public void onMemberCountUpdated(int liveMemberCount) {

    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {

    }

    @Override
    public void onInviteReceived(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onInviteCancelled(int rid, int inviteId) {

    }

    @Override
    public void onInviteResponded(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onGuestSpeaking(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onHostChanged(int rid) {

    }

    @Override
    public void onAudienceRequested(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onAudienceLeft(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onKickedOut(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSeatChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onRoleChanged(int rid) {

    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {

    }

    @Override
    public void onPayment(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onPaymentRefunded(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onPaymentCancelled(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onRewardReceived(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onGiftReceived(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSeatLocked(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSeatUnlocked(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSeatRemoved(int rid) {

    }

    @Override
    public void onRequestToken() {

    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersOnlineStatus) {

    }

    @Override
    public void onMediaMuteChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onMediaUnmuteChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onMessageHandled(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onPeerMessageAck(int rid) {

    }

    @Override
    public void onActiveSpeaker(long uid) {

    }

    @Override
    public void onBroadcastReceived(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onLeaveRoom(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSpeakingChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onStreamPublished(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onAudioStateChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onVideoStateChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onRawMessage(PeerMessageData message) {

    }

    @Override
    public void onUnknownMessage(PeerMessageData.PeerMessage message) {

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
    public void onSeatMuted(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSeatUnmuted(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }

    // RtmEventListener and RtcEventListener both name it onConnectionStateChanged; plain hook.
    public void onRtmConnectionStateChanged(int state, int reason) {

    }


    protected int normalizeVideoMode(int mode) {
        // Only tabs 1, 2 and 3 map to their own encoder preset; any other value, such as 5 or -1,
        // maps to 0.
        return mode == 1 || mode == 2 || mode == 3 ? mode : 0;
    }

    /**
     * The engine preview is stopped directly when the engine captures video. With custom capture,
     * the camera is left running while the app is in the background, and stopped otherwise.
     */
    protected void stopLocalPreview() {
        if (!AgoraConfig.enabled) {
            getRtcEngine().stopPreview();
        } else {
            if (MainApplication.inBackground) {
                return;
            }
            stopCameraCapture();
        }

    }

    /**
     * Returning false keeps the RTC channel and also skips the RTM leave and the RTM listener
     * removal in finish.
     */
    protected boolean shouldLeaveRtcChannel() {
        return true;
    }

    protected boolean useRtm() {
        return true;
    }

    /**
     * Returning true lets an owner's local preview keep running after finish.
     */
    protected boolean keepPreviewOnFinish() {
        return false;
    }

    protected RtmManager getRtmManager() {
        return rtmManager;
    }


    @Override
    public void onNetworkTypeChanged(int type) {
        // Codes -1 to 5 are only logged; any other code is ignored.
        switch (type) {
            case -1:
                Logger.info("onNetworkTypeChanged NETWORK_TYPE_UNKNOWN==>");
                break;
            case 0:
                Logger.info("onNetworkTypeChanged NETWORK_TYPE_DISCONNECTED==>");
                break;
            case 1:
                Logger.info("onNetworkTypeChanged NETWORK_TYPE_LAN==>");
                break;
            case 2:
                Logger.info("onNetworkTypeChanged NETWORK_TYPE_WIFI==>");
                break;
            case 3:
                Logger.info("onNetworkTypeChanged NETWORK_TYPE_MOBILE_2G==>");
                break;
            case 4:
                Logger.info("onNetworkTypeChanged NETWORK_TYPE_MOBILE_3G==>");
                break;
            case 5:
                Logger.info("onNetworkTypeChanged NETWORK_TYPE_MOBILE_4G==>");
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Disposing first cancels pending RTM rejoin timers, so a retry cannot rejoin during
        // teardown. The listeners are removed before the base finish so that no further callbacks
        // reach a closing screen.
        disposables.dispose();
        isFinishing = true;
        getCameraManager().removeListener(this);
        removeAgoraListener(this);
        super.finish();

        if (shouldLeaveRtcChannel()) {
            getRtcEngine().leaveChannel();
        }

        FileLogger.write("finish() rtcEngine.leaveChannel");

        // Only the owner's preview is stopped, and only when keepPreviewOnFinish returns false.
        if (isRoomOwner && !keepPreviewOnFinish()) {
            stopLocalPreview();
        }

        if (useRtm() && shouldLeaveRtcChannel()) {
            // rtmManager is null when permissions were denied before initLiveRoom ran, or when
            // useRtm is false.
            if (rtmManager != null) {
                rtmManager.removeListener(this);
                addRtmJoinCallback(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Logger.info("leaveChannel  success");
                        FileLogger.write("leaveChannel  success");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Logger.info("leaveChannel  onFailure ==" + errorInfo);
                        FileLogger.write("leaveChannel  onFailure ==" + errorInfo);

                    }
                });
            }
        }

    }
}
