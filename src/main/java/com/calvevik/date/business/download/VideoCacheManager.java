/*
 * Keeps one on-disk video cache and the pieces that read from and fill it. Network reads go
 * through OkHttp, and the results are written into the cache. A download manager fetches whole
 * URLs into that same cache in the background. init builds everything in a fixed order: database
 * provider, cache, async cleanup of partly cached entries, the shared cache data source factory,
 * the download manager, then the factory provider. The download manager and the provider both
 * reuse the cache and factory fields that init built earlier.
 */
package com.calvevik.date.business.download;

import android.content.Context;
import android.net.Uri;

import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.base.BaseApplication;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.calvevik.date.utils.FileUtils;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.ContentMetadata;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class VideoCacheManager {

    /**
     * Created on the first getInstance call, after which every caller shares this one manager and
     * its cache.
     */
    private static VideoCacheManager instance;
    private Cache cache;
    private DataSource.Factory dataSourceFactory;
    private DownloadManager downloadManager;
    private ExoDatabaseProvider databaseProvider;
    /**
     * Set before any work, so a second init call returns at once. release does not reset it.
     */
    private boolean initialized;
    /**
     * Volatile so that a provider set on one thread is seen by readers on other threads. init
     * installs a provider that hands back the shared cache factory.
     */
    private volatile DataSourceFactoryProvider factoryProvider;

    private VideoCacheManager() {
    }

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoCacheManager();
        }
        return instance;
    }

    public DataSourceFactoryProvider getFactoryProvider() {
        return factoryProvider;
    }

    public void setFactoryProvider(DataSourceFactoryProvider factoryProvider) {
        this.factoryProvider = factoryProvider;
    }

    public void init(Context context) {
        if (initialized) return;
        initialized = true;
        // The database provider is built first because both the SimpleCache and the
        // DownloadManager take it.
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context.getApplicationContext());
        }
        // The cache must exist before the factory and the download manager, since both are built
        // on it.
        initCache(context);

        // The scan runs on the work executor, so init does not wait while every cache key is
        // checked.
        cleanCacheAsync();

        initDataSourceFactory(Util.getUserAgent(context, context.getPackageName()));

        initDownloadManager(context);
        // init has already built dataSourceFactory by this point, so the provider returns that
        // shared factory. The branch below only builds a blocking-cache factory if the field is
        // null when the provider is called.
        setFactoryProvider(new DataSourceFactoryProvider() {
            @Override
            public DataSource.Factory createDataSourceFactory(String userAgent, TransferListener listener) {
                if (dataSourceFactory == null) {
                    CacheDataSource.Factory factory = new CacheDataSource.Factory();
                    factory.setCache(cache)
                            .setUpstreamDataSourceFactory(buildHttpDataSourceFactory(userAgent))
                            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
                    dataSourceFactory = factory;
                }
                return dataSourceFactory;
            }
        });
    }

    private void initDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context, databaseProvider, cache,
                    dataSourceFactory, TaskExecutor.getInstance().getWorkExecutor());
            // No more than three downloads run at the same time; any others wait in the queue.
            downloadManager.setMaxParallelDownloads(MAX_DOWNLOAD_COUNT);
            downloadManager.addListener(downloadListener);
        }

    }

    /**
     * Only onInitialized does any work. Once the manager has loaded its stored downloads, it
     * resumes them so pending items continue after a restart.
     */
    private final DownloadManager.Listener downloadListener = new DownloadManager.Listener() {

        @Override
        public void onInitialized(DownloadManager downloadManager) {
            Logger.log("onInitialized==");
            downloadManager.resumeDownloads();
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {

        }

        @Override
        public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {

        }

        @Override
        public void onIdle(DownloadManager downloadManager) {

        }
    };

    /**
     * Builds the manager on demand with the application context, so it works after release has
     * cleared it.
     */
    public DownloadManager getDownloadManager() {
        initDownloadManager(BaseApplication.getInstance());
        return downloadManager;
    }

    /**
     * The request id is the file name taken from the URL, not the full URL. Two URLs that end in
     * the same file name therefore share one download id.
     */
    public void addDownload(String url) {
        String name = FileUtils.getFileName(url);
        DownloadRequest request = new DownloadRequest.Builder(name, Uri.parse(url)).build();
        getDownloadManager().addDownload(request);
    }

    /**
     * Uses the same file-name id as addDownload. Does nothing if the manager was never built or
     * has not finished loading.
     */
    public void removeDownload(String url) {
        if (downloadManager != null && downloadManager.isInitialized()) {
            downloadManager.removeDownload(FileUtils.getFileName(url));
        }
    }

    /**
     * Clearing the field lets a later getDownloadManager call build a fresh manager over the same
     * cache.
     */
    public void release() {
        if (downloadManager != null) {
            downloadManager.release();
            downloadManager = null;
        }
    }

    private void initDataSourceFactory(String userAgent) {
        if (dataSourceFactory == null) {
            CacheDataSource.Factory factory = new CacheDataSource.Factory();
            factory.setCache(cache)
                    .setUpstreamDataSourceFactory(buildHttpDataSourceFactory(userAgent))
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            dataSourceFactory = factory;
        }
    }

    private void initCache(Context context) {
        if (cache == null) {
            cache = buildCache(context);
        }
    }

    private static final int MAX_DOWNLOAD_COUNT = 3;

    /**
     * Only keys containing both "mp4" and "vod.example" are checked. Other entries are left to the
     * LRU evictor.
     */
    private void cleanUpPartialCache(Set<String> keys) {
        for (String key : keys) {
            if (key.contains("mp4") && key.contains("vod.example")) {
                // Check if the content is fully cached
                long contentLength = ContentMetadata.getContentLength(cache.getContentMetadata(key));
                // getContentLength gives C.LENGTH_UNSET (-1) when no length is stored. An entry
                // with an unknown length, or one not cached over the whole range 0..length, counts
                // as partial.
                if (!(contentLength > 0 && cache.isCached(key, 0, contentLength))) {
                    // Get a list of cached spans
                    NavigableSet<CacheSpan> cacheSpans = cache.getCachedSpans(key);

                    if (!cacheSpans.isEmpty()) {
                        // Remove not fully cached spans
                        for (CacheSpan span : cacheSpans) {
                            if (!span.isCached) {
                                cache.removeSpan(span);
                            }
                        }
                    }
                }
            }
        }
    }

    private void cleanCacheAsync() {
        TaskExecutor.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The task may run while the cache field is still null, so it checks before
                // reading keys.
                if (cache == null) {
                    return;
                }
                cleanUpPartialCache(cache.getKeys());
            }
        });
    }

    private DataSource.Factory buildHttpDataSourceFactory(String userAgent) {

        // A new OkHttpClient is made for each factory. Call, read and connect each time out after
        // 25 seconds.
        OkHttpDataSource.Factory factory = new OkHttpDataSource.Factory(new OkHttpClient.Builder()
                .callTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .connectTimeout(25, TimeUnit.SECONDS)
                .build());
        return factory.setUserAgent(userAgent);
    }

    private Cache buildCache(Context context) {
        File cacheDir;
        // The external cache dir is null when shared storage is unavailable. In that case the
        // cache falls back to the app's internal cache dir under the same "exo_video" name.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            cacheDir = new File(externalCacheDir.getAbsolutePath(), "exo_video");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } else cacheDir = new File(context.getCacheDir(), "exo_video");
        // 50 * 1024 * 1024 * 10L = 524,288,000 bytes (500 MiB). Above that, the least recently
        // used spans are evicted.
        return new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024 * 10L), databaseProvider);
    }


    /**
     * Lets players obtain the DataSource.Factory through this hook rather than building their own.
     */
    public interface DataSourceFactoryProvider {
        DataSource.Factory createDataSourceFactory(String userAgent, TransferListener listener);
    }

}
