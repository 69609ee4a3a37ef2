/*
 * Wraps one TXVodPlayer that it registers itself on as VOD listener, forwarding control calls
 * unchanged. Begin, progress and end events of the player become VodPlayListener calls; all other
 * events and the network status are dropped.
 */
package com.tencent.qcloud.ugckit.wrapper;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays a local video into a video view with the LiteAV VOD player, and passes begin, progress and end on
 * to one VodPlayListener.
 */
public class VodPlayerWrapper implements ITXVodPlayListener {

    private final TXVodPlayer player;
    private VodPlayListener listener;

    public VodPlayerWrapper(Context context) {
        player = new TXVodPlayer(context);
        player.setVodListener(this);
    }

    public void setPlayListener(VodPlayListener listener) {
        this.listener = listener;
    }

    /** 0 when playback started, else the player's error code. */
    public int startPlay(TXCloudVideoView view, String path) {
        // The view is set first, so playback renders into it from the start.
        player.setPlayerView(view);
        return player.startPlay(path);
    }

    public void resume() {
        player.resume();
    }

    public void pause() {
        player.pause();
    }

    /** Moves to a position in seconds. */
    public void seek(int seconds) {
        player.seek(seconds);
    }

    public void stopPlay(boolean clearLastFrame) {
        player.stopPlay(clearLastFrame);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onPlayEvent(TXVodPlayer p, int event, Bundle param) {
        // Read once into a local so a listener swapped or cleared during the call is not seen
        // halfway; with none set every event is ignored.
        VodPlayListener l = listener;
        if (l == null) {
            return;
        }
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            l.onPlayBegin();
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // Position and length come as ints from the event bundle under the progress and
            // duration keys, handed on unchanged.
            l.onPlayProgress(param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS), param.getInt(TXLiveConstants.EVT_PLAY_DURATION));
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            l.onPlayEnd();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer p, Bundle status) {
    }
}
