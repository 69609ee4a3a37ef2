/*
 * Declares a listener for recording start, pause and stop, and for progress reported with a result
 * code and duration.
 */
package com.tencent.qcloud.ugckit.module.record.callbacks;

public interface RecordStateCallbacks {

  interface RecordStateListener {
    void onRecordStart();

    void onRecordProgress(int resCode, long duration);

    void onRecordPause();

    void onRecordStop();
  }
}
