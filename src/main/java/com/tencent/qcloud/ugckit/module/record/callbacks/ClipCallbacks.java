/*
 * Declares a listener for selecting a clip by position, and for adding, deleting or cancelling
 * clips.
 */
package com.tencent.qcloud.ugckit.module.record.callbacks;

public interface ClipCallbacks {
  interface ClipListener {

    void onClipSelected(int position);

    void onAddClip();

    void onDeleteClip();

    void onClipCancel();
  }
}
