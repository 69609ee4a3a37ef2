package com.calvevik.date.main.live.room;

import com.vellarex.live.LiveManager;
import com.vellarex.live.agora.proxy.struts.model.LiveUserProfile;

/**
 * Media state of the room screen across pause and resume: whether local video capture and local
 * audio are running, and whether remote streams were muted while in the background. The user's
 * own microphone mute and the tokens live in LiveSettings and are read through here.
 */
public class LiveRoomState {

    private boolean videoEnabled;
    private boolean audioDisabled;
    public boolean remoteAudioMuted;
    public boolean remoteVideoMuted;

    /**
     * The local profile that holds the RTC and RTM tokens.
     */
    public LiveUserProfile getTokenConfig() {
        return LiveManager.getInstance().getSettings().getProfile();
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isAudioDisabled() {
        return audioDisabled;
    }

    public void setAudioDisabled(boolean audioDisabled) {
        this.audioDisabled = audioDisabled;
    }

    /**
     * True while the user has muted the microphone.
     */
    public boolean isMicMuted() {
        return LiveManager.getInstance().getSettings().isLocalAudioMuted();
    }
}
