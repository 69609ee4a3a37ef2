/*
 * Turns list items into download requests and hands them to the app's shared download manager as
 * the scroll-driven preloader reaches them, remembering each request id in the rotating slot pool.
 * The base class calls preloadItem for every item at a newly reached position and cancelAll when
 * the scroll direction flips. Downloads are queued or changed only while the manager exists and
 * reports itself initialized; otherwise the request id is still recorded in a slot but nothing is
 * sent.
 */
package com.calvevik.date.preload;

import android.text.TextUtils;

import com.calvevik.date.business.download.VideoCacheManager;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;

/**
 * 预加载视频
 */
public class DownloadPreloader<T> extends BasePreloader<T> {

    /**
     * @param preloadProvider item数据提供者
     * @param preloadNum      预加载数量
     */
    DownloadPreloader(PreloadProvider<T> preloadProvider, int preloadNum) {
        super(preloadProvider, preloadNum);
    }

    /**
     * 预加载
     *
     * @param preloadItem the item to be preloaded
     * @param position    the index in the list
     * @param itemIndex   the index of the item that will be preloaded
     */
    @Override
    public void preloadItem(T preloadItem, int position, int itemIndex) {
        if (preloadItem == null) {
            return;
        }

        DownloadRequest downloadRequest = provider.toDownloadRequest(preloadItem);
        if (downloadRequest == null) {
            return;
        }

        // acquire already writes the id into the slot it rotates to the back of the queue, so once
        // every slot in the pool has been used the oldest recorded id is overwritten.
        PreloadSlot preloadSlot = slotPool.acquire(null, downloadRequest.id);
        preloadSlot.downloadId = downloadRequest.id;

        DownloadManager downloadManager = VideoCacheManager.getInstance().getDownloadManager();
        if (downloadManager != null && downloadManager.isInitialized()) {
            downloadManager.addDownload(downloadRequest);
        }
    }

    @Override
    public void cancelAll() {
        // The size is read once, so the loop rotates through the pool exactly once and visits each
        // slot; acquire with two nulls leaves a slot's fields as they were.
        for (int i = 0, size = slotPool.slots.size(); i < size; i++) {
            PreloadSlot preloadSlot = slotPool.acquire(null, null);
            if (preloadSlot != null && !TextUtils.isEmpty(preloadSlot.downloadId)) {
                DownloadManager downloadManager = VideoCacheManager.getInstance().getDownloadManager();
                if (downloadManager != null && downloadManager.isInitialized()) {
                    downloadManager.setStopReason(preloadSlot.downloadId, 0);
                }
                preloadSlot.downloadId = null;
            }
        }
    }
}
