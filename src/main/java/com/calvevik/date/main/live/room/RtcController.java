/*
 * Holds the settings of the current room (channel name, room id, video profile and client role)
 * and applies them to the RtcEngine that LiveManager provides. joinRtcChannel needs the channel
 * name, profile and role to be set first. It then sets the role, audio profile and, for video
 * profiles, the encoder, and doJoinChannel registers an RtcEventHandler and joins with the uid and
 * token stored in the LiveManager profile. release leaves the channel, detaches and resets that
 * handler and clears the stored room state, and channelLeft records which side of that pair the
 * controller is on.
 */
package com.calvevik.date.main.live.room;

import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;

import com.calvevik.common.log.Logger;
import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.base.MainApplication;
import com.vellarex.live.LiveManager;
import com.vellarex.live.LiveSettings;
import com.vellarex.live.agora.video.AgoraCustomVideoSource;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.log.AgoraConfig;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcController {
    private String rtcChannelName;    //Agora RTC频道
    //角色和视频配置
    private int videoProfile;
    /**
     * The last role sent through updateClientRole. release resets it to 0, so the next room's role
     * is sent to the engine again whenever it is not 0.
     */
    private int clientRole;
    /**
     * A non-empty value makes doJoinChannel wire the event handler, which sends it as rid when it
     * refreshes the token.
     */
    private String roomId;


    /**
     * True until joinRtcChannel gets past its channel-name check, and true again after release.
     * LiveRoomManager.leaveRoom reads this flag.
     */
    private boolean channelLeft = true;//是否离开频道
    private RtcEventHandler rtcHandler;

    RtcController() {
    }

    void setRtcChannelName(String rtcchannelname) {
        this.rtcChannelName = rtcchannelname;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    String getRtcChannelName() {
        return rtcChannelName;
    }

    public void setVideoProfile(int videoProfile) {
        this.videoProfile = videoProfile;
    }

    /**
     * Compares against the cached role, not the engine's state, and skips the engine call when the
     * two match.
     */
    public void updateClientRole(int newRole) {
        if (clientRole != newRole) {
            clientRole = newRole;
            getRtcEngine().setClientRole(clientRole);
        }
    }

    /**
     * 启用美颜
     */
    public void enableBeauty() {
        //视频源是否是用户自定义视频录制
        if (!AgoraConfig.enabled) {
            getRtcEngine().setBeautyEffectOptions(true, new BeautyOptions(
                    1,
                    getLiveService().getWhiten(),
                    getLiveService().getBlur(),
                    getLiveService().getBeautyIntensity(),
                    0.3f));
        }
    }

    /**
     * Returns before touching anything when no channel name is set, which leaves channelLeft true.
     * Local video, the custom video source and the encoder are applied only when hasVideo is true.
     */
    void joinRtcChannel() {
        FileLogger.debug("joinRtcChannel ===>myRtcRole =" + clientRole);
        if (TextUtils.isEmpty(rtcChannelName)) {
            return;
        }
        // Set before the engine calls, so leaveRoom will still tear down even if joinChannel
        // reports an error.
        channelLeft = false;
        enableLocalVideo2(hasVideo());
        // Sent unconditionally here because updateClientRole may have skipped the engine when the
        // cached role already matched.
        getRtcEngine().setClientRole(clientRole);
        //优化为音乐模式，Music 音乐模式，适用于高保真音乐
        getRtcEngine().setAudioProfile(4, 3);
        if (hasVideo()) {
            //视频源是否是用户自定义视频录制
            if (AgoraConfig.enabled) {
                //设置自定义视频采集
                getRtcEngine().setVideoSource(new AgoraCustomVideoSource());
            }
            applyVideoEncoder();
        }

        doJoinChannel();
    }

    /**
     * Reuses one handler per controller. Removing it before adding it keeps it registered only
     * once with LiveManager when the channel is joined again. With an empty roomId the handler is
     * not updated or registered for this join.
     */
    void doJoinChannel() {
        if (!TextUtils.isEmpty(roomId)) {
            if (rtcHandler == null) {
                rtcHandler = new RtcEventHandler();
            }
            rtcHandler.setChannelName(rtcChannelName);
            rtcHandler.setRoomId(roomId);
            removeAgoraListener(rtcHandler);
            addAgoraListener(rtcHandler);
        }
        final long myRtcUid = getLiveService().getProfile().getAgoraUid();
        final String myRtcToken = getLiveService().getProfile().getRtcToken();
        // The long uid is narrowed to int by keeping its low 32 bits; for example, 4294967297
        // becomes 1.
        int uid = (int) myRtcUid;
        // The logs show only whether a token exists, never the token itself.
        String maskedToken = TextUtils.isEmpty(myRtcToken) ? "" : "***";
        FileLogger.debug("joinRtcChannelFunc == int =" + uid
                + ": long =" + myRtcUid + ": mRtcChannelName=" + rtcChannelName + ": rtcToken=" + maskedToken);
        Logger.debug("joinRtcChannelFunc LiveRoomFragment == int =" + uid
                + ": long =" + myRtcUid + ": mRtcChannelName=" + rtcChannelName + "; rtcToken=" + maskedToken);
        // The result code is only logged, and failures are not passed on to the caller.
        int res = getRtcEngine().joinChannel(myRtcToken, rtcChannelName, null, uid);
        FileLogger.debug("joinChannel code==>" + res);
        Logger.debug("joinChannel LiveRoomFragment code==>" + res);

    }

    boolean isChannelLeft() {
        return channelLeft;
    }

    /**
     * 按视频档位设置编码参数
     */
    private void applyVideoEncoder() {
        // When LiveSettings returns null for this preset, the engine keeps its current encoder
        // settings.
        VideoEncoderConfiguration configuration = getLiveService().buildEncoderConfigForPreset(videoProfile);
        if (configuration == null) {
            return;
        }
        getRtcEngine().setVideoEncoderConfiguration(configuration);
    }

    public int leaveChannel2() {
        return getRtcEngine().leaveChannel();
    }

    /**
     * The TextureView is created with the application context. A remote view is bound to the uid
     * narrowed to int, with a mirror value of 1 when AgoraConfig.enabled is false and 0 otherwise.
     */
    public View createVideoView(long uid, boolean isLocal) {
        // Create a TextureView
        TextureView surface = RtcEngine.CreateTextureView(MainApplication.getInstance());
        if (isLocal) {
            // Set Local/Remote view
            getRtcEngine().setupLocalVideo(
                    new VideoCanvas(surface, Constants.RENDER_MODE_HIDDEN, 0, 0));
        } else {
            int mirrorMode = !AgoraConfig.enabled ? 1 : 0;
            getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, Constants.RENDER_MODE_HIDDEN,
                    (int) uid, mirrorMode));
        }
        return surface;
    }

    /**
     * A remote view is detached by setting a canvas with a null view for that uid, and the local
     * view by passing null.
     */
    public void clearVideoView(long uid, boolean isLocal) {
        if (isLocal) {
            getRtcEngine().setupLocalVideo(null);
        } else {
            getRtcEngine().setupRemoteVideo(new VideoCanvas(null, Constants.RENDER_MODE_HIDDEN, (int) uid));
        }
    }

    public LiveSettings getLiveService() {
        return LiveManager.getInstance().getSettings();
    }

    public void addAgoraListener(RtcEventListener listener) {
        LiveManager.getInstance().addListener(listener);
    }

    public void removeAgoraListener(RtcEventListener listener) {
        LiveManager.getInstance().removeListener(listener);
    }

    private RtcEngine getRtcEngine() {
        return LiveManager.getInstance().getRtcEngine();
    }

    //********************* RTC Env Access
    public void setClientRole2(int role) {
        getRtcEngine().setClientRole(role);
    }

    public int renewRtcToken(String token) {
        return getRtcEngine().renewToken(token);
    }

    public void setLocalCanvas(VideoCanvas canvas) {
        getRtcEngine().setupLocalVideo(canvas);
    }

    public void setRemoteCanvas(VideoCanvas canvas) {
        getRtcEngine().setupRemoteVideo(canvas);
    }

    public void muteLocalAudio(boolean mute) {
        getRtcEngine().muteLocalAudioStream(mute);
    }

    public void muteLocalVideo(boolean mute) {
        getRtcEngine().muteLocalVideoStream(mute);
    }

    public void muteRemoteAudio(boolean mute) {
        getRtcEngine().muteAllRemoteAudioStreams(mute);
    }

    public void muteRemoteVideo(boolean mute) {
        getRtcEngine().muteAllRemoteVideoStreams(mute);
    }

    public void applyVideoOption(VideoEncoderConfiguration config) {
        if (config != null) {
            getRtcEngine().setVideoEncoderConfiguration(config);
        }
    }

    public void enableLocalVideo2(boolean enabled) {
        getRtcEngine().enableLocalVideo(enabled);
    }

    public void enableLocalAudio2(boolean enabled) {
        getRtcEngine().enableLocalAudio(enabled);
    }

    public void setSpeakerphoneEnabled(boolean enabled) {
        getRtcEngine().setEnableSpeakerphone(enabled);
    }

    public boolean isSpeakerphoneOn() {
        return getRtcEngine().isSpeakerphoneEnabled();
    }

    public void setVideoEncoder(VideoEncoderConfiguration config) {
        getRtcEngine().setVideoEncoderConfiguration(config);
    }
    //********************* RTC Env Access

    private boolean hasVideo() {
        // Profiles below 5 count as video. Profile 5 and above join with local video disabled and
        // no encoder set.
        return videoProfile < 5;
    }


    /**
     * channelLeft is set before leaving. The role is forced to audience first, and the cache is
     * reset to 0 afterwards. The handler's channel and room are nulled, so a token response that
     * arrives later finds no channel name and is dropped.
     */
    public void release() {
        channelLeft = true;
        updateClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        int result = leaveChannel2();
        if (rtcHandler != null) {
            rtcHandler.setChannelName(null);
            rtcHandler.setRoomId(null);
            removeAgoraListener(rtcHandler);
            rtcHandler.resetJoined();
            rtcHandler.setConnectionListener(null);
        }
        Logger.debug("LiveRoomFragment rtc onDestroy result===>" + result);
        clientRole = 0;
        roomId = null;
        rtcChannelName = null;
    }
}
