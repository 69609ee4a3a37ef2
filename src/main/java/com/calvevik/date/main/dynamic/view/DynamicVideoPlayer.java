/*
 * Auto-plays one muted, looping video in a scrolling list, reusing a single player and a single
 * PlayerView that moves into whichever video item is most visible. When scrolling stops, the
 * visible items are scanned for a video with at least two thirds of its cover on screen, and that
 * post's URL is loaded. The PlayerView is attached to the item's container once the player reports
 * ready. The cover stays up until rendering starts and is hidden shortly after. Items that
 * implement VideoListener2 are registered while attached and receive visibility and progress
 * events; page visibility and an active call gate the actual start of playback.
 */
package com.calvevik.date.main.dynamic.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.download.VideoPlayer;
import com.calvevik.date.main.dynamic.adapter.PostDetailAdapter;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.viewholder.DynamicVideoViewHolder;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DynamicVideoPlayer {

    private VideoPlayer videoPlayer;
    private PlayerView playerView;
    /**
     * True only while playerView sits inside a video container; addVideoView and removeVideoView
     * keep this flag in step.
     */
    private boolean isVideoViewAdded; //判断播放视图是否已经加显示了
    private int playPosition = -1;//播放的视频列表位置
    /**
     * Set when rendering starts, and compared later by hideCoverRunnable to check that the target
     * has not changed.
     */
    private int lastPlayedPosition = -1;//上次播放的视频位置
    /**
     * The cover, container and itemView all belong to the item chosen by playVideo and are
     * replaced together.
     */
    private View coverView;
    private FrameLayout videoContainer;
    private View playingItemView;
    private RecyclerView recyclerView;
    private Context appContext;
    private boolean isPageVisible; //是否正在显示
    private List<Post> posts; // 帖子数据
    private List<VideoListener2> listeners = new ArrayList<>(2);

    /**
     * The player holds the application context rather than the given one. Volume 0 on both
     * channels mutes it, and the zoom resize mode fills the container by cropping.
     */
    DynamicVideoPlayer(Context context, RecyclerView recyclerView) {
        appContext = context.getApplicationContext();
        videoPlayer = new VideoPlayer(appContext);
        videoPlayer.setVolume(0f, 0f);
        playerView = (PlayerView) LayoutInflater.from(context).inflate(R.layout.dynamic_player_view, null);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setPlayer(videoPlayer.getPlayer());
        this.recyclerView = recyclerView;
        initListeners();
    }

    /**
     * Skips duplicates, and does nothing once release has set the list to null.
     */
    private void addListener(VideoListener2 listener) {
        if (listeners == null) return;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void removeListener(VideoListener2 listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    // 绑定帖子数据
    void setPosts(List<Post> list) {
        posts = list;
    }

    private void initListeners() {
        videoPlayer.setCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPrepared() {
                // Playback starts here only when the view is attached, no call is active and the
                // page is visible.
                if (isVideoViewAdded) {
                    if (VideoCallManager.getInstance().isCalling()) return;
                    if (isPageVisible) videoPlayer.play();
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
            public void onVideoSizeChanged2(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Logger.debug("onVideoSizeChanged ==" + width + "; height=" + height);
            }

            @Override
            public boolean onError(int what, int extra, Exception exception) {
                Logger.debug("onError ==" + exception);
                return false;
            }

            @Override
            public boolean onInfo(int what, int extra) {
                Logger.debug("onInfo ==" + what + "==" + extra);
                // At the first rendered frame, while the cover still shows, records the position
                // and posts the hide 20 ms later; during a call the hide is skipped and the cover
                // stays up.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
                        lastPlayedPosition = playPosition;
                        if (!VideoCallManager.getInstance().isCalling()) {
                            recyclerView.postDelayed(hideCoverRunnable, 20);
                        }
                    }
                }
                return false;
            }

            @Override
            public void onPlayerStateChanged(int playbackState) {
                if (posts == null || posts.isEmpty()) return;
                switch (playbackState) {
                    case SimpleExoPlayer.STATE_BUFFERING:
                        Logger.info("onPlayerStateChanged: Buffering video.");
                        break;
                    case SimpleExoPlayer.STATE_READY:
                        Logger.info("onPlayerStateChanged: Ready to play.");
                        // Attaches the PlayerView to the target container only once the player is
                        // ready; if resetVideoView cleared the container in the meantime,
                        // addVideoView does nothing.
                        if (!isVideoViewAdded) {
                            addVideoView();
                        }
                        break;
                    case SimpleExoPlayer.STATE_ENDED:
                        Logger.info("onPlayerStateChanged: Video ended.");
                        break;
                }
            }

            @Override
            public void onAction(int which) {
                if (listeners == null) return;
                for (VideoListener2 listener : listeners) {
                    // Only which == 1 counts as visible; any other value is sent as false.
                    listener.onVisibilityChanged(1 == which);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                if (listeners == null) return;
                for (VideoListener2 listener : listeners) {
                    // Every registered item gets the same progress, tagged with the adapter
                    // position playPosition, which is -1 when nothing plays.
                    listener.onProgress(progress, playPosition);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (posts == null || posts.isEmpty()) return;
                // Work happens only when scrolling settles. At the very bottom, where no further
                // downward scroll is possible, the scan runs bottom-up so the last qualifying
                // video wins; elsewhere the topmost qualifying video wins.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        playVideo(true);
                    } else {
                        playVideo(false);
                    }
                }
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof VideoListener2) {
                    addListener((VideoListener2) holder);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (posts == null || posts.isEmpty()) return;
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof VideoListener2) {
                    removeListener((VideoListener2) holder);
                }
                // When the playing item scrolls off screen, playback is reset and the shared
                // PlayerView is taken out of that item.
                if (playingItemView != null && playingItemView.equals(view)) {
                    resetVideoView();
                }
            }
        });
    }

    private void playVideo(boolean isEndOfList) {
        int targetPosition = findVideoPosition(isEndOfList);
        Logger.info("playVideo: target position: " + targetPosition + ": playPosition=" + playPosition);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(targetPosition);
        // A non-video item at the target leaves the current playback untouched; a null holder
        // falls through and is handled below.
        if (viewHolder != null && !(viewHolder instanceof DynamicVideoViewHolder)) {
            return;
        }
        DynamicVideoViewHolder holder = (DynamicVideoViewHolder) viewHolder;
        // video is already playing so return
        if (targetPosition == playPosition && playingItemView != null && holder != null && playingItemView.equals(holder.itemView)) {
            return;
        }
        // set the position of the list-item that is to be played
        playPosition = targetPosition;
        // The previous item loses the PlayerView and gets its cover back before the new item is
        // set up, even when the new target is -1.
        removeVideoView();
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        if (playPosition == -1) return;
        if (holder == null) {
            // The target item is not laid out, so nothing is loaded and playPosition goes back to
            // -1.
            playPosition = -1;
            return;
        }
        playingItemView = holder.itemView;
        coverView = holder.coverFrame;
        videoContainer = holder.videoContainer;

        playerView.setPlayer(videoPlayer.getPlayer());
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 条目数多于数据数时，位置减一
        if (!(adapter instanceof PostDetailAdapter) && adapter.getItemCount() > posts.size()) {
            // When the adapter has more items than posts, adapter positions are shifted by one
            // from posts, except for PostDetailAdapter. With 5 posts and 6 items, adapter position
            // 3 reads posts[2].
            targetPosition = targetPosition - 1;
        }
        Post post = posts.get(targetPosition);
        DynamicVideoInfo video = post.getVideo();
        if (video == null) return;
        String url = video.getUrl();
        if (url == null) return;
        videoPlayer.setDataSource(url);
        videoPlayer.setLooping(true);
        // Prepares a looping source; the view is attached when the ready state arrives.
        videoPlayer.preparePlayer();
    }

    /**
     * An item qualifies when at least two thirds of its cover height lies inside the list.
     */
    private static final float POST_CAN_PLAY_SCALE = 2 / 3f;

    /**
     * Returns -1 when nothing is visible or no visible video meets the threshold. It requires a
     * LinearLayoutManager; another manager type fails the cast.
     */
    private int findVideoPosition(boolean isEndOfList) {
        // 获取第一个和最后一个的可见位置
        int firstIndex = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager()))
                .findFirstVisibleItemPosition();
        int lastIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (firstIndex < 0 || lastIndex < 0) return -1;
        int[] location = new int[2];
        recyclerView.getLocationInWindow(location);
        if (!isEndOfList) {
            for (int i = firstIndex; i <= lastIndex; i++) {
                if (isVideoVisible(i, location)) {
                    return i;
                }
            }
        } else {
            for (int i = lastIndex; i >= firstIndex; i--) {
                if (isVideoVisible(i, location)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isVideoVisible(int position, int[] location) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        boolean can = holder instanceof DynamicVideoViewHolder;
        if (!can) return false;
        DynamicVideoViewHolder vHolder = (DynamicVideoViewHolder) holder;
        int visibleVideoHeight = getVisibleHeight(vHolder, location);
        int videoHeight = vHolder.coverFrame.getHeight();

        // The threshold is truncated to an integer: a 601-pixel cover needs (int) 400.67 = 400
        // visible pixels.
        final int minPost = (int) (videoHeight * POST_CAN_PLAY_SCALE);
        Logger.info(position + "video Height:" + videoHeight + ", visibleVideoHeight:" + visibleVideoHeight + ", canPlayHeight:" + minPost);
        return visibleVideoHeight >= minPost;
    }

    /**
     * Measures the cover against the list's own bounds, both in window coordinates: dif is the
     * cover's top relative to the list's top, and visibleHeight is its bottom. With a list 1600
     * high and a cover of 600, dif -200 gives a bottom of 400 and 400 visible; dif 1200 gives a
     * bottom of 1800, 200 over, so also 400; dif 300 gives the full 600.
     */
    private int getVisibleHeight(DynamicVideoViewHolder vHolder, int[] location) {
        int parentHeight = recyclerView.getHeight();
        int coverHeight = vHolder.coverFrame.getHeight();
        final int[] vLocation = new int[2];
        vHolder.coverFrame.getLocationInWindow(vLocation);

        final int dif = vLocation[1] - location[1];
        final int visibleHeight = dif + coverHeight;
        Logger.info("video parent Height:" + parentHeight);
        int videoHeight;
        if (visibleHeight <= parentHeight) {
            // 顶部不可见
            videoHeight = Math.min(visibleHeight, coverHeight);
        } else {
            int overflowHeight = visibleHeight - parentHeight;
            // 视图高度减去超出的高度，就是可见高度
            videoHeight = coverHeight - overflowHeight;
        }
        return videoHeight;
    }

    /**
     * Clears the attached flag and hides the view only when it was actually a child of something;
     * with no parent it returns at once.
     */
    private void removeVideoView() {
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent == null) return;
        int index = parent.indexOfChild(playerView);
        // 有父视图才去移除
        if (index >= 0) {
            Logger.debug("removeVideoView  index=" + index);
            parent.removeViewAt(index);
            isVideoViewAdded = false;
            playerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs playVideo to have chosen a container first; with no container, or when the view is
     * already attached, it does nothing.
     */
    private void addVideoView() {
        Logger.debug("addVideoView");
        if (videoContainer == null) return;
        if (!isVideoViewAdded) {
            videoContainer.addView(playerView);
            isVideoViewAdded = true;
            playerView.setVisibility(View.VISIBLE);
        }
    }

    void pause() {
        if (videoPlayer != null) videoPlayer.pause();
    }

    void resume() {
        // Does not resume playback while a call is active.
        if (VideoCallManager.getInstance().isCalling()) return;
        if (videoPlayer != null) videoPlayer.play();
    }

    void reset() {
        // Lets the owner stop the current item the same way as when its view leaves the screen.
        resetVideoView();
    }

    private void resetVideoView() {
        Logger.debug("resetVideoView== isVideoViewAdded=" + isVideoViewAdded);
        if (isVideoViewAdded) {
            // 该机型直接停止播放
            if ("MI 8 SE".equals(Build.MODEL)) {
                videoPlayer.stop();
            } else {
                pause();
            }
            // coverView is always set when the view was attached, because addVideoView needs the
            // container that playVideo stores together with the cover.
            coverView.setVisibility(View.VISIBLE);
            removeVideoView();
            playPosition = -1;
        } else if (playPosition != -1) {
            // Still buffering: the view was never attached, so drop the target container.
            pause();
            // Nulling the container makes a later ready-state addVideoView return without
            // attaching to an item that has left.
            videoContainer = null;
            playPosition = -1;
        }
    }

    private final Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the cover only if no other item was chosen since rendering started and the
            // view is still attached; otherwise the task does nothing.
            if (lastPlayedPosition == playPosition) {
                if (isVideoViewAdded) {
                    coverView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Removes any pending cover task, empties and nulls the listener list so later callbacks skip
     * it, and destroys the player; nothing here recreates the player afterwards.
     */
    public void release() {
        Handler handler = recyclerView.getHandler();
        if (handler != null) handler.removeCallbacks(hideCoverRunnable);
        listeners.clear();
        listeners = null;
        videoPlayer.destroy();
    }

    public void onResume() {
        // Only gates the start in onPrepared; it does not pause or resume the player itself.
        isPageVisible = true;
    }

    public void onPause() {
        isPageVisible = false;
    }

    /**
     * Implemented by list view holders, which the player registers on attach and removes on
     * detach.
     */
    public interface VideoListener2 {
        /**
         * @param visible true 可见
         */
        void onVisibilityChanged(boolean visible);

        /**
         * @param progress 播放进度
         */
        void onProgress(long progress, int position);
    }
}
