/*
 * Wraps one ExoPlayer instance that plays one media URI at a time and passes its events to a
 * PlayerCallback and three small listener interfaces. Playback takes three steps. prepare or
 * prepareProgressive picks a MediaSource and resets the flags. preparePlayer hands that source to
 * ExoPlayer. The inner PlayerListener sets prepared on the next READY state, and until then play,
 * pause and seekTo do nothing. PlayerListener also turns buffering, ready and ended states into
 * onInfo, onPlayerReady, onEnded or a loop restart. It starts progress reporting, which reposts
 * itself on the handler while playback goes on. release drops the listeners and, when asked, frees
 * the ExoPlayer.
 */
package com.calvevik.date.business.download;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.calvevik.base.click.UriSchemeUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.utils.IntParseUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import lombok.SneakyThrows;

public class VideoPlayer {

    /**
     * Holds the application context rather than the caller's; release(true) sets it to null.
     */
    private Context context;
    /**
     * The source chosen by the last prepare call. preparePlayer hands it over only while it is
     * non-null, and stop and release clear it.
     */
    private MediaSource mediaSource;

    private final SimpleExoPlayer player;
    /**
     * Used by every source type except RTSP, which builds its own data source with userAgent.
     */
    private final DefaultDataSourceFactory dataSourceFactory;
    private final String userAgent;

    /**
     * Must run on a thread with a Looper, because the no-argument Handler constructor binds to the
     * current thread's Looper.
     */
    public VideoPlayer(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler();
        progressRunnable = () -> updateProgress();

        //自定义带宽缓存
        DefaultBandwidthMeter bandwidthMeter =
                new DefaultBandwidthMeter.Builder(this.context).build();
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(this.context, selectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        //默认缓存最小参数设置
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        // The player buffers at least 25 s and at most 50 s ahead. It starts playback once 1.5 s
        // is buffered, and resumes after a rebuffer once 2 s is buffered.
        builder.setBufferDurationsMs(25000, 50000, 1500, 2000);
        DefaultLoadControl defaultLoadControl = builder.build();
        player = new SimpleExoPlayer.Builder(this.context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(defaultLoadControl)
                .build();

        playerListener = new PlayerListener();
        player.addListener(playerListener);
        // Created paused; playWhenReady is set only by play(), which needs prepared.
        player.setPlayWhenReady(false);
        userAgent = Util.getUserAgent(this.context, this.context.getPackageName());
        // When VideoCacheManager supplies a provider, its factory serves as the upstream for
        // non-local reads. Otherwise a plain HTTP source with the user agent and bandwidth meter
        // is used.
        VideoCacheManager.DataSourceFactoryProvider provider = VideoCacheManager.getInstance().getFactoryProvider();
        if (provider != null) {
            this.dataSourceFactory = new DefaultDataSourceFactory(this.context,
                    provider.createDataSourceFactory(userAgent, bandwidthMeter));
        } else {
            this.dataSourceFactory = new DefaultDataSourceFactory(this.context,
                    userAgent, bandwidthMeter);
        }
        // Reused by updateProgress so it does not allocate a window on each tick.
        this.window = new Timeline.Window();
    }

    /**
     * Return
     *
     * @return player
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setDataSource(String path) {
        Uri uri = Uri.parse(path);
        prepare(uri);
    }

    @SneakyThrows
    public void prepare(Uri uri) {
        prepared = false;
        if (playerListener != null) {
            playerListener.preparing = false;
        }
        this.mediaSource = createMediaSource2(uri, "");
        duration = 0;
        setState(STATE_IDLE);
        if (UriSchemeUtils.isFileUri(uri)) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            String durationStr;
            try {
                r.setDataSource(uri.getPath());
                durationStr = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Released in finally, so the retriever is freed even when setDataSource throws
                // and the exception propagates.
                r.release();
            }
            duration = IntParseUtils.parseIntOrDefault(durationStr, 0);
        }
        Logger.debug("mDuration===" + duration + ": uri==" + uri + ";;" + mediaSource.getClass().getSimpleName());
    }


    /**
     * Like prepare, but always builds a progressive source whatever the extension. It stops
     * current playback first and skips the metadata read, so duration stays 0.
     */
    public void prepareProgressive(Uri uri) {
        if (isPlaying()) {
            stop();
        }
        prepared = false;
        if (playerListener != null) {
            playerListener.preparing = false;
        }
        duration = 0;
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory)
                .createMediaSource(new MediaItem.Builder().setUri(uri).build());
        this.mediaSource = mediaSource;
        setState(STATE_IDLE);
    }


    /**
     * prepare always passes an empty overrideExtension, so the type comes from the URI. For
     * example, a path ending in .m3u8 gives TYPE_HLS and an HlsMediaSource, while an unrecognised
     * extension gives TYPE_OTHER and a progressive source. Any type without a case throws
     * IllegalStateException.
     */
    private MediaSource createMediaSource2(Uri uri, String overrideExtension) {
        int contentType = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_RTSP:
                return new RtspMediaSource.Factory().setUserAgent(userAgent)
                        .createMediaSource(MediaItem.fromUri(uri));
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Each change, including ExoPlayer's raw states passed on by PlayerListener, reaches
     * onPlayerStateChanged.
     */
    private void setState(int state) {
        this.state = state;
        notifyState();
    }


    private void notifyState() {

        if (callback != null) {
            callback.onPlayerStateChanged(state);
        }
    }

    /**
     * Ignored until PlayerListener has set prepared. After the end of media it seeks back to 0
     * instead of changing playWhenReady, and ACTION_PLAY is sent in both cases.
     */
    public void play() {
        if (!prepared) {
            return;
        }
        if (player != null) {
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                seekTo(0);
            } else {
                player.setPlayWhenReady(true);
            }
            dispatchAction(ACTION_PLAY);
        }
    }

    public void pause() {
        if (!prepared) {
            return;
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        dispatchAction(ACTION_PAUSE);
    }

    /**
     * A new prepare is needed before preparePlayer will do anything again. Listeners are told
     * ACTION_PAUSE, not ACTION_STOP.
     */
    public void stop() throws IllegalStateException {
        mediaSource = null;
        prepared = false;
        if (playerListener != null) {
            playerListener.preparing = false;
        }
        if (player != null) {
            player.stop();
        }
        dispatchAction(ACTION_PAUSE);
    }

    /**
     * ExoPlayer has a single volume, so only leftVolume is applied.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume);
    }

    /**
     * Once prepared, returns the sum of all known window durations and skips windows marked
     * TIME_UNSET. For example, windows of 30000 ms and unset give 30000. A sum of 0 falls back to
     * the metadata duration, which is 0 for non-file URIs.
     */
    public long getDuration() {
        if (prepared && player != null) {
            Timeline timeline = player.getCurrentTimeline();
            int windowIndex = player.getCurrentWindowIndex();
            long windowPosition = player.getCurrentPosition();
            Timeline.Window window = new Timeline.Window();
            // Sum the durations of all windows in the timeline whose duration is known
            long positionMs = 0;
            for (int i = 0; i < timeline.getWindowCount(); i++) {
                long windowDurationMs = timeline.getWindow(i, window).getDurationMs();
                if (windowDurationMs != C.TIME_UNSET) {
                    positionMs = positionMs + windowDurationMs;
                }
            }
            if (positionMs == 0) {
                positionMs = duration;
            }
            return positionMs;
        }
        return duration;
    }

    /**
     * True only in READY with playWhenReady set: isActive already excludes IDLE and BUFFERING, and
     * ENDED is excluded here.
     */
    public boolean isPlaying() {
        return isActive() && player != null &&
                player.getPlaybackState() != Player.STATE_ENDED &&
                player.getPlayWhenReady();
    }

    public boolean isActive() {
        if (player == null) {
            return false;
        }
        int playbackState = player.getPlaybackState();
        return playbackState != Player.STATE_IDLE &&
                playbackState != Player.STATE_BUFFERING;
    }

    /**
     * State, pending progress posts and all listeners are cleared every time. Only with isCache
     * true is the ExoPlayer released and context and playerListener set to null. After that,
     * preparePlayer does nothing, because it needs playerListener.
     */
    public void release(boolean isCache) {
        prepared = false;
        mediaSource = null;
        if (playerListener != null) {
            playerListener.preparing = false;
        }
        duration = 0;
        // A null token removes every pending callback and message, including the progress
        // runnable.
        handler.removeCallbacksAndMessages(null);
        clearListeners();
        if (isCache) {
            if (playerListener != null) {
                player.removeListener(playerListener);
            }
            player.release();
            this.context = null;
            this.playerListener = null;
        }

    }

    public void destroy() {
        release(true);
    }

    private void clearListeners() {
        completionListener = null;
        actionListener = null;
        readyListener = null;
        callback = null;
    }

    /**
     * Does nothing once prepared, without a source, after release(true), or while a preparation is
     * pending. Setting preparing is what lets onPlaybackStateChanged turn the next READY into
     * prepared and onPrepared.
     */
    public void preparePlayer() throws IllegalStateException {
        if (prepared != false) {
            return;
        }
        if (mediaSource != null && playerListener != null && !playerListener.preparing) {
            player.setMediaSource(mediaSource);
            player.prepare();
            playerListener.preparing = true;
        }
    }

    private void cancelProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void notifyReady() {
        if (callback != null) {
            callback.onPlayerReady();
        }
    }

    /**
     * Turns a position across the whole timeline into a window index and an offset within that
     * window. Example: with windows of 10000 and 20000 ms, 15000 is not below 10000, so it becomes
     * 5000 in window 1, where the loop stops and seeks to (1, 5000). An empty timeline seeks
     * within the current window. seeking makes the next READY refresh progress and call
     * onFirstFrame.
     */
    public void seekTo(long positionMs) throws IllegalStateException {
        if (!prepared) {
            return;
        }
        if (player != null) {
            int windowIndex;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline.isEmpty()) {
                windowIndex = player.getCurrentWindowIndex();
            } else {
                int windowCount = timeline.getWindowCount();
                windowIndex = 0;
                while (true) {
                    long windowDurationMs =
                            timeline.getWindow(windowIndex, new Timeline.Window()).getDurationMs();
                    if (positionMs < windowDurationMs) {
                        break;
                    } else if (windowIndex == windowCount - 1) {
                        // Seeking past the end of the last window should seek to the end of the timeline.
                        positionMs = windowDurationMs;
                        break;
                    }
                    positionMs -= windowDurationMs;
                    windowIndex++;
                }
            }
            player.seekTo(windowIndex, positionMs);
            if (playerListener != null) {
                playerListener.seeking = true;
            }
        }
    }

    /**
     * The loop visits only the current window and sets windowOffsetMs while currentPosition is
     * still 0, so the offset is 0. The reported values are therefore the content position and
     * content buffered position of the current item. Afterwards the method reposts itself only
     * while playback continues.
     */
    private void updateProgress() {
        long currentPosition = 0;
        long totalBufferedDuration = 0;
        Player player = this.player;
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            long windowOffsetMs = 0;
            if (!timeline.isEmpty()) {
                int currentWindowIndex = player.getCurrentWindowIndex();
                int firstWindowIndex = currentWindowIndex;
                int lastWindowIndex = currentWindowIndex;
                for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
                    if (i == currentWindowIndex) {
                        windowOffsetMs = C.usToMs(currentPosition);
                    }
                    timeline.getWindow(i, window);
                    if (window.durationUs == C.TIME_UNSET) {
                        break;
                    }
                    currentPosition += window.durationUs;
                }
            }
            C.usToMs(currentPosition);
            currentPosition = player.getContentPosition() + windowOffsetMs;
            totalBufferedDuration = player.getContentBufferedPosition() + windowOffsetMs;
        }
        notifyProgress(currentPosition, totalBufferedDuration);

        // Cancel any pending updates and schedule a new one if necessary.
        cancelProgressUpdates();
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (player != null && player.isPlaying()) {
            // Schedule an update for the next playback position rounded up to the next whole second.
            // If playback is
            // faster than real time, schedule the update early so the UI updates appear regular.
            long mediaTimeDelta = Math.min(1000, 1000 - (currentPosition % 1000));
            // Example: at 3400 ms and speed 1.0 the delta is 600 ms, so the next tick lands on
            // 4000; at speed 2.0 the wait is 300 ms. A speed of 0 leaves Long.MAX_VALUE, and the
            // clamp to 200..1000 ms cuts that to 1000.
            long actualDelayMs = Long.MAX_VALUE;
            float playbackSpeed = player.getPlaybackParameters().speed;
            if (playbackSpeed > 0) {
                actualDelayMs = (long) (mediaTimeDelta / playbackSpeed);
            }
            long progressUpdateIntervalMs = 1000;
            handler.postDelayed(progressRunnable,
                    Util.constrainValue(actualDelayMs, 200, progressUpdateIntervalMs));
        } else if (playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE) {
            // Buffering, or ready but paused, still refreshes once a second; ENDED and IDLE stop
            // the loop.
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    private void notifyProgress(long playedTime, long bufferedTime) {
        if (callback != null) {
            callback.onProgress(playedTime, bufferedTime);
        }
    }

    private void notifyFirstFrame() {
        if (callback != null) {
            callback.onFirstFrame();
        }
    }

    private void notifyPrepared() {
        if (readyListener != null) {
            readyListener.onReady(player);
        }
        if (callback != null) {
            callback.onPrepared();
        }
    }

    private void notifyEnded() {
        if (callback != null) {
            callback.onEnded();
        }
    }

    private void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * preparing marks a preparation in flight, seeking a seek that awaits READY, and buffering a
     * BUFFERING state that awaits READY or ENDED. ended keeps one end of media from being handled
     * twice.
     */
    private final class PlayerListener implements Player.Listener {

        private boolean preparing = false;
        private boolean seeking = false;
        private boolean buffering = false;
        private boolean ended = false;

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                            Player.PositionInfo newPosition,
                                            int reason) {
        }

        /**
         * Starts the progress loop when playback is requested; onIsPlayingChanged stops it when
         * playback halts.
         */
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            if (playWhenReady) {
                updateProgress();
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            notifyVideoSize(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
        }


        @Override
        public void onRenderedFirstFrame() {

            // The first rendered frame goes to onInfo as what 3, extra 0; onFirstFrame is called
            // only after a seek completes.
            notifyInfo(3, 0);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Every playback error reaches onError as what 1, extra 1, and the callback's return
            // value is not used.
            notifyError(1, 1, error);
        }

        /**
         * The raw state goes to onPlayerStateChanged first. One-shot transitions follow: end of
         * buffering, end of preparation, end of seek. The per-state actions come last. prepared is
         * set before onPrepared, so that callback may already call play().
         */
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            setState(playbackState);
            if (buffering && (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)) {
                buffering = false;
                // The end of buffering is reported as onInfo 702 with the buffered percentage,
                // pairing with the 701 sent when buffering starts.
                notifyInfo(702, player.getBufferedPercentage());
            }
            if (preparing && playbackState == Player.STATE_READY) {
                preparing = false;
                prepared = true;
                notifyPrepared();
            }
            if (seeking && playbackState == Player.STATE_READY) {
                seeking = false;
                updateProgress();
                notifyFirstFrame();
            }
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    notifyInfo(701,
                            player.getBufferedPercentage());
                    buffering = true;
                    break;
                case Player.STATE_READY:
                    ended = false;
                    notifyReady();
                    break;
                // A loop seeks back to 0 and reports completion; otherwise ACTION_PAUSE and
                // onEnded are sent. ended is cleared again on the next READY.
                case Player.STATE_ENDED:
                    if (!ended) {
                        ended = true;
                        if (isLooping()) {
                            seekTo(0);
                            notifyCompletion();
                        } else {
                            dispatchAction(ACTION_PAUSE);
                            notifyEnded();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (!isPlaying) {
                cancelProgressUpdates();
            }
        }
    }

    public interface PlayerCallback {
        void onPrepared();

        void onPlayerStateChanged(int state);

        void onVideoSizeChanged2(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onProgress(long currentTime, long bufferedTime);

        boolean onInfo(int what, int extra);

        boolean onError(int what, int extra, Exception error);

        void onEnded();

        void onAction(int action);

        void onFirstFrame();

        void onPlayerReady();
    }

    /**
     * No-op implementation, so callers override only what they need; onInfo and onError return
     * false.
     */
    public static class PlayerCallbackAdapter implements PlayerCallback {

        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlayerStateChanged(int state) {

        }

        @Override
        public void onVideoSizeChanged2(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onProgress(long currentTime, long bufferedTime) {

        }

        @Override
        public boolean onInfo(int what, int extra) {
            return false;
        }

        @Override
        public boolean onError(int what, int extra, Exception error) {
            return false;
        }

        @Override
        public void onEnded() {

        }

        @Override
        public void onAction(int action) {

        }

        @Override
        public void onFirstFrame() {

        }

        @Override
        public void onPlayerReady() {

        }
    }

    /**
     * Holds a single callback: setCallback replaces any earlier one, and release clears it.
     */
    protected PlayerCallback callback;

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the action to actionListener first, then to callback.
     */
    private void dispatchAction(int action) {
        if (actionListener != null) {
            actionListener.onAction(action);
        }
        if (callback != null) {
            callback.onAction(action);
        }

    }

    private void notifyVideoSize(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (callback != null) {
            callback.onVideoSizeChanged2(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    private boolean notifyError(int what, int extra, Exception exception) {
        if (callback != null) {
            return callback.onError(what, extra, exception);
        }
        return false;
    }

    private boolean notifyInfo(int what, int extra) {
        if (callback != null) {
            return callback.onInfo(what, extra);
        }
        return false;
    }

    private boolean looping;
    /**
     * Set only by PlayerListener on the first READY after preparePlayer; play, pause, seekTo and
     * getDuration check it.
     */
    private boolean prepared;
    /**
     * Starts at 1, then holds either an ExoPlayer state or STATE_IDLE, as passed to setState.
     */
    private int state = 1;

    private final Handler handler;
    private Runnable progressRunnable;

    private final Timeline.Window window;


    /**
     * These three and callback are all cleared by clearListeners during release.
     */
    private OnCompletionListener completionListener;
    private OnActionListener actionListener;
    private OnReadyListener readyListener;

    private PlayerListener playerListener;

    /**
     * Codes passed to dispatchAction; only ACTION_PLAY and ACTION_PAUSE are sent in this class.
     */
    int ACTION_PLAY = 1;
    int ACTION_PAUSE = 2;
    int ACTION_SEEK = 3;
    int ACTION_STOP = 4;

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnActionListener {
        void onAction(int action);
    }

    public interface OnReadyListener {
        void onReady(Player player);
    }

    /**
     * Sent by prepare and prepareProgressive. It differs from ExoPlayer's state constants, which
     * onPlaybackStateChanged passes through unchanged.
     */
    int STATE_IDLE = 9161;

    /**
     * Milliseconds from file metadata, and 0 otherwise; getDuration falls back to it when the
     * timeline gives no total.
     */
    private int duration;

}
