/*
 * Drives one shared video player across a vertically scrolling RecyclerView of short videos,
 * moving a single player view into whichever item settles as current. When scrolling goes idle,
 * updateCurrentPosition picks the item, captures that holder's cover, container, loading view and
 * seek bar into fields, and prepares the item's local file or remote URL. The player's callbacks
 * then attach the view, hide the cover and spinner, and forward progress and play state to
 * attached holders that implement PlaybackListener. isResumed, set by onResume and onPause, gates
 * playback throughout. release must come last, to unregister listeners, give up audio focus and
 * hand the player back to the pool.
 */
package com.calvevik.date.main.home.ui;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.download.VideoPlayer;
import com.calvevik.date.main.home.shortvideo.queue.ExoPlayerPool;
import com.calvevik.date.main.home.ui.playerview.VideoPlayerView;
import com.calvevik.date.main.home.viewholder.ShortVideoViewHolder;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.FrescoUtils;
import com.calvevik.date.view.ShortVideoSeekBar;
import com.calvevik.date.view.VideoBufferLoadingView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ShortVideoPlayManager implements NetworkStatus.NetworkListener {

    /**
     * Implemented by view holders, which are registered while attached; onProgress gets the
     * playback position plus the adapter position being played.
     */
    public interface PlaybackListener {
        void onProgress(long currentPosition, int playPosition);

        /** playing: true after play, false after pause (VideoPlayer ACTION_PLAY / ACTION_PAUSE) */
        void onPlayStateChange(boolean playing);
    }

    /**
     * Adapter position the player is bound to; -1 means none, which also makes the next
     * playAtPosition treat any item as a change.
     */
    private int currentPosition = -1;
    /**
     * Private copy filled by setVideoList; adapter positions from the RecyclerView are used
     * directly as indexes into it.
     */
    private List<ShortVideoInfo> videoList = new ArrayList<>();
    private RecyclerView recyclerView;
    private VideoPlayerView playerView;
    private Context context;
    private View currentCoverView;
    private View currentItemView;
    private FrameLayout videoContainer;
    private VideoBufferLoadingView loadingView;
    private ShortVideoSeekBar seekBar;
    private VideoPlayer player;
    /**
     * True while playerView is a child of the current item's container; set by addVideoView,
     * cleared by removeVideoView.
     */
    private boolean isVideoViewAdded;
    /**
     * Both heights are taken from the display size in the constructor and used only by
     * getViewOffset.
     */
    private int screenHeight;
    private int viewportHeight;
    /**
     * Set by onResume and onPause; while false the player callbacks pause instead of playing.
     */
    private boolean isResumed;
    /**
     * Position that was current when rendering started; the cover is hidden only while it is still current
     */
    private int loadingPosition = -1;

    /**
     * Avoid repeated listener
     * 避免重复监听
     */
    private List<PlaybackListener> listeners;
    /**
     * pageType and pageSource are only passed along with the show event in reportVideoShow.
     */
    private int pageType = -1;
    private String pageSource;
    /**
     * Cleared on every child attach and set by reportVideoShow, so one show event is tracked per
     * attach of an item.
     */
    private boolean hasReportedShow;
    // Audio focus is taken while a video plays, so other audio stops; given back in release()
    private final AudioManager audioManager;
    /**
     * Only a permanent focus loss pauses; transient losses are ignored and playback is not resumed
     * here on regain.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pausePlayer();
        }
    };

    /**
     * No-op after release() sets listeners to null; contains() keeps a re-attached holder from
     * being added twice.
     */
    private void addListener(PlaybackListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void removeListener(PlaybackListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    /**
     * Takes a pooled player when ExoPlayerPool has one, otherwise creates one, and registers for
     * network changes, which release() undoes; only the application context is kept.
     */
    ShortVideoPlayManager(Context context, RecyclerView recyclerView) {
        this.listeners = new ArrayList<>(2);
        this.context = context.getApplicationContext();
        this.recyclerView = recyclerView;
        WindowManager windowService = (WindowManager) Objects.requireNonNull(this.context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowService.getDefaultDisplay();
        NetworkStatus.getInstance().addListener(this);
        Point point = new Point();
        // Display size in pixels; its height is used as both screenHeight and viewportHeight.
        display.getSize(point);
        screenHeight = point.y;

        viewportHeight = point.y;
        ExoPlayerPool playerPool = ExoPlayerPool.getInstance();
        VideoPlayer exoPlayer = playerPool.acquirePlayer();
        if (exoPlayer == null) {
            Logger.debug("\u521b\u5efa  exoPlayer  \u5bf9\u8c61 =======>");
            this.player = new VideoPlayer(context.getApplicationContext());
        } else {
            Logger.debug("\u4f7f\u7528\u7f13\u5b58\u6c60  exoPlayer  \u5bf9\u8c61 =======>");
            this.player = exoPlayer;
        }

        this.playerView = new VideoPlayerView(this.context);

        fitToParent(playerView);

        // Registered before any video is prepared, so the first video's state changes reach
        // playerListener.
        registerPlayerListener();

        addRecyclerListeners();

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Replaces the contents only for a non-null, non-empty list; null or empty keeps the previous
     * items. Elements are copied into this manager's own list.
     */
    void setVideoList(List<ShortVideoInfo> videoList) {
        if (videoList != null) {
            if (videoList.size() > 0) {
                this.videoList.clear();
                this.videoList.addAll(videoList);
            }
        }
    }

    void setPageType(int pageType) {
        this.pageType = pageType;
    }

    void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    private void fitToParent(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
    }

    private void addRecyclerListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Scroll events are ignored until a list has been set.
                if (videoList == null || videoList.size() <= 0)
                    return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) // Check start playing
                {
                    // None playing currently
                    if (!isVideoViewAdded && !player.isActive() && currentCoverView != null) {
                        currentCoverView.setVisibility(View.VISIBLE);
                    }

                    // Choosing the item only on idle means one prepare per settled scroll rather
                    // than one per scrolled frame.
                    updateCurrentPosition();
                }
            }

        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                Logger.debug("onChildViewAttachedToWindow==");
                // Clearing the flag here lets bindCover below track a show event for this newly
                // attached item.
                hasReportedShow = false;
                playerView.setAttachPlayPosition(recyclerView.getChildAdapterPosition(view));
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);

                // Holders that implement PlaybackListener get progress and play-state callbacks
                // while attached.
                if (viewHolder instanceof PlaybackListener) {
                    ShortVideoPlayManager.this.addListener((PlaybackListener) viewHolder);
                }
                if (viewHolder instanceof ShortVideoViewHolder) {
                    ShortVideoViewHolder holder = (ShortVideoViewHolder) viewHolder;
                    bindCover(holder);
                    // The cover is always shown on attach; it is hidden again only after rendering
                    // starts for the current item.
                    holder.coverSdv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                if (videoList == null || videoList.size() <= 0)
                    return;
                Logger.debug("onChildViewDetachedFromWindow==");
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (viewHolder instanceof ShortVideoViewHolder) {
                    ShortVideoViewHolder holder = (ShortVideoViewHolder) viewHolder;
                    holder.onViewDetached();
                    ShortVideoPlayManager.this.removeListener((PlaybackListener) viewHolder);
                }
                // Stops the spinner when the playing item scrolls away.
                if (currentPosition == recyclerView.getChildAdapterPosition(view)) {
                    Logger.debug("onChildViewDetachedFromWindow  hideLoadingView==");
                    hideLoading();
                }

                // Only the current item's detach cancels the pending cover hide and resets, so
                // detaching other items leaves playback alone.
                if (currentItemView != null && currentItemView.equals(view)) {
                    Logger.debug("onChildViewDetachedFromWindow  removeRunnable==");
                    removeCallbacks(hideCoverRunnable);
                    // CurrentPosition has been detached, reset currently
                    resetVideoView();
                }
            }
        });
    }

    /**
     * Player state callback
     * 播放状态回调
     */
    private final VideoPlayer.PlayerCallback playerListener = new VideoPlayer.PlayerCallback() {
        @Override
        public void onVideoSizeChanged2(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }

        @Override
        public void onPrepared() {
            // Playback starts here only if the view already sits in a container and the screen is
            // resumed; otherwise nothing is started.
            if (isVideoViewAdded) {
                if (isResumed) {
                    player.play();
                }
            }
            Logger.debug("onPrepared ==" + isResumed + "; isVideoViewAdded=" + isVideoViewAdded);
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
            // Audio focus is requested each time the player is ready while resumed; if the screen
            // was paused meanwhile the player is paused instead.
            if (isResumed) {
                reportPlaying();
            } else {
                pausePlayer();
            }
        }

        @Override
        public boolean onError(int what, int extra, Exception e) {
            // Only errors with a cause are inspected; a cause message containing "Unable to
            // connect" shows the network-error toast. Always returns false.
            Throwable cause = e.getCause();
            if (cause == null) {
                return false;
            }
            String msg = cause.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                if (msg.contains("Unable to connect")) {
                    ToastUtils.show(context.getString(R.string.network_error));
                }
            }
            return false;
        }

        @Override
        public boolean onInfo(int what, int extra) {
            // 3: rendering has started
            if (what == 3) {
                // The cover is hidden only if still visible; storing currentPosition in
                // loadingPosition lets hideCoverRunnable skip the hide if another item became
                // current within the 20 ms delay.
                if (currentCoverView != null) {
                    if (currentCoverView.getVisibility() == View.VISIBLE) {
                        if (playerView.getVisibility() != View.VISIBLE) {
                            playerView.setVisibility(View.VISIBLE);
                        }
                        loadingPosition = currentPosition;
                        recyclerView.postDelayed(hideCoverRunnable, 20);
                    }
                }
            }
            return false;
        }

        @Override
        public void onPlayerStateChanged(int state) {
            if (videoList == null || videoList.size() <= 0)
                return;
            switch (state) {
                case 2: // buffering
                    // Buffering shows the spinner after 500 ms unless it is already running; a
                    // ready state inside that time cancels it through hideLoading.
                    if (loadingView != null && !loadingView.isRunning()) {
                        showLoadingDelayed(500);
                    }
                    break;
                case 3: // ready
                    hideLoading();
                    // The player view joins the item's container only once the player is ready, so
                    // until the first ready state the item shows its cover.
                    if (!isVideoViewAdded) {
                        addVideoView();
                    }
                    break;
                case 4: // ended
                    // Seeking to 0 on end restarts the video, alongside setLooping(true) in
                    // playUri.
                    player.seekTo(0L);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAction(int action) {
            // Forwards every player action to all registered holders; skipped after release().
            if (listeners != null) {
                for (PlaybackListener listener : listeners) {
                    // Action 1 is ACTION_PLAY; any other action reports not playing.
                    listener.onPlayStateChange(1 == action);
                }
            }
        }

        @Override
        public void onProgress(long currentPosition, long bufferedPosition) {
            // Progress while not resumed forces a pause, and progress is forwarded only while
            // resumed, paired with the adapter position of the playing item.
            if (!isResumed) {
                pausePlayer();
            }
            if (listeners != null) {
                if (isResumed)
                    for (PlaybackListener listener : listeners) {
                        listener.onProgress(currentPosition, ShortVideoPlayManager.this.currentPosition);
                    }
            }
        }
    };

    private final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the RecyclerView's handler after the delay from showLoadingDelayed; both
            // targets belong to the current holder and are null before any item is played.
            if (seekBar != null) {
                seekBar.setLoadingState(true);
            }
            if (loadingView != null) {
                loadingView.start();
            }
        }
    };

    private void registerPlayerListener() {
        player.setCallback(playerListener);
    }

    /**
     * Requests focus for music playback with no set end; focusListener pauses on permanent loss.
     */
    private void reportPlaying() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Cancels any pending show first, so only one is scheduled and the newest delay wins; e.g.
     * playUri's 1000 ms is replaced by a buffering state's 500 ms.
     */
    private void showLoadingDelayed(int delay) {
        removeCallbacks(showLoadingRunnable);
        recyclerView.postDelayed(showLoadingRunnable, delay);
    }

    /**
     * Cancels a pending show before hiding, otherwise a spinner scheduled earlier could appear
     * after the video is ready.
     */
    private void hideLoading() {
        removeCallbacks(showLoadingRunnable);
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.stop();
        }

        if (seekBar != null) {
            seekBar.setLoadingState(false);
        }
    }

    /**
     * Bind cover as ViewHolder is visible
     * 绑定封面作为ViewHolder
     */
    private void bindCover(ShortVideoViewHolder holder) {
        // A holder not yet tied to an adapter position (-1) is skipped; other positions index
        // straight into videoList.
        int position = recyclerView.getChildAdapterPosition(holder.itemView);
        if (position == -1) {
            return;
        }
        if (videoList == null || videoList.size() <= 0) {
            return;
        }
        ShortVideoInfo videoInfo = videoList.get(position);
        if (videoInfo == null) {
            return;
        }
        // Tracked before the cover loads, whether or not loading later succeeds.
        reportVideoShow(videoInfo.getId());
        // 一定要设置封面
        Uri uri = null;
        // A local cover file is preferred when it exists; otherwise the remote cover URL is
        // parsed.
        String videoCoverImagePath = videoInfo.getVideoCoverLocalPath();
        if (!TextUtils.isEmpty(videoCoverImagePath)) {
            File coverFile = new File(videoCoverImagePath);
            if (coverFile.exists()) {
                uri = FileUriUtils.getUriForFile(context.getApplicationContext(), coverFile);
            }
        }
        if (uri == null) {
            uri = Uri.parse(videoInfo.getCover());
        }
        //计算高度(要播放的视频的宽和高比率)
        int width = videoInfo.getWidth();
        int height = videoInfo.getHeight();
        // Unknown size, or a ratio inside isRatioInRange, fills the container height; other ratios
        // size the cover by aspect ratio. E.g. 540x1000 gives 0.54, in range, so MATCH_PARENT;
        // 1000x2000 gives 0.5, out of range, so setCoverRatio.
        if (height <= 0 || width <= 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.coverSdv.getLayoutParams();
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            holder.coverSdv.setLayoutParams(lp);
        } else {
            float ratio = calcAspectRatio(width, height);
            if (isRatioInRange(ratio)) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.coverSdv.getLayoutParams();
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                holder.coverSdv.setLayoutParams(lp);
            } else {
                setCoverRatio(holder, videoInfo);
            }
        }
        // Passing the old controller lets Fresco reuse it for the recycled view.
        AbstractDraweeController controller = Fresco
                .newDraweeControllerBuilder().setImageRequest(FrescoUtils.buildImageRequestFromUri(uri)).setOldController(holder.coverSdv.getController())
                .build();
        holder.coverSdv.setController(controller);
    }

    /**
     * 改方法保证一个视频只上报一次
     */
    private void reportVideoShow(String id) {
        // The flag is set even when the id is empty, so an item without an id uses up the report
        // for that attach.
        if (!hasReportedShow) {
            hasReportedShow = true;
            if (!TextUtils.isEmpty(id)) {
                ExoPlayerPool.getInstance().trackEvent(id, pageType, pageSource);
            }
        }
    }

    /**
     * Called only when both sides are positive, so no division by zero; it uses the raw ratio,
     * e.g. 1000x2000 gives 0.5, not the truncated one from calcAspectRatio.
     */
    private void setCoverRatio(ShortVideoViewHolder holder, ShortVideoInfo info) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.coverSdv.getLayoutParams();
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        holder.coverSdv.setLayoutParams(lp);
        holder.coverSdv.setAspectRatio(1.0f * info.getWidth() / info.getHeight());
    }

    /**
     * Play a video at certain position
     * 在某个位置播放视频 position
     */
    void updateCurrentPosition() {
        // When the list cannot scroll further down, the last item is played even if an earlier one
        // is partly visible.
        if (!recyclerView.canScrollVertically(1)) {
            playAtPosition(true);
        } else {
            playAtPosition(false);
        }
    }

    /**
     * @param bLast         whether the list cannot scroll further down
     *                      bLast为true 是否为最后一个 需特殊判断
     */
    private void playAtPosition(boolean bLast) {
        int current;
        if (!bLast) {
            // Both casts require a LinearLayoutManager; any other manager throws
            // ClassCastException.
            int first = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // 视频比较小时只考虑一次两个
            if (last - first > 1) {
                // At most the first two visible items are compared, e.g. visible 3 to 6 becomes 3
                // to 4.
                last = first + 1;
            }
            // -1 from either find call means nothing is laid out, so nothing changes.
            if (first < 0 || last < 0)
                return;
            current = first;
            // Of the two visible items, play the one showing more of itself
            if (first != last && getViewOffset(first) <= getViewOffset(last)) {
                // Ties go to the lower item. E.g. with a 2000 px display, first with top at -500
                // scores 1500 and last with top at 1500 scores 500, so first stays current.
                current = last;
            }
        } else {
            // Takes the last list index; with an empty list this is -1.
            current = videoList.size() - 1;
        }

        if (current == currentPosition) {
            return; // nothing changed
        }

        // 更新当前位置
        currentPosition = current;

        if (playerView == null)
            return;
        // getChildAt works on laid-out children, so the adapter position is turned into an offset
        // from the first visible one.
        int index = current - ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        View currentView = recyclerView.getChildAt(index);
        if (currentView == null)
            return;
        // The holder is read from the item view's tag; without it currentPosition goes back to -1
        // so the next idle scroll tries again.
        ShortVideoViewHolder holder = (ShortVideoViewHolder) currentView.getTag();
        if (null == holder) {
            currentPosition = -1;
            return;
        }
        // The shared view is hidden and taken out of the previous container before the new
        // holder's views are captured; removal clears isVideoViewAdded so the ready state re-adds
        // it into the new container.
        playerView.setVisibility(View.INVISIBLE);
        removeVideoView(playerView);
        currentCoverView = holder.coverSdv;
        currentItemView = holder.itemView;
        videoContainer = holder.containerFl;
        loadingView = holder.bufferLoadingView;
        seekBar = holder.seekBar;
        // Binds the underlying player to the view together with the position being played.
        playerView.setPlayer(player.getPlayer(), currentPosition);
        ShortVideoInfo videoInfo = videoList.get(current);
        Uri uri = null;
        // A downloaded file is played when it exists; otherwise the remote URL is parsed.
        String videoUrl = videoInfo.getVideoLocalPath();
        if (!TextUtils.isEmpty(videoUrl)) {
            File file = new File(videoUrl);
            if (file.exists()) {
                Logger.debug("\u4f7f\u7528\u672c\u5730\u6587\u4ef6\u64ad\u653e===>");
                uri = FileUriUtils.getUriForFile(context, file);
            }
        }
        if (uri == null) {
            videoUrl = videoInfo.getUrl();
            uri = Uri.parse(videoUrl);
        }
        if (null == uri)
            return;
        //计算高度(要播放的视频的宽和高比率)
        int width = videoInfo.getWidth();
        int height = videoInfo.getHeight();
        // Resize mode follows the same rule as bindCover: unknown size or a ratio outside
        // isRatioInRange uses mode 1, an in-range ratio uses mode 4.
        if (height <= 0 || width <= 0) {
            //如果视频原始宽高为0，则设置为横向铺满
            playerView.setResizeMode(1);
        } else {
            float videoRatio = calcAspectRatio(width, height);
            if (isRatioInRange(videoRatio)) {
                playerView.setResizeMode(4);
            } else {
                playerView.setResizeMode(1);
            }
        }
        playerView.setVideoSize(width, height, 0, 1);
        playUri(uri);
    }

    private void playUri(Uri uri) {
        // Prepares the new source with looping, then schedules the spinner for 1000 ms, which a
        // ready state cancels through hideLoading.
        if (player != null) {
            player.prepare(uri);
            player.setLooping(true);
            player.preparePlayer();
            showLoadingDelayed(1000);
        }
    }

    private final Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            // Player ready, hide the controller cover
            // 播放器准备工作时，隐藏控制器封面
            if (loadingPosition == currentPosition) {
                if (isVideoViewAdded) {
                    currentCoverView.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * US symbols keep '.' as the decimal separator whatever the device locale, so Float.parseFloat
     * can read the result.
     */
    private final DecimalFormat ratioFormat = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Truncates the formatted ratio to its first three characters. Below 1 the pattern drops the
     * leading zero, leaving two decimals: 540/1000 gives ".540", then ".54", then 0.54. From 1 up
     * one decimal stays: 1920/1080 gives "1.778", then "1.7". Callers pass only positive sizes.
     */
    private float calcAspectRatio(int w, int h) {
        float ratio = 1.0F * w / h;
        //将比例缩略到小数点后两位
        String strRatio = ratioFormat.format(ratio);
        if (strRatio.contains(","))
            strRatio = strRatio.replaceAll(",", ".");
        if (strRatio.length() >= 4) {
            strRatio = strRatio.substring(0, 3);
        }
        return Float.parseFloat(strRatio);
    }

    /**
     * Remove video view from container
     * 从容器中移除视频视图
     */
    private void removeVideoView(View videoView) {
        // Does nothing when the view has no parent; only an actual removal clears
        // isVideoViewAdded.
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(videoView);
        if (index >= 0) {
            Logger.debug("removeVideoView  index=" + index);
            parent.removeViewAt(index);
            isVideoViewAdded = false;
        }
    }

    private void addVideoView() {
        Logger.debug("addVideoView");
        if (videoContainer != null && !isVideoViewAdded) {
            // Index 0 places the player beneath the container's other children, which draw on top
            // of it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            videoContainer.addView(playerView, 0, params);
            // Otherwise the view stays hidden, as playAtPosition left it, until onInfo reports
            // that rendering started.
            if (playerView.isUserTextureView()) {
                playerView.setVisibility(View.VISIBLE);
            }
            isVideoViewAdded = true;
        }
    }

    /**
     * Checks isPlaying first, so repeated calls do nothing.
     */
    void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    void resumePlayer() {
        // Does not check isResumed; onResume sets the flag before calling it.
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    void clearVideoList() {
        if (videoList != null && videoList.size() > 0) {
            videoList.clear();
        }
    }

    void seekTo(long value) {
        if (player != null) {
            player.seekTo(value);
        }
    }

    private void resetVideoView() {
        Logger.debug("resetVideoView== isVideoViewAdded=" + isVideoViewAdded);

        // Only acts while the player view is in a container; resetting currentPosition to -1 makes
        // the next playAtPosition re-prepare even the same item.
        if (isVideoViewAdded) {
            currentCoverView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.INVISIBLE);
            resetForDeviceQuirks();
            currentPosition = -1;
        }
    }


    private void resetForDeviceQuirks() {
        String model = android.os.Build.MODEL;
        // Pauses on every API level; Build.VERSION_CODES.N is API 24, so on 24 and below the
        // player is also stopped.
        pausePlayer();
        // Older systems also stop the player
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            stopPlayer();
        }
    }


    /**
     * Scores how much of an item is on screen: a top above the window scores screenHeight plus the
     * negative top, any other scores viewportHeight minus the top. A child not found scores 0.
     */
    private int getViewOffset(int position) {
        int index = position - ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        View currentView = recyclerView.getChildAt(index);
        if (currentView == null) {
            return 0;
        }
        int[] location = new int[2];
        currentView.getLocationInWindow(location);
        if (location[1] < 0) {
            return screenHeight + location[1];
        } else {
            return viewportHeight - location[1];
        }
    }

    int getCurrentPosition() {
        return currentPosition;
    }

    private void removeCallbacks(Runnable runnable) {
        // getHandler() is null when the RecyclerView is not attached to a window; then nothing is
        // removed.
        Handler handler = recyclerView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void onResume() {
        // The flag is set before resuming so the progress and ready callbacks do not pause again.
        isResumed = true;
        resumePlayer();
    }

    public void onPause() {
        isResumed = false;
        pausePlayer();
    }

    @Override
    public void onConnected() {
        Logger.debug("onNetworkAvailable ==== >");
        // Re-prepares the current item from its remote URL, not its local file, and only while
        // currentPosition lies inside the list.
        if (videoList != null) {
            int size = videoList.size();
            if (size > currentPosition && currentPosition >= 0) {
                ShortVideoInfo videoInfo = videoList.get(currentPosition);
                if (null != videoInfo)
                    playUri(Uri.parse(videoInfo.getUrl()));
            }
        }
    }

    @Override
    public void onDisconnected() {

    }

    public void release() {
        // Call once when done; afterwards listeners is null so holders get no more callbacks. The
        // player is detached from the view, released with false, then handed to ExoPlayerPool.
        NetworkStatus.getInstance().removeListener(this);
        removeCallbacks(hideCoverRunnable);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null, -1);
        }
        setMuted(false);
        ExoPlayerPool.getInstance().releasePlayer(player);
    }

    private void setMuted(boolean mute) {
        if (null != player) {
            player.release(mute);
        }
    }

    public void removeVideoById(@NonNull String id) {
        if (null != videoList) {
            // Matches are gathered first and removed afterwards, so the list is not changed during
            // the loop; every entry with the id is removed. Neither the adapter nor
            // currentPosition is updated here.
            List<ShortVideoInfo> removeInfos = new ArrayList<>();
            int size = videoList.size();
            for (int i = 0; i < size; i++) {
                ShortVideoInfo videoInfo = videoList.get(i);
                if (videoInfo.getId().equals(id)) {
                    removeInfos.add(videoInfo);
                }
            }
            if (removeInfos.size() > 0) {
                videoList.removeAll(removeInfos);
            }
        }
    }

    /**
     * 判断宽高比是否在期望的范围内
     *
     * @param ratio 等于宽/高的值
     */
    private boolean isRatioInRange(float ratio) {
        // Two closed bands, 0.52 to 0.59 and 0.46 to 0.48; values between them such as 0.5 fall
        // outside.
        return (ratio <= 0.59f && ratio >= 0.52f) || (ratio <= 0.48f && ratio >= 0.46f);
    }
}
