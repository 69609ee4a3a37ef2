/*
 * Drives the camera recording screen by wiring the shared RecordManager, RecordConfig and
 * music-controller singletons to the widgets inherited from AbsVideoRecordLayout. It turns button,
 * countdown, category and dialog events into record, pause, music and finish calls. Construction
 * runs setup, which starts the recorder and camera, forces a fixed set of config values, restores
 * the saved speed, countdown, duration and camera choices, and attaches the listeners. The host
 * calls onResume to start the preview, onStop when the page goes away, and release to free the
 * recorder; several callbacks check isReleased and return early after release. finishRecord stops
 * the recorder on a background executor and posts the result back to the main thread.
 */
package com.tencent.qcloud.ugckit.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.BaseApplication;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.RecordHelper;
import com.tencent.qcloud.ugckit.custom.beauty.BeautyController;
import com.tencent.qcloud.ugckit.custom.filter.FilterController;
import com.tencent.qcloud.ugckit.custom.music.HotMusicDialog;
import com.tencent.qcloud.ugckit.custom.music.MusicDownloadManager;
import com.tencent.qcloud.ugckit.custom.record.AbsVideoRecordLayout;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo;
import com.tencent.qcloud.ugckit.module.picker.data.VideoFileLoader;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;
import com.tencent.qcloud.ugckit.module.record.RecordConfig;
import com.tencent.qcloud.ugckit.module.record.RecordEventHub;
import com.tencent.qcloud.ugckit.module.record.RecordFrameListener;
import com.tencent.qcloud.ugckit.module.record.RecordManager;
import com.tencent.qcloud.ugckit.module.record.RecordMusicController;
import com.tencent.qcloud.ugckit.module.record.ScrollFilterView;
import com.tencent.qcloud.ugckit.module.record.callbacks.RecordPageCallbacks;
import com.tencent.qcloud.ugckit.module.StateController;
import com.tencent.qcloud.ugckit.utils.PreferenceHelper;
import com.tencent.qcloud.ugckit.utils.RecordStateManager;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCPartsManager;
import com.tencent.ugc.TXUGCRecord;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as its own swipe-filter and focus listener: setup registers this instance with the scroll
 * filter view and with RecordManager, and release clears the focus listener.
 */
public class KitVideoRecord extends AbsVideoRecordLayout implements ScrollFilterView.OnRecordFilterListener, RecordManager.FocusListener {
    /**
     * Index of the duration category, read from the saved preference with a default of 1; setup
     * maps 1 to a 15 s limit and any other value to 60 s.
     */
    private int recordDuration = 1;
    /**
     * Saved speed and countdown switches, loaded by loadPreferences and passed through the
     * overriding setters at the end of setup.
     */
    private boolean speedEnabled2;
    private boolean countdownEnabled2;
    private FragmentActivity activity;
    private BeautyController beautifulHandle;
    private FilterController filterHandle;
    private RecordHelper recordHelper;
    private Disposable disposable;
    private Disposable loadingDisposable;
    // 记录状态，如果已经销毁的话，则需要注意部分逻辑需要提前终止
    private boolean isReleased;
    /**
     * Gets onStart when finishRecord begins and onCancel when stopping the recorder fails; release
     * sets it to null.
     */
    private RecordStateListener loadingListener;
    /**
     * Keeps finishRecord from running twice while a stop is in flight; it is reset only when
     * stopping fails.
     */
    private boolean isFinishing;
    private RecordActionListener actionListener;

    public KitVideoRecord(Context context) {
        this(context, null);
    }

    public KitVideoRecord(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KitVideoRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Holds -1 only until setup copies RecordConfig.quality into it, after forcing that value to
     * 1, so after construction it reads 1.
     */
    private int recommendQuality = -1;

    public int getRecommendQuality() {
        return recommendQuality;
    }

    private void setup(Context context) {
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException;
        // the activity hosts the filter, beauty and music dialogs and the camera preference.
        activity = (FragmentActivity) context;
        RecordManager.getInstance().init();
        // Preferences are loaded before any view is configured because recordDuration,
        // speedEnabled2 and countdownEnabled2 are read further down in this method.
        loadPreferences();
        RecordManager.getInstance().setProgressListener(new RecordManager.ProgressListener() {
            @Override
            public void onProgressChanged(long currentProgress) {
                // Each progress tick moves the inherited progress display and then redraws the
                // progress view.
                updateProgress(currentProgress);
                getRecordProgressView().refresh();
            }

            @Override
            public void onDurationChecked(long currentDuration) {
                // Both sides are compared in seconds. With minDuration 3000 and currentDuration
                // 2999 this is 2.999 >= 3.0, which is false, so the next button stays hidden. At
                // 3000 it turns true.
                boolean bFinish = ((currentDuration / 1000f) >= RecordConfig.getInstance().minDuration * 1f / 1000f);
                setNextVisible(bFinish);
            }
        });
        // The camera is set up before getRecord is read below, since RecordHelper wraps that
        // recorder instance.
        RecordManager.getInstance().initCamera(context, true);
        RecordManager.getInstance().setFocusListener(this);
        RecordStateManager.getInstance().start();

        getScrollFilterView().setOnRecordFilterListener(this);

        // These assignments overwrite whatever the shared config held: beauty is turned off with a
        // fresh parameter object, quality and resolution are both set to 1, and white balance is
        // set to 6500.
        RecordConfig recordConfig = RecordConfig.getInstance();
        recordConfig.beautyProcessor = new com.tencent.liteav.beauty.BeautyParams();
        recordConfig.beautyEnabled = false;
        recordConfig.quality = 1;
        recordConfig.resolution = 1;
        recordConfig.whiteBalance = 6500;

        // The camera side comes from the saved preference and defaults to the front camera.
        // setFrontCamera writes it straight back and also updates the manager's config.
        boolean mFrontCamera = (boolean) PreferenceHelper.getInstance(activity).get("user_front_camera", true);
        recordConfig.frontCamera = mFrontCamera;
        setFrontCamera(mFrontCamera);
        recommendQuality = recordConfig.quality;
        // The config is applied only after every field above is set. The beauty processor is also
        // handed to the manager separately.
        RecordManager.getInstance().applyConfig(recordConfig);
        RecordManager.getInstance().setBeautyProcessor(recordConfig.beautyProcessor);

        TXUGCRecord record = RecordManager.getInstance().getRecord();
        recordHelper = new RecordHelper(record);
        // Frame callbacks report a filter position, which keeps the swipe filter view's index in
        // step with the renderer.
        recordHelper.setFrameListener(new RecordFrameListener() {
            @Override
            public void onFrame(Bitmap bitmap, int position) {
                getScrollFilterView().setFilterIndex(position);
            }
        });

        // region 滤镜／美颜
        filterHandle = new FilterController(activity, new FilterController.FilterListener() {
            @Override
            public void onFilterSelected(int position) {
            }

            @Override
            public void onDismiss() {
                KitVideoRecord.this.setRecordControlsVisible(true);
            }
        });
        filterHandle.setRenderer(recordHelper);
        getScrollFilterView().setFilerHandle(filterHandle);
        // The filter panel starts hidden; restoreFilterState shows it later.
        filterHandle.hide();
        beautifulHandle = new BeautyController(activity, new FilterController.FilterListener() {
            @Override
            public void onFilterSelected(int position) {
            }

            @Override
            public void onDismiss() {
                KitVideoRecord.this.setRecordControlsVisible(true);
            }

        });
        beautifulHandle.setBeautyManager(recordHelper);
        // endregion

        setupRecordActionListener();
        setupCountDownListener();
        // The action view first gets the config's current maxDuration. setRecordDuration below
        // then overwrites it with 15 s or 60 s.
        getRecordActionView().setMaxDuration(RecordConfig.getInstance().maxDuration);
        setupCategoryView();
        setupMusicDialog();
        getCategoryView().setCurrentItem(recordDuration);
        // With the default index 1 the limit is 15 * 1000 = 15000 ms. Any other saved index gives
        // 60000 ms.
        if (recordDuration == 1) {
            setRecordDuration(15 * 1000);
        } else {
            setRecordDuration(60 * 1000);
        }
        loadFirstVideoThumbnail();
        // Passing the loaded values through the overriding setters also writes them back to
        // preferences.
        setSpeedEnabled(speedEnabled2);
        setCountdownEnabled(countdownEnabled2);
    }

    private void setupCategoryView() {// 动态切换录制时长15s,60s
        // Index 0 picks the 60 s limit and every other index picks 15 s, matching the mapping in
        // setup. The index is saved so the next screen starts on it, and the preview is stopped
        // and restarted on the same view after the change.
        getCategoryView().setCategoryListener(new EntrySelector.EntrySelectListener() {
            @Override
            public void onEntrySelected(EntrySelector target, String text, int index) {
                // Ignores selections that arrive after release, when the recorder has already been
                // freed.
                if (isReleased) {
                    return;
                }
                boolean b15sEnabled = index != 0;
                setRecordDuration(b15sEnabled ? 15 * 1000 : 60 * 1000);// 录制时长
                PreferenceHelper.getInstance(BaseApplication.getInstance()).put("record_video_duration", index);
                RecordManager.getInstance().stopPreview();
                RecordManager.getInstance().startPreview(getRecordVideoView());
            }
        });
    }

    private void setupCountDownListener() {
        // The countdown is started from the action view's onCancel handler. When it finishes it
        // triggers the expanding record animation, and when it is stopped it restores the action
        // view.
        getCountDownView().setCountDownStatusListener(new CountDownView.CountDownStatusListener() {
            @Override
            public void onCountDownFinished() {
                if (isReleased) {
                    return;
                }
                //倒计时结束启动扩张动画开始录制
                getRecordActionView().startExpandAnimation();
            }

            @Override
            public void onCountDownTick(int time) {
            }

            @Override
            public void onCountDownStopped() {
                if (isReleased) {
                    return;
                }
                //还原为初始化状态
                getRecordActionView().setRecordMode(2);
                getRecordActionView().setDrawCancelLine(false);
            }
        });
    }

    public boolean initViews() {
        // Reports whether the action view currently has an active touch.
        return getRecordActionView().isTouchActive();
    }

    public boolean isRecordInProgress() {
        return RecordManager.getInstance().isRecording();
    }

    private void setupRecordActionListener() {// 拍摄视频
        // Maps the action view's three callbacks: onCancel toggles the countdown, onStart begins
        // or resumes a segment, and onStop pauses recording together with music and the event hub.
        getRecordActionView().setListener(new RecordActionView.RecordActionListener() {
            @Override
            public void onCancel() {
                // Taps during the expand animation or while recording do nothing here.
                if (getRecordActionView().isExpanding() || getRecordActionView().isRecording()) {
                    return;
                }
                // A tap during the countdown cancels it and brings back the album, speed,
                // category, action and right-side controls. Otherwise those controls are hidden,
                // the cancel line is drawn and a 3-second countdown starts. In both cases the
                // delete button is hidden.
                if (getCountDownView().isCounting()) {
                    setAlbumVisible(true);
                    getCountDownView().stop();
                    setSpeedVisible(true);
                    setCategoryEnabled(true);
                    setRecordActionEnabled(true);
                    getRightFuncContainerView().setVisibility(VISIBLE);
                } else {
                    setAlbumVisible(false);
                    setCategoryEnabled(false);
                    setRecordActionEnabled(false);
                    setSpeedVisible(false);
                    getRecordActionView().setDrawCancelLine(true);
                    //计时动画开始
                    getCountDownView().start(3);
                    getRightFuncContainerView().setVisibility(GONE);
                }
                getDelView().setVisibility(INVISIBLE);
            }

            @Override
            public void onStop() {
                if (isReleased) return;
                showIdleUI();
                // Pausing rather than stopping keeps the recorded parts, so they remain available
                // to a later onStart or to finishRecord.
                RecordManager.getInstance().pauseRecording();// 暂停录制
                RecordMusicController.getInstance().pauseMusic();// 暂停音乐
                RecordEventHub.getInstance().stop();
            }

            @Override
            public void onStart() {
                if (isReleased) return;
                setCategoryEnabled(true);
                RecordManager recordManager = RecordManager.getInstance();
                int recordState = recordManager.getRecordState();
                // In the idle state the action view is returned to not recording, no segment
                // starts and the action listener is not told.
                if (recordState == RecordManager.STATE_IDLE) {
                    getRecordActionView().stopRecording();//结束录制
                    return;
                }
                TXUGCPartsManager partsManager = recordManager.getPartsManager();
                // A missing parts manager counts as 0 ms recorded. addDuration decides from that
                // total whether another segment may begin; when it refuses, the action view's
                // start flag is cleared instead.
                float duration = partsManager == null ? 0 : partsManager.getDuration();
                getRecordActionView().setCurrDuration(duration);
                boolean bStart = getRecordActionView().addDuration(partsManager != null ? partsManager.getDuration() : 0);
                if (bStart) {// 开始录制视频
                    setRecordingState();
                    // The hub's limit callback pauses recording. The listener is replaced on every
                    // start and cleared in release.
                    RecordEventHub.getInstance().setListener(new RecordEventHub.Listener() {
                        @Override
                        public void onLimitReached() {
                            RecordManager.getInstance().pauseRecording();
                        }
                    });
                    RecordManager.getInstance().resumeRecord();
                    RecordEventHub.getInstance().start();
                } else {
                    getRecordActionView().setStartRecording(false);
                }
                // Told after both a started and a refused segment, but not in the idle case above.
                if (actionListener != null) {
                    actionListener.onRecordStart();
                }
            }
        });
    }

    /**
     * currentMusic is applied again each time the dialog opens. selectedMusic is set again as
     * background music each time the dialog closes.
     */
    private MusicInfo currentMusic;
    private MusicInfo selectedMusic;
    private HotMusicDialog musicDialog;
    /**
     * True while the dialog has changed or replayed music, so that dismissal knows to resume
     * playback.
     */
    private boolean isMusicChanging;

    private void setupMusicDialog() {
        musicDialog = new HotMusicDialog(activity);
        // onMusicPathSelected only forwards the path to the host's music listener, with -1 as the
        // first argument.
        musicDialog.setSelectListener(new HotMusicDialog.MusicSelectListener() {
            @Override
            public void onMusicPathSelected(String path) {// 记录选择的音乐文件路径
                if (musicChooseListener != null) {
                    musicChooseListener.onChooseMusic(-1, path);
                }
            }

            @Override
            public void onMusicSelected(MusicInfo musicInfo) {
            }

            @Override
            public void onMusicApplied(MusicInfo musicInfo, boolean confirm) {
                // A non-null choice marks the music as changing, so dismissal resumes playback. A
                // confirmed choice is set as background music and played. An unconfirmed one also
                // becomes selectedMusic, renames the music button and plays.
                if (musicInfo != null) {
                    isMusicChanging = true;
                    if (confirm) {
                        applyMusicInfo(musicInfo);// 应用bgm
                    } else {
                        setRecordMusicInfo(musicInfo);//添加音乐
                        RecordMusicController.getInstance().playMusic();//播放音乐
                    }
                } else {
                    // A null unconfirmed choice clears selectedMusic, resets the label and removes
                    // the music. A null confirmed choice resumes playback only if currentMusic is
                    // set.
                    if (!confirm) {// 不使用音乐
                        selectedMusic = null;
                        setMusicName(getResources().getString(R.string.record_video_select_music));
                        RecordMusicController.getInstance().removeMusic();// 移除混音文件
                    } else {
                        if (currentMusic != null) {
                            RecordMusicController.getInstance().resumeMusic();
                        }
                    }
                    isMusicChanging = false;
                }
                // Runs in every branch, so a null choice also clears currentMusic and the next
                // onShow applies nothing.
                currentMusic = musicInfo;
            }

            @Override
            public void onVolumeChanged(float volume) {
            }


            @Override
            public void onOriginalVolumeChanged(float volume) {
            }

            @Override
            public void onStartTimeChanged(long time) {
            }
        });
        musicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss the download listener is dropped and music resumes if a change was in
                // progress. selectedMusic is then set again as background music, and the length
                // returned by setBGM is stored as its duration.
                musicDialog.unregisterDownloadListener();
                if (isMusicChanging) {
                    isMusicChanging = false;
                    RecordMusicController.getInstance().resumeMusic();
                }
                if (selectedMusic != null) {
                    TXUGCRecord instance = RecordManager.getInstance().getRecord();
                    if (instance != null) {
                        long duration = instance.setBGM(selectedMusic.path);// 设置bgm混音，混合时间
                        selectedMusic.duration = (int) duration;
                    }
                    RecordMusicController.getInstance().setMusic(selectedMusic);
                }
                setRecordControlsVisible(true);
            }
        });
        musicDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Reopening the dialog plays currentMusic again and scrolls the list to it.
                if (currentMusic != null) {
                    isMusicChanging = true;
                    applyMusicInfo(currentMusic);// 设置bgm
                    musicDialog.scrollToSelected();
                }
            }
        });
    }

    private void loadPreferences() {
        // The casts assume the stored values are a boolean, a boolean and an int, matching what
        // the setters and the category listener write.
        speedEnabled2 = (boolean) PreferenceHelper.getInstance(BaseApplication.getInstance()).get("record_video_speed",
                false);
        countdownEnabled2 = (boolean) PreferenceHelper.getInstance(BaseApplication.getInstance()).get("record_video_countdown",
                false);
        recordDuration = (int) PreferenceHelper.getInstance(BaseApplication.getInstance()).get("record_video_duration", 1);
    }

    @Override
    public void setSpeedEnabled(boolean enabled) {
        // Each toggle is saved as it changes, so loadPreferences restores it next time.
        super.setSpeedEnabled(enabled);
        PreferenceHelper.getInstance(BaseApplication.getInstance()).put("record_video_speed", enabled);
    }

    @Override
    public void setCountdownEnabled(boolean enabled) {
        super.setCountdownEnabled(enabled);
        PreferenceHelper.getInstance(BaseApplication.getInstance()).put("record_video_countdown", enabled);
    }

    private void loadFirstVideoThumbnail() {
        // Loads the device video list on an IO thread. Back on the main thread it shows the first
        // entry's frame in the album thumbnail with a centre crop and 6 dp rounded corners. The
        // Disposable is kept so release can cancel the load.
        disposable = io.reactivex.Single.fromCallable(new Callable<ArrayList<TCVideoFileInfo>>() {
            @Override
            public ArrayList<TCVideoFileInfo> call() throws Exception {
                return VideoFileLoader.getInstance
                        (getContext().getApplicationContext()).loadVideos();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<TCVideoFileInfo>>() {
            @Override
            public void accept(ArrayList<TCVideoFileInfo> tcVideoFileInfos) throws Exception {
                // An empty list leaves the thumbnail unchanged. Disk caching is off, so the frame
                // is decoded again on each load.
                if (tcVideoFileInfos.size() > 0) {
                    RequestOptions requestOptions = RequestOptions.frameOf(0L).set(VideoDecoder.FRAME_OPTION, 3)
                            .transform(new CenterCrop(), new RoundedCorners(UiUtils.dipToPx(getContext(), 6.0F)))
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(getContext()).load(tcVideoFileInfos.get(0).getFilePath()).apply(requestOptions)
                            .into(getThumbIv()
                            );
                }
            }
        }, new Consumer<Throwable>() {
            // Load failures are consumed here and leave the thumbnail unchanged; without an error
            // consumer RxJava would send the error to its global handler.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }


    private void applyMusicInfo(MusicInfo musicInfo) {
        // Sets the file as background music when a recorder exists and stores the returned length
        // in musicInfo.duration, then hands the track to the music controller and starts playback.
        // Unlike setRecordMusicInfo, it leaves selectedMusic and the music name alone.
        TXUGCRecord instance = RecordManager.getInstance().getRecord();
        if (instance != null) {
            long duration = instance.setBGM(musicInfo.path);
            musicInfo.duration = (int) duration;
        }
        RecordMusicController.getInstance().setMusic(musicInfo);
        RecordMusicController.getInstance().playMusic();// 播放音乐
    }

    private RecordPageCallbacks.BackListener recordBackListener;

    public void setOnRecordBackListener(RecordPageCallbacks.BackListener listener) {
        recordBackListener = listener;
    }

    @Override
    public void setFrontCamera(boolean isFrontCamera) {
        super.setFrontCamera(isFrontCamera);
        // The manager's config is updated only when it exists; the preference is written in every
        // case and is read back in setup.
        RecordConfig config = RecordManager.getInstance().getConfig();
        if (config != null) {
            config.frontCamera = isFrontCamera;
        }
        PreferenceHelper.getInstance(activity).put("user_front_camera", isFrontCamera);
    }

    private void setRecordDuration(int duration) {
        // Both views get the same millisecond limit, for example 15000, so the progress bar and
        // the record button agree on when recording ends.
        RecordConfig.getInstance().maxDuration = duration;
        getRecordProgressView().setMaxDuration(RecordConfig.getInstance().maxDuration);
        getRecordActionView().setMaxDuration(RecordConfig.getInstance().maxDuration);
    }

    public void restoreBeautyState() {
        // The record controls stay hidden while the beauty panel is shown; the controller's
        // onDismiss brings them back.
        setRecordControlsVisible(false);
        beautifulHandle.show();
    }

    public FilterController getFilterHandle() {
        return filterHandle;
    }

    public BeautyController getBeautifulHandle() {
        return beautifulHandle;
    }

    public void restoreFilterState() {
        setRecordControlsVisible(false);
        getFilterHandle().show5();
    }

    @Override
    protected void onRecordSpeedChanged(int speed) {
        // The speed is stored in the shared config and applied to the recorder at once.
        RecordConfig.getInstance().recordSpeed = speed;
        RecordManager.getInstance().setRecordSpeed(speed);
    }

    public void resetMaterials() {
        StateController.getInstance().reset();
    }

    private void disposeLoading() {
        // The field is set to null after dispose, so a repeated call does nothing.
        if (loadingDisposable != null) {
            loadingDisposable.dispose();
            loadingDisposable = null;
        }
    }

    public void onResume() {
        // Clears the released flag so the guarded callbacks act again, then restarts the preview
        // on this layout's video view.
        isReleased = false;
        RecordManager.getInstance().startPreview(getRecordVideoView());
    }

    public void onStop() {
        Log.d("KitVideoRecord", "stop");
        // The countdown and the action view are stopped before the preview stops and recording
        // pauses. Recorded parts are not discarded here.
        getCountDownView().stop();
        RecordStateManager.getInstance().stop();
        getRecordActionView().stopRecording();
        setFlashOn(false);
        RecordManager.getInstance().stopPreview();
        RecordManager.getInstance().pauseRecording();
    }

    private boolean isStopped;

    public void release() {
        // isReleased is set first, so callbacks that arrive during teardown return early. The
        // thumbnail load is cancelled, the progress view, recorder and shared config are released,
        // and the listeners this view set on singletons and child views are cleared.
        isReleased = true;
        if (disposable != null) {
            disposable.dispose();
        }
        disposeLoading();
        RecordEventHub.getInstance().setListener(null);
        Log.d("KitVideoRecord", "release");
        getRecordProgressView().release();
        RecordManager.getInstance().release();
        RecordConfig.getInstance().reset();

        getFilterHandle().release();
        getBeautifulHandle().release();
        RecordStateManager.getInstance().setListener(null);
        if (recordHelper != null)
            recordHelper.setFrameListener(null);
        if (musicDialog != null) {
            musicDialog.unregisterDownloadListener();
            musicDialog.setSelectListener(null);
        }
        RecordManager.getInstance().setProgressListener(null);
        RecordManager.getInstance().setFocusListener(null);
        StateController.getInstance().setListener(null);
        loadingListener = null;
        MusicDownloadManager.getInstance().setCallback(null);
        getRecordActionView().setListener(null);
        getCountDownView().setCountDownStatusListener(null);
        // Effect state is reset and released only when it was initialized.
        if (EffectManager.getInstance().isInitialized()) {
            EffectManager.getInstance().reset();
            EffectManager.getInstance().release();
        }
    }

    public void onScreenOrientationChanged() {
        Log.d("KitVideoRecord", "screenOrientationChange");
        // Recording is paused between stopping and restarting the preview, so a segment does not
        // keep running across the orientation change.
        RecordManager.getInstance().stopPreview();
        RecordManager.getInstance().pauseRecording();
        RecordManager.getInstance().startPreview(getRecordVideoView());
    }

    public void handleBackPressed() {
        // Chooses between closing at once through onPrepareDone, handing the back event to the
        // host, or asking with the cancel dialog, depending on the recorder state and the number
        // of recorded parts.
        Log.d("KitVideoRecord", "backPressed");
        RecordManager recordManager = RecordManager.getInstance();
        TXUGCPartsManager mTXPartsManager = recordManager.getPartsManager();
        // Without a parts manager nothing has been recorded, so the page closes at once.
        if (mTXPartsManager == null) {
            if (recordListener != null) {
                recordListener.onPrepareDone();
            }
            return;
        }
        int partsCount = mTXPartsManager.getPartsPathList().size();
        final int state = RecordManager.getInstance().getRecordState();
        // In the paused state, a back listener is told only when parts exist, and without one the
        // cancel dialog is shown. With no parts the page closes through onPrepareDone and no
        // confirmation dialog is shown.
        if (state == RecordManager.STATE_PAUSED) {// 当前状态，暂时停止录制
            if (partsCount > 0) {
                if (recordBackListener != null) {
                    recordBackListener.onBackEvent();
                } else {
                    showCancelDialog();
                }
                return;
            }
            if (recordListener != null) {
                recordListener.onPrepareDone();
            }
            return;
        }
        if (state == RecordManager.STATE_RECORDING) {
            // A running segment is paused before the back handling below, so it does not keep
            // recording behind the prompt.
            RecordManager.getInstance().pauseRecording();
        }
        // With zero parts and no segment being recorded there is nothing to lose, so the page
        // closes without asking. Otherwise the back listener takes priority over the built-in
        // cancel dialog.
        if (partsCount == 0 && state != RecordManager.STATE_RECORDING) {
            if (recordListener != null) {
                recordListener.onPrepareDone();
            }
            return;
        }
        if (recordBackListener != null) {
            recordBackListener.onBackEvent();
        } else {
            showCancelDialog();
        }
    }

    private void showCancelDialog() {
        // The dialog cannot be cancelled with back or by tapping outside it. Confirming discards
        // every part and closes through onPrepareDone, while cancelling only dismisses. Both
        // buttons report the click to the analytics helper.
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(R.string.confirm_cancel_record_content)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RecordManager.getInstance().discardAll();
                        if (recordListener != null) {
                            recordListener.onPrepareDone();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).create().show();
    }

    public void setRecordMusicInfo(MusicInfo musicInfo) {
        // musicInfo must not be null, since it is dereferenced in this log line. It becomes
        // selectedMusic, is set as background music with its duration replaced by the value setBGM
        // returns, is passed to the music controller and names the music button. It does not start
        // playback.
        Log.d("KitVideoRecord", "music name:" + musicInfo.name + ", path:" + musicInfo.path);
        selectedMusic = musicInfo;
        TXUGCRecord instance = RecordManager.getInstance().getRecord();
        if (instance != null) {
            long duration = instance.setBGM(musicInfo.path);
            musicInfo.duration = (int) duration;
            Log.d("KitVideoRecord", "music duration:" + musicInfo.duration);
        }
        RecordMusicController.getInstance().setMusic(musicInfo);
        setMusicName(musicInfo.name);
    }

    public void setConfig(RecordConfig config) {
        RecordManager.getInstance().updateConfig(config);
        // The views read their limits from the RecordConfig singleton, not from the argument.
        getRecordProgressView().setMaxDuration(RecordConfig.getInstance().maxDuration);
        getRecordProgressView().setMinDuration(RecordConfig.getInstance().minDuration);
    }

    private RecordPageCallbacks.PrepareListener recordListener;

    public void setOnRecordListener(RecordPageCallbacks.PrepareListener listener) {
        recordListener = listener;
    }

    private RecordPageCallbacks.MusicListener musicChooseListener;

    public void setOnMusicChooseListener(RecordPageCallbacks.MusicListener listener) {
        musicChooseListener = listener;
    }

    public void setEditVideoFlag(boolean isEdit) {
        RecordConfig.getInstance().editVideo = isEdit;
    }

    @Override
    public void setFocusPoint(float x, float y) {
        TXUGCRecord mTXCameraRecord = RecordManager.getInstance().getRecord();
        // Forwards the focus point to the recorder when one exists; otherwise the call is ignored.
        if (mTXCameraRecord != null) {
            mTXCameraRecord.setFocusPosition(x, y);
        }
    }

    // 删除全部片段并重新初始化录制
    public void deleteAllParts() {
        // Parts are discarded before the layout refresh, so the refresh reads the state after the
        // discard. init runs last, once the views are reset.
        RecordManager.getInstance().discardAll();
        updateProgressLayout();
        getRecordProgressView().reset();
        getRecordActionView().setDisabledAction(false);
        RecordManager.getInstance().init();
    }

    /** Deletes the last recorded part and updates the progress and the controls. */
    public void deleteLastPart() {
        // The manager drops the part before updateProgressLayout reads the parts list, so the
        // duration text and next button match the shortened recording; with no parts left the
        // default controls come back.
        RecordManager.getInstance().deleteLastPart();
        getRecordProgressView().deleteLast();
        updateProgressLayout();
    }

    public void onRecordResume2() {
        isStopped = false;
        getRecordActionView().setDisabledAction(false);
        // Progress drawing is paused while recording resumes and the layout refreshes, then it is
        // resumed.
        getRecordProgressView().pauseProgress();
        RecordManager.getInstance().resumeRecord();
        updateProgressLayout();
        getRecordProgressView().resumeProgress();
    }

    private void updateProgressLayout() {// 更新当前录制状态
        TXUGCPartsManager partsManager = RecordManager.getInstance().getPartsManager();
        // A null parts manager means nothing is recorded, so any music recording is discarded and
        // the start layout is shown.
        if (partsManager == null) {
            discardMusicRecord();
            showDefaultControls();
            return;
        }
        // duration is in milliseconds: 12500 shows as 12 seconds through integer division, and
        // with minDuration 3000 the check 12.5 >= 3.0 shows the next button.
        int duration = partsManager.getDuration();// 获取当前视频录制的时长
        getRecordActionView().setCurrDuration(duration);
        getRecordDurationView().setText(formatDuration((long) duration / 1000));// 设置显示
        boolean bFinish = (duration / 1000f) >= RecordConfig.getInstance().minDuration * 1f / 1000f;// 是否达到一个段落录制标准
        setNextVisible(bFinish);
        int count = RecordManager.getInstance().getPartsManager().getPartsPathList().size();
        Logger.info("updateAllProgressLayout==" + count);
        // An empty parts list also returns to the start layout.
        if (count == 0) {
            discardMusicRecord();
            showDefaultControls();
        }
    }

    private void discardMusicRecord() {// 丢弃音乐
        // The music recording is discarded only while a track is selected.
        if (selectedMusic != null) {
            RecordMusicController.getInstance().discardRecord();
        }
    }


    public void clearMusic() {
        // Clears the dialog's selection and both music fields, resets the label and removes the
        // music from the controller.
        if (musicDialog != null) {
            musicDialog.clearSelection();
        }
        currentMusic = null;
        selectedMusic = null;
        setMusicName(getResources().getString(R.string.record_video_select_music));
        RecordMusicController.getInstance().removeMusic();
    }

    public void applyMusic(String Id, String musicPath, String fileName, String coverPath, String musicName, String author, long duration, String lyric) {
        // Builds a MusicInfo from the host's data, joining directory and file name with the
        // platform separator; for example /music and a.mp3 give /music/a.mp3 on Android. coverPath
        // fills url and the lyric goes into extra. Both music fields point to the new object, the
        // dialog is told about it, and setRecordMusicInfo sets it as background music.
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.path = musicPath + File.separator + fileName;
        musicInfo.id = Id;
        musicInfo.name = musicName;
        musicInfo.artist = author;
        musicInfo.url = coverPath;
        musicInfo.source = "music_rec";
        musicInfo.duration = duration;
        musicInfo.fileName = fileName;
        musicInfo.dirPath = musicPath;
        musicInfo.extra = lyric;
        selectedMusic = musicInfo;
        currentMusic = musicInfo;
        if (musicDialog != null)
            musicDialog.setSelectedMusic(musicInfo);
        setRecordMusicInfo(musicInfo);
    }

    public String getSelectedMusicId() {
        // Returns null when no music is selected.
        if (selectedMusic != null) {
            return selectedMusic.id;
        }
        return null;
    }

    private void showDefaultControls() {
        // The start layout shows album, music and category, enables the action button, and hides
        // the duration text and delete button.
        getAlbumViewLl().setVisibility(VISIBLE);
        getMusicView().setVisibility(VISIBLE);
        setRecordActionEnabled(true);
        getRecordDurationView().setVisibility(INVISIBLE);
        getCategoryView().setVisibility(VISIBLE);
        getDelView().setVisibility(INVISIBLE);
    }

    public void finishRecord() {
        // Ignored while the countdown runs and while a previous finish is pending.
        // loadingListener.onStart fires on the calling thread, stopRecord runs on the shared
        // executor, and the listener calls after that are posted back to the main thread.
        if (getCountDownView().isCounting()) {
            Logger.info("\u6b63\u5728\u5012\u8ba1\u65f6===>");
            return;
        }
        if (isFinishing) {
            return;
        }
        isFinishing = true;
        if (loadingListener != null) {
            loadingListener.onStart();
        }
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 结束失败时允许再次触发
                if (!RecordManager.getInstance().stopRecord()) {
                    isFinishing = false;
                    post(() -> {
                        if (loadingListener != null) {
                            loadingListener.onCancel();
                        }
                    });
                    return;
                }
                // After a successful stop isFinishing stays true, so further calls return early.
                // The completion listener is told only when a last result exists, and it receives
                // that result's video and cover paths.
                final TXRecordCommon.TXRecordResult result = RecordManager.getInstance().getLastResult();
                post(() -> {
                    if (completeListener != null && result != null) {
                        completeListener.onRecordComplete(result.videoPath, result.coverPath);
                    }
                });
            }
        });
    }

    public void setHotMusicList(List<MusicInfo> list) {
        if (musicDialog != null) {
            musicDialog.setMusicList(list);
        }
    }

    /** Told on the main thread when finishRecord has written the video. */
    public interface OnRecordCompleteListener {
        void onRecordComplete(String videoPath, String coverPath);
    }

    private OnRecordCompleteListener completeListener;

    public void setOnRecordCompleteListener(OnRecordCompleteListener listener) {
        completeListener = listener;
    }

    public void setActionListener(RecordActionListener listener) {
        actionListener = listener;
    }

    public void setOnLoadingListener(RecordStateListener listener) {
        loadingListener = listener;
    }

    /**
     * Told from the record button's onStart after a segment start was attempted, whether or not
     * addDuration allowed it.
     */
    public static interface RecordActionListener {
        void onRecordStart();
    }

}
