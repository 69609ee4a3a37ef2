/*
 * Checks its inputs on the caller's thread, then does all the work on a daemon thread named after
 * the list position. Progress, success and most failures therefore arrive on that worker thread
 * and not on the main thread. Bytes go from the connection through a 16 KB buffer into
 * fileName.part, and that file replaces fileName only after the stream has been read to its end.
 */
package com.tencent.qcloud.ugckit.module.effect.bgm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one music file (http(s) or file url) to folder/fileName on a background thread. Progress is in
 * percent; the file is written to a temporary name first and renamed when complete.
 */
public class BgmDownloadTask {

    public interface DownloadListener {
        void onDownloadFailed(String errorMsg);

        void onDownloadProgress(int progress);

        void onDownloadSuccess(String filePath);
    }

    private final String fileName;
    private final String folder;
    private final int position;
    private final String url;

    public BgmDownloadTask(String fileName, String folder, int position, String url) {
        this.fileName = fileName;
        this.folder = folder;
        this.position = position;
        this.url = url;
    }


    public void start(final DownloadListener listener) {
        // A null or empty url, name or folder fails at once and synchronously, and no thread is
        // started; the listener is called directly here, so it must not be null.
        if (url == null || url.isEmpty() || fileName == null || fileName.isEmpty() || folder == null || folder.isEmpty()) {
            listener.onDownloadFailed("invalid download parameters");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "bgm-download-" + position);
        // A daemon thread, so a download still running does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private void download(DownloadListener listener) {
        File dir = new File(folder);
        // isDirectory is checked first so that an existing folder is reused; mkdirs also creates
        // any missing parent folders.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            listener.onDownloadFailed("cannot create " + folder);
            return;
        }
        File target = new File(dir, fileName);
        File part = new File(dir, fileName + ".part");
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Only http(s) connections have a status code; a file url goes straight on to reading.
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Any status outside 200..299 fails, e.g. 404 is reported as "http 404".
                if (code < 200 || code >= 300) {
                    ((HttpURLConnection) connection).disconnect();
                    listener.onDownloadFailed("http " + code);
                    return;
                }
            }
            // This is -1 when the length is unknown, and in that case no progress is ever
            // reported, only the final success or failure.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // done * 100 is computed in long so large files cannot overflow; e.g.
                        // 5,000 of 20,000 bytes gives 25. Reporting only when the percent changes
                        // limits the calls to about 101.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onDownloadProgress(percent);
                        }
                    }
                }
            }
            // The old file is deleted first because File.renameTo does not overwrite an existing
            // target on every platform.
            if (target.exists() && !target.delete()) {
                listener.onDownloadFailed("cannot replace " + target);
                return;
            }
            if (!part.renameTo(target)) {
                listener.onDownloadFailed("cannot write " + target);
                return;
            }
            listener.onDownloadSuccess(target.getAbsolutePath());
        } catch (IOException e) {
            // Drops the partial data. The message falls back to toString when the exception has no
            // message of its own.
            part.delete();
            listener.onDownloadFailed(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }
}
