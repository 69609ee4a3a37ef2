/*
 * Wraps shared editing singletons for one edit session: EffectManager holds the source path and
 * editor, EffectSettings holds the music settings, and PlayerManager drives the preview. The
 * filter and music dialogs are built lazily on first use, and while one is open the host is told
 * to hide its function views until it is dismissed. generate stops the preview, has the editor
 * write to a temporary output path, and handles the result on the main thread by opening the
 * publish activity by class name and then calling the finish listener. release marks the view as
 * done, cancels a running generation and drops every listener, so later generate calls do nothing.
 */
package com.tencent.qcloud.ugckit.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.qcloud.ugckit.custom.editer.AbsVideoEditLayout;
import com.tencent.qcloud.ugckit.custom.editer.FilterApplier;
import com.tencent.qcloud.ugckit.custom.filter.FilterController;
import com.tencent.qcloud.ugckit.custom.music.EditMusicDialog;
import com.tencent.qcloud.ugckit.custom.music.HotMusicDialog;
import com.tencent.qcloud.ugckit.module.PlayerManager;
import com.tencent.qcloud.ugckit.module.editer.EditConfig;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.effect.EffectPreviewer;
import com.tencent.qcloud.ugckit.module.effect.settings.EffectSettings;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;
import com.tencent.qcloud.ugckit.utils.VideoFileChecker;
import com.tencent.qcloud.ugckit.utils.VideoPathHelper;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.io.File;
import java.util.List;

/**
 * The edit screen's view: previews the source video through the shared editor, applies a filter and
 * background music, and generates the edited file, then opens the publish screen.
 */
public class KitVideoEdit extends AbsVideoEditLayout {

    /** What the edit screen shows around this view. */
    public interface OnEditListener {
        void onFunctionVisibleChanged(boolean visible);

        void onFilterChanged(int filterIndex);

        void onMusicLibraryClick(String musicId);

        void onMusicChanged(String coverUrl, String musicName);
    }

    /** Told when the edit is over (generated and handed on, or left with back). */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Started by class name in onGenerated, so an activity with exactly this name must be declared
     * in the app's manifest, or startActivity throws.
     */
    public static final String PUBLISH_ACTIVITY = "com.calvevik.date.main.home.videorecord.publish.PublishVideoActivity";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private EditConfig config = new EditConfig();
    private OnEditListener editListener;
    private OnFinishListener finishListener;
    private RecordStateListener loadingListener;
    private FilterController filterController;
    private EditMusicDialog musicDialog;
    private MusicInfo selectedMusic;
    /**
     * True from the start of generate until the result is handled or cancelGenerate runs; it
     * blocks a second generate and lets a late result be ignored.
     */
    private boolean generating;
    /**
     * Set by release and never cleared, so generate refuses to start afterwards.
     */
    private boolean released;

    public KitVideoEdit(Context context) {
        this(context, null);
    }

    public KitVideoEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KitVideoEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The effect manager is a process-wide singleton, so only the first view created
        // initialises it.
        if (!EffectManager.getInstance().isInitialized()) {
            EffectManager.getInstance().init(context);
        }
    }

    public void setVideoPath(String path) {
        videoPath = path;
        // The same source keeps the cut range set before (by the cut screen).
        if (path != null && !path.equals(EffectManager.getInstance().getVideoPath())) {
            EffectManager.getInstance().setVideoPath(path);
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setConfig(EditConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public EditConfig getConfig() {
        return config;
    }

    public void setOnEditVideoListener(OnEditListener listener) {
        editListener = listener;
    }

    public void setOnVideoEditListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void setOnLoadingListener(RecordStateListener listener) {
        loadingListener = listener;
    }

    /** Back: stops the preview and ends the edit. */
    public void backPressed() {
        PlayerManager.getInstance().stopPlay();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /** Shows the current frame again with the effects set so far and plays from the start. */
    public void refresh() {
        // Restores the source path if the shared manager has none, so the previewer has a video to
        // draw from.
        if (EffectManager.getInstance().getVideoPath() == null && videoPath != null) {
            EffectManager.getInstance().setVideoPath(videoPath);
        }
        EffectPreviewer.getInstance().refresh();
        // restartPlay stops and then starts from 0 ms, so the preview always begins at the start
        // of the video.
        PlayerManager.getInstance().restartPlay();
    }

    public void resumePlay() {
        PlayerManager.getInstance().resumePlay();
    }

    public void pausePlay() {
        PlayerManager.getInstance().pausePlay();
    }

    public void release() {
        released = true;
        // Cancelling first sets generating to false, so a result already posted to the main thread
        // is dropped in onGenerated.
        cancelGenerate();
        PlayerManager.getInstance().stopPlay();
        if (filterController != null) {
            filterController.release();
        }
        if (musicDialog != null) {
            musicDialog.unregisterBgmListener();
            musicDialog.unregisterPlayerListener();
            musicDialog.setMusicCallback(null);
        }
        // Resets the shared music settings so the next edit session does not inherit them.
        EffectSettings.getInstance().reset();
        editListener = null;
        finishListener = null;
        loadingListener = null;
    }

    // region filter
    public void showFilterDialog() {
        // Built once and reused; its listener forwards the picked position to the host and
        // restores the function views when the dialog closes.
        if (filterController == null) {
            filterController = new FilterController(getContext(), new FilterController.FilterListener() {
                @Override
                public void onFilterSelected(int position) {
                    if (editListener != null) {
                        editListener.onFilterChanged(position);
                    }
                }

                @Override
                public void onDismiss() {
                    setFunctionVisible(true);
                }
            });
            filterController.setRenderer(new FilterApplier());
        }
        // Function views are hidden before the dialog shows; onDismiss above turns them back on.
        setFunctionVisible(false);
        filterController.show5();
    }
    // endregion

    // region music
    private EditMusicDialog getMusicDialog() {
        if (musicDialog == null) {
            musicDialog = new EditMusicDialog(getContext());
            musicDialog.setMusicCallback(new HotMusicDialog.MusicSelectListener() {
                @Override
                public void onMusicPathSelected(String localMusicPath) {
                    if (editListener != null) {
                        // The host gets the currently selected music id, not the local path that
                        // was picked.
                        editListener.onMusicLibraryClick(getSelectedMusicId());
                    }
                }

                @Override
                public void onMusicSelected(MusicInfo info) {
                }

                @Override
                public void onMusicApplied(MusicInfo info, boolean autoPlayMusic) {
                    // A null choice or the no-music entry clears the music; any other choice
                    // becomes the edit's music.
                    if (info == null || MusicInfo.TYPE_NO_MUSIC.equals(info.type)) {
                        clearMusic();
                    } else {
                        setMusic(info);
                    }
                }

                @Override
                public void onVolumeChanged(float volume) {
                    // The music volume goes to setVolumeRight, while onOriginalVolumeChanged below
                    // sends the original sound's volume to setVolumeLeft.
                    EffectSettings.getInstance().setVolumeRight(volume);
                }

                @Override
                public void onStartTimeChanged(long spos) {
                    EffectSettings settings = EffectSettings.getInstance();
                    // Moves the segment's start while keeping its length: start 1000 and end 16000
                    // with spos 5000 give end 20000; a negative length is clamped to 0, so the end
                    // becomes spos.
                    long length = settings.getEndTime() - settings.getStartTime();
                    settings.setStartTime(spos);
                    settings.setEndTime(spos + Math.max(0, length));
                }

                @Override
                public void onOriginalVolumeChanged(float volume) {
                    EffectSettings.getInstance().setVolumeLeft(volume);
                }
            });
            // Dismissal by any means restores the function views.
            musicDialog.setOnDismissListener(dialog -> setFunctionVisible(true));
        }
        return musicDialog;
    }

    public void showMusicDialog() {
        EditMusicDialog dialog = getMusicDialog();
        // Registered on every show; only release unregisters it.
        dialog.registerBgmListener();
        setFunctionVisible(false);
        dialog.show();
        dialog.scrollToSelectedMusic();
    }

    public void setHotMusicList(List<MusicInfo> list) {
        if (list != null) {
            getMusicDialog().setMusicList(list);
        }
    }

    /** The music chosen before (e.g. while recording) becomes the edit's music; null does nothing. */
    public void applyMusicInfo(MusicInfo musicInfo) {
        // A music without a path is ignored, just like null.
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.path)) {
            return;
        }
        setMusic(musicInfo);
        // Only an already created dialog is told to mark the selection.
        if (musicDialog != null) {
            musicDialog.selectMusic(musicInfo);
        }
    }

    /** A music from the library: the file is folder + separator + file name. */
    public void applyMusic(String id, String musicPath, String fileName, String coverPath, String musicName, String author, long duration, String lyric) {
        MusicInfo musicInfo = new MusicInfo();
        // With musicPath "/sdcard/music" and fileName "a.mp3" the path is "/sdcard/music/a.mp3",
        // since the separator is "/" on Android.
        musicInfo.path = musicPath + File.separator + fileName;
        musicInfo.id = id;
        musicInfo.name = musicName;
        musicInfo.artist = author;
        // The cover path fills both url and cover, and the lyric is kept in extra.
        musicInfo.url = coverPath;
        musicInfo.cover = coverPath;
        musicInfo.duration = duration;
        musicInfo.fileName = fileName;
        musicInfo.dirPath = musicPath;
        musicInfo.extra = lyric;
        applyMusicInfo(musicInfo);
    }

    public void clearMusic() {
        selectedMusic = null;
        // Clears the music by resetting the shared effect settings.
        EffectSettings.getInstance().reset();
        if (musicDialog != null) {
            musicDialog.reset();
        }
        if (editListener != null) {
            // A null cover and name tell the host to show no music.
            editListener.onMusicChanged(null, null);
        }
    }

    public String getSelectedMusicId() {
        return selectedMusic == null ? null : selectedMusic.id;
    }

    private void setMusic(MusicInfo info) {
        selectedMusic = info;
        EffectSettings.getInstance().applyMusicInfo(info);
        if (editListener != null) {
            // The cover is preferred; when it is empty, the url is sent instead.
            editListener.onMusicChanged(!TextUtils.isEmpty(info.cover) ? info.cover : info.url, info.name);
        }
    }
    // endregion

    // region generate
    /** Generates the edited video; on success the publish screen opens and the edit ends. */
    public void generate() {
        // Ignored while a generation runs or after release; with no editor or no source path it
        // also returns silently, and the loading listener is never told.
        if (generating || released) {
            return;
        }
        TXVideoEditer editer = EffectManager.getInstance().getEditer();
        if (editer == null || TextUtils.isEmpty(videoPath)) {
            return;
        }
        generating = true;
        PlayerManager.getInstance().stopPlay();
        if (loadingListener != null) {
            // The loading listener hears onStop as generation begins and onCancel when the result
            // is handled.
            loadingListener.onStop();
        }
        // Read once and captured, so the result handler hands on the same file the editor writes.
        final String outPath = VideoPathHelper.getTempOutputPath();
        editer.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float progress) {
            }

            @Override
            public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
                // Posted to the main looper so that onGenerated, which shows a toast and starts an
                // activity, runs on the UI thread.
                mainHandler.post(() -> onGenerated(result, outPath));
            }
        });
        // The output resolution comes from the current EditConfig; progress reports are ignored.
        editer.generateVideo(config.resolution, outPath);
    }

    public void cancelGenerate() {
        // Only a running generation is cancelled; otherwise nothing happens, not even the file
        // delete.
        if (!generating) {
            return;
        }
        generating = false;
        TXVideoEditer editer = EffectManager.getInstance().getEditer();
        if (editer != null) {
            // Clearing the listener before cancel keeps a late completion from reaching
            // onGenerated.
            editer.setVideoGenerateListener(null);
            editer.cancel();
        }
        // Removes the temporary output file the editor was writing.
        new File(VideoPathHelper.getTempOutputPath()).delete();
    }

    private void onGenerated(TXVideoEditConstants.TXGenerateResult result, String outPath) {
        // A result that arrives after cancel or release finds generating false and is dropped.
        if (!generating) {
            return;
        }
        generating = false;
        if (loadingListener != null) {
            loadingListener.onCancel();
        }
        // On failure the editor's message is shown and the edit stays open; the finish listener is
        // not called.
        if (result.retCode != TXVideoEditConstants.GENERATE_RESULT_OK) {
            VideoFileChecker.showToast(getContext(), result.descMsg);
            return;
        }
        // With isPublish false the file is still generated and the edit still finishes, but no
        // screen opens.
        if (config.isPublish) {
            Intent intent = new Intent();
            intent.setClassName(getContext(), PUBLISH_ACTIVITY);
            // The publish screen receives the generated file, the source path and the duration in
            // ms, which is 0 when no video info is loaded.
            intent.putExtra("video_path", outPath);
            intent.putExtra("origin_video_path", videoPath);
            TXVideoEditConstants.TXVideoInfo info = EffectManager.getInstance().getVideoInfo();
            intent.putExtra("duration", info == null ? 0L : info.duration);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }
    // endregion

    private void setFunctionVisible(boolean visible) {
        // Tells the host to hide or show its function views around a dialog; without a listener,
        // for example after release, nothing happens.
        if (editListener != null) {
            editListener.onFunctionVisibleChanged(visible);
        }
    }
}
