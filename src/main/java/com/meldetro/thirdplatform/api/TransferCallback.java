/*
 * Listener for a file transfer: start, byte progress with direction flag, the completed file,
 * errors, messages and state changes.
 */
package com.meldetro.thirdplatform.api;

import java.io.File;

/**
 * 传输回调
 */
public interface TransferCallback {

    void onStart();

    void onProgress(long currentPos, long total, boolean isUpload);

    void onComplete(File result);

    void onError(Exception e);

    void onMessage(String msg);

    void onStateChanged(boolean isUpload);

}
