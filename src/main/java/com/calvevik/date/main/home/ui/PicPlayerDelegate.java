/*
 * Drives one shared video player for a horizontal list of photos and videos. The player comes from
 * ExoPlayerPool when possible, and one PlayerView is moved into whichever item is playing. When
 * scrolling goes idle, the first visible item is checked: non-video items stop playback, and video
 * items go to playVideo. playVideo detaches the view, records playPosition, captures the item's
 * container, cover and loading bar, and prepares the source. Attachment happens later, when the
 * player reports STATE_READY, and onPrepared only starts playback once attached. View holders that
 * implement PlaybackListener get progress and buffering events while they are on screen.
 */
package com.calvevik.date.main.home.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.download.VideoPlayer;
import com.calvevik.date.main.home.adapter.PicVideoPreviewAdapter;
import com.calvevik.date.main.home.shortvideo.queue.ExoPlayerPool;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PicPlayerDelegate {
    private VideoPlayer videoPlayer;
    private PlayerView playerView;
    private Context appContext;
    private FrameLayout playerContainer;
    private View currentItemView;
    private ImageView coverImage;
    private ProgressBar loadingBar;
    private int screenWidth;
    private int screenHeight;
    private int playPosition = -1;
    private List<Photo> photos;
    private RecyclerView recyclerView;
    /**
     * Set to null by release, after which add and remove become no-ops and the player callbacks
     * skip their loops.
     */
    private List<PlaybackListener> listeners = new ArrayList<>(2);

    PicPlayerDelegate(Context context, RecyclerView recyclerView) {

        appContext = context.getApplicationContext();
        WindowManager wm = (WindowManager) Objects.requireNonNull(appContext.getSystemService(Context.WINDOW_SERVICE));
        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        screenWidth = point.x;
        screenHeight = point.x;
        Logger.log(screenWidth + "***" + screenHeight);
        // Reuses a pooled player if one is free; otherwise a new one is made. release hands it
        // back to the pool.
        VideoPlayer player = ExoPlayerPool.getInstance().acquirePlayer();
        this.videoPlayer = player == null ? new VideoPlayer(appContext) : player;
        // Inflated without a parent, so it can be added to any item's container later.
        playerView = (PlayerView) LayoutInflater.from(context).inflate(R.layout.preview_video_player_view, null);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setPlayer(videoPlayer.getPlayer());
        appContext = context.getApplicationContext();
        this.recyclerView = recyclerView;
        initListeners();
    }

    void addListener(PlaybackListener listener) {
        if (this.listeners == null || this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
    }

    void removeListener(PlaybackListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    private void initListeners() {
        // Callbacks from the player; these drive attaching the view, hiding the cover and feeding
        // listeners.
        videoPlayer.setCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPrepared() {
                Logger.log("onPrepared");
                // Plays only once the view is attached; until then, prepared media waits for
                // STATE_READY to attach it.
                if (playerAttached) {
                    applyVolume();
                    videoPlayer.play();
                }
                Logger.debug("onPrepared ==");
            }

            @Override
            public void onEnded() {
                Logger.debug("onCompletion ==");
            }

            @Override
            public void onFirstFrame() {
                Logger.debug("onSeekComplete ==");
            }

            @Override
            public void onPlayerReady() {
                Logger.debug("onStateReady ==");
            }

            @Override
            public void onVideoSizeChanged2(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
                Logger.debug("onVideoSizeChanged ==" + width + "; height=" + height);
            }

            @Override
            public boolean onError(int what, int extra, Exception e) {
                Logger.debug(what + "***" + extra + "onError ==" + e);
                // Stops the player only when it is not already playing, then attaches the view if
                // it is not attached.
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    Logger.log("报错停止");
                    stop();
                }
                if (!playerAttached) {
                    Logger.log("onError");
                    attachPlayerView();
                }
                return false;
            }

            @Override
            public boolean onInfo(int what, int extra) {
                Logger.debug("onInfo ==" + what + "==" + extra);
                // On ready, hides the cover and loading bar, but only if the cover is still
                // visible.
                if (what == Player.STATE_READY) {
                    if (null != coverImage && coverImage.getVisibility() == View.VISIBLE) {
                        coverImage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }
                }
                return false;
            }

            @Override
            public void onPlayerStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        Log.e("ExoPicPlayerDelegate", "onPlayerStateChanged: Buffering video.");
                        break;
                    case Player.STATE_READY:
                        Log.e("ExoPicPlayerDelegate", "onPlayerStateChanged: Ready to play.");
                        // This is where the view enters the item container captured by playVideo;
                        // if that container is still null, nothing is attached.
                        if (!playerAttached) {
                            attachPlayerView();
                        }
                        break;
                    case Player.STATE_ENDED:
                        Log.d("ExoPicPlayerDelegate", "onPlayerStateChanged: Video ended.");
                        // Seeks to the start after the end; playVideo also turns looping on.
                        videoPlayer.seekTo(0);
                        break;
                }
            }

            @Override
            public void onAction(int playbackState) {
                if (listeners != null) {
                    for (PlaybackListener listener : listeners) {
                        // Playback state 1 is reported to listeners as buffering; any other state
                        // as not buffering.
                        listener.onBufferingChanged(playbackState == 1);
                    }
                }
            }

            @Override
            public void onProgress(long position, long duration) {
                if (listeners != null) {
                    for (PlaybackListener listener : listeners) {
                        // Sends the player's own duration rather than the callback's duration
                        // argument, together with the index being played.
                        listener.onProgress(position, videoPlayer.getDuration(),playPosition);
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only acts when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Shows the cover again when no video view is attached and the player is not
                    // active.
                    if (!playerAttached && !videoPlayer.isActive() && coverImage != null) {

                        coverImage.setVisibility(View.VISIBLE);
                    }

                    int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // -1 means nothing is visible, for example an empty list.
                    if (firstPosition == -1) {
                        return;
                    }
                    // For a non-video item, playback stops and playPosition becomes this index. A
                    // later playVideo while this item is still first visible then returns early
                    // without preparing anything.
                    if (photos.get(firstPosition).getType() != 2) {
                        stop();
                        playPosition = firstPosition;
                        return;
                    }

                    if (!recyclerView.canScrollVertically(0)) {
                        playVideo(true, firstPosition);

                    } else {
                        playVideo(false, firstPosition);
                    }
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Holders that implement PlaybackListener receive events only while attached;
                // addListener ignores duplicates.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof PlaybackListener) {
                    addListener((PlaybackListener) holder);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Logger.log("onChildViewDetachedFromWindow");
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // Resets the leaving holder and stops sending it events.
                if (holder instanceof PicVideoPreviewAdapter.PicVideoPreviewViewHolder) {
                    ((PicVideoPreviewAdapter.PicVideoPreviewViewHolder) holder).resetState();
                    removeListener((PlaybackListener) holder);
                }

                // If the item holding the player leaves the screen, the player view is taken out
                // and its cover shown.
                if (null != currentItemView && (currentItemView.equals(view))) {
                    Logger.log("resetVideoView");

                    resetVideoView();
                }
            }
        });
    }

    /**
     * True between attachPlayerView and detachPlayerView; decides whether prepared media starts
     * playing.
     */
    private boolean playerAttached;

    /**
     * targetPosition is worked out here but only logged. The item actually prepared is the first
     * visible one. isEndCall only changes how targetPosition is picked (the last photo instead of
     * the more visible item).
     */
    public void playVideo(boolean isEndCall, int index) {
        int targetPosition;
        if (!isEndCall) {

            int startPosition = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
            int endPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

            // Limits the comparison to two neighbours: with items 3 to 5 visible, items 3 and 4
            // are compared.
            if ((endPosition - startPosition) > 1) {
                endPosition = startPosition + 1;
            }

            // something is wrong. return.
            if (startPosition < 0 || endPosition < 0) {
                return;
            }

            // if there is more than 1 list-item on the screen
            if (startPosition != endPosition) {
                int startPositionVideoHeight = itemOffset(startPosition);
                int endPositionVideoHeight = itemOffset(endPosition);

                // Picks the item with the larger value from itemOffset, and the later item on a
                // tie.
                targetPosition =
                        startPositionVideoHeight > endPositionVideoHeight ? startPosition : endPosition;

            } else {
                targetPosition = startPosition;
            }
        } else {
            targetPosition = photos.size() - 1;
        }
        Log.d("ExoPicPlayerDelegate", "playVideo: target position: " + targetPosition + ": playPosition=" + playPosition);

        if (playerView == null) {
            return;
        }

        // set the position of the list-item that is to be played
        int currentPosition = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        // Avoids preparing the same item twice while it stays first visible.
        if (playPosition == currentPosition) {

            return;
        }
        // Hidden and removed from the old item before the new one is set up; it comes back on
        // STATE_READY.
        playerView.setVisibility(View.INVISIBLE);
        detachPlayerView(playerView);


        playPosition = currentPosition;
        Logger.log(currentPosition + "***" + targetPosition + "***" + ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition());
        View v = recyclerView.getLayoutManager().findViewByPosition(
                ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition());
        if (v == null) {
            return;
        }
        // The holder is read from the item view's tag, so the adapter must store it there.
        PicVideoPreviewAdapter.PicVideoPreviewViewHolder holder = (PicVideoPreviewAdapter.PicVideoPreviewViewHolder) v.getTag();

        if (holder == null) {
            // Clears playPosition so the next call retries this item instead of returning early.
            playPosition = -1;
            return;
        }
        coverImage = holder.coverImage;
        currentItemView = holder.itemView;
        playerContainer = holder.videoContainer;
        loadingBar = holder.loadingBar;
        playerView.setPlayer(videoPlayer.getPlayer());
        currentItemView.setOnClickListener(clickListener);
        String videoUrl = photos.get(currentPosition).getPic();
        if (videoUrl == null) {
            return;
        }

        // Network URLs are streamed directly; anything else is treated as a local file path and
        // turned into a content URI.
        if (URLUtil.isNetworkUrl(videoUrl)) {
            videoPlayer.setDataSource(videoUrl);
        } else {
            videoPlayer.prepare(FileUriUtils.getUri(appContext, new File(videoUrl)));
        }
        videoPlayer.setLooping(true);
        videoPlayer.preparePlayer();
        // Shown until onInfo reports STATE_READY and hides it.
        loadingBar.setVisibility(View.VISIBLE);

    }


    protected void applyVolume() {
        // Mutes the video while a video call is in progress; otherwise plays at full volume.
        if (VideoCallManager.getInstance().isCalling()) {
            videoPlayer.setVolume(0f, 0f);
        } else {
            videoPlayer.setVolume(1f, 1f);
        }
    }

    private void onViewClick() {
    }

    private void detachPlayerView(PlayerView playerView) {
        ViewGroup vg = (ViewGroup) playerView.getParent();
        if (vg == null) {
            return;
        }
        int i = vg.indexOfChild(playerView);
        // Only clears state if the view really sits in that parent. currentItemView was set in
        // playVideo before any attach, so it is non-null here.
        if (i >= 0) {
            vg.removeViewAt(i);
            playerAttached = false;
            currentItemView.setOnClickListener(null);
        }
    }

    private void attachPlayerView() {
        // Before the first playVideo there is no container, so this does nothing.
        if (playerContainer != null) {
            playerContainer.addView(playerView);
            playerAttached = true;
            playerView.requestFocus();
            playerView.setVisibility(View.VISIBLE);
            playerView.setAlpha(1);
        }
    }

    public boolean isPlaying() {
        if (videoPlayer != null) {
            return videoPlayer.isPlaying();
        }
        return false;
    }


    void seekTo(long position) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(position);
        }
    }


    void pause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    void resume() {
        Logger.log("resumeVideo");
        if (videoPlayer != null) {
            applyVolume();
            videoPlayer.play();
        }
    }

    void stop() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }


    public void release() {

        // After this, the delegate holds no listeners, and the player is released and returned to
        // the pool.
        listeners.clear();
        listeners = null;
        videoPlayer.release(false);
        ExoPlayerPool.getInstance().releasePlayer(videoPlayer);
    }

    private void resetVideoView() {
        // Only acts when the view is attached; the cover captured with it is shown again.
        if (playerAttached) {
            detachPlayerView(playerView);
            playerView.setVisibility(View.INVISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Returns how much of the item is on screen. If the child's top is above the window (top -200,
     * screenWidth 1080), it returns 880. Otherwise it returns screenHeight minus the top (top 300,
     * screenHeight 1080 → 780). It returns 0 when there is no child at that offset.
     */
    private int itemOffset(int position) {

        int offset = position - ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        View child = recyclerView.getChildAt(offset);
        if (null == child) {
            return 0;
        }

        int location[] = new int[2];
        child.getLocationInWindow(location);

        if (location[1] < 0) {
            return location[1] + screenWidth;
        } else {
            return screenHeight - location[1];
        }
    }


    /**
     * Implemented by view holders; index is the playPosition of the item being played, so each
     * holder can ignore events meant for other items.
     */
    public interface PlaybackListener {

        void onProgress(long currentDuration, long videoDuration, int index);

        void onBufferingChanged(boolean isBuffering);
    }
}
