/*
 * Lets the user pick a cover frame from a recorded video and returns the chosen frame time to the
 * launching fragment as "video_position". A horizontal strip of frame thumbnails scrolls under a
 * fixed selection box. The scroll listener maps the item under the box to a frame time, and when
 * scrolling stops the matching bitmap from ShortVideoCache becomes the large cover. If the cache
 * holds no bitmaps, thumbnails are extracted through EffectManager on an RxJava io thread, stored
 * in the cache and pushed to the strip one item at a time. A queue of time lists, whose monitor
 * also guards frameIndexMap, feeds a chained batch generator through ThumbnailCallback. onDestroy
 * tears down the listener, the queues, the worker thread and the subscription.
 */
package com.calvevik.date.main.home.videorecord.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.main.home.adapter.ModifyCoverAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.qcloud.ugckit.utils.ScreenUtils;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.ugc.TXVideoEditer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ModifyCoverActivity extends BaseLazyActivity {

    /**
     * Extra keys shared by start2 and initViews; both sides must use the same names for the values
     * to arrive.
     */
    private static final String KEY_VIDEO_PATH = "video_path";
    private static final String KEY_VIDEO_WIDTH = "video_width";
    private static final String KEY_VIDEO_HEIGHT = "video_height";
    private static final String KEY_ORIGIN_VIDEO_PATH = "origin_video_path";
    private static final String KEY_VIDEO_DURATION = "video_duration";

    private RecyclerView recyclerView;
    private ImageView selectedFrameView;
    private ImageView coverImage;
    private ModifyCoverAdapter adapter;

    private int videoWidth;
    private int videoHeight;
    private String videoPath;
    private long videoDuration;
    private int selectedIndex;
    private int frameStripWidth;
    private String originVideoPath;

    /**
     * Worker thread and its handler, created in initData; onDestroy clears the handler's queue and
     * quits the thread.
     */
    private HandlerThread thumbThread;
    private Handler workHandler;

    /**
     * Time of the frame under the selection box, taken from the adapter; it stays 0 until the
     * first scroll callback and is the value Save returns.
     */
    private long selectedTime;

    /**
     * Uses the fragment's startActivityForResult, so the result comes back to that fragment's
     * onActivityResult with the given requestCode.
     */
    public static void start2(Fragment parentFragment, int requestCode, int videoWidth, int videoHeight, String originVideoPath, String videoPath, long videoDuration) {
        Intent intent = new Intent(parentFragment.requireContext(), ModifyCoverActivity.class);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        intent.putExtra(KEY_VIDEO_WIDTH, videoWidth);
        intent.putExtra(KEY_VIDEO_HEIGHT, videoHeight);
        intent.putExtra(KEY_ORIGIN_VIDEO_PATH, originVideoPath);
        intent.putExtra(KEY_VIDEO_DURATION, videoDuration);
        parentFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From API 28 setTurnScreenOn takes the place of the window flag; both paths wake the
        // screen when the activity is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTurnScreenOn(true);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature only takes effect before content is set on the window, so it is
        // called ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_cover;
    }

    @Override
    protected void initViews() {
        // A missing extra falls back to 100, and an explicit 0 is also replaced by 100, so the
        // halved size given to thumbnail extraction is never 0 (0 becomes 100, then 50).
        this.videoWidth = getIntent().getIntExtra(KEY_VIDEO_WIDTH, 100);
        this.videoHeight = getIntent().getIntExtra(KEY_VIDEO_HEIGHT, 100);
        if (videoWidth == 0) {
            videoWidth = 100;
        }
        if (videoHeight == 0) {
            videoHeight = 100;
        }
        this.videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
        this.originVideoPath = getIntent().getStringExtra(KEY_ORIGIN_VIDEO_PATH);
        // Defaults to 0 when absent; it is handed to the adapter together with the frame count.
        this.videoDuration = getIntent().getLongExtra(KEY_VIDEO_DURATION, 0);
        ImmersionBar.setTitleBar(this, findViewOf(R.id.act_top_bar_container_fl));
        findViewOf(R.id.act_back_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });
        // Returns selectedTime with RESULT_OK; if the strip was never scrolled, the value sent
        // back is still 0.
        findViewOf(R.id.act_save_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                Intent intent = new Intent();
                intent.putExtra("video_position", selectedTime);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewOf(R.id.act_modify_cover_rv);
        selectedFrameView = (ImageView) findViewOf(R.id.act_modify_cover_selected_frame_iv);
        coverImage = (ImageView) findViewOf(R.id.act_modify_cover_iv);
    }

    @Override
    protected void initData() {
        // The thread must be started before getLooper() so that the Handler can be bound to its
        // looper.
        this.thumbThread = new HandlerThread("ThumbThread");
        thumbThread.start();
        workHandler = new Handler(thumbThread.getLooper());
        initRecyclerView();
    }

    /**
     * Added in initRecyclerView and removed first thing in onDestroy.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Frame item currently lying under the selection box
            View view = recyclerView.findChildViewUnder(selectedFrameView.getX() + selectedFrameView.getWidth() * 1.0f / 2, selectedFrameView.getY() + selectedFrameView.getHeight() * 1.0f / 2);
            if (view != null) {
                // Worked clamp for the next lines: with 15 items, position 14 gives frame 12,
                // position 0 gives frame 0, and position 5 gives frame 4.
                int offset = recyclerView.getChildAdapterPosition(view);
                selectedIndex = offset;
                // Position 0 is the head spacer; the tail spacer maps to the last frame.
                selectedTime = adapter.getFrameTime(Math.max(0, Math.min(offset - 1, adapter.getItemCount() - 3)));
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // The cover updates only once scrolling settles, so a fling costs one cache lookup
            // instead of one per scroll step; a finishing activity is skipped.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isFinishing()) {
                    return;
                }
                showCover();
            }
        }
    };

    private void initRecyclerView() {
        // A 0.5 dp gap that the decoration below adds to the right of every item, and that is
        // counted into frameStripWidth.
        int spacing = AppUtils.dpToPx(getApplicationContext(), 0.5F);
        adapter = new ModifyCoverAdapter(this);
        int frameSize = (int) getResources().getDimension(R.dimen.sw_dp_27);
        int selectWidth = (int) getResources().getDimension(R.dimen.sw_dp_28);
        int frameHeight = (int) getResources().getDimension(R.dimen.sw_dp_39);
        // Half the screen width minus half the selection width, e.g. 1080 / 2 − 84 / 2 = 498 px,
        // handed to the adapter as the start padding.
        int startPadding = AppUtils.getScreenWidth(getApplicationContext()) / 2 - selectWidth / 2;
        // The count depends only on screen width and frameSize; the duration argument doesn't
        // enter calcFrameCount's result.
        int frameCount = calcFrameCount(videoDuration / 1000, frameSize);
        // frameCount frames less one frame, plus one gap per frame: with frameSize 81, count 13
        // and spacing 1, 81·13 − 81 + 13 = 985.
        this.frameStripWidth = frameSize * frameCount - frameSize + spacing * frameCount;
        adapter.update(videoPath, videoDuration, startPadding, frameCount, frameSize, frameHeight);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, spacing, 0);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Cache callbacks land in markPosition until onDestroy clears the listener.
        ShortVideoCache.getInstance().setListener(ModifyCoverActivity.this::markPosition);
        // Runs after adapter.update because it asks the adapter for the cover times.
        showWhiteScreenIfNeeded();
    }

    /**
     * pts is narrowed to int to serve as the SparseIntArray key, and the map is written under the
     * pendingTasks monitor.
     */
    private void markPosition(long pts) {
        synchronized (pendingTasks) {
            frameIndexMap.put((int) pts, 0);
        }
    }

    private void showCover() {
        // The cache is looked up with selectedTime / 1000 as the key; when nothing is cached
        // there, the cover stays as it was.
        Bitmap bitmap = ShortVideoCache.getInstance().getBitmap(selectedTime / 1000);
        if (bitmap != null) {
            showCover(bitmap);
        }
    }

    /**
     * Extraction subscription; onDestroy disposes it so progress callbacks stop touching the
     * views.
     */
    private Disposable extractSubscription;

    /**
     * A null list does nothing, a filled cache shows the first cover time's bitmap at once, and
     * only otherwise are frames extracted.
     */
    private void showWhiteScreenIfNeeded() {
        List<Long> timerList = adapter.getCoverTimeSeconds();
        if (timerList == null) {
            return;
        }
        if (ShortVideoCache.getInstance().hasBitmaps()) {
            long pts = timerList.get(0);
            showCover(ShortVideoCache.getInstance().getBitmap(pts));
            return;
        }
        // EffectManager is set up only once; a manager that is already initialized keeps the video
        // path it had.
        if (!EffectManager.getInstance().isInitialized()) {
            EffectManager.getInstance().init(this);
            EffectManager.getInstance().setVideoPath(videoPath);
        }
        // extractFrames runs on an io thread, while the progress, error and completion callbacks
        // run on the main thread, where views may be changed.
        extractSubscription = Observable.<Integer>create(e -> extractFrames(timerList, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> onFrameProgress(timerList, progress),
                        ModifyCoverActivity::onExtractError, ModifyCoverActivity::onExtractDone);
    }

    private void extractFrames(List<Long> timerList, ObservableEmitter<Integer> e) throws Exception {
        // Thumbnails are half the video size, e.g. 720×1280 gives 360×640.
        EffectManager.getInstance().getThumbnails((index, ts, bitmap) ->
                ModifyCoverActivity.onFrameExtracted(e, timerList, index, ts, bitmap), timerList, videoWidth / 2, videoHeight / 2);
    }

    /**
     * Completion is signalled only when the last index of timerList arrives, which ends the stream
     * and leads to onExtractDone.
     */
    private static void onFrameExtracted(ObservableEmitter<Integer> e, List<Long> timerList, int index, long ts, Bitmap bitmap) {
        ShortVideoCache.getInstance().putBitmap(ts, bitmap);
        e.onNext(index);
        if (index == timerList.size() - 1) {
            e.onComplete();
        }
    }

    private void onFrameProgress(List<Long> timerList, Integer progress) throws Exception {
        if (isFinishing()) {
            return;
        }
        // Index 0 is the first cover time, so the big cover appears as soon as that frame exists
        // instead of waiting for a scroll.
        if (progress == 0) {
            Bitmap bitmap = ShortVideoCache.getInstance().getBitmap(timerList.get(0));
            showCover(bitmap);
        }
        // Shifted by one because adapter position 0 is the head spacer: frame 0 refreshes item 1,
        // and frame 5 refreshes item 6.
        adapter.notifyItemChanged(progress + 1);
    }

    /**
     * Both the error path and normal completion cancel EffectManager's thumbnail work.
     */
    private static void onExtractError(Throwable throwable) throws Exception {
        EffectManager.getInstance().cancel();
    }

    private static void onExtractDone() throws Exception {
        EffectManager.getInstance().cancel();
    }

    /**
     * pollLast takes the newest queued list, so batches run last in, first out; returns null when
     * the queue is empty.
     */
    private List<Long> requestWhiteScreenConfig() {
        synchronized (pendingTasks) {
            return pendingTasks.pollLast();
        }
    }

    /**
     * Cleared when generateNextBatch finds the queue empty, and again in onDestroy.
     */
    private boolean generating;

    /**
     * Each call takes one list and requests its thumbnails; ThumbnailCallback calls back here
     * after the list's last frame, so batches run one after another until the queue is empty or
     * the activity is finishing.
     */
    private void generateNextBatch() {
        if (isFinishing()) {
            return;
        }
        List<Long> timerList = requestWhiteScreenConfig();
        if (timerList != null) {
            // Uses EffectManager's video size rather than the intent extras, halved, e.g. 1080
            // becomes 540.
            final int width = EffectManager.getInstance().getVideoWidth() / 2;
            final int height = EffectManager.getInstance().getVideoHeight() / 2;
            EffectManager.getInstance().getThumbnails(new ThumbnailCallback(timerList.size(), this), timerList, width, height);
        } else {
            generating = false;
        }
    }

    /**
     * Holds the activity weakly so a pending thumbnail callback doesn't keep it in memory; once it
     * is collected the chain stops, though frames still reach the cache.
     */
    private static final class ThumbnailCallback implements TXVideoEditer.TXThumbnailListener {

        WeakReference<ModifyCoverActivity> activityRef;
        int frameCount;

        ThumbnailCallback(int frameCount, ModifyCoverActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.frameCount = frameCount;
        }

        // Each frame goes to the cache; after the batch's last frame the next queued batch starts.
        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
            ShortVideoCache.getInstance().putBitmap(timeMs, bitmap);
            ModifyCoverActivity activity = activityRef.get();
            if (activity != null && index == frameCount - 1) {
                activity.generateNextBatch();
            }
        }
    }

    /**
     * dontAnimate swaps the cover without Glide's crossfade, and Glide.with(this) ties the request
     * to the activity's lifecycle.
     */
    private void showCover(Bitmap bitmap) {
        if (bitmap == null || isFinishing()) {
            return;
        }
        Glide.with(this)
                .load(bitmap)
                .centerCrop()
                .dontAnimate()
                .into(coverImage);
    }

    /**
     * The count is ceil(screen width / frameSeek). For example, 1000 / 81 = 12.35, which gives 13.
     */
    private int calcFrameCount(long duration, int frameSeek) {
        return (int) Math.ceil((float) ScreenUtils.getScreenWidth(getApplicationContext()) / frameSeek);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removed first, so that an idle scroll state can't call showCover during teardown.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroy();
        generating = false;
        // With the queue empty, a chain that is still running gets null from
        // requestWhiteScreenConfig and stops.
        pendingTasks.clear();
        frameIndexMap.clear();
        ShortVideoCache.getInstance().setListener(null);
        if (thumbThread != null) {
            workHandler.removeCallbacks(generateTask);
            // Drops everything queued on the worker handler, not only generateTask.
            workHandler.removeCallbacksAndMessages(null);
            // quitSafely lets messages that are already due finish, then stops the looper.
            thumbThread.quitSafely();
        }
        if (extractSubscription != null) {
            // Disposing keeps onFrameProgress from running against a destroyed activity.
            extractSubscription.dispose();
            extractSubscription = null;
        }
    }

    /**
     * Time lists waiting for generateNextBatch; this monitor also guards frameIndexMap.
     */
    private final LinkedList<List<Long>> pendingTasks = new LinkedList<>();

    private SparseIntArray frameIndexMap = new SparseIntArray();

    /**
     * Runnable form of generateNextBatch for the worker handler; onDestroy removes it from that
     * handler's queue.
     */
    private final Runnable generateTask = this::generateNextBatch;

}
