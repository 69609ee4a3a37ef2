/*
 * Drives one shared audio player so that one clip plays at a time, and reports each state change
 * to an attached AudioPlayView keyed by the clip URL. play toggles pause and resume when the same
 * URL is passed again; otherwise it stops the current clip, remembers the new AudioInfo and loads
 * it. The player callback, installed once from the constructor, turns progress ticks into
 * remaining-time updates and the end of a clip into a completed notice. The playing flag is
 * cleared on each load or resume and set again only when the player reports onPlaying, so earlier
 * progress ticks are ignored.
 */
package com.calvevik.date.main.dynamic.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calvevik.common.log.Logger;
import com.calvevik.common.mvp.BasePresenter;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;

public class AudioPlayPresenter extends BasePresenter<AudioPlayView> {

    /**
     * Created once in initPlayer, reused for every clip, and released in onDestroy.
     */
    private AudioPlayer player;
    private Context context;

    /**
     * The clip last loaded; its URL decides whether play toggles or switches clips, and stop does
     * not clear it.
     */
    private AudioInfo audioInfo;

    /**
     * Gate for progress updates: false from a load or resume until the onPlaying callback fires.
     */
    private boolean playing = false;

    public AudioPlayPresenter(Context context) {
        this.context = context.getApplicationContext();
        initPlayer();
    }

    public void play(AudioInfo audioInfo) {
        // A null clip or empty URL only stops the current playback and keeps the remembered clip.
        if (null == audioInfo || TextUtils.isEmpty(audioInfo.getUrl())) {
            stop();
            return;
        }

        if (null != this.audioInfo && this.audioInfo.getUrl().equals(audioInfo.getUrl())) {
            if (player.isPlaying()) {
                pause();
            } else {
                // Cleared so progress ticks that arrive before onPlaying don't reach the view.
                playing = false;
                player.play();
                notifyStart(this.audioInfo.getUrl());
            }
        } else {
            stop();
            this.audioInfo = audioInfo;
            playing = false;
            player.load(Uri.parse(audioInfo.getUrl()), true);
            // The view is told it is playing right away, ahead of the player's own onPlaying
            // callback.
            notifyStart(this.audioInfo.getUrl());
        }
    }

    private void notifyStart(String url) {
        if (isViewAttached()) {
            getView().showPlaying(url);
        }
    }

    private void notifyPause(String url) {
        if (isViewAttached()) {
            getView().showPaused(url);
        }
    }

    private void notifyComplete(String url) {
        if (isViewAttached()) {
            getView().showCompleted(url);
        }
    }

    private void notifyProgress(String url, long residueMs) {
        if (isViewAttached()) {
            getView().showProgress(url, residueMs);
        }
    }

    private void initPlayer() {
        player = new AudioPlayer(context);

        player.setCallback(new PlayerCallback() {

            @Override
            public void onReady() {
            }

            @Override
            public void onPlaying() {
                Logger.debug("onPlayStart===>");
                playing = true;
            }

            @Override
            public void onEnded() {
                Logger.debug("onPlayComplete===>");
                notifyProgress(audioInfo.getUrl(), audioInfo.getDuration());
                notifyComplete(audioInfo.getUrl());
            }

            @Override
            public void onProgress(long duration, String durationText, long position, String positionText) {
                Logger.debug("onPlayPositionChange===> duration=" + duration + "; =" + durationText + ": position=" + position + "; " + positionText);

                if (!playing) {
                    return;
                }

                // A tick with zero duration and zero position carries no timing and is dropped;
                // otherwise the view gets the remaining time, e.g. 30000 - 12000 = 18000 ms.
                if (duration == 0 && position == 0) {
                    return;
                }
                notifyProgress(audioInfo.getUrl(), duration - position);
            }
        });
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }

        if (null != audioInfo) {
            notifyPause(audioInfo.getUrl());
        }
    }

    /**
     * Pauses instead of releasing so the same player can load the next clip; the view is told the
     * clip completed and gets the full duration as remaining time, resetting its countdown.
     */
    public void stop() {
        if (player.isPlaying()) {
            player.pause();
        }
        if (null != audioInfo) {
            notifyComplete(audioInfo.getUrl());
            notifyProgress(audioInfo.getUrl(), audioInfo.getDuration());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
