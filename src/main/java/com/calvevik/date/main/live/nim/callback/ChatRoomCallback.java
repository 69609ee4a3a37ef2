package com.calvevik.date.main.live.nim.callback;

import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * Events a chat room reports to the live screens. Most room events pass only an account string.
 * Gift, live-end, audience hangup and online-user events pass their attachment object instead.
 */
public interface ChatRoomCallback {

    void onAnchorStateChanged();

    /**
     * The count comes with the id of the room it belongs to, so a receiver can ignore counts for
     * other rooms.
     */
    void onUserCountChanged(String roomId, int count);

    void onMessageReceived(ChatRoomMessage chatRoomMessage);

    void onUserKicked(String account);

    void onRoomAttributeChanged(String key, String value);

    void onAnnouncementChanged(String account);

    void onManagerChanged(String account);

    void onMuteChanged(String account);

    void onRoomClosed(String account);

    void onBlacklistChanged(String account);

    void onLikeReceived(String account);

    void onUserJoined(String account);

    void onUserLeft(String account);

    void onQueueChanged(String account);

    void onNoticeChanged(String account);

    void onTitleChanged(String account);

    void onCoverChanged(String account);

    void onTagChanged(String account);

    void onStatusTextChanged(String account);

    void onGiftReceived(GiftAttachment giftAttachment);

    void onRankChanged(int rank);

    void onLiveEnded(CustomLiveEndAttachment customAttachment);

    void onAudienceHangup(HangupAudienceAttachment customAttachment);

    void onOnlineUsersUpdated(LiveOnlineUserAttachment customAttachment);
}
