/*
 * Callback interface for the start, stop and cancel events of a recording.
 */
package com.tencent.qcloud.ugckit.custom;

public interface RecordStateListener {
    void onStart();
    void onStop();
    void onCancel();
}
