package com.calvevik.date.main.message.call;

import com.calvevik.date.chatroom.model.GiftAttachment;

/**
 * Receives call events. Every method is a default no-op, so implementers override only the ones
 * they handle.
 */
public interface CallEventListener {

    default void onStateChanged(int state) {
    }

    default void onCallStarted() {
    }

    default void onUserJoined(long uid) {
    }

    default void onUserNetworkChanged(long uid, int level, int quality) {
    }

    /**
     * Parameter order here is level, quality, score; implementations receive them in that order
     * whatever their own names are.
     */
    default void updatePoorTips(long uid, int level, int quality, int score) {
    }

    default void onGiftReceived(GiftAttachment gift) {
    }

    default void notifyUserState(boolean messageTipBuilt, long currentMillis) {
    }

    default void onHangUp() {
    }

    default void onVisible() {
    }

    default void onCallAccepted() {
    }

    default void onSendGiftClicked() {
    }

    default void onExtraAction() {
    }
}
