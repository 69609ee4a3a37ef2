/*
 * A vertical RecyclerView that creates a ShortVideoPlayManager bound to itself in its constructor.
 * Each public method makes one manager call behind a null check, so a missing manager makes the
 * call a no-op and query methods return defaults. Several method names here differ from the
 * manager call they make: pause calls onResume, stop calls onPause, start calls stopPlayer,
 * restart calls clearVideoList and reset calls pausePlayer. Callers get whatever the manager call
 * does, not what the name here suggests.
 */
package com.calvevik.date.main.home.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.view.VerticalRecyclerView;

import java.util.List;

/**
 * 支持视频自动播放的RecyclerView
 */
public class ExoRecyclerView extends VerticalRecyclerView {

    private ShortVideoPlayManager player;


    public ExoRecyclerView(Context context) {
        this(context, null);
    }

    public ExoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        this.player = new ShortVideoPlayManager(context, this);
    }


    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * The page index is passed to the manager as its page type.
     */
    public void setPageIndex(int pageIndex) {
        if (player != null) {
            player.setPageType(pageIndex);
        }
    }

    /**
     * The label id goes to the manager as its page source.
     */
    public void setVideoLabelId(String videoLabelId) {
        if (player != null) {
            player.setPageSource(videoLabelId);
        }

    }

    public void pause() {
        if (player != null) {
            player.onResume();
        }
    }

    public void stop() {
        if (player != null) {
            player.onPause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resumePlayer();
        }
    }

    public void start() {
        if (player != null) {
            player.stopPlayer();
        }
    }


    public void restart() {
        if (player != null) {
            player.clearVideoList();
        }
    }

    public void reset() {
        if (player != null) {
            player.pausePlayer();
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * -1 when no manager exists, so callers can tell "no player" apart from a real position.
     */
    public int getPlayPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public void setPlayList(List<ShortVideoInfo> videoList) {
        if (player != null) {
            player.setVideoList(videoList);
        }
    }

    public void seekTo(long currentPosition) {
        if (player != null) {
            player.seekTo(currentPosition);
        }
    }

    /**
     * Takes a video id and removes that video from the manager's list.
     */
    public void setVideoLabel(String videoId) {
        if (player != null) {
            player.removeVideoById(videoId);
        }
    }
}
