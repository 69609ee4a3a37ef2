/*
 * Declares a single-method listener that receives a volume as an int.
 */
package com.tencent.qcloud.ugckit.module.record.callbacks;

public interface VolumeCallbacks {
  interface VolumeListener {
    void onVolumeChanged(int volume);
  }
}
