package com.meldetro.thirdplatform.callback;

import java.io.File;

/**
 * Progress and outcome of an APK download.
 */
public interface DownloadListener {

    /** Called first; true when the same URL is already being downloaded (then nothing else follows). */
    void onCheckDownloading(boolean isDownloading);

    void onStart(String headerContentLength);

    void onProgress(long progress, long total, boolean done);

    void onFailure(Exception e);

    void onSuccess(File apk);
}
