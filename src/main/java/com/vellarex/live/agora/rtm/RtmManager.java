/*
 * Singleton that holds the RTM client and at most one joined channel, receives the SDK's client
 * and channel callbacks, and relays them to registered RtmEventListener objects. Text messages
 * that look like JSON objects are parsed into PeerMessageData and dispatched by messageType in
 * routeMessage. When a Handler has been set, dispatches are posted to it so listeners run on its
 * thread; without one they run on the thread the SDK used. setRtmClient must be called before
 * joinChannel or sending does anything.
 */
package com.vellarex.live.agora.rtm;

import android.os.Handler;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;
import io.agora.rtm.SendMessageOptions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtmManager implements RtmChannelListener, RtmClientListener {

    /**
     * volatile so that the double-checked lazy init in getInstance publishes a fully built
     * instance.
     */
    private volatile static RtmManager instance;

    private RtmClient rtmClient;
    /**
     * Used by every peer send; the constructor turns off offline and historical messaging.
     */
    private final SendMessageOptions sendOptions;
    /**
     * Copy-on-write so dispatch loops iterate a snapshot while listeners are added or removed.
     */
    private CopyOnWriteArrayList<RtmEventListener> listeners;
    /**
     * Optional; when null, callbacks are dispatched on the thread that delivered the SDK callback.
     */
    private Handler handler;
    /**
     * Non-null only between joinChannel and leaveChannel, which keeps the manager to one channel
     * at a time.
     */
    private RtmChannel channel;

    private static final String TAG = RtmManager.class.getSimpleName();

    private RtmManager() {
        sendOptions = new SendMessageOptions();
        sendOptions.enableOfflineMessaging = false;
        sendOptions.enableHistoricalMessaging = false;
        listeners = new CopyOnWriteArrayList<>();
    }

    public static RtmManager getInstance() {
        if (instance == null) {
            synchronized (RtmManager.class) {
                if (instance == null) {
                    instance = new RtmManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the client used to create channels and messages; with null, later joins and sends do
     * nothing.
     */
    public void setRtmClient(RtmClient client) {
        this.rtmClient = client;
    }

    /**
     * Does nothing if a channel is already held or no client is set. In that case callback is not
     * invoked, so callers cannot count on it firing.
     */
    public synchronized void joinChannel(String channelId, ResultCallback<Void> callback) {
        if (channel == null && rtmClient != null) {
            // Registers this manager as the channel listener; this is how channel messages and
            // member events reach routeMessage and the notify methods.
            channel = rtmClient.createChannel(channelId, this);
            channel.join(callback);
        }
    }

    /**
     * Returns false when no channel is held. Otherwise it starts the leave, releases the channel
     * and clears the field, so a later joinChannel can create a new one.
     */
    public synchronized boolean leaveChannel(ResultCallback<Void> callback) {
        if (channel == null) {
            return false;
        }
        channel.leave(callback);
        channel.release();
        channel = null;
        return true;
    }

    /**
     * Takes its arguments as (rid, to, from), unlike sendInviteResponse's (rid, from, to); both
     * send to the to peer. Type 1000 arrives at the receiver's onInviteReceived.
     */
    public void sendInvite(int rid, String to, String from) {
        final PeerMessageData peerMessageData = new PeerMessageData();
        peerMessageData.messageType = 1000;
        final PeerMessageData.PeerMessage peerMessage = new PeerMessageData.PeerMessage();
        peerMessage.rid = rid;
        peerMessage.fromPeedId = from;
        peerMessage.toPeedId = to;
        peerMessageData.data = peerMessage;
        // Only fields marked with Gson's @Expose are serialized, so the message carries just the
        // exposed fields of PeerMessageData and PeerMessage.
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        sendPeerMessage(to, gson.toJson(peerMessageData), null);
    }

    /**
     * Type 1001 reaches the receiver's onInviteResponded; a null result callback is passed to
     * sendPeerMessage.
     */
    public void sendInviteResponse(int rid, String from, String to) {
        final PeerMessageData peerMessageData = new PeerMessageData();
        peerMessageData.messageType = 1001;
        final PeerMessageData.PeerMessage peerMessage = new PeerMessageData.PeerMessage();
        peerMessage.rid = rid;
        peerMessage.fromPeedId = from;
        peerMessage.toPeedId = to;
        peerMessageData.data = peerMessage;
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        sendPeerMessage(to, gson.toJson(peerMessageData), null);
    }

    /**
     * Returns quietly when no client is set; otherwise the text is wrapped in an RTM message and
     * sent with the shared options.
     */
    private void sendPeerMessage(String toPeerId, String message, ResultCallback<Void> resultCallback) {
        if (rtmClient == null) {
            return;
        }
        final RtmMessage rtmMessage = rtmClient.createMessage(message);
        rtmClient.sendMessageToPeer(toPeerId, rtmMessage, sendOptions, resultCallback);
    }

    /**
     * Skips a listener that is already registered, so each listener is notified once per event.
     */
    public void addListener(RtmEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RtmEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Must be set before messages arrive for them to be posted; a handler on the main looper makes
     * listener calls run on the main thread.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The connected flag is cleared first and set again only when state is
     * CONNECTION_STATE_CONNECTED, so every other state reports disconnected. Listeners are called
     * directly here, never through the handler.
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {
        LiveManager.getInstance().setConnected(false);
        if (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED) {
            LiveManager.getInstance().setConnected(true);
        }
        for (RtmEventListener listener : listeners) {
            listener.onConnectionStateChanged(state, reason);
        }
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        // Invoked when the RTM client receives a peer's message.
        // peerId: the user ID of the remote user sending the message.
        XLog.d("Peer message from " + peerId + " msg:" + message.getText());
        // Only text that is non-empty, starts with "{" and ends with "}" is parsed; anything else,
        // such as plain text, is dropped without notice.
        final String text = message.getText();
        if (!TextUtils.isEmpty(text) && text.startsWith("{") && text.endsWith("}")) {
            // Uses a default Gson, so unlike sending, matching fields are read whether or not they
            // carry @Expose. messageJson keeps the raw text for listeners that want it.
            final PeerMessageData data = new GsonBuilder().create().fromJson(message.getText(), PeerMessageData.class);
            data.messageJson = message.getText();
            // Posting queues the routing on the handler's thread instead of running it inside the
            // SDK callback.
            if (handler != null) {
                handler.post(() -> handlePeerMessage(data));
            } else {
                routeMessage(data);
            }
        }
    }


    private void handlePeerMessage(PeerMessageData data) {
        routeMessage(data);
    }

    /**
     * Dispatches one message to each listener by messageType and ignores unknown types. Most cases
     * pass data.data, a few pass only data.data.rid, and type 122 passes the whole envelope. For
     * example, a type 120 message calls onCustomEvent and then onPayment on the first listener
     * before moving to the next.
     */
    private void routeMessage(PeerMessageData data) {
        for (RtmEventListener listener : listeners) {
            switch (data.messageType) {
                case 100:
                    listener.onRoomCreated(data.data.rid);
                    break;
                case 102:
                    listener.onSeatChanged(data.data);
                    break;
                case 104:
                    listener.onSeatLocked(data.data);
                    break;
                case 106:
                    listener.onSeatUnlocked(data.data);
                    break;
                case 109:
                    listener.onSeatMuted(data.data);
                    break;
                case 110:
                    listener.onSeatUnmuted(data.data);
                    break;
                case 101:
                    listener.onSeatRemoved(data.data.rid);
                    break;
                case 105:
                    listener.onHostChanged(data.data.rid);
                    break;
                case 111:
                    listener.onKickedOut(data.data);
                    break;
                case 112:
                    listener.onLeaveRoom(data.data);
                    break;
                case 107:
                    listener.onRoleChanged(data.data.rid);
                    break;
                case 108:
                    listener.onRoomClosed(data.data.rid);
                    break;
                case 113:
                    listener.onAudienceRequested(data.data);
                    break;
                case 1000:
                    listener.onInviteReceived(data.data);
                    break;
                case 103:
                    listener.onInviteCancelled(data.data.rid, data.data.inviteId);
                    break;
                case 1001:
                    listener.onInviteResponded(data.data);
                    break;
                case 114:
                    listener.onGiftReceived(data.data);
                    break;
                case 115:
                    listener.onRewardReceived(data.data);
                    break;
                case 116:
                    listener.onAudioStateChanged(data.data);
                    break;
                case 117:
                    listener.onVideoStateChanged(data.data);
                    break;
                case 118:
                    listener.onBroadcastReceived(data.data);
                    break;
                case 130:
                    listener.onPeerMessageAck(data.data.rid);
                    break;
                case 119:
                    listener.onStreamPublished(data.data);
                    break;
                case 120:
                    // this type is delivered to onPayment as well
                    listener.onCustomEvent(data.data);
                    listener.onPayment(data.data);
                    break;
                case 121:
                    listener.onAudienceJoined(data.data);
                    break;
                case 124:
                    listener.onMediaMuteChanged(data.data);
                    break;
                case 125:
                    listener.onMediaUnmuteChanged(data.data);
                    break;
                case 126:
                    listener.onAudienceLeft(data.data);
                    break;
                case 122:
                    listener.onRawMessage(data);
                    break;
                case 127:
                    listener.onMessageHandled(data.data);
                    break;
                case 128:
                    listener.onUnknownMessage(data.data);
                    break;
                case 200:
                    listener.onPayment(data.data);
                    break;
                case 300:
                    listener.onPaymentResult(data.data);
                    break;
                case 301:
                    listener.onPaymentCancelled(data.data);
                    break;
                case 302:
                    listener.onPaymentRefunded(data.data);
                    break;
                case 123:
                    // For type 123, a message with no data object is skipped for this listener.
                    if (data.data != null) {
                        listener.onSpeakingChanged(data.data);
                    }
                    break;
                case 303:
                    listener.onGuestSpeaking(data.data);
                    break;
            }
        }
    }

    /**
     * Follows the same pattern as the other relays: posted to the handler when set, otherwise
     * delivered inline on the SDK's thread.
     */
    @Override
    public void onTokenExpired() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyTokenExpired();
                }
            });
        } else {
            notifyTokenExpired();
        }
    }

    private void notifyTokenExpired() {
        for (RtmEventListener listener : listeners) {
            listener.onTokenExpired();
        }
    }

    /**
     * Passes the SDK's peer status map unchanged to each listener.
     */
    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPeersOnlineStatus(map);
                }
            });
        } else {
            notifyPeersOnlineStatus(map);
        }
    }

    private void notifyPeersOnlineStatus(Map<String, Integer> map) {
        for (RtmEventListener listener : listeners) {
            listener.onPeersOnlineStatusChanged(map);
        }
    }

    /**
     * Forwards the SDK's member count, posted like the other relays.
     */
    @Override
    public void onMemberCountUpdated(int memberCount) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyMemberCount(memberCount);
                }
            });
        } else {
            notifyMemberCount(memberCount);
        }
    }

    private void notifyMemberCount(int memberCount) {
        for (RtmEventListener listener : listeners) {
            listener.onMemberCountUpdated(memberCount);
        }
    }

    /**
     * The attribute list goes to listeners just as received from the SDK.
     */
    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyAttributesUpdated(list);
                }
            });
        } else {
            notifyAttributesUpdated(list);
        }
    }

    private void notifyAttributesUpdated(List<RtmChannelAttribute> list) {
        for (RtmEventListener listener : listeners) {
            listener.onAttributesUpdated(list);
        }
    }

    /**
     * Channel text goes through the same brace check and parsing as peer text and into the same
     * routeMessage, so a messageType means the same thing whether it arrives by peer or by
     * channel.
     */
    @Override
    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
        final String message = rtmMessage.getText();
        XLog.d("Channel message: " + message);
        if (!TextUtils.isEmpty(message) && message.startsWith("{") && message.endsWith("}")) {
            final PeerMessageData data = new GsonBuilder().create().fromJson(message, PeerMessageData.class);
            data.messageJson = rtmMessage.getText();
            if (handler != null) {
                handler.post(() -> handleChannelMessage(data));
            } else {
                routeMessage(data);
            }
        }
    }

    private void handleChannelMessage(PeerMessageData data) {
        routeMessage(data);
    }

    /**
     * Member joins and leaves are forwarded as SDK member objects, with no parsing.
     */
    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        if (handler != null) {
            handler.post(() -> handleMemberJoined(rtmChannelMember));
        } else {
            notifyMemberJoined(rtmChannelMember);
        }
    }

    private void handleMemberJoined(RtmChannelMember rtmChannelMember) {
        notifyMemberJoined(rtmChannelMember);
    }

    private void notifyMemberJoined(RtmChannelMember member) {
        for (RtmEventListener listener : listeners) {
            listener.onMemberJoined(member);
        }
    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {
        if (handler != null) {
            handler.post(() -> handleMemberLeft(rtmChannelMember));
        } else {
            notifyMemberLeft(rtmChannelMember);
        }
    }

    private void handleMemberLeft(RtmChannelMember rtmChannelMember) {
        notifyMemberLeft(rtmChannelMember);
    }


    private void notifyMemberLeft(RtmChannelMember member) {
        for (RtmEventListener listener : listeners) {
            listener.onMemberLeft(member);
        }
    }

    /**
     * File, image and media progress callbacks from the SDK have empty bodies, so such messages
     * never reach listeners.
     */
    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

}
