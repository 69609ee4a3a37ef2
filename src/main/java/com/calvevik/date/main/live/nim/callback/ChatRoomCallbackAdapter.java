package com.calvevik.date.main.live.nim.callback;

import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * Every method here does nothing, so a receiver can extend this class and override only the events
 * it needs. Because the class is not abstract, a method added to ChatRoomCallback needs an empty
 * override here too, or this class no longer compiles.
 */
public class ChatRoomCallbackAdapter implements ChatRoomCallback {


    @Override
    public void onAnchorStateChanged() {

    }

    @Override
    public void onUserCountChanged(String roomId, int count) {

    }

    @Override
    public void onMessageReceived(ChatRoomMessage chatRoomMessage) {

    }

    @Override
    public void onUserKicked(String account) {

    }

    @Override
    public void onRoomAttributeChanged(String key, String value) {

    }

    @Override
    public void onAnnouncementChanged(String account) {

    }

    @Override
    public void onManagerChanged(String account) {

    }

    @Override
    public void onMuteChanged(String account) {

    }

    @Override
    public void onRoomClosed(String account) {

    }

    @Override
    public void onBlacklistChanged(String account) {

    }

    @Override
    public void onLikeReceived(String account) {

    }

    @Override
    public void onUserJoined(String account) {

    }

    @Override
    public void onUserLeft(String account) {

    }

    @Override
    public void onQueueChanged(String account) {

    }

    @Override
    public void onNoticeChanged(String account) {

    }

    @Override
    public void onTitleChanged(String account) {

    }

    @Override
    public void onCoverChanged(String account) {

    }

    @Override
    public void onTagChanged(String account) {

    }

    @Override
    public void onStatusTextChanged(String account) {

    }

    @Override
    public void onGiftReceived(GiftAttachment giftAttachment) {

    }

    @Override
    public void onRankChanged(int rank) {

    }


    @Override
    public void onLiveEnded(CustomLiveEndAttachment customAttachment) {

    }

    @Override
    public void onAudienceHangup(HangupAudienceAttachment customAttachment) {

    }

    @Override
    public void onOnlineUsersUpdated(LiveOnlineUserAttachment customAttachment) {

    }

}
