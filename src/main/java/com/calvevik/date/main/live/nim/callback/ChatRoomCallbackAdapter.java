/*
 * Gives every ChatRoomCallback method an empty body, so a receiver can extend this class and
 * override only the room events it cares about; any event it leaves alone is still delivered and
 * simply ignored.
 */
package com.calvevik.date.main.live.nim.callback;

import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.message.model.CustomLiveEndAttachment;
import com.calvevik.date.message.model.HangupAudienceAttachment;
import com.calvevik.date.message.model.LiveOnlineUserAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * Not abstract, so it can also be passed as is wherever a callback is required but no events need
 * handling.
 */
public class ChatRoomCallbackAdapter implements ChatRoomCallback {


    @Override
    public void onRedPacketReceived() {

    }

    /**
     * Nothing here filters by userId, so an override that reacts to manager changes must compare
     * the id with its own user itself.
     */
    @Override
    public void onRoomManagerChanged(String userId, int status) {

    }

    /**
     * Whole chat room messages arrive here, unlike the notification events that pass only a
     * content string.
     */
    @Override
    public void onMessageReceived(ChatRoomMessage chatRoomMessage) {

    }

    @Override
    public void onUserOpenNoble(String content) {

    }

    @Override
    public void onJoinQueue(String content, String avatar) {

    }

    @Override
    public void onUserGiftGlobalMessage(String content) {

    }

    @Override
    public void onLiveHourListTop1Reward(String content) {

    }

    @Override
    public void onLiveHourListTop23Reward(String content) {

    }

    @Override
    public void onExitQueue(String content) {

    }

    @Override
    public void onServerRechargeSuccess(String content) {

    }

    @Override
    public void onConnectingMic(String content) {

    }

    @Override
    public void onFlowerNotEnough(String content) {

    }

    @Override
    public void onDisconnectMic(String content) {

    }

    @Override
    public void onFlowerNotEnoughHangup(String content) {

    }

    @Override
    public void onRejectConnecting(String content) {

    }

    @Override
    public void onNotifyUserMicMute(String content) {

    }

    @Override
    public void onNotifyUserCancelMicMute(String content) {

    }

    @Override
    public void onSuperEndLive(String content) {

    }

    @Override
    public void onLiveOutOfTimeHint(String content) {

    }

    @Override
    public void onGiftReceived(GiftAttachment giftAttachment) {

    }

    /**
     * The seat media type comes as a bare int; no meaning is given to its values in this class.
     */
    @Override
    public void onSeatMediaTypeChanged(int type) {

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
