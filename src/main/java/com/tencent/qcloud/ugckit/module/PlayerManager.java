package com.tencent.qcloud.ugckit.module;

import com.tencent.qcloud.ugckit.module.effect.EffectPreviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback of the edit preview (one shared player): start, pause, resume, stop and seek, and the listeners
 * that follow the state (the play button, the music panel). The frame shown is drawn through the editor.
 */
public class PlayerManager {

    public static final int STATE_NONE = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_RESUME = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_STOP = 4;

    /** Told each time the play state changes. */
    public interface PlayStateListener {
        void onPlayStart();

        void onPlayResume();

        void onPlayPause();

        void onPlayStop();
    }

    /** Views that follow the preview (both calls are optional). */
    public interface PlayerListener {
        default void onPreviewProgress(long timeMs) {
        }

        default void onPreviewFinished() {
        }
    }

    private static PlayerManager instance;

    private final List<PlayStateListener> stateListeners = new ArrayList<>();
    private final List<PlayerListener> listeners = new ArrayList<>();
    private int state = STATE_NONE;
    private long previewTime;
    private boolean previewFinished;
    private boolean motionPressing;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /** Starts from the beginning (or from the current position when restart is false and it was paused). */
    public void startPlay(boolean restart) {
        if (!restart && (state == STATE_PAUSE)) {
            resumePlay();
            return;
        }
        previewTime = 0;
        previewFinished = false;
        EffectPreviewer.getInstance().previewAt(0);
        setState(STATE_PLAY);
    }

    public void restartPlay() {
        stopPlay();
        startPlay(true);
    }

    public void resumePlay() {
        if (state == STATE_PAUSE) {
            setState(STATE_RESUME);
        }
    }

    public void pausePlay() {
        if (state == STATE_PLAY || state == STATE_RESUME) {
            setState(STATE_PAUSE);
        }
    }

    public void stopPlay() {
        if (state != STATE_NONE && state != STATE_STOP) {
            setState(STATE_STOP);
        }
    }

    /** Play/pause button: pauses while playing, else resumes, or starts over when stopped (or restart). */
    public void togglePlay(boolean restart) {
        if (state == STATE_PLAY || state == STATE_RESUME) {
            pausePlay();
        } else if (state == STATE_PAUSE && !restart) {
            resumePlay();
        } else {
            startPlay(true);
        }
    }

    /** Stops playback and shows the frame at timeMs. */
    public void previewAtTime(long timeMs) {
        stopPlay();
        previewTime = Math.max(0, timeMs);
        previewFinished = false;
        EffectPreviewer.getInstance().previewAt(previewTime);
        for (PlayerListener l : new ArrayList<>(listeners)) {
            l.onPreviewProgress(previewTime);
        }
    }

    /** The preview reached the end of the video. */
    public void onPreviewFinished() {
        previewFinished = true;
        setState(STATE_STOP);
        for (PlayerListener l : new ArrayList<>(listeners)) {
            l.onPreviewFinished();
        }
    }

    public boolean isPreviewFinished() {
        return previewFinished;
    }

    /** True while a motion effect button is held (the effect is being recorded into the edit list). */
    public void setMotionPressing(boolean pressing) {
        motionPressing = pressing;
    }

    public void addPlayStateListener(PlayStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removePlayStateListener(PlayStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The play button registers here (same list as addListener). */
    public void addDialogListener(PlayerListener listener) {
        addListener(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    private void setState(int newState) {
        state = newState;
        for (PlayStateListener l : new ArrayList<>(stateListeners)) {
            switch (newState) {
                case STATE_PLAY:
                    l.onPlayStart();
                    break;
                case STATE_RESUME:
                    l.onPlayResume();
                    break;
                case STATE_PAUSE:
                    l.onPlayPause();
                    break;
                default:
                    l.onPlayStop();
                    break;
            }
        }
    }
}
