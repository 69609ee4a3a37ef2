// Stand-in for Agora RTM 1.x io.agora.rtm.RtmChannel: channel members are kept in a static in-memory registry;
// joining and leaving notify the other members, and a channel message reaches their listeners.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmChannel {

    /** channel id → joined channel objects (one per logged-in user). */
    private static final Map<String, List<RtmChannel>> JOINED = new HashMap<>();

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    /**
     * Both the result callback and the member events run on the calling thread before join
     * returns, whereas the Agora RTM SDK delivers them later on its own callback thread.
     */
    public void join(ResultCallback<Void> callback) {
        if (client.getUserId() == null) {
            RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (memberId != null) {
            RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_ALREADY_JOINED, "already joined");
            return;
        }
        memberId = client.getUserId();
        List<RtmChannel> others;
        synchronized (JOINED) {
            List<RtmChannel> list = JOINED.get(channelId);
            if (list == null) {
                list = new ArrayList<>();
                JOINED.put(channelId, list);
            }
            others = new ArrayList<>(list);
            list.add(this);
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        RtmChannelMember me = new RtmChannelMember(memberId, channelId);
        int count = others.size() + 1;
        if (listener != null) {
            listener.onMemberCountUpdated(count);
        }
        for (RtmChannel other : others) {
            if (other.listener != null) {
                other.listener.onMemberJoined(me);
                other.listener.onMemberCountUpdated(count);
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        if (memberId == null) {
            RtmClient.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        List<RtmChannel> others;
        synchronized (JOINED) {
            List<RtmChannel> list = JOINED.get(channelId);
            if (list != null) {
                list.remove(this);
                if (list.isEmpty()) {
                    JOINED.remove(channelId);
                }
            }
            others = list == null ? new ArrayList<RtmChannel>() : new ArrayList<>(list);
        }
        RtmChannelMember me = new RtmChannelMember(memberId, channelId);
        memberId = null;
        if (callback != null) {
            callback.onSuccess(null);
        }
        for (RtmChannel other : others) {
            if (other.listener != null) {
                other.listener.onMemberLeft(me);
                other.listener.onMemberCountUpdated(others.size());
            }
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        if (memberId == null) {
            RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_FAILURE, "not in channel");
            return;
        }
        if (message == null) {
            RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE, "null");
            return;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        RtmChannelMember from = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : others()) {
            if (other.listener != null) {
                RtmMessage copy = message.copy();
                // Each receiver's copy is stamped with the local clock at the moment of in-process
                // delivery, while the Agora RTM SDK reports the time the message reached its
                // server.
                copy.setServerReceivedTs(System.currentTimeMillis());
                other.listener.onMessageReceived(copy, from);
            }
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (memberId == null) {
            RtmClient.fail(callback, 5, "not in channel");
            return;
        }
        List<RtmChannelMember> members = new ArrayList<>();
        synchronized (JOINED) {
            for (RtmChannel c : JOINED.get(channelId)) {
                members.add(new RtmChannelMember(c.memberId, channelId));
            }
        }
        if (callback != null) {
            callback.onSuccess(members);
        }
    }

    public void release() {
        if (memberId != null) {
            leave(null);
        }
        client.removeChannel(this);
    }

    /** Server side (Agora's RESTful channel message): delivers the text to every member of the channel, from fromId. */
    public static void postFromServer(String channelId, String fromId, String text) {
        List<RtmChannel> members;
        synchronized (JOINED) {
            List<RtmChannel> list = JOINED.get(channelId);
            members = list == null ? new ArrayList<RtmChannel>() : new ArrayList<>(list);
        }
        RtmChannelMember from = new RtmChannelMember(fromId, channelId);
        for (RtmChannel c : members) {
            if (c.listener != null) {
                RtmMessage message = RtmMessage.createMessage();
                message.setText(text);
                message.setServerReceivedTs(System.currentTimeMillis());
                c.listener.onMessageReceived(message, from);
            }
        }
    }

    private List<RtmChannel> others() {
        List<RtmChannel> result = new ArrayList<>();
        synchronized (JOINED) {
            List<RtmChannel> list = JOINED.get(channelId);
            if (list != null) {
                for (RtmChannel c : list) {
                    if (c != this) {
                        result.add(c);
                    }
                }
            }
        }
        return result;
    }
}
