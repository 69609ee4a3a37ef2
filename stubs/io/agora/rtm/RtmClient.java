// Stand-in for Agora RTM 1.x io.agora.rtm.RtmClient: logged-in users and channels live in a static in-memory
// registry, so a peer message reaches the listener of the peer's client in the same JVM. Callbacks run synchronously.
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {

    /** user id → the client logged in as that user. */
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    /** user id → attributes, kept while the user is logged in. */
    private static final Map<String, LinkedHashMap<String, String>> ATTRIBUTES = new HashMap<>();

    private final Context context;
    private final String appId;
    private final RtmClientListener listener;
    private String userId;
    private String token;
    private String logFile;
    private boolean released;
    private final List<RtmChannel> channels = new ArrayList<>();

    protected RtmClient(Context context, String appId, RtmClientListener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
    }

    /** An empty app ID is refused: there is no licence to run without. */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || appId == null || appId.trim().isEmpty()) {
            throw new Exception("RtmClient: invalid app id");
        }
        return new RtmClient(context, appId, listener);
    }

    public static RtmMessage createMessage() {
        return RtmMessage.createMessage();
    }

    public RtmMessage createMessage(String text) {
        RtmMessage message = RtmMessage.createMessage();
        message.setText(text);
        return message;
    }

    /**
     * Only keeps the path and always returns 0; the SDK writes its log to this file, while this
     * stub writes no log at all.
     */
    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (released) {
            fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_NOT_INITIALIZED, "released");
            return;
        }
        if (userId == null || userId.trim().isEmpty() || userId.length() > 64) {
            fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
            return;
        }
        if (this.userId != null) {
            fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in");
            return;
        }
        notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN);
        RtmClient previous;
        synchronized (ONLINE) {
            previous = ONLINE.put(userId, this);
            ATTRIBUTES.put(userId, new LinkedHashMap<String, String>());
        }
        if (previous != null && previous != this) {
            previous.dropSession(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
        }
        this.userId = userId;
        this.token = token;
        notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        if (userId == null) {
            fail(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        dropSession(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void renewToken(String token, ResultCallback<Void> callback) {
        if (userId == null) {
            fail(callback, RtmStatusCode.RenewTokenError.RENEW_TOKEN_ERR_USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (token == null || token.isEmpty()) {
            fail(callback, RtmStatusCode.RenewTokenError.RENEW_TOKEN_ERR_INVALID_ARGUMENT, "empty token");
            return;
        }
        this.token = token;
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /** Delivers the message to the peer's listener if the peer is logged in; otherwise the peer is unreachable. */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        if (userId == null) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (peerId == null || peerId.isEmpty()) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
            return;
        }
        // Only the text's character count is checked here, so a raw payload of any size passes;
        // the SDK limits a message to 32 KB.
        if (message == null || message.getText().length() > 32 * 1024) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_MESSAGE, "invalid message");
            return;
        }
        RtmClient peer;
        synchronized (ONLINE) {
            peer = ONLINE.get(peerId);
        }
        // The options argument is ignored, so with offline messaging enabled an offline peer still
        // gives PEER_UNREACHABLE here, whereas the SDK has its server cache the message.
        if (peer == null) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer unreachable");
            return;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        RtmMessage delivered = message.copy();
        delivered.setServerReceivedTs(System.currentTimeMillis());
        if (peer.listener != null) {
            peer.listener.onMessageReceived(delivered, userId);
        }
    }

    /** Server side (Agora's RESTful peer message): delivers the text to the peer's listener, from fromId, if the peer is logged in. */
    public static void postToPeerFromServer(String peerId, String fromId, String text) {
        RtmClient peer;
        synchronized (ONLINE) {
            peer = ONLINE.get(peerId);
        }
        if (peer != null && peer.listener != null) {
            RtmMessage message = RtmMessage.createMessage();
            message.setText(text);
            message.setServerReceivedTs(System.currentTimeMillis());
            peer.listener.onMessageReceived(message, fromId);
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (channelId == null || channelId.isEmpty() || channelId.length() > 64) {
            return null;
        }
        RtmChannel channel = new RtmChannel(this, channelId, channelListener);
        channels.add(channel);
        return channel;
    }

    public void addOrUpdateLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        if (userId == null) {
            fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (attributes == null) {
            fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, "null");
            return;
        }
        synchronized (ONLINE) {
            Map<String, String> mine = ATTRIBUTES.get(userId);
            for (RtmAttribute a : attributes) {
                mine.put(a.getKey(), a.getValue());
            }
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void getUserAttributes(String peerId, ResultCallback<List<RtmAttribute>> callback) {
        if (userId == null) {
            fail(callback, RtmStatusCode.AttributeOperationError.ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<RtmAttribute> result = new ArrayList<>();
        synchronized (ONLINE) {
            Map<String, String> theirs = ATTRIBUTES.get(peerId);
            if (theirs != null) {
                for (Map.Entry<String, String> e : theirs.entrySet()) {
                    result.add(new RtmAttribute(e.getKey(), e.getValue()));
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * No login check is made here, unlike the SDK, which fails the query for a client that is not
     * logged in.
     */
    public void queryPeersOnlineStatus(java.util.Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        Map<String, Boolean> result = new HashMap<>();
        synchronized (ONLINE) {
            for (String id : peerIds) {
                result.put(id, ONLINE.containsKey(id));
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public void release() {
        if (userId != null) {
            logout(null);
        }
        for (RtmChannel channel : new ArrayList<>(channels)) {
            channel.release();
        }
        released = true;
    }

    String getUserId() {
        return userId;
    }

    void removeChannel(RtmChannel channel) {
        channels.remove(channel);
    }

    private void dropSession(int state, int reason) {
        for (RtmChannel channel : new ArrayList<>(channels)) {
            channel.leave(null);
        }
        synchronized (ONLINE) {
            if (ONLINE.get(userId) == this) {
                ONLINE.remove(userId);
                ATTRIBUTES.remove(userId);
            }
        }
        userId = null;
        token = null;
        notifyState(state, reason);
    }

    private void notifyState(int state, int reason) {
        if (listener != null) {
            listener.onConnectionStateChanged(state, reason);
        }
    }

    static <T> void fail(ResultCallback<T> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }
}
