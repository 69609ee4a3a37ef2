// Stand-in for Agora RTC 3.x io.agora.rtc.RtcEngine: no media flows here; channels, users and their roles are kept
// in a static in-memory registry, so joining fires onJoinChannelSuccess and the other users of the channel
// (broadcasters, in the live profile) see onUserJoined/onUserOffline. Users broadcasting from other devices (an anchor
// the server put in the channel) are registered with setRemoteBroadcasters: a joiner sees them join, and a remote view set
// up for one of them shows its first frame; a broadcaster joining with video shows its own first frame. Other
// callbacks run synchronously on the caller's thread.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.models.DataStreamConfig;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.ChannelMediaInfo;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {

    /** channel name → engines joined to it (one per user). */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    /** channel name → uids broadcasting into it from other devices. */
    private static final Map<String, List<Integer>> REMOTE = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static final long FIRST_FRAME_DELAY_MS = 200;
    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final long createdAt = System.currentTimeMillis();

    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private String channel;
    private String token;
    private int uid;
    private long joinedAt;
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean localAudioEnabled = true;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;
    private final List<Integer> mutedRemoteAudio = new ArrayList<>();
    private boolean previewing;
    private boolean speakerphone = true;
    private boolean dualStream;
    private int volumeIndicationInterval;
    private String logFile;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private VideoEncoderConfiguration encoderConfiguration;
    private BeautyOptions beautyOptions;
    private boolean beautyEnabled;
    private IVideoSource videoSource;
    private int audioProfile;
    private int audioScenario;
    private int nextStreamId = 1;
    private ChannelMediaRelayConfiguration relay;
    private boolean lastmileProbing;

    protected RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler != null ? handler : new IRtcEngineEventHandler() {
        };
    }

    /** One engine per process, as in the SDK. An empty app ID is refused: there is no licence to run without. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || appId == null || appId.trim().isEmpty()) {
            throw new Exception("Failed to initialize Agora Rtc SDK: invalid app id (" + Constants.ERR_INVALID_APP_ID + ")");
        }
        if (instance == null) {
            instance = new RtcEngine(context, appId, handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    /** Sets who broadcasts into the channel from other devices (the server's view of the channel). */
    public static void setRemoteBroadcasters(String channelName, List<Integer> uids) {
        synchronized (CHANNELS) {
            REMOTE.put(channelName, new ArrayList<>(uids));
        }
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Returns a fixed string, whereas the SDK reports the version of the library actually loaded.
     */
    public static String getSdkVersion() {
        return "3.5.0-standin";
    }

    public int setChannelProfile(int profile) {
        if (channel != null) {
            return -Constants.ERR_REFUSED;
        }
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        int old = clientRole;
        clientRole = role;
        if (channel != null && old != role) {
            handler.onClientRoleChanged(old, role);
            if (channelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
                for (RtcEngine other : others()) {
                    if (role == Constants.CLIENT_ROLE_BROADCASTER) {
                        other.handler.onUserJoined(uid, elapsed(other));
                    } else {
                        other.handler.onUserOffline(uid, Constants.USER_OFFLINE_BECOME_AUDIENCE);
                    }
                }
            }
        }
        return 0;
    }

    public int getClientRole() {
        return clientRole;
    }

    /**
     * Only emptiness and length of the channel name are checked, not the SDK's allowed character
     * set. Unlike the SDK, which completes a join later on its own thread,
     * onConnectionStateChanged, onJoinChannelSuccess and the onUserJoined calls below have all
     * fired before this returns 0. Only the first-frame callbacks are posted later.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty() || channelName.length() > 64) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        List<RtcEngine> members;
        synchronized (CHANNELS) {
            members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            int newUid = optionalUid;
            while (newUid == 0 || uidTaken(members, newUid)) {
                newUid = RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
            }
            uid = newUid;
            channel = channelName;
            this.token = token;
            joinedAt = System.currentTimeMillis();
            members.add(this);
        }
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
        handler.onJoinChannelSuccess(channelName, uid, (int) (joinedAt - createdAt));
        if (isVisible() && videoEnabled && localVideoEnabled) {
            firstLocalFrame();
        }
        for (int remote : remotes()) {
            handler.onUserJoined(remote, 0);
            if (remoteCanvases.containsKey(remote)) {
                firstRemoteFrame(remote);
            }
        }
        for (RtcEngine other : others()) {
            if (other.isVisible()) {
                handler.onUserJoined(other.uid, 0);
            }
            if (isVisible()) {
                other.handler.onUserJoined(uid, elapsed(other));
            }
        }
        return 0;
    }

    /**
     * Leaving completes within this call. The RtcStats passed to onLeaveChannel carry only
     * totalDuration and users and leave every other field zero, whereas the SDK fills them from
     * the session.
     */
    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        List<RtcEngine> others = others();
        stopChannelMediaRelay();
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.get(channel);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) {
                    CHANNELS.remove(channel);
                }
            }
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        stats.users = others.size() + 1;
        channel = null;
        handler.onLeaveChannel(stats);
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
        for (RtcEngine other : others) {
            if (channelProfile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                    || clientRole == Constants.CLIENT_ROLE_BROADCASTER) {
                other.handler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT);
            }
        }
        return 0;
    }

    /**
     * The token is only stored and never checked or expired, so onTokenPrivilegeWillExpire and
     * onRequestToken never fire here, unlike with the SDK's token checks.
     */
    public int renewToken(String token) {
        if (channel == null) {
            return -Constants.ERR_NOT_READY;
        }
        if (token == null || token.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        this.token = token;
        return 0;
    }

    public String getCurrentChannel() {
        return channel;
    }

    public int getCurrentUid() {
        return channel == null ? 0 : uid;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        handler.onLocalVideoStateChanged(enabled ? Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING
                : Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED, 0);
        for (RtcEngine other : others()) {
            other.handler.onUserEnableLocalVideo(uid, enabled);
        }
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        for (RtcEngine other : others()) {
            other.handler.onUserMuteAudio(uid, muted);
        }
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        for (RtcEngine other : others()) {
            other.handler.onUserMuteVideo(uid, muted);
        }
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        allRemoteVideoMuted = muted;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        mutedRemoteAudio.remove(Integer.valueOf(uid));
        if (muted) {
            mutedRemoteAudio.add(uid);
        }
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted || !localAudioEnabled;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted || !localVideoEnabled || !videoEnabled;
    }

    public boolean isRemoteAudioMuted(int uid) {
        return allRemoteAudioMuted || mutedRemoteAudio.contains(uid);
    }

    public boolean isAllRemoteVideoMuted() {
        return allRemoteVideoMuted;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
            if (remotes().contains(canvas.uid)) {
                firstRemoteFrame(canvas.uid);
            }
        }
        return 0;
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas(int uid) {
        return remoteCanvases.get(uid);
    }

    /**
     * No camera runs here. onFirstLocalVideoFrame fires at once with the local view's size, and
     * only when a canvas with a view is set, while the SDK reports the captured frame's size once
     * it arrives.
     */
    public int startPreview() {
        previewing = true;
        if (localCanvas != null && localCanvas.view != null) {
            handler.onFirstLocalVideoFrame(localCanvas.view.getWidth(), localCanvas.view.getHeight(), 0);
        }
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * There is no camera to switch: this only reports success while previewing or joined.
     */
    public int switchCamera() {
        return previewing || channel != null ? 0 : -Constants.ERR_NOT_READY;
    }

    /**
     * This setter and the encoder, beauty, video-source, audio-profile, dual-stream,
     * volume-indication and log-file setters below only store their values, and nothing here reads
     * them back. None of these settings changes any behaviour, and onAudioVolumeIndication never
     * fires, unlike in the SDK.
     */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyEnabled = enabled;
        beautyOptions = options;
        return 0;
    }

    public int setVideoSource(IVideoSource source) {
        videoSource = source;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        handler.onAudioRouteChanged(enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE);
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        return 0;
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    /**
     * Stream ids count up from 1 per engine with no limit on how many are made, and the reliable
     * and ordered flags have no effect. The SDK caps the number of data streams a user may create.
     */
    public int createDataStream(boolean reliable, boolean ordered) {
        return channel == null ? -Constants.ERR_NOT_READY : nextStreamId++;
    }

    public int createDataStream(DataStreamConfig config) {
        return createDataStream(true, config != null && config.ordered);
    }

    /** Delivers the bytes to every other user of the channel as onStreamMessage. */
    public int sendStreamMessage(int streamId, byte[] message) {
        // Only the 1024-byte size cap is enforced here, not the SDK's per-second packet quota.
        // Delivery is an immediate in-process call.
        if (channel == null || streamId <= 0 || streamId >= nextStreamId) {
            return -Constants.ERR_NOT_READY;
        }
        if (message == null || message.length > 1024) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        for (RtcEngine other : others()) {
            other.handler.onStreamMessage(uid, streamId, message.clone());
        }
        return 0;
    }

    /** Users of the destination channels see this user joined as long as the relay runs. */
    public int startChannelMediaRelay(ChannelMediaRelayConfiguration config) {
        // Neither role nor channel profile is checked, and the state goes from connecting to
        // running within this call. In the SDK only a live-broadcasting host can relay, and relay
        // states arrive asynchronously.
        if (channel == null || config == null || config.getDestChannelMediaInfos().isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        stopChannelMediaRelay();
        relay = config;
        handler.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_CONNECTING, Constants.RELAY_OK);
        for (ChannelMediaInfo dest : config.getDestChannelMediaInfos().values()) {
            for (RtcEngine member : members(dest.channelName)) {
                if (member != this) {
                    member.handler.onUserJoined(relayedUid(), 0);
                }
            }
        }
        handler.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_RUNNING, Constants.RELAY_OK);
        return 0;
    }

    public int stopChannelMediaRelay() {
        if (relay == null) {
            return 0;
        }
        ChannelMediaRelayConfiguration stopped = relay;
        relay = null;
        for (ChannelMediaInfo dest : stopped.getDestChannelMediaInfos().values()) {
            for (RtcEngine member : members(dest.channelName)) {
                if (member != this) {
                    member.handler.onUserOffline(relayedUid(stopped), Constants.USER_OFFLINE_QUIT);
                }
            }
        }
        handler.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_IDLE, Constants.RELAY_OK);
        return 0;
    }

    /** There is no network to measure: the in-memory link carries what was asked for, with no loss or delay. */
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        // Both results are delivered before this returns, whereas the SDK reports them only after
        // its probe has run.
        if (config == null || channel != null) {
            return -Constants.ERR_REFUSED;
        }
        lastmileProbing = true;
        handler.onLastmileQuality(Constants.QUALITY_EXCELLENT);
        IRtcEngineEventHandler.LastmileProbeResult result = new IRtcEngineEventHandler.LastmileProbeResult();
        result.state = 1;
        result.rtt = 0;
        result.uplinkReport.availableBandwidth = config.probeUplink ? config.expectedUplinkBitrate : 0;
        result.downlinkReport.availableBandwidth = config.probeDownlink ? config.expectedDownlinkBitrate : 0;
        handler.onLastmileProbeResult(result);
        return 0;
    }

    public int stopLastmileProbeTest() {
        lastmileProbing = false;
        return 0;
    }

    public String getAppId() {
        return appId;
    }

    private boolean isVisible() {
        return channelProfile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                || clientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private int relayedUid() {
        return relayedUid(relay);
    }

    private int relayedUid(ChannelMediaRelayConfiguration config) {
        ChannelMediaInfo src = config == null ? null : config.getSrcChannelMediaInfo();
        return src == null || src.uid == 0 ? uid : src.uid;
    }

    private int elapsed(RtcEngine other) {
        return (int) (System.currentTimeMillis() - other.joinedAt);
    }

    /** A remote broadcaster's first frame shows in its view a little after the view is set up (decoding takes time). */
    private void firstRemoteFrame(final int remote) {
        final String joined = channel;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoCanvas canvas = remoteCanvases.get(remote);
                if (canvas != null && joined.equals(channel) && remotes().contains(remote)) {
                    handler.onFirstRemoteVideoFrame(remote, canvas.view.getWidth(), canvas.view.getHeight(),
                            (int) (System.currentTimeMillis() - joinedAt));
                }
            }
        }, FIRST_FRAME_DELAY_MS);
    }

    /** A broadcaster's camera (or video source) delivers its first frame a little after joining. */
    private void firstLocalFrame() {
        final String joined = channel;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (joined.equals(channel) && isVisible() && localVideoEnabled) {
                    int width = localCanvas != null && localCanvas.view != null ? localCanvas.view.getWidth() : 0;
                    int height = localCanvas != null && localCanvas.view != null ? localCanvas.view.getHeight() : 0;
                    handler.onFirstLocalVideoFrame(width, height, (int) (System.currentTimeMillis() - joinedAt));
                }
            }
        }, FIRST_FRAME_DELAY_MS);
    }

    /** The channel's broadcasters on other devices, but this user. */
    private List<Integer> remotes() {
        List<Integer> result = new ArrayList<>();
        synchronized (CHANNELS) {
            List<Integer> uids = channel == null ? null : REMOTE.get(channel);
            if (uids != null) {
                result.addAll(uids);
            }
        }
        result.remove(Integer.valueOf(uid));
        return result;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> result = new ArrayList<>();
        if (channel == null) {
            return result;
        }
        for (RtcEngine e : members(channel)) {
            if (e != this) {
                result.add(e);
            }
        }
        return result;
    }

    private static List<RtcEngine> members(String channelName) {
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.get(channelName);
            return members == null ? new ArrayList<RtcEngine>() : new ArrayList<>(members);
        }
    }

    private static boolean uidTaken(List<RtcEngine> members, int uid) {
        for (RtcEngine e : members) {
            if (e.uid == uid) {
                return true;
            }
        }
        return false;
    }
}
