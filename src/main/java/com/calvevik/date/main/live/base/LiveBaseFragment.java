/*
 * An abstract fragment base for the live room screens. It reads the room's launch arguments into
 * protected fields and hands out the process-wide settings, proxy, engine, RTM client and room
 * managers through small accessors that look each one up on every call. It subscribes itself as
 * one listener to every event source, and every callback has an empty body, so subclasses override
 * only what they need. The viewDestroyed flag links the view lifecycle to a one-shot layout
 * listener, so onLayoutReady is skipped once the view is gone. registerListeners is left to
 * subclasses, while onDestroyView always undoes all eight subscriptions.
 */
package com.calvevik.date.main.live.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.main.live.room.LiveRoomManager;
import com.calvevik.date.main.live.room.RtcController;
import com.calvevik.date.main.live.room.RtmManager;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.vellarex.live.LiveManager;
import com.vellarex.live.LiveSettings;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.proxy.AgoraProxy;
import com.vellarex.live.agora.proxy.TokenCallback;
import com.vellarex.live.agora.rtm.RtmEventListener;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;

import java.util.List;
import java.util.Map;

/**
 * The same instance serves as a listener for seven interfaces, and it is the object passed to each
 * add and remove call below.
 */
public abstract class LiveBaseFragment extends BaseLazyFragment implements LiveRoomManager.RoomStateListener,
        RtmManager.Listener, CameraCapture.FirstFrameListener, NimChatRoomManager.ChatRoomListener,
        RtcEventListener, TokenCallback, RtmEventListener {

    /**
     * Read from "jump_type" in parseArguments, and 0 when the key is absent.
     */
    protected int jumpType;

    protected String matchId;

    /**
     * Read from the "id" argument, and 0 when the key is absent.
     */
    protected int liveId;
    protected String roomName;

    protected boolean isRoomOwner;
    protected String roomOwnerUserId;

    //上次直播间的id
    protected int lastPersonalLiveId;
    //直播间频道ID
    protected String channelName;
    protected String chatRoomId;

    /**
     * Kept as a string flag, and it defaults to "0" rather than null.
     */
    protected String firstPersonLive;

    protected String isSuper;
    protected String teamId;


    protected boolean isAnchorEnterLive;
    protected String anchorAvatar;
    protected boolean freeBlindDate;
    /**
     * Read with getInt and no explicit default, so a missing "aid" key yields 0.
     */
    protected int aid;

    /**
     * Defaults to 1 when the "live-tab" key is absent, so isBelowTab5 returns true for a fragment
     * launched without a tab.
     */
    protected int liveTab;
    /**
     * Defaults to 0, and isSpecialScene tests it against 5.
     */
    protected int scene;
    protected boolean roomIsPk;
    protected int liveCallFee;
    protected int livePrivateFee;

    protected int userLevel;
    //主播noble等级id
    protected int userNobleId;
    //主播noble等级car
    protected String userNobleCarUrl;
    //主播守护等级
    protected String guardFlag;
    protected int shadowFlag;
    protected String anchorName;
    protected int coin;
    protected String giftName;
    /**
     * Defaults to 1 when "allow_chat" is missing, unlike most int arguments here, which default to
     * 0.
     */
    protected int allowChat;
    protected boolean isManager;
    protected String redPacketOwnerName;
    /**
     * Set true in onDestroyView and reset to false in onCreate and onViewCreated. The pending
     * layout listener reads it to decide whether onLayoutReady may still run.
     */
    protected boolean viewDestroyed;

    protected int commentLimit;

    protected long expiredTime;

    /**
     * Stays 0 unless the "owner_rtc_id" argument is a plain digit string.
     */
    protected long ownerRtcId;

    //直播参数代理类
    public LiveSettings liveSettings() {
        // Nothing is cached in the fragment; each call goes through LiveManager.getInstance()
        // again.
        return LiveManager.getInstance().getSettings();
    }

    //房间事件代理类
    public AgoraProxy agoraProxy() {
        return LiveManager.getInstance().getProxy();
    }

    /**
     * Package-private, and it forwards to whatever proxy LiveManager returns at the time of the
     * call.
     */
    void sendRequest(int requestId, Object requestObject) {
        agoraProxy().sendRequest(requestId, requestObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This starts the flag cleared; onViewCreated clears it again for a view recreated after
        // an earlier onDestroyView.
        viewDestroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This is reset before observeLayout registers its listener, so the new listener starts
        // with the flag false for this view.
        viewDestroyed = false;
        // The listener is added before super.onViewCreated, and it fires on the first global
        // layout pass that follows.
        observeLayout();
        super.onViewCreated(view, savedInstanceState);
    }

    // Calls onLayoutReady() once after the first layout pass of the content view
    private void observeLayout() {
        // requireActivity throws IllegalStateException when the fragment is not attached. The
        // listener is placed on the activity's content view, not on this fragment's own view.
        final View content = requireActivity().findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself before anything else, so it runs at most once per
                // registration, even when the view is already destroyed. Each onViewCreated adds a
                // fresh one.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A layout pass can arrive after onDestroyView has set the flag, and this return
                // keeps onLayoutReady from running for a view that no longer exists.
                if (viewDestroyed) {
                    return;
                }

                onLayoutReady();
            }
        });
    }

    /**
     * An empty hook that runs at most once per created view, after the first layout pass, for
     * subclasses that need measured sizes.
     */
    protected void onLayoutReady() {

    }

    @Override
    protected boolean needsLazyReload() {
        // Both lazy-load switches return true for every subclass unless a subclass overrides them.
        return true;
    }

    @Override
    protected boolean useLazyLoad() {
        return true;
    }

    //事件回调
    protected void registerListeners() {
        // Each add here has a matching remove in unregisterListeners, so keep the two lists in
        // step when adding a source.
        agoraProxy().addListener(this);
        LiveRoomManager.getInstance().addRtmListener(this);
        // The channel's member, attribute and message events (onMemberJoined...) come through this one.
        LiveRoomManager.getInstance().addRtmEventListener(this);
        CameraCapture.getInstance().addListener(this);
        LiveRoomManager.getInstance().addAgoraListener(this);
        LiveRoomManager.getInstance().addMessageListener(this);
        LiveRoomManager.getInstance().addChatRoomListener(this);
        LiveRoomManager.getInstance().addRoomStateListener(this);
    }

    //事件解绑
    protected void unregisterListeners() {
        // This is reached from onDestroyView, before super, so the fragment is dropped from every
        // source once its view is torn down.
        agoraProxy().removeListener(this);
        LiveRoomManager.getInstance().removeRtmListener(this);
        LiveRoomManager.getInstance().removeRtmEventListener(this);
        CameraCapture.getInstance().removeListener(this);
        LiveRoomManager.getInstance().removeAgoraListener(this);
        LiveRoomManager.getInstance().removeMessageListener(this);
        LiveRoomManager.getInstance().removeChatRoomListener(this);
        LiveRoomManager.getInstance().removeRoomStateListener(this);
    }

    @Override
    protected void parseArguments(Bundle args) {

        // The key names mix hyphens, underscores and camelCase ("matchId", "expiredTime"). A key
        // that does not match the caller's exactly silently falls back to its default.
        super.parseArguments(args);
        liveId = args.getInt("id", 0);
        // No default is given, so roomName is null when the key is absent; the same holds for
        // roomOwnerUserId, channelName, chatRoomId, isSuper and teamId.
        roomName = args.getString("room-name");
        isRoomOwner = args.getBoolean("is-room-owner", false);
        roomOwnerUserId = args.getString("room-owner-user_id");
        liveTab = args.getInt("live-tab", 1);
        channelName = args.getString("channel_name");
        isAnchorEnterLive = args.getBoolean("is_anchor_enter_live", false);

        lastPersonalLiveId = args.getInt("last_personal_live_id", 0);
        chatRoomId = args.getString("chat_room_id");
        isSuper = args.getString("is_super");
        teamId = args.getString("team_id");
        freeBlindDate = args.getBoolean("free_blind_date", false);
        aid = args.getInt("aid");

        liveCallFee = args.getInt("live_call_fee", 0);
        livePrivateFee = args.getInt("live_private_fee", 0);

        firstPersonLive = args.getString("first_person_live", "0");
        // getBoolean with no explicit default gives false for a missing key.
        roomIsPk = args.getBoolean("room_is_pk");
        userLevel = args.getInt("user_level", 0);
        userNobleId = args.getInt("user_noble_id", 0);
        userNobleCarUrl = args.getString("user_noble_car_url", "");
        guardFlag = args.getString("is_guard", "0");
        shadowFlag = args.getInt("is_shadow", 0);

        allowChat = args.getInt("allow_chat", 1);
        coin = args.getInt("coin", 0);
        commentLimit = args.getInt("comment_limit", 0);
        anchorName = args.getString("anchor_name", "");
        isManager = args.getBoolean("is_manager", false);
        jumpType = args.getInt("jump_type", 0);
        redPacketOwnerName = args.getString("red_packet_owner_name", "");
        giftName = args.getString("gift_name", "");
        scene = args.getInt("scene", 0);
        matchId = args.getString("matchId", "");
        expiredTime = args.getLong("expiredTime", 0);
        // The owner's RTC id arrives as a string and is converted to a long only after the check
        // below.
        String tempId = args.getString("owner_rtc_id");
        // The pattern accepts digits only. For example, "12345" becomes 12345L, while "-5", "12a"
        // or an empty value leave ownerRtcId unchanged. A digit string above Long.MAX_VALUE, such
        // as twenty nines, passes the pattern, and then parseLong throws NumberFormatException.
        if (!TextUtils.isEmpty(tempId) && tempId.matches("\\d+")) {
            ownerRtcId = Long.parseLong(tempId);
        }
        anchorAvatar = args.getString("anchor_avatar", "");
    }

    protected boolean isSpecialScene() {
        // True only when scene is exactly 5, so the default of 0 gives false.
        return scene == 5;
    }

    protected boolean isBelowTab5() {
        // With the default liveTab of 1 this is true; tab 5 or higher gives false.
        return liveTab < 5;
    }

    protected RtcController rtcController() {
        // The controller is fetched from LiveRoomManager on each call, so callers always get its
        // current instance.
        return LiveRoomManager.getInstance().getRtcController();
    }

    /**
     * The process-wide Agora engine that LiveManager holds.
     */
    protected io.agora.rtc.RtcEngine rtcEngine() {
        return LiveManager.getInstance().getRtcEngine();
    }

    /**
     * The process-wide Agora RTM client that LiveManager holds.
     */
    protected io.agora.rtm.RtmClient rtmClient() {
        return LiveManager.getInstance().getRtmClient();
    }

    /**
     * Unlike the accessors above, this state belongs to the fragment instance. It is created once
     * with the fragment and outlives view recreation.
     */
    private final com.calvevik.date.main.live.room.LiveRoomState liveState = new com.calvevik.date.main.live.room.LiveRoomState();

    protected com.calvevik.date.main.live.room.LiveRoomState liveState() {
        return liveState;
    }

    protected RtmManager chatController() {
        // Returns the RtmManager that LiveRoomManager currently holds, looked up on each call.
        return LiveRoomManager.getInstance().getChatController();
    }

    /**
     * The camera's first frame is routed into onFirstLocalVideoFrame with elapsed set to 0, so a
     * subclass can handle both first-frame paths in one override.
     */
    @Override
    public void onFirstFrameCaptured(int videoWidth, int videoHeight) {
        //本地视频首帧
        onFirstLocalVideoFrame(videoWidth, videoHeight, 0);
    }

    protected CameraCapture cameraCapture() {
        return CameraCapture.getInstance();
    }

    @Override
    public void onLocalVideoStateChanged(int state, int reason) {
        // onCameraReady fires only when AgoraConfig.enabled is set and the event has state
        // 1 with reason 0; all other state and reason pairs are ignored.
        if (AgoraConfig.enabled
                && state == 1
                && reason == 0) {
            onCameraReady();
        }
    }

    //相机  准备完成
    protected void onCameraReady() {
    }

    @Override
    public void onDestroyView() {
        // The flag is set before unregistering, so a layout callback that is already queued
        // returns early.
        viewDestroyed = true;
        unregisterListeners();
        super.onDestroyView();
    }


    /**
     * From here on every callback is an empty default; overriding any of them is optional, and a
     * callback left alone simply drops its event.
     */
    @Override
    public void onAudioStateChanged(PeerMessageData.PeerMessage peerMessage) {

    }


    @Override
    public void onInviteReceived(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onInviteResponded(PeerMessageData.PeerMessage peerMessage) {

    }

    /**
     * Unlike most peer callbacks, this one receives two ints instead of a PeerMessage.
     */
    @Override
    public void onInviteCancelled(int rid, int inviteId) {

    }

    @Override
    public void onAudienceRequested(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onAudienceLeft(PeerMessageData.PeerMessage peerMessage) {

    }


    @Override
    public void onGuestSpeaking(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onGiftReceived(PeerMessageData.PeerMessage peerMessage) {
    }

    /**
     * Connection loss and token expiry events are ignored unless a subclass overrides these.
     */
    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onActiveSpeaker(long uid) {

    }

    /**
     * Besides engine events, this is also called from onFirstFrameCaptured with elapsed 0.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {

    }

    @Override
    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) {

    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }

    @Override
    public void onNetworkQuality(long uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onNetworkTypeChanged(int type) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {

    }

    /**
     * The channel join, rejoin and leave events have no default handling.
     */
    @Override
    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {

    }

    @Override
    public void onRejoinChannelSuccess(String channel, long uid, int elapsed) {

    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onRemoteAudioStateChanged(long uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onRemoteVideoStateChanged(long uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onUserJoined(long uid, int elapsed) {

    }

    @Override
    public void onUserOffline(long uid, int elapsed) {

    }

    @Override
    public void onAudioRouteChanged(int routing) {

    }

    /**
     * Token requests and expiry warnings do nothing by default, so a subclass that must renew
     * tokens has to override these.
     */
    @Override
    public void onRequestToken() {

    }

    @Override
    public void onTokenPrivilegeWillExpire(String tokenField) {

    }

    @Override
    public void onPeerMessageAck(int rid) {

    }

    @Override
    public void onMessageHandled(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onCustomEvent(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onLeaveRoom(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onKickedOut(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onStreamPublished(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onVideoStateChanged(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onMediaUnmuteChanged(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onSeatUnmuted(PeerMessageData.PeerMessage peerMessage) {

    }

    /**
     * Seat removal, role change and host change carry only an int.
     */
    @Override
    public void onSeatRemoved(int rid) {

    }

    @Override
    public void onRoleChanged(int rid) {

    }

    @Override
    public void onHostChanged(int rid) {

    }

    @Override
    public void onRewardReceived(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onSeatChanged(PeerMessageData.PeerMessage peerMessage) {

    }

    @Override
    public void onSeatMuted(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSeatUnlocked(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onMediaMuteChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSpeakingChanged(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onSeatLocked(PeerMessageData.PeerMessage message) {

    }

    /**
     * The RTM channel callbacks start here: attributes, member join and leave, and member count.
     */
    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {

    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {

    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {

    }

    @Override
    public void onMemberCountUpdated(int count) {

    }

    /**
     * The map passed in holds each peer's Integer status, keyed by a String.
     */
    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {

    }

    @Override
    public void onBroadcastReceived(PeerMessageData.PeerMessage peerMessage) {

    }

    /**
     * Receives the whole PeerMessageData rather than one PeerMessage.
     */
    @Override
    public void onRawMessage(PeerMessageData peerMessageData) {

    }

    /**
     * The NetEase chat room kick-out event arrives here as a ChatRoomKickOutEvent.
     */
    @Override
    public void onKickOut(ChatRoomKickOutEvent chatRoomKickOutEvent) {

    }

    @Override
    public void onRoomExited(String rid, String xrid) {

    }

    @Override
    public void onRoomEntered(String roomId, String roomName) {

    }

    @Override
    public void onCustomNotification(CustomNotification customNotification) {

    }

    @Override
    public void onChannelStatusChanged(boolean success, String channel) {

    }

    /**
     * Chat room messages arrive as a list, and the default ignores all of them.
     */
    @Override
    public void onMessages(List<ChatRoomMessage> messageList) {

    }

    /**
     * The media relay state and relay event callbacks have empty defaults.
     */
    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {

    }

    // No listener member has this name; kept as a plain hook.
    public void onStreamStateChanged(int state, int reason) {

    }

    @Override
    public void onChannelMediaRelayEvent(int code) {

    }

    /**
     * The payment callbacks, from refund to cancellation, are empty until a subclass overrides
     * them.
     */
    @Override
    public void onPaymentRefunded(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onPayment(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage message) {

    }

    @Override
    public void onPaymentCancelled(PeerMessageData.PeerMessage message) {

    }
}
