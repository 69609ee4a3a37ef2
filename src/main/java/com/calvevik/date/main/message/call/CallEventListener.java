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

    /** The RTC channel is joined (or the live room it runs in is set up). */
    default void onEngineSetup() {
    }

    default void onEngineReleased() {
    }

    /** The first frame of the remote video arrived; by default it is the first frame. */
    default void onRemoteVideoReady(long uid, int width, int height) {
        onFirstFrame(uid, width, height);
    }

    default void onFirstFrame(long uid, int width, int height) {
    }

    /** The other side's camera: 1 closed, else open. */
    default void onVideoStateChanged(int isClosed) {
    }

    /** Whether the other side's stream can be played. */
    default void onRemoteAudioChanged(boolean available, long uid) {
    }
}
