// Stand-in for Tencent LiteAV com.tencent.rtmp.TXVodPlayer: no decoder here, so playing a local file runs a clock
// over the file's duration (read by TXVideoInfoReader) on the main looper: begin, a progress event each 500 ms,
// end; pause/resume/seek move that clock. A missing file is refused.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

public class TXVodPlayer {
    private static final long TICK_MS = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private ITXVodPlayListener listener;
    private long durationMs;
    private long positionMs;
    private long resumedAt;
    private boolean playing;
    private boolean started;
    private boolean loop;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long pos = currentMs();
            if (pos >= durationMs) {
                if (loop) {
                    positionMs = 0;
                    resumedAt = SystemClock.uptimeMillis();
                } else {
                    positionMs = durationMs;
                    playing = false;
                    event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS);
                    event(TXLiveConstants.PLAY_EVT_PLAY_END);
                    return;
                }
            }
            event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public TXVodPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** 0 when playback starts; -1 for an empty path, PLAY_ERR_FILE_NOT_FOUND when the file can't be read. */
    public int startPlay(String playUrl) {
        stopPlay(false);
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance(context).getVideoFileInfo(playUrl);
        if (info == null) {
            return TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND;
        }
        durationMs = info.duration;
        positionMs = 0;
        started = true;
        playing = true;
        resumedAt = SystemClock.uptimeMillis();
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        handler.postDelayed(tick, TICK_MS);
        return 0;
    }

    public void pause() {
        if (playing) {
            positionMs = currentMs();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (started && !playing && positionMs < durationMs) {
            playing = true;
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Moves to the given second (clamped to the video). */
    public void seek(int time) {
        if (!started) {
            return;
        }
        positionMs = Math.max(0, Math.min(durationMs, time * 1000L));
        resumedAt = SystemClock.uptimeMillis();
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS);
    }

    public int stopPlay(boolean isNeedClearLastImg) {
        handler.removeCallbacks(tick);
        playing = false;
        started = false;
        positionMs = 0;
        if (isNeedClearLastImg && playerView != null) {
            // Only a redraw of the view is requested, because nothing was ever drawn into it,
            // whereas the LiteAV player clears the last shown frame.
            playerView.invalidate();
        }
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getCurrentPlaybackTime() {
        return currentMs() / 1000f;
    }

    public float getDuration() {
        return durationMs / 1000f;
    }

    private long currentMs() {
        if (!playing) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - resumedAt);
    }

    private void event(int code) {
        if (listener == null) {
            return;
        }
        Bundle b = new Bundle();
        long pos = currentMs();
        b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, (int) (pos / 1000));
        b.putInt(TXLiveConstants.EVT_PLAY_DURATION, (int) (durationMs / 1000));
        b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) pos);
        b.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) durationMs);
        listener.onPlayEvent(this, code, b);
    }
}
