/*
 * A horizontal RecyclerView that owns a VideoPlayDelegate, created in both constructors, and
 * forwards playback calls to it; each call does nothing when the delegate is absent. It also
 * implements PlayerCallback, so the delegate can read the layout manager, seek and ask whether
 * playback is running.
 */
package com.calvevik.date.main.me.detail.module;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.main.home.ui.PlayerCallback;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.view.HorizontalRecyclerView;

import java.util.List;

public class VideoRecyclerView extends HorizontalRecyclerView implements PlayerCallback {

    private VideoPlayDelegate player;

    public VideoRecyclerView(Context context) {
        this(context, null);
    }

    public VideoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPlayer(context);
    }

    private void createPlayer(Context context) {
        // The delegate receives this view as its callback.
        player = new VideoPlayDelegate(context, this);
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }


    @Override
    public void onReady() {
        if (player != null) {
            player.resumeVideo();
        }
    }

    /**
     * Forwards the flag to the delegate's setMuted; setPlaybackEnabled below is the method that
     * reaches setAutoPlay.
     */
    public void setAutoPlay(boolean autoPlay) {
        if (player != null) {
            player.setMuted(autoPlay);
        }
    }

    public void setPlaybackEnabled(boolean needPlay) {
        if (player != null) {
            player.setAutoPlay(needPlay);
        }
    }


    @Override
    public void onStop() {
        if (player != null) {
            player.pausePlayer();
        }
    }

    @Override
    public RecyclerView.LayoutManager getRvLayoutManager() {
        return getLayoutManager();
    }

    public void setPlayList(List<Photo> photos) {
        if (player != null) {
            player.setPhotos(photos);
        }
    }

    @Override
    public boolean isAttached() {
        // Answers with the delegate's playing state, or false when there is no delegate.
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public void onSeek(long ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

}
