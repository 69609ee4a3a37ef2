/*
 * Public entry point that picks a download-based or image-pipeline-based preloader from a flag and
 * feeds it RecyclerView scroll events through the list-view adapter listener. Only onScrolled is
 * forwarded, so the preloader sees position changes but never scroll-state changes.
 */
package com.calvevik.date.preload;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 预加载内容
 * 预加载方式 FRESCO/DOWNLOAD
 */
public class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {
    private final RecyclerToListViewScrollListener scrollListener;
    private BasePreloader<T> preloader;

    /**
     * @param preloadProvider 子类实现预加载内容
     * @param preloadNum      预加载数量
     * @param useDownLoad     使用下载方式预加载
     */
    public RecyclerViewPreloader(BasePreloader.PreloadProvider<T> preloadProvider, int preloadNum, boolean useDownLoad) {
        if (useDownLoad) {
            preloader = new DownloadPreloader<>(preloadProvider, preloadNum);
        } else {
            // Uses the global Fresco image pipeline, so Fresco must already be initialized when
            // this constructor runs.
            preloader = new FrescoPreloader<>(com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline(), preloadProvider, preloadNum);
        }
        scrollListener = new RecyclerToListViewScrollListener(preloader);
    }

    /**
     * 设置预取数
     *
     * @param preloadCount 预取数量
     */
    public void setPreloadCount(int preloadCount) {
        // Changes how far ahead later scroll events reach; the slot pool sized at construction
        // keeps its size.
        preloader.setPreloadCount(preloadCount);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.scrollListener.onScrolled(recyclerView, dx, dy);
    }
}
