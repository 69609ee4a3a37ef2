/*
 * Keeps one process-wide pool of up to two idle VideoPlayer instances, so players can be reused
 * instead of rebuilt.
 */
package com.calvevik.date.main.home.shortvideo.queue;

import androidx.core.util.Pools;

import com.calvevik.common.log.Logger;
import com.calvevik.date.business.download.VideoPlayer;

import java.util.List;

public class ExoPlayerPool {
    /**
     * Capacity is 2. acquire returns null when no idle player is pooled, and the caller must then
     * create one.
     */
    private final Pools.SynchronizedPool<VideoPlayer> playerPool = new Pools.SynchronizedPool<>(2);

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static final class InstanceHolder {
        static final ExoPlayerPool INSTANCE = new ExoPlayerPool();
    }

    private ExoPlayerPool() {
    }

    public static ExoPlayerPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public VideoPlayer acquirePlayer() {
        return playerPool.acquire();
    }

    public void releasePlayer(VideoPlayer player) {
        if (player == null) {
            return;
        }
        // Exceptions from the pool are swallowed, such as the IllegalStateException androidx
        // throws when the same player is released twice.
        try {
            // 池子放不下时直接释放播放器
            boolean result = playerPool.release(player);
            if (!result) {
                Logger.w("releaseExoPlayer add pool fail release player===>");
                player.release(true);
            }
        } catch (Exception e) {

        }
    }

    public List<Long> getHistoryIds(int sizeLimit) {
        return null;
    }

    public void trackEvent(String url, int resID, String action) {

    }

    public void prepareForIndex(int index) {

    }
}
