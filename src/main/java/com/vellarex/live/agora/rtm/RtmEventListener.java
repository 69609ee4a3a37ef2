/*
 * Callback contract for everything RtmManager relays from the RTM client and channel. Most methods
 * receive the data part of a parsed PeerMessageData, chosen by messageType in
 * RtmManager.routeMessage, and a few get only the room id. Member, attribute, count, status, token
 * and connection events come straight from the SDK callbacks.
 */
package com.vellarex.live.agora.rtm;

import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;

import java.util.List;
import java.util.Map;

public interface RtmEventListener {

    /**
     * Type 130; only data.rid is passed.
     */
    void onPeerMessageAck(int rid);

    void onBroadcastReceived(PeerMessageData.PeerMessage data);

    void onHostChanged(int rid);

    void onRoomCreated(int rid);

    /**
     * Type 1000, as sent by RtmManager.sendInvite.
     */
    void onInviteReceived(PeerMessageData.PeerMessage data);

    /**
     * Type 1001, as sent by RtmManager.sendInviteResponse.
     */
    void onInviteResponded(PeerMessageData.PeerMessage data);

    void onStreamPublished(PeerMessageData.PeerMessage data);

    void onRoomClosed(int rid);

    /**
     * Type 103; passes the room id and the invite id from the message.
     */
    void onInviteCancelled(int rid, int inviteId);

    /**
     * Takes no arguments; the SDK's token-expiry notice is passed on as it is.
     */
    void onTokenExpired();

    void onKickedOut(PeerMessageData.PeerMessage data);

    void onAudienceRequested(PeerMessageData.PeerMessage data);

    void onRoleChanged(int rid);

    void onSeatLocked(PeerMessageData.PeerMessage data);

    void onSeatChanged(PeerMessageData.PeerMessage data);

    void onSeatMuted(PeerMessageData.PeerMessage data);

    void onSeatUnmuted(PeerMessageData.PeerMessage data);

    void onAudioStateChanged(PeerMessageData.PeerMessage data);

    void onSeatUnlocked(PeerMessageData.PeerMessage data);

    void onSeatRemoved(int rid);

    void onLeaveRoom(PeerMessageData.PeerMessage data);

    void onGiftReceived(PeerMessageData.PeerMessage data);

    void onRewardReceived(PeerMessageData.PeerMessage data);

    void onVideoStateChanged(PeerMessageData.PeerMessage data);

    void onAudienceLeft(PeerMessageData.PeerMessage data);

    void onPeersOnlineStatusChanged(Map<String, Integer> map);

    void onAttributesUpdated(List<RtmChannelAttribute> list);

    void onMemberCountUpdated(int memberCount);

    void onMemberJoined(RtmChannelMember rtmChannelMember);

    void onMemberLeft(RtmChannelMember rtmChannelMember);

    /**
     * Type 122 only; receives the full envelope, including messageJson.
     */
    void onRawMessage(PeerMessageData data);

    void onMessageHandled(PeerMessageData.PeerMessage data);

    void onSpeakingChanged(PeerMessageData.PeerMessage data);

    void onMediaMuteChanged(PeerMessageData.PeerMessage data);

    void onCustomEvent(PeerMessageData.PeerMessage data);

    void onMediaUnmuteChanged(PeerMessageData.PeerMessage data);

    void onAudienceJoined(PeerMessageData.PeerMessage data);

    /**
     * Fired for type 200, and again after onCustomEvent for type 120.
     */
    void onPayment(PeerMessageData.PeerMessage data);

    void onPaymentResult(PeerMessageData.PeerMessage data);

    void onPaymentCancelled(PeerMessageData.PeerMessage data);

    void onPaymentRefunded(PeerMessageData.PeerMessage data);

    void onUnknownMessage(PeerMessageData.PeerMessage data);

    void onGuestSpeaking(PeerMessageData.PeerMessage data);

    /**
     * The only relayed event that RtmManager never posts to its handler.
     */
    void onConnectionStateChanged(int state, int reason);

}
