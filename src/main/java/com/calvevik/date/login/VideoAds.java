/*
 * Plays one video inside a caller-supplied container and releases it when the observed lifecycle
 * reaches ON_DESTROY. Callers call attachToContainer first, which builds the player and view and
 * adds the view, and then call play with a URL; playback itself starts from the onPrepared
 * callback. The started flag is shared by every method: it blocks a second attach, gates play and
 * onPrepared, and is cleared on destroy.
 */
package com.calvevik.date.login;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.calvevik.common.log.Logger;
import com.calvevik.date.business.download.VideoPlayer;
import com.calvevik.date.main.home.ui.playerview.VideoPlayerView;
import com.calvevik.date.utils.DecimalUtils;

public class VideoAds implements LifecycleObserver {
    private boolean started = false;
    private VideoPlayer player;
    private VideoPlayerView playerView;

    VideoAds() {
    }

    void attachToContainer(Context context, ViewGroup container, VideoPlayer.PlayerCallback callback) {
        // A repeat call while started returns at once, so no second player or view is added.
        if (started) return;
        started = true;
        player = new VideoPlayer(context.getApplicationContext());
        playerView = new VideoPlayerView(context);
        player.setCallback(new VideoPlayer.PlayerCallbackAdapter() {
            @Override
            public void onPrepared() {
                // Checking started stops a prepare that completes after onDestroy from starting
                // playback.
                if (started) {
                    player.play();
                }
            }

            @Override
            public void onVideoSizeChanged2(int width, int height, int unappliedRotation, float pixelWidthHeightRatio) {
                Logger.debug("onVideoSizeChanged==" + width + "; height=" + height + "; pixelWidthHeightRatio=" + pixelWidthHeightRatio);
                // Example: 720x1280 gives 0.56, inside 0.52 to 0.59, so mode 4; 1280x720 gives
                // 1.78, so mode 1.
                if (isStandardRatio(calcAspectRatio(width, height))) {
                    playerView.setResizeMode(4);
                } else {
                    playerView.setResizeMode(1);
                }
                playerView.setVideoSize(width, height, unappliedRotation, 1f);
            }

            @Override
            public void onEnded() {
                if (callback != null) {
                    callback.onEnded();
                }
            }
        });
        centerView(playerView);
        container.addView(playerView);
    }

    private float calcAspectRatio(int width, int height) {
        // The division goes through decimal strings with 2 as the last argument and is parsed back
        // to float; 720 and 1280 become 0.56.
        return Float.parseFloat(DecimalUtils.divide2(String.valueOf(width), String.valueOf(height), 2));
    }

    /**
     * 剧中view的大小
     */
    private void centerView(View view) {
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }


    void play(String videoUrl) {
        if (playerView != null && started) {
            // Mode 1 is reset for each new video until the size callback chooses again.
            playerView.setResizeMode(1);
            playerView.setPlayer(player.getPlayer(), 0);
            player.prepare(Uri.parse(videoUrl));
            player.setLooping(false);
            player.preparePlayer();
        }
    }


    /**
     * Stops rather than pauses, and leaves started untouched.
     */
    public void pause() {
        if (player != null) {
            player.stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Runs only when this object is registered as an observer on a Lifecycle; the started
        // check makes a second call do nothing.
        if (started) {
            started = false;
            if (playerView != null) {
                playerView.releaseRenderView();
                player.destroy();
            }
        }
    }

    // Whether the width/height ratio falls into one of the preferred ranges
    private boolean isStandardRatio(float aspectRatio) {
        // Both ranges are inclusive, 0.46 to 0.48 and 0.52 to 0.59; a ratio of 0.50 or 0.60
        // returns false.
        if (aspectRatio <= 0.59F && aspectRatio >= 0.52F || aspectRatio <= 0.48F && aspectRatio >= 0.46F) {
            return true;
        }
        return false;
    }

}
