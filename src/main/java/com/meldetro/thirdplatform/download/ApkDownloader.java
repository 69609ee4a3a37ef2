/*
 * Downloads a URL with HttpURLConnection on a new thread per call and saves it in an "apk" folder,
 * named after the URL's last path segment. The static RUNNING set is shared by all instances and
 * holds the URLs in progress. download adds the URL and reports a duplicate through
 * onCheckDownloading on the caller's thread, and the worker removes it in finally whatever the
 * outcome. Every later callback is posted to the main looper in order: onStart, one onProgress per
 * chunk, a final onProgress with done true, then onSuccess or onFailure.
 */
package com.meldetro.thirdplatform.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldetro.thirdplatform.callback.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an APK into the app's external (or internal) files dir on a worker thread; callbacks run
 * on the main thread. One download per URL at a time.
 */
public class ApkDownloader {

    /**
     * The set is synchronized because URLs are added on the caller's thread and removed on the
     * worker thread.
     */
    private static final Set<String> RUNNING = Collections.synchronizedSet(new HashSet<String>());

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ApkDownloader(Context context) {
        // The application context is kept when available, so the worker thread does not hold on to
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void download(final String url, final DownloadListener listener) {
        // add returns false when the URL is already present, so a second caller gets only
        // onCheckDownloading(true) and no other callback.
        if (!RUNNING.add(url)) {
            listener.onCheckDownloading(true);
            return;
        }
        listener.onCheckDownloading(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File apk = fetch(url, listener);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(apk);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                } finally {
                    // The URL is removed after the result is posted but possibly before the main
                    // thread runs onSuccess, so a new download of the same URL can start in that
                    // gap.
                    RUNNING.remove(url);
                }
            }
        }, "apk-download").start();
    }

    File targetFile(String url) {
        // getExternalFilesDir returns null when external storage is unavailable; internal storage
        // is then used.
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        dir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        if (name.isEmpty()) {
            name = "update.apk";
        }
        return new File(dir, name);
    }

    private File fetch(String url, final DownloadListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int status = conn.getResponseCode();
            // Any status outside 200-299 throws an IOException, which download turns into
            // onFailure.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            final String length = conn.getHeaderField("Content-Length");
            // getContentLengthLong returns -1 when the server sends no length.
            final long total = conn.getContentLengthLong();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(length);
                }
            });
            File out = targetFile(url);
            long read = 0;
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    read += n;
                    // One main-thread post per read chunk of up to 8 KB.
                    postProgress(listener, read, total, false);
                }
            }
            // When the total is unknown (-1 or 0), the final total is the bytes read, so the done
            // callback always sees progress equal to total.
            postProgress(listener, read, total > 0 ? total : read, true);
            return out;
        } finally {
            conn.disconnect();
        }
    }

    private void postProgress(final DownloadListener listener, final long progress, final long total, final boolean done) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress, total, done);
            }
        });
    }
}
