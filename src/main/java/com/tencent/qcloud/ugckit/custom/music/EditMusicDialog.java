/*
 * Runs a music panel at the bottom of the screen with a horizontal track list whose entry 0 is a
 * fixed no-music item, a background-music volume bar, an original-sound volume bar, and a cut
 * panel that slides over the list to pick a start time. Tapping an entry either applies a file
 * already on disk or starts a download through MusicDownloadManager. When that download finishes,
 * bgmListener applies it only if the same index is still selected. The click handlers, the
 * download callbacks and the cut panel share selectedIndex, selectedMusic, failedIndex and
 * musicDuration. The owner supplies the volumes, the list and the callback, and calls
 * registerBgmListener and unregisterBgmListener itself.
 */
package com.tencent.qcloud.ugckit.custom.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.filter.view.CenterLayoutManager;
import com.tencent.qcloud.ugckit.custom.music.adapter.HotMusicAdapter;
import com.tencent.qcloud.ugckit.custom.music.view.CutMusicView;
import com.tencent.qcloud.ugckit.module.PlayerManager;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmManager;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;
import com.tencent.qcloud.ugckit.utils.ExecutorHelper;
import com.tencent.qcloud.ugckit.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐选择与裁剪面板
 */
public class EditMusicDialog extends AppCompatDialog implements View.OnClickListener, HotMusicAdapter.ItemClickListener {

    private final Activity activity;

    /**
     * Volumes set by the owner as fractions; they are scaled by 100 for the bars, so 0.5 shows as
     * 50, and applyAndDismiss reports them back.
     */
    private float bgmVolume;
    private float normalVolume;
    private HotMusicDialog.MusicSelectListener listener;
    /**
     * Holds a start time, taken when the cut panel opens or when selectMusic inserts a new track.
     */
    private int musicDuration;            //取消裁剪时用于恢复
    private MusicInfo selectedMusic;
    private RecyclerView musicRecyclerView;
    private SeekBar bgmVoiceSeekBar;
    private SeekBar normalVoiceSeekBar;

    private HotMusicAdapter musicAdapter;
    private List<MusicInfo> musicList;

    /**
     * -1 means nothing is selected and 0 is the no-music entry, so real tracks start at index 1.
     */
    private int selectedIndex = -1;
    /**
     * The index whose last download failed; a tap on it goes down the select path again instead of
     * opening the cut panel.
     */
    private int failedIndex = -1;
    /**
     * 11 minus the list size after setMusicList; selectMusic turns 0 into -1 to change which entry
     * it removes.
     */
    private int noMusicOffset = 0;
    /**
     * Set once the list holds 11 or more entries, or after selectMusic inserts a track; nothing
     * here clears it.
     */
    private boolean musicListFull;

    /**
     * Measured height of the cut panel, used as its off-screen translationY.
     */
    private int cutContainerHeight;
    private LinearLayoutManager layoutManager;
    /**
     * True from the start of the slide-in until the slide-out ends or either animation is
     * cancelled, so taps are ignored the whole time the cut panel is open.
     */
    private boolean animating;
    private LinearLayout bgmSelectedContainer;
    private LinearLayout cutMusicContainer;
    private CutMusicView cutMusicView;

    /**
     * The context is cast to Activity, so it must be one. initViews runs first because
     * initMusicList and initSeekBars use the views it looks up.
     */
    public EditMusicDialog(Context context) {
        super(context, R.style.video_capture_filter_dialog);
        activity = (Activity) context;
        musicList = new ArrayList<>();
        initViews();
        initMusicList();
        initSeekBars();
    }

    public void setNormalVolume(float normalVolume) {
        this.normalVolume = normalVolume;
    }

    public void setBgmVolume(float bgmVolume) {
        this.bgmVolume = bgmVolume;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.video_capture_dialog_animation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ScreenUtils.getScreenWidth(getContext());
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_edit_music_layout);
        bgmSelectedContainer = findViewById(R.id.bgm_selected_container_ll);
        cutMusicContainer = findViewById(R.id.cut_music_container_ll);
        // Measures with unspecified specs; the height actually used is read after the first layout
        // pass below.
        cutMusicContainer.measure(0, 0);
        cutMusicContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cutContainerHeight = cutMusicContainer.getMeasuredHeight();
                // Removed after the first call so that later layouts do not push the panel back
                // off screen while it is open.
                cutMusicContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Parks the panel one full height below its place and hides it, which is the start
                // point showCutMusicPanel animates from.
                cutMusicContainer.setTranslationY(cutContainerHeight);
                cutMusicContainer.setVisibility(View.GONE);
            }
        });

        cutMusicView = findViewById(R.id.cut_music_cmv);
        cutMusicView.setOnMusicSliderSlideListener(new CutMusicView.OnMusicSliderSlideListener() {
            @Override
            public void onSlide(int startTime) {
                Logger.debug("onSlide===" + startTime);
                // Writes the slider position into the selected track and reports it at once;
                // cancelling the cut panel later restores it from musicDuration.
                if (selectedMusic != null) {
                    selectedMusic.startTime = startTime;
                }
                if (EditMusicDialog.this.listener != null) {
                    EditMusicDialog.this.listener.onStartTimeChanged(startTime);
                }
            }
        });

        findViewById(R.id.cut_music_close_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                hideCutMusicPanel(false);
            }
        });

        findViewById(R.id.cut_music_confirm_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                hideCutMusicPanel(true);
            }
        });

        findViewById(R.id.bgm_selected_close_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // This close button still reports the volumes and the selection before resetting,
                // through applyAndDismiss.
                applyAndDismiss();
            }
        });

        findViewById(R.id.bgm_selected_confirm_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (EditMusicDialog.this.listener != null) {
                    // Confirms without calling reset(), so the selection stays in place for the
                    // next time the dialog is shown.
                    EditMusicDialog.this.listener.onMusicApplied(selectedMusic, false);
                }
                dismiss();
            }
        });

        normalVoiceSeekBar = (SeekBar) findViewById(R.id.dialog_normal_voice_seek_bar);
        bgmVoiceSeekBar = (SeekBar) findViewById(R.id.dialog_bgm_voice_seek_bar);
        LinearLayout musicLayout = (LinearLayout) findViewById(R.id.dialog_layout_music_library_ll);
        musicLayout.setOnClickListener(this);

        musicRecyclerView = (RecyclerView) findViewById(R.id.dialog_layout_music_recycler_view);
        layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        musicRecyclerView.setLayoutManager(layoutManager);
        // No item animator, so notifyItemChanged on the selected item redraws it without the
        // default change fade.
        musicRecyclerView.setItemAnimator(null);
        musicAdapter = new HotMusicAdapter(activity);
        musicAdapter.setCropVisible(true);
        musicAdapter.setItemClickListener(this);
        musicRecyclerView.setAdapter(musicAdapter);

        // Starts with the background-music bar disabled at 0 until a track is applied.
        setBgmEnabled(false);
    }

    private void applyAndDismiss() {
        if (listener != null) {
            // Both volumes and the selection are sent before reset(), which clears selectedMusic
            // and zeroes the bar.
            listener.onVolumeChanged(bgmVolume);
            listener.onOriginalVolumeChanged(normalVolume);
        }
        if (listener != null) {
            listener.onMusicSelected(selectedMusic);
        }
        reset();
        dismiss();
    }

    public void setBgmProgress(float progress) {
        // Ignored while the bar is disabled, so no volume appears when no track is applied.
        // Example: 0.35 becomes 35.
        if (bgmVoiceSeekBar.isEnabled()) {
            bgmVoiceSeekBar.setProgress((int) (progress * 100));
        }
    }


    public void setNormalProgress(float progress) {
        normalVoiceSeekBar.setProgress((int) (progress * 100));
    }

    private void showCutMusicPanel() {
        setCanceledOnTouchOutside(false);

        // 使用 ObjectAnimator 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(cutMusicContainer, "translationY",
                cutContainerHeight, 0f);

        // 使用 AnimatorSet 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400); // 动画持续时间
        animatorSet.play(animator);

        // 添加插值器
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // 添加动画监听器
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The list panel is hidden only once the cut panel fully covers it, and the player
                // listener is attached for the time spent cutting.
                bgmSelectedContainer.setVisibility(View.GONE);
                registerPlayerListener();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });

        // 开始动画
        cutMusicContainer.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    private boolean playerRegistered;

    private void registerPlayerListener() {
        // The flag keeps the listener from being added twice when the panel is opened more than
        // once.
        if (!playerRegistered) {
            playerRegistered = true;
            PlayerManager.getInstance().addListener(playerListener);
        }
    }

    public void unregisterPlayerListener() {
        if (playerRegistered) {
            playerRegistered = false;
            PlayerManager.getInstance().removeListener(playerListener);
        }

    }

    private final PlayerManager.PlayerListener playerListener = new PlayerManager.PlayerListener() {
    };

    private void hideCutMusicPanel(boolean confirm) {
        // The list panel is made visible before this slide-out starts, so it is already in place
        // under the cut panel as that panel leaves.
        ObjectAnimator animator = ObjectAnimator.ofFloat(cutMusicContainer, "translationY",
                0f, cutContainerHeight);

        // 使用 AnimatorSet 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200); // 动画持续时间
        animatorSet.play(animator);
        // 添加插值器
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // 添加动画监听器
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The player listener is detached as soon as the slide-out begins.
                unregisterPlayerListener();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                setCanceledOnTouchOutside(false);
                cutMusicContainer.setVisibility(View.GONE);

                // Cancel restores the start time taken when the panel opened and notifies only if
                // the time changed. Example: opened at 10000, slid to 25000, then closed:
                // startTime goes back to 10000 and onStartTimeChanged(10000) fires; confirm would
                // keep 25000.
                if (!confirm) {
                    //取消裁剪
                    if (selectedMusic != null &&
                            selectedMusic.startTime != musicDuration) {
                        selectedMusic.startTime = musicDuration;
                        if (listener != null) {
                            listener.onStartTimeChanged(musicDuration);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });

        // 开始动画
        bgmSelectedContainer.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    private void setBgmEnabled(boolean enable) {
        bgmVoiceSeekBar.setEnabled(enable);
        if (!enable) {
            // Disabling drops the bar to 0 without telling the listener. Example: at 40 the flag
            // turns false, setProgress(0) fires once, and that callback sets the flag back and
            // returns. At 0 no callback comes and the flag stays true.
            bgmProgressSuppressed = bgmVoiceSeekBar.getProgress() == 0;
            bgmVoiceSeekBar.setProgress(0);
        } else {
            // Enabling restores the bar from bgmVolume and does report it; for example 0.6 gives
            // 60 and onVolumeChanged(0.6).
            bgmVoiceSeekBar.setProgress((int) (bgmVolume * 100));
        }
    }

    public void setNormalVoiceEnabled(boolean enable) {
        if (normalVoiceSeekBar != null) {
            normalVoiceSeekBar.setEnabled(enable);
        }
    }


    private void initMusicList() {
        addNoMusicItem();
        musicAdapter.setMusicList(musicList);
        musicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //滑动停止后，若选中项可见则刷新该项
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleScrollPosition = layoutManager.findFirstVisibleItemPosition();
                    int rightVisibleScrollPosition = layoutManager.findLastVisibleItemPosition();
                    // Index 0, the no-music entry, is never refreshed here.
                    if (selectedIndex >= 1 && selectedIndex >= firstVisibleScrollPosition && selectedIndex <= rightVisibleScrollPosition) {
                        musicAdapter.notifyItemChanged(selectedIndex);
                    }
                }
            }
        });
    }


    /**
     * Read as "report changes": a false value makes the next bar callback skip once and set it
     * back to true. Only setBgmEnabled sets it false.
     */
    private boolean bgmProgressSuppressed = true;

    private void initSeekBars() {
        bgmVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!bgmProgressSuppressed) {
                    bgmProgressSuppressed = true;
                    return;
                }
                if (listener != null) {
                    listener.onVolumeChanged(progress / 100f);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A user drag always sets the flag, so every move during it is reported.
                bgmProgressSuppressed = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        normalVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Reports the bar as a fraction, so 75 becomes 0.75.
                    listener.onOriginalVolumeChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    public void setMusicList(List<MusicInfo> musicList) {
        this.musicList.clear();
        addNoMusicItem();
        // The given tracks go after the no-music entry at index 0.
        this.musicList.addAll(1, musicList);
        // Example: 8 tracks make 9 entries, an offset of 2, not full; 10 tracks make 11 entries,
        // an offset of 0, full.
        noMusicOffset = 11 - this.musicList.size();
        if (this.musicList.size() >= 11) {
            musicListFull = true;
        }
        musicAdapter.notifyDataSetChanged();
    }

    private void addNoMusicItem() {
        MusicInfo noMusic = new MusicInfo();
        noMusic.name = activity.getString(R.string.no_music);
        // The type marker that onItemClick and applyMusic check for.
        noMusic.type = "no_music";
        // The cover field holds the drawable resource id as text.
        noMusic.cover = R.drawable.icon_record_nothing + "";
        musicList.add(noMusic);
    }

    public void reset() {
        // Clears the selection and silently disables the bar; the list and the download listener
        // are left as they are.
        selectedIndex = -1;
        selectedMusic = null;
        musicDuration = 0;
        setBgmEnabled(false);
        if (musicAdapter != null) {
            musicAdapter.setSelectedPosition(selectedIndex);
        }

    }

    private boolean bgmRegistered;
    public void unregisterBgmListener() {
        if (bgmRegistered) {
            bgmRegistered = false;
            MusicDownloadManager.getInstance().removeCallback(bgmListener);
        }
    }

    /**
     * Guarded like the player listener so that repeated calls add the callback only once; it pairs
     * with unregisterBgmListener.
     */
    public void registerBgmListener() {
        if (!bgmRegistered) {
            bgmRegistered = true;
            MusicDownloadManager.getInstance().addCallback(bgmListener);
        }
    }

    private final BgmManager.BgmListener bgmListener = new BgmManager.BgmListener() {
        @Override
        public void onBgmList(ArrayList<com.tencent.qcloud.ugckit.module.effect.bgm.BgmInfo> bgmInfoList) {
            Logger.debug("onBgmList==" + bgmInfoList);
        }

        @Override
        public void onBgmDownloadSuccess(int position, String message) {
            // Callbacks that arrive while the dialog is hidden are dropped.
            if (!isShowing()) {
                return;
            }
            ExecutorHelper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Applies the track only if the finished download still matches the selected
                    // index, so a download that ends after the user tapped another entry changes
                    // nothing.
                    if (selectedIndex == position && musicAdapter != null) {
                        setBgmEnabled(true);
                        musicAdapter.updateSelected(position);
                        if (listener != null) {
                            listener.onMusicApplied(selectedMusic, true);
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(int position, int progress) {

        }

        @Override
        public void onDownloadFail(int position, String message) {
            if (!isShowing()) {
                return;
            }
            ExecutorHelper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (selectedIndex == position && musicAdapter != null && isShowing()) {
                        // Recording the failure makes the next tap on this entry go through the
                        // select path again, which starts the download again.
                        failedIndex = position;
                        musicAdapter.setDownloadFailed(position);
                    }
                }
            });

        }
    };


    public void setMusicCallback(HotMusicDialog.MusicSelectListener listener) {
        this.listener = listener;
    }

    public void scrollToSelectedMusic() {
        if (musicAdapter != null) {
            // Skips -1 and any index past the end of the list.
            if (selectedIndex != -1 && musicList.size() > selectedIndex) {
                musicRecyclerView.scrollToPosition(selectedIndex);
                musicAdapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    public void selectMusicById(String id) {
        // For the same track it only re-enables the bar and scrolls to it; an id that is not in
        // the list leaves the selection unchanged.
        if (selectedMusic != null && selectedMusic.id.equals(id)) {
            setBgmEnabled(true);
            scrollToSelectedMusic();
            return;
        }
        if (musicList != null && musicList.size() > 0) {
            int count = musicList.size();
            for (int i = 0; i < count; i++) {
                MusicInfo info = musicList.get(i);
                if (id.equals(info.id)) {
                    selectedIndex = i;
                    selectedMusic = info;
                    musicAdapter.setSelectedPosition(i);
                    scrollToSelectedMusic();
                    setBgmEnabled(true);
                    break;
                }
            }
        }
    }

    public void selectMusic(MusicInfo musicInfo) {
        if (musicList != null && musicList.size() > 0) {
            int count = musicList.size();
            boolean found = false;
            for (int i = 0; i < count; i++) {
                MusicInfo info = musicList.get(i);
                if (musicInfo.id.equals(info.id)) {
                    found = true;
                    selectedIndex = i;
                    selectedMusic = info;
                    musicAdapter.setSelectedPosition(i);
                    scrollToSelectedMusic();
                    break;
                }
            }
            if (!found) {
                // For an unknown track when the list is full, the first time (offset 0) removes
                // the last entry and sets the offset to -1; later times remove entry 1. An offset
                // above 0 removes nothing.
                if (musicListFull) {
                    if (noMusicOffset == 0) {
                        noMusicOffset = -1;
                        musicAdapter.removeMusic(musicList.size() - 1);

                    } else if (noMusicOffset == -1) {
                        musicAdapter.removeMusic(1);
                    }
                }
                // selectedIndex becomes 1, the slot after the no-music entry, and the track's
                // current start time is kept for a cut-panel cancel.
                selectedIndex = 1;
                musicListFull = true;
                selectedMusic = musicInfo;
                musicDuration = (int) musicInfo.startTime;
                musicAdapter.insertMusic(musicInfo);
            }
            setBgmEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // While animating is set, clicks are only tracked and not acted on.
        if (animating) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.dialog_layout_music_library_ll) {
            if (listener != null) {
                String musicPath = null;
                // Sends the selected entry's id, or null when nothing or only the no-music entry
                // is selected, then closes the same way as the close button.
                if (selectedIndex >= 1 && musicList != null && musicList.size() > selectedIndex) {
                    MusicInfo info = musicList.get(selectedIndex);
                    musicPath = info.id;
                }
                listener.onMusicPathSelected(musicPath);
            }
            applyAndDismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (musicRecyclerView == null || musicAdapter == null) {
            return;
        }

        if (animating) {
            return;
        }

        // Tapping the selected item again opens the cut panel instead of re-applying it, unless
        // its download failed. This check runs before the bounds check.
        if (selectedIndex == position && failedIndex != position) {
            showCutMusicPage(position);
            return;
        }

        // The bounds are checked only after the re-tap check above.
        if (musicList == null || musicList.size() <= 0
                || musicList.size() <= position || position < 0) {
            return;
        }
        selectedIndex = position;
        // A new tap clears any earlier failure mark.
        failedIndex = -1;
        MusicInfo musicInfo = musicList.get(position);
        if (musicInfo != null) {
            if ("no_music".equals(musicInfo.type)) {
                selectedMusic = null;
                setBgmEnabled(false);
                // indexOfMusic(null) returns 0, the no-music entry.
                musicAdapter.setSelectedPosition(indexOfMusic((MusicInfo) null));
            } else {
                // Marks the entry as downloading before applyMusic checks whether a file is
                // already present.
                musicAdapter.setDownloading(position);
            }
        }
        applyMusic(musicInfo, position, true);
    }

    private void showCutMusicPage(int position) {
        // Only a real track that the adapter also shows as selected can open the cut panel; any
        // other case just logs.
        if (position > 0 && musicAdapter.getSelectedPosition() == position
        ) {
            if (musicList != null && musicList.size() > position) {
                MusicInfo info = musicList.get(position);
                int timeOfPlay = (int) info.startTime;
                if (info.duration == 0) {
                    // Fills in a missing duration from the display text.
                    info.duration = parseDurationMillis(info.durationText);
                }
                // Takes the current start as the value that a cancel restores.
                musicDuration = (int) info.startTime;
                info.endTime = info.duration;
                // The slider spans the full duration and starts at the current start time.
                cutMusicView.setMusicInfo(null, null, info.duration, timeOfPlay);
                showCutMusicPanel();
                return;
            }

        }
        Log.e("dev", "showCutMusicPage false");
    }

    private long parseDurationMillis(String durationStr) {
        // Empty text, or text without a colon, gives 0.
        if (TextUtils.isEmpty(durationStr) || !durationStr.contains(":")) {
            return 0;
        }
        // Needs three colon-separated integers: fewer throw ArrayIndexOutOfBoundsException and
        // non-numbers throw NumberFormatException. The fields are weighted 3600, 60 and 1 and the
        // sum is multiplied by 1000. Example: "0:1:5" gives 60 + 5 = 65, returned as 65000.
        String[] split = durationStr.split(":");
        int minute = Integer.parseInt(split[0]);
        int second = Integer.parseInt(split[1]);
        int millisecond = Integer.parseInt(split[2]);
        millisecond += 3600 * minute + 60 * second;
        return (long) millisecond * 1000;
    }

    private void applyMusic(MusicInfo musicInfo, int position, boolean doSelect) {
        if (musicInfo == null) {
            return;
        }

        // The no-music entry is reported as a null track being applied.
        if ("no_music".equals(musicInfo.type)) {
            if (listener != null) {
                listener.onMusicApplied(null, true);
            }
            return;
        }

        selectedMusic = musicInfo;

        if (doSelect) {
            // Without a local folder and a file name there is no file to check and nothing is
            // downloaded, so the method returns quietly.
            if (TextUtils.isEmpty(musicInfo.localDir) || TextUtils.isEmpty(selectedMusic.fileName)) {
                return;
            }

            String musicFilePath = selectedMusic.localDir + File.separator + selectedMusic.fileName;
            selectedMusic.localPath = musicFilePath;
            File musicFile = new File(musicFilePath);
            // A file that exists and is not empty is applied at once; anything else, including a
            // zero-length file, is downloaded again.
            if (musicFile.exists() && musicFile.length() > 0) {                 //音乐已经下载成功
                musicInfo.status = 3;

                //音乐已经下载成功
                setBgmEnabled(true);
                musicAdapter.updateSelected(indexOfMusic(selectedMusic));
                if (listener != null) {
                    listener.onMusicApplied(selectedMusic, true);
                }
            } else {
                downloadMusic(selectedMusic, position);
            }

        } else {
            musicInfo.status = 3;
            setBgmEnabled(true);
            musicAdapter.updateSelected(indexOfMusic(selectedMusic));
        }
    }

    private void downloadMusic(MusicInfo musicInfo, int position) {
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.url)) {
            return;
        }
        // The position is sent with the request so that bgmListener can compare it with
        // selectedIndex.
        MusicDownloadManager.getInstance().download(musicInfo.fileName, musicInfo.localDir, musicInfo.url, position);
    }

    private int indexOfMusic(MusicInfo info) {
        // Null or an empty id maps to 0, the no-music slot; an id that is not in the list gives
        // -1.
        if (info == null || TextUtils.isEmpty(info.id)) {
            return 0;
        }

        for (int i = 0; i < musicList.size(); i++) {
            MusicInfo musicInfo = musicList.get(i);
            if (info.id.equals(musicInfo.id)) {
                return i;
            }
        }
        return -1;
    }
}
