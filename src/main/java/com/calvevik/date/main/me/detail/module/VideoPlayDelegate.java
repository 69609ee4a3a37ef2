/*
 * Drives one shared video player across a vertically scrolling RecyclerView of photos, moving a
 * single player view into whichever item is first visible once scrolling stops on a video. The
 * scroll listener picks that item; preparePlayer creates the player and its view once, and
 * playVideo detaches the view, takes the item holder's cover, container and loading views, sets
 * the source and starts async preparation. The player callback later attaches the view into that
 * container, hides the cover when rendering starts, and forwards buffering and progress to
 * listeners. The listeners are view holders that are added and removed as they attach to and
 * detach from the window. release returns the player to the pool and leaves the listener list
 * null, so later add and remove calls do nothing.
 */
package com.calvevik.date.main.me.detail.module;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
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
import com.calvevik.date.business.download.VideoPlayer;
import com.calvevik.date.main.home.shortvideo.queue.ExoPlayerPool;
import com.calvevik.date.main.home.ui.PicPlayerDelegate.PlaybackListener;
import com.calvevik.date.main.home.ui.playerview.VideoPlayerView;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.me.adapter.VideoPlayerAdapter;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.utils.DecimalUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoPlayDelegate {

    private final RecyclerView recyclerView;
    /**
     * Read once in the constructor; only screenHeight is used, by getPositionOffset, to measure
     * how much of an item is on screen.
     */
    private final int screenHeight, screenWidth;
    private Context context;
    /**
     * -1 means no item is bound. It becomes the first visible position when a video is bound or a
     * non-video item settles, and it goes back to -1 when the bound view has no holder tag. It
     * lets playVideo skip rebinding the same item, and it is passed along with every progress
     * event.
     */
    private int playPosition = -1; //当前视频
    private VideoPlayer player;//视频播放器

    /**
     * Created once in preparePlayer and moved from item to item; it lives in at most one container
     * at a time.
     */
    private VideoPlayerView playerView; //播放视图
    /**
     * These four views belong to the holder bound by the last playVideo call and are replaced on
     * each new binding.
     */
    private View currentItemView;
    private ImageView coverImage; //封面图片
    private ProgressBar loadingBar; //加载进度
    private boolean autoPlay; //是否自动播放
    private boolean muted;
    private List<Photo> photos;
    /**
     * True only between attachView and detachView. It gates autoplay in onPrepared and the
     * re-attach on ready or error.
     */
    private boolean playerAttached;
    private FrameLayout playerContainer;

    /**
     * Holders implementing PlaybackListener, kept without duplicates. The list is null after
     * release, which every use checks.
     */
    private List<PlaybackListener> listeners = new ArrayList<>(2);
    /**
     * Installed on the bound item view in playVideo and cleared in detachView; it also reports the
     * click to the Sensors analytics helper.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPlayerClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public VideoPlayDelegate(Context context, RecyclerView recyclerView) {
        // Keeps the application context rather than the caller's, and measures the default display
        // in pixels.
        WindowManager wm = (WindowManager) Objects.requireNonNull((this.context = context.getApplicationContext()).getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        this.context = context.getApplicationContext();
        this.recyclerView = recyclerView;
        // Listeners are registered right away, so setPhotos must be called before the first idle
        // scroll, because that handler indexes photos.
        attachScrollListeners();
    }

    void addListener(PlaybackListener listener) {
        // Holders that attach again are not added twice.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(PlaybackListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    void setPhotos(List<Photo> photos) {
        // Stops any running video before the list is swapped; playPosition is left unchanged.
        if (isPlaying()) {
            stopPlayer();
        }
        this.photos = photos;
    }

    public void preparePlayer() {
        // Runs only while player is null, so the pooled or newly built player, its view and its
        // callback are set up once.
        if (player == null) {
            Logger.debug("initPlayer========>");
            VideoPlayer videoPlayer = ExoPlayerPool.getInstance().acquirePlayer();
            // The pool may hand back null, and then a new player is built on the application
            // context.
            player = videoPlayer == null ? new VideoPlayer(context.getApplicationContext()) : videoPlayer;
            fitView(playerView = new VideoPlayerView(context));
            setPlayerListener();
        }
    }

    private void fitView(View playView) {
        // MATCH_PARENT on both axes so the view fills whichever item container it is added to.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playView.setLayoutParams(params);
    }

    private void setPlayerListener() {
        player.setCallback(new VideoPlayer.PlayerCallback() {

            @Override
            public void onPrepared() {
                Logger.info("onPrepared");
                //这里的onPrepared 是内部mediaPlayer.setOnPreparedListener()的监听
                if (playerAttached && autoPlay) {
                    player.play();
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
            public boolean onError(int what, int extra, Exception e) {
                Logger.debug(what + "***" + extra + "onError ==" + e);
                // A failure before playback stops the player. The view is still attached
                // afterwards, so the item does not stay without it.
                if (null != player && !player.isPlaying()) {
                    //表示播放不成功
                    Logger.info("报错停止");
                    stopPlayer();
                }
                if (!playerAttached) {
                    Logger.info("onError");
                    attachView();
                }
                return false;
            }

            @Override
            public boolean onInfo(int what, int extra) {
                Logger.debug("onInfo ==" + what + "==" + extra);
                // 3: 开始渲染视频画面
                if (what == 3) {
                    // Only the first render event while the cover is showing changes visibility;
                    // later events with code 3 find the cover already gone and do nothing.
                    if (coverImage != null && coverImage.getVisibility() == View.VISIBLE) {
                        if (playerView.getVisibility() != View.VISIBLE) {
                            playerView.setVisibility(View.VISIBLE);
                        }
                        coverImage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }
                }
                return false;
            }

            @Override
            public void onPlayerStateChanged(int playbackState) {
                // 2: 缓冲中, 3: 准备就绪, 4: 播放结束
                switch (playbackState) {
                    case 2:
                        Log.e("VideoPlayDelegate", "onPlayerStateChanged: Buffering video.");
                        break;
                    case 3:
                        Log.e("VideoPlayDelegate", "onPlayerStateChanged: Ready to play.");
                        // This is the usual place where the view goes back into a container,
                        // because playVideo detaches it and only prepares the new source.
                        if (!playerAttached) {
                            attachView();
                        }
                        break;
                    case 4:
                        Log.d("VideoPlayDelegate", "onPlayerStateChanged: Video ended.");
                        // Rewinds to the start when playback reaches the end; playVideo also turns
                        // looping on.
                        player.seekTo(0L);
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void onAction(int action) {
                if (listeners != null) {
                    for (PlaybackListener listener : listeners) {
                        // Action 1 is reported as buffering and any other value as not buffering.
                        listener.onBufferingChanged(1 == action);
                    }
                }
            }

            @Override
            public void onProgress(long progress, long duration) {
                if (listeners != null) {
                    for (PlaybackListener listener : listeners) {
                        // Sends player.getDuration() instead of the callback's duration argument,
                        // plus playPosition, so each holder can tell which item the progress
                        // belongs to.
                        listener.onProgress(progress, player.getDuration(), playPosition);
                    }
                }
            }
        });
    }

    private void onPlayerClick() {

    }


    private void attachScrollListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A player that is idle and detached means nothing is on screen for that item,
                    // so its cover is shown again.
                    if (!playerAttached && player != null && !player.isActive()) {
                        if (coverImage != null) {
                            coverImage.setVisibility(View.VISIBLE);
                        }
                    }

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();//播放视频position
                    if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {//如果recyclerview还没有布局
                        return;
                    }
                    // The first visible index is used directly as an index into photos, so the
                    // list must match the adapter's order and size.
                    Photo photo = photos.get(firstVisibleItemPosition);
                    // 2: 视频类型
                    if (photo.getType() == 2) {
                        preparePlayer();
                        // preparePlayer is a no-op after the first call. The end-of-list flag
                        // comes from canScrollVertically(0) on the list.
                        playVideo(!recyclerView.canScrollVertically(0), firstVisibleItemPosition);
                    } else {
                        stopPlayer();
                        // Recording a non-video position means scrolling back to a video has a
                        // different position, so playVideo rebinds it.
                        playPosition = firstVisibleItemPosition;
                    }

                }
            }

        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (playerView != null) {
                    // Tells the player view the adapter position of each newly attached child.
                    playerView.setAttachPlayPosition(recyclerView.getChildAdapterPosition(view));
                }
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof PlaybackListener) {
                    addListener((PlaybackListener) holder);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // A detached player holder resets its own video UI and stops receiving playback
                // events.
                if (holder instanceof VideoPlayerAdapter.UserDetailVPViewHolder) {
                    VideoPlayerAdapter.UserDetailVPViewHolder playerHolder = (VideoPlayerAdapter.UserDetailVPViewHolder) holder;
                    playerHolder.onVideoReset();
                    removeListener(playerHolder);
                }
                //解绑播放视图
                if (currentItemView != null && currentItemView.equals(view)) {
                    Logger.info("resetVideoView");
                    resetVideoView();
                }
            }
        });
    }

    //最后一个直接播放完成，其他都按到达屏幕距离的百分比决定是否自动播放
    public void playVideo(boolean isEndOfList, int scrollPosition) {

        int targetPosition;

        // Between two visible items, the one with the larger on-screen offset wins. With a screen
        // 2000 tall, a top item at y=-300 scores 1700 and the next item at y=1700 scores 300, so
        // the first is chosen. A tie picks endPosition.
        if (!isEndOfList) {
            int startPosition = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
            int endPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // if there is more than 2 list-items on the screen, set the difference to be 1
            if (endPosition - startPosition > 1) {
                endPosition = startPosition + 1;
            }
            // something is wrong. return.
            if (startPosition < 0 || endPosition < 0) {
                return;
            }

            // if there is more than 1 list-item on the screen
            if (startPosition != endPosition) {
                int startPositionVideoHeight = getPositionOffset(startPosition);
                int endPositionVideoHeight = getPositionOffset(endPosition);

                targetPosition = startPositionVideoHeight > endPositionVideoHeight ? startPosition : endPosition;

            } else {
                targetPosition = startPosition;
            }
        } else {
            // At the end of the list the last index is targeted; an empty list gives -1 and
            // returns below.
            targetPosition = photos.size() - 1;
        }

        Log.d("VideoPlayDelegate", "playVideo: target position: " + targetPosition + ": playPosition=" + playPosition);
        // playerView is null until preparePlayer has run. After this check, binding uses the first
        // visible position, and targetPosition is only checked here and logged.
        if (playerView == null || targetPosition < 0) {
            return;
        }
        int firstVisibleItemPosition = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        //当前播放视频与recyclerview布局位置相同，跳过
        if (playPosition == firstVisibleItemPosition) {
            return;
        }
        // The view is hidden and removed before binding, and it comes back through attachView in
        // the player callback.
        playerView.setVisibility(View.INVISIBLE);
        detachView(playerView);
        //记录当前播放位置
        playPosition = firstVisibleItemPosition;


        Logger.info(firstVisibleItemPosition + "***" + targetPosition
                + "***" + ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition()
        );
        View currentPlayerView = recyclerView.getLayoutManager().findViewByPosition(((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition());

        if (currentPlayerView == null) {
            return;
        }
        // The holder is read from the item view's tag. Without a tag, playPosition is reset so the
        // next idle scroll tries again.
        VideoPlayerAdapter.UserDetailVPViewHolder viewHolder = (VideoPlayerAdapter.UserDetailVPViewHolder) currentPlayerView.getTag();
        if(viewHolder == null) {
            playPosition = -1;
            return;
        }
        coverImage = viewHolder.coverView;
        currentItemView = viewHolder.itemView;
        playerContainer = viewHolder.container;
        loadingBar = viewHolder.loadingView;
        playerView.setPlayer(player.getPlayer(), playPosition);
        currentItemView.setOnClickListener(clickListener);
        Photo photo = photos.get(firstVisibleItemPosition);
        String videoUrl = photo.getPic();
        // With no URL the views are bound but nothing is prepared, and the loading bar stays as it
        // was.
        if (videoUrl != null) {
            player.stop();
            int videoSurfaceDefaultHeight = photo.width;
            int screenDefaultHeight = photo.height;
            // Missing or non-positive dimensions fall back to fit mode and skip setVideoSize.
            if (videoSurfaceDefaultHeight <= 0 || screenDefaultHeight <= 0) {
                playerView.setResizeMode(0); // fit
            } else {
                // For example, 1080x1920 gives about 0.563, which is inside 0.52–0.59, so zoom is
                // used; 1080x1080 gives 1.0, so fixed width is used.
                float ratio = computeAspectRatio(videoSurfaceDefaultHeight, screenDefaultHeight);
                if (isNearStandardRatio(ratio)) { //9/16
                    playerView.setResizeMode(4); // zoom
                } else {
                    playerView.setResizeMode(1); // fixed width
                }
                playerView.setVideoSize(videoSurfaceDefaultHeight, screenDefaultHeight, 0, 1.0f);
            }
            // Only network URLs go to setDataSource. Any other value is treated as a local file
            // path and turned into a Uri by FileUriUtils.
            if (URLUtil.isNetworkUrl(videoUrl)) {
                player.setDataSource(videoUrl);
            } else {
                Uri videoUri = FileUriUtils.getUriForFile(context, new File(videoUrl));
                player.prepare(videoUri);
            }
            Logger.debug("prepareAsync=========>");
            updateVolume();
            player.setLooping(true);
            //异步准备视频，准备完成后在onPrepared中自动播放
            player.preparePlayer();
            // The bar stays visible until the render-start info event hides it along with the
            // cover.
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    protected void updateVolume() {
        // An ongoing video call mutes playback whatever the muted flag says. resumeVideo calls
        // this again, so the flag is re-read when playback resumes.
        if (VideoCallManager.getInstance().isCalling()) {
            player.setVolume(0, 0);
        } else {
            if (muted) {
                player.setVolume(0, 0);
            } else {
                player.setVolume(1f, 1f);
            }
        }
    }

    private float computeAspectRatio(int width, int height) {
        // The ratio is divided as decimal strings to three places and then parsed. Callers have
        // already excluded a zero height.
        return Float.parseFloat(DecimalUtils.divide2(String.valueOf(width), String.valueOf(height), 3));
    }

    /**
     * 判定宽高比是否接近竖屏标准比例(如9:16)
     */
    private boolean isNearStandardRatio(float aspectRatio) {
        // Both ranges include their ends, and && binds tighter than ||, so this is two separate
        // bands.
        return aspectRatio <= 0.59f && aspectRatio >= 0.52f || aspectRatio <= 0.48f && aspectRatio >= 0.46f;

    }

    private void detachView(View playerView) {
        // A view with no parent, or one not found among its parent's children, leaves
        // playerAttached and the click listener unchanged.
        ViewGroup parentView = (ViewGroup) playerView.getParent();
        if (parentView == null)
            return;
        int index = parentView.indexOfChild(playerView);
        if (index >= 0) {
            parentView.removeViewAt(index);
            playerAttached = false;
            currentItemView.setOnClickListener(null);
        }
    }

    private void attachView() {
        // Uses the container from the last binding. Callers check playerAttached first, since
        // addView throws if the view already has a parent.
        playerContainer.addView(playerView);
        playerAttached = true;
        playerView.requestFocus();
        playerView.setVisibility(View.VISIBLE);
        playerView.setAlpha(1);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    void seekTo(long progress) {
        // These playback controls do nothing until preparePlayer has created a player.
        if (player != null) {
            player.seekTo(progress);
        }
    }

    void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    void resumeVideo() {
        Logger.info("resumeVideo");
        if (player != null) {
            updateVolume();
            player.play();
        }
    }

    void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * 从当前Item移除播放视图并显示封面
     */
    private void resetVideoView() {
        if (playerAttached) {
            // Only acts when the view is attached; the cover shown is the one from the last bound
            // holder.
            detachView(playerView);
            playerView.setVisibility(View.INVISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    private int getPositionOffset(int target) {
        int firstVisiblePosition = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
        // Turns the adapter position into a child index counted from the first visible item, so
        // the target must be visible or the result is 0.
        int offsetItem = target - firstVisiblePosition;
        View child = recyclerView.getChildAt(offsetItem);

        if (child == null) {
            return 0;
        }

        int[] location = new int[2];
        child.getLocationInWindow(location);
        // 小于0说明划过头了
        if (location[1] < 0) {
            // A top above the window scores top + screenHeight, and anything else scores
            // screenHeight minus top; a larger score means more of the item is treated as visible.
            return location[1] + screenHeight;
        }
        // 否则说明没有划过头
        return screenHeight - location[1];
    }

    public void release() {
        if (playerView != null) {
            // Unbinds the view from the player first. The listener list is then cleared and
            // nulled, which ends event delivery.
            playerView.setPlayer(null, -1);
        }
        listeners.clear();
        listeners = null;
        if (player != null) {
            //ExoPlayerPool的主要作用是对播放器对象进行复用，而不是直接释放内部播放器对象。
            player.release(false);
            // The player field is not cleared after it goes back to the pool.
            ExoPlayerPool.getInstance().releasePlayer(player);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        // Read only in onPrepared, so it affects the next preparation, not a video that is already
        // prepared.
        this.autoPlay = autoPlay;
    }

    public void setMuted(boolean muted) {
        // Read only by updateVolume, so the change applies at the next playVideo or resumeVideo
        // call.
        this.muted = muted;
    }
}
