package com.calvevik.date.preload;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 预加载图片
 */
public class FrescoPreloader<T> extends BasePreloader<T> {
    private final ImagePipeline imagePipeline;
    private AtomicInteger requestCount;

    /**
     * @param pipeline        图片pipeline
     * @param preloadProvider item数据提供者
     * @param preloadNum      预加载数量
     */
    FrescoPreloader(ImagePipeline pipeline, PreloadProvider<T> preloadProvider, int preloadNum) {
        super(preloadProvider, preloadNum);
        imagePipeline = pipeline;
        requestCount = new AtomicInteger(0);
    }

    /**
     * Preloads an item with the given number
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

        ImageRequest imageRequest = provider.toImageRequest(preloadItem);
        if (imageRequest == null) {
            return;
        }

        com.facebook.datasource.DataSource<Void> dataSource;
        // 限制预加载请求个数
        if (preloadAhead > 5) {
            int count = requestCount.getAndIncrement();
            if (count >= preloadAhead / 2) {
                if (requestCount.get() >= 20) {
                    requestCount.set(0);
                }
                dataSource = imagePipeline.prefetchToBitmapCache(imageRequest, null);
            } else {
                dataSource = imagePipeline.prefetchToDiskCache(imageRequest, null);
            }
        } else {
            dataSource = imagePipeline.prefetchToDiskCache(imageRequest, null);
        }
        slotPool.acquire(dataSource, null);
    }

    @Override
    public void cancelAll() {
        requestCount.set(0);
        for (int i = 0, size = slotPool.slots.size(); i < size; i++) {
            PreloadSlot preloadSlot = slotPool.acquire(null, null);
            if (preloadSlot != null && preloadSlot.dataSource != null) {
                preloadSlot.dataSource.close();
                preloadSlot.dataSource = null;
            }
        }
    }
}
