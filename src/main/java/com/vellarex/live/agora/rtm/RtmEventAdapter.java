/*
 * Implements every RtmEventListener callback with an empty body. A subclass registered with
 * RtmManager can then override only the events it handles and ignore the rest.
 */
package com.vellarex.live.agora.rtm;

import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;

import java.util.List;
import java.util.Map;

public class RtmEventAdapter implements RtmEventListener {
    /**
     * RtmManager calls this for type 130 and passes only the room id, not the full message.
     */
    @Override
    public void onPeerMessageAck(int rid) {

    }

    @Override
    public void onBroadcastReceived(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onHostChanged(int rid) {

    }

    @Override
    public void onRoomCreated(int rid) {

    }

    /**
     * Called for type 1000, the type that RtmManager.sendInvite sends.
     */
    @Override
    public void onInviteReceived(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onInviteResponded(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onStreamPublished(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onRoomClosed(int rid) {

    }

    @Override
    public void onInviteCancelled(int rid, int inviteId) {

    }

    /**
     * Reached through RtmManager.onTokenExpired, and posted to its handler when one is set.
     */
    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onKickedOut(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onAudienceRequested(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onRoleChanged(int rid) {

    }

    @Override
    public void onSeatLocked(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onSeatChanged(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onSeatMuted(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onSeatUnmuted(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onAudioStateChanged(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onSeatUnlocked(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onSeatRemoved(int rid) {

    }

    @Override
    public void onLeaveRoom(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onGiftReceived(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onRewardReceived(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onVideoStateChanged(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onAudienceLeft(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {

    }

    @Override
    public void onMemberCountUpdated(int memberCount) {

    }

    /**
     * Posted to RtmManager's handler when one is set; otherwise called on the thread that
     * delivered the SDK callback.
     */
    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {

    }

    /**
     * Gets the whole PeerMessageData for type 122, including messageJson with the raw text. Most
     * other callbacks get only its data part.
     */
    @Override
    public void onRawMessage(PeerMessageData data) {

    }

    @Override
    public void onMessageHandled(PeerMessageData.PeerMessage data) {

    }

    /**
     * Never called with null data, because RtmManager checks data.data before calling it for type
     * 123.
     */
    @Override
    public void onSpeakingChanged(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onMediaMuteChanged(PeerMessageData.PeerMessage data) {

    }

    /**
     * Called for type 120, just before onPayment with the same data.
     */
    @Override
    public void onCustomEvent(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onMediaUnmuteChanged(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onUnknownMessage(PeerMessageData.PeerMessage data) {

    }

    /**
     * Called for type 200, and also for type 120 after onCustomEvent, so an override here sees
     * both kinds.
     */
    @Override
    public void onPayment(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onPaymentResult(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onPaymentCancelled(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onPaymentRefunded(PeerMessageData.PeerMessage data) {

    }

    @Override
    public void onGuestSpeaking(PeerMessageData.PeerMessage data) {

    }

    /**
     * Unlike the message callbacks, RtmManager calls this directly on the delivering thread even
     * when a handler is set.
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }

}
