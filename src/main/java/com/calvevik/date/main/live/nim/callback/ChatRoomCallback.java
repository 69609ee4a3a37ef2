package com.calvevik.date.main.live.nim.callback;

import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * Events a chat room reports to the live screens. Most room events pass only the notification's
 * JSON content string.
 * Gift, live-end, audience hangup and online-user events pass their attachment object instead.
 */
public interface ChatRoomCallback {

    void onRedPacketReceived();

    /**
     * The status comes with the id of the user it belongs to, so a receiver can ignore statuses for
     * other users.
     */
    void onRoomManagerChanged(String userId, int status);

    void onMessageReceived(ChatRoomMessage chatRoomMessage);

    void onUserOpenNoble(String content);

    void onJoinQueue(String content, String avatar);

    void onUserGiftGlobalMessage(String content);

    void onLiveHourListTop1Reward(String content);

    void onLiveHourListTop23Reward(String content);

    void onExitQueue(String content);

    void onServerRechargeSuccess(String content);

    void onConnectingMic(String content);

    void onFlowerNotEnough(String content);

    void onDisconnectMic(String content);

    void onFlowerNotEnoughHangup(String content);

    void onRejectConnecting(String content);

    void onNotifyUserMicMute(String content);

    void onNotifyUserCancelMicMute(String content);

    void onSuperEndLive(String content);

    void onLiveOutOfTimeHint(String content);

    void onGiftReceived(GiftAttachment giftAttachment);

    void onSeatMediaTypeChanged(int type);

    void onLiveEnded(CustomLiveEndAttachment customAttachment);

    void onAudienceHangup(HangupAudienceAttachment customAttachment);

    void onOnlineUsersUpdated(LiveOnlineUserAttachment customAttachment);
}
