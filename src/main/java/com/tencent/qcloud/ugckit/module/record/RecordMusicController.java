package com.tencent.qcloud.ugckit.module.record;

import com.tencent.ugc.TXUGCRecord;

/**
 * The background music of the record page: the chosen music is handed to the recorder as BGM,
 * and its play state (stopped / playing / paused) is kept here.
 */
public class RecordMusicController {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private static RecordMusicController instance;

    private MusicInfo musicInfo;
    private int state = STATE_STOPPED;

    public static synchronized RecordMusicController getInstance() {
        if (instance == null) {
            instance = new RecordMusicController();
        }
        return instance;
    }

    /** Chooses the music; the recorder gets its path as BGM. A null music removes it. */
    public void setMusic(MusicInfo music) {
        if (music == null || music.path == null || music.path.isEmpty()) {
            removeMusic();
            return;
        }
        musicInfo = music;
        state = STATE_STOPPED;
        TXUGCRecord record = RecordManager.getInstance().getRecord();
        if (record != null) {
            record.setBGM(music.path);
        }
    }

    public MusicInfo getMusic() {
        return musicInfo;
    }

    /** Starts the chosen music from the beginning; nothing happens without music. */
    public void playMusic() {
        if (musicInfo != null) {
            state = STATE_PLAYING;
        }
    }

    public void pauseMusic() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    public void resumeMusic() {
        if (musicInfo != null && state != STATE_PLAYING) {
            state = STATE_PLAYING;
        }
    }

    /** Drops the music and clears the recorder's BGM. */
    public void removeMusic() {
        musicInfo = null;
        state = STATE_STOPPED;
        TXUGCRecord record = RecordManager.getInstance().getRecord();
        if (record != null) {
            record.setBGM(null);
        }
    }

    /** The recording was thrown away: the music is kept but stops. */
    public void discardRecord() {
        state = STATE_STOPPED;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getState() {
        return state;
    }
}
