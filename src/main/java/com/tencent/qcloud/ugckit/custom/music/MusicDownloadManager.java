/*
 * Runs background-music downloads through BgmDownloadTask and relays each task's failure, progress
 * and success events to every registered listener, tagged with the position given to download().
 * Listeners come from two places: the single callback set by setCallback and the list filled by
 * addCallback, both guarded by the instance lock. One shared instance is reached through
 * getInstance.
 */
package com.tencent.qcloud.ugckit.custom.music;

import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmDownloadTask;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐下载管理
 */
public class MusicDownloadManager {

    /**
     * Uses the holder-class idiom: the instance is created on first use, and class initialisation
     * makes that thread-safe.
     */
    public static MusicDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private BgmManager.BgmListener callback;   //加载音乐回调
    /**
     * Listeners added with addCallback; duplicates are ignored, and every access is synchronized
     * on this instance.
     */
    private List<BgmManager.BgmListener> callbackList = new ArrayList<>(2);

    /**
     * Replaces the single extra listener, which is kept apart from the list and called after it.
     */
    public void setCallback(BgmManager.BgmListener callback) {
        this.callback = callback;
    }

    public void addCallback(BgmManager.BgmListener c) {
        synchronized (this) {
            if (!callbackList.contains(c)) {
                callbackList.add(c);
            }
        }
    }

    public void removeCallback(BgmManager.BgmListener c) {
        synchronized (this) {
            callbackList.remove(c);
        }
    }

    /**
     * 下载背景音乐
     */
    public void download(String fileName, String savePath, String url, final int position) {
        // Each call starts a new task. position is not interpreted here; it is only echoed back in
        // every event so listeners can tell downloads apart.
        BgmDownloadTask downloadTask = new BgmDownloadTask(fileName, savePath, position, url);
        downloadTask.start(new BgmDownloadTask.DownloadListener() {
            @Override
            public void onDownloadFailed(String errorMsg) {
                // The list listeners run while the lock is held; the single callback is read under
                // the lock but called after the lock is released. The progress and success
                // handlers below follow the same order.
                BgmManager.BgmListener __callback;
                synchronized (MusicDownloadManager.this) {
                    __callback = callback;
                    for (BgmManager.BgmListener c : callbackList) {
                        c.onDownloadFail(position, errorMsg);
                    }
                }
                if (__callback != null) {
                    __callback.onDownloadFail(position, errorMsg);
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                BgmManager.BgmListener __callback;
                synchronized (MusicDownloadManager.this) {
                    __callback = callback;
                    for (BgmManager.BgmListener c : callbackList) {
                        c.onDownloadProgress(position, progress);
                    }
                }
                if (__callback != null) {
                    __callback.onDownloadProgress(position, progress);
                }
            }

            @Override
            public void onDownloadSuccess(String filePath) {
                TXCLog.i("MusicDownloadManager", "onDownloadSuccess, filePath = " + filePath);
                BgmManager.BgmListener __callback;
                synchronized (MusicDownloadManager.this) {
                    __callback = callback;
                    for (BgmManager.BgmListener c : callbackList) {
                        c.onBgmDownloadSuccess(position, filePath);
                    }
                }
                if (__callback != null) {
                    __callback.onBgmDownloadSuccess(position, filePath);
                }
            }
        });
    }

    private static final class InstanceHolder {
        static final MusicDownloadManager instance = new MusicDownloadManager();
    }

    private MusicDownloadManager() {
    }

}
