package com.calvevik.date.preload;

import android.widget.AbsListView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.util.List;

/**
 * 预加载管理器
 */
public class BasePreloader<T> implements AbsListView.OnScrollListener {
    protected final PreloadProvider<T> provider;
    protected final SlotPool slotPool;
    protected int preloadAhead;

    private int preloadedStart;
    private int preloadedEnd;
    private int totalItemCount;
    private int lastFirstVisible = -1;
    private boolean scrollingDown = true;

    BasePreloader(PreloadProvider<T> preloadProvider, int preloadAhead) {
        this.provider = preloadProvider;
        this.preloadAhead = preloadAhead;
        this.slotPool = new SlotPool(preloadAhead + 1);
    }

    /**
     * 设置预取数
     *
     * @param preloadCount 预取数量
     */
    void setPreloadCount(int preloadCount) {
        this.preloadAhead = preloadCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (firstVisibleItem > lastFirstVisible) {
            // 向下滑动
            preloadInDirection(firstVisibleItem + visibleItemCount, true);
        } else if (firstVisibleItem < lastFirstVisible) {
            // 向上滑动
            preloadInDirection(firstVisibleItem, false);
        }
        lastFirstVisible = firstVisibleItem;
    }

    private void preloadInDirection(int start, boolean goingDown) {
        if (scrollingDown != goingDown) {
            scrollingDown = goingDown;
            // Scrolling new direction, cancel all previous requests.
            cancelAll();
        }
        int end = goingDown ? start + preloadAhead : start - preloadAhead;
        preloadRange(start, end);
    }

    private void preloadRange(int start, int end) {
        int min, max;
        if (start < end) {
            // Scrolling down.
            min = Math.max(preloadedEnd, start);
            max = end;
        } else {
            // Scrolling up.
            min = end;
            max = Math.min(preloadedStart, start);
        }

        final int max1 = Math.min(totalItemCount, max);
        final int min1 = Math.min(totalItemCount, Math.max(0, min));

        if (start < end) {
            // Scrolling down.
            for (int i = min1; i < max1; ++i) {
                List<T> items = provider.getItemsAt(i);
                preloadItems(items, i, true);
            }
        } else {
            // Scrolling up.
            for (int i = max1 - 1; i >= min1; --i) {
                List<T> items = provider.getItemsAt(i);
                preloadItems(items, i, false);
            }
        }

        preloadedStart = min1;
        preloadedEnd = max1;
    }

    private void preloadItems(List<T> items, int position, boolean goingDown) {
        final int size = items.size();
        if (goingDown) {
            for (int i = 0; i < size; i++) {
                preloadItem(items.get(i), position, i);
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                preloadItem(items.get(i), position, i);
            }
        }
    }

    /**
     * Preloads an item with the given number
     * 预取
     *
     * @param preloadItem the item to be preloaded
     * @param position    the index in the list
     * @param itemIndex   the index of the item that will be preloaded
     */
    protected void preloadItem(final T preloadItem, final int position, final int itemIndex) {
    }

    /**
     * Called when scrolling in a new direction
     */
    protected void cancelAll() {
    }

    /**
     * Contract to provide the information this preloader needs to do it's work.
     */
    public interface PreloadProvider<U> {

        /**
         * Return the items at the specified position.
         */
        List<U> getItemsAt(int position);

        /**
         * Returns an ImageRequest for the given item. Return null
         * to skip preloading for this item.
         */
        ImageRequest toImageRequest(final U item);

        /**
         * 下载预取请求
         *
         * @param item item
         * @return DownloadRequest
         */
        DownloadRequest toDownloadRequest(final U item);
    }
}
