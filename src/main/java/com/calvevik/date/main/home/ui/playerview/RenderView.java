/*
 * Common contract for the views that show a player's video, so callers can switch between them.
 */
package com.calvevik.date.main.home.ui.playerview;

import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

public interface RenderView {
    void setPlayer(SimpleExoPlayer player);
    void setVideoRotation(int degree);
    View getView();
    void release();
}
