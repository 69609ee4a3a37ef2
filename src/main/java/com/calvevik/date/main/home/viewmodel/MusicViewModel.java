/*
 * Handles local music playback and background music downloads for the music screens, and maps
 * music data into list items. One VideoPlayer is created lazily on the first play and reused until
 * onCleared destroys it. Download results from MusicDownloadManager reach this model only after
 * addBgmListener registers it. They are turned into MusicAction values on musicStatusLiveData on
 * the main executor. fetchMusicList returns a separate LiveData for each call, while onCleared
 * releases the player, the listener and pending requests.
 */
package com.calvevik.date.main.home.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.business.download.VideoPlayer;
import com.calvevik.date.business.music.HotMusicRepository;
import com.calvevik.date.main.http.music.model.MusicData;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.MusicItem;
import com.tencent.qcloud.ugckit.custom.music.MusicDownloadManager;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmInfo;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmManager;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicViewModel extends AndroidViewModel implements BgmManager.BgmListener {

    /**
     * Null until the first play and again after onCleared; every other playback method checks for
     * null first.
     */
    private VideoPlayer player;
    private final SingleLiveData<MusicAction> musicStatusLiveData = new SingleLiveData<>();
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Written only by pausePlayback: true when music was playing and the caller asked to resume
     * later.
     */
    private boolean resumeWhenReady;

    public MusicViewModel(Application application) {
        super(application);
    }

    public LiveData<MusicAction> getMusicStatus() {
        return musicStatusLiveData;
    }

    // ========== 本地播放 ==========

    public void play(String filePath, boolean isLoop) {
        if (player == null) {
            player = new VideoPlayer(getApplication());
        }
        // Source, looping and playWhenReady are all set before preparePlayer, so playback starts
        // once the player is ready.
        player.prepare(FileUriUtils.toUri(getApplication(), new File(filePath)));
        player.setLooping(isLoop);
        player.getPlayer().setPlayWhenReady(true);
        player.preparePlayer();
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public void pause() {
        // Passes false, so a plain pause also clears any pending resume.
        pausePlayback(false);
    }

    public void pausePlayback(boolean shouldResume) {
        // isPlaying is read before the pause, so it reflects the state at the moment of the call.
        // Example: playing with shouldResume true gives true, and an already paused player gives
        // false.
        resumeWhenReady = isPlaying() && shouldResume;
        if (player != null) {
            player.pause();
        }
    }

    public boolean shouldResume() {
        return resumeWhenReady;
    }

    /**
     * Does not clear resumeWhenReady, so shouldResume keeps its value until the next pause.
     */
    public void resumePlayback() {
        if (player != null) {
            player.play();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void addLocalMusic(String localFileName, String localFolder, String musicUri, int index) {
        // Results come back through the BgmListener callbacks below, which this model receives
        // only after addBgmListener.
        MusicDownloadManager.getInstance().download(localFileName, localFolder, musicUri, index);
    }

    @Override
    public void onBgmDownloadSuccess(int index, String localMusicPath) {
        // Switches to the main executor before the status LiveData is written; index is passed on
        // as position.
        TaskExecutor.getInstance().getMainExecutor().execute(() -> notifyDownloadSucceeded(index));
    }

    private void notifyDownloadSucceeded(int index) {
        MusicAction action = new MusicAction();
        action.success = true;
        action.position = index;
        musicStatusLiveData.setValue(action);
    }

    @Override
    public void onDownloadProgress(int errorCode, int errorCodeCopy) {
    }

    @Override
    public void onBgmList(ArrayList<BgmInfo> list) {
    }

    @Override
    public void onDownloadFail(int index, String errorTip) {
        TaskExecutor.getInstance().getMainExecutor().execute(() -> notifyDownloadFailed(index));
    }

    private void notifyDownloadFailed(int index) {
        MusicAction action = new MusicAction();
        action.success = false;
        action.position = index;
        musicStatusLiveData.setValue(action);
    }

    // ========== 音乐列表 ==========

    public List<MusicItem> toMusicItems(List<MusicData> musicDatas) {
        // Expects a non-null list; an empty one gives an empty result. Each item gets status 1 and
        // a localPath built from the directory, the separator and a file name derived from the
        // URL. For example, folder /m and name a.mp3 give /m/a.mp3 where the separator is a slash.
        List<MusicItem> musicItems = new ArrayList<>(musicDatas.size());
        for (MusicData data : musicDatas) {
            MusicItem item = new MusicItem();
            item.status = 1;
            item.mMusicData = data;
            item.localFolder = HotMusicRepository.getInstance().getMusicDirectory();
            item.localFileName = HotMusicRepository.getInstance().getFileName(data.url);
            item.localPath = item.localFolder + File.separator + item.localFileName;
            item.duration = HotMusicRepository.getInstance().parseDurationMillis(data.duration);
            musicItems.add(item);
        }
        return musicItems;
    }

    public LiveData<MusicAction> fetchMusicList(boolean isLocalMusic, String categoryId, String jsonPath) {
        SingleLiveData<MusicAction> musicLiveData = new SingleLiveData<>();
        // Each call gets its own LiveData. Success carries no payload, a server failure copies its
        // code and message, and a stream error sets code -1.
        disposables.add(Single.fromObservable(HotMusicRepository.getInstance().setFavorite(isLocalMusic, categoryId, jsonPath))
                .compose(new ResponseTransformer<>())
                .subscribe(
                        resp -> {
                            postMusicResult(musicLiveData, resp);
                        },
                        e -> {
                            postMusicError(musicLiveData, e);
                        }));

        return musicLiveData;
    }

    private static void postMusicResult(SingleLiveData<MusicAction> musicLiveData, HttpResp<MusicData> resp) throws Exception {
        if (resp.isSuccessful()) {
            MusicAction musicAction = new MusicAction();
            musicAction.success = true;
            musicLiveData.setValue(musicAction);

        } else {
            MusicAction musicAction = new MusicAction();
            musicAction.success = false;
            musicAction.errorCode = resp.getCode();
            musicAction.errorMsg = resp.getMsg();
            musicLiveData.setValue(musicAction);
        }
    }

    private static void postMusicError(SingleLiveData<MusicAction> musicLiveData, Throwable e) throws Exception {
        MusicAction musicAction = new MusicAction();
        musicAction.success = false;
        musicAction.errorCode = -1;
        musicLiveData.setValue(musicAction);
    }

    private boolean bgmListenerAdded;

    public void addBgmListener() {
        // The flag keeps the model from registering twice with the shared MusicDownloadManager,
        // and lets removeBgmListener skip when nothing is registered.
        if (!bgmListenerAdded) {
            bgmListenerAdded = true;
            MusicDownloadManager.getInstance().addCallback(this);
        }
    }

    public void removeBgmListener() {
        if (bgmListenerAdded) {
            MusicDownloadManager.getInstance().removeCallback(this);
            bgmListenerAdded = false;
        }
    }

    @Override
    protected void onCleared() {
        Logger.log("MusicViewModel clear ====>");
        if (player != null) {
            player.destroy();
            player = null;
        }
        if (bgmListenerAdded) {
            removeBgmListener();
        }
        // Once disposed, RxJava's CompositeDisposable disposes anything added later, so a
        // fetchMusicList call after clearing never delivers.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        // Resets the shared status to null, so observers must accept a null MusicAction.
        musicStatusLiveData.setValue(null);
    }
}
