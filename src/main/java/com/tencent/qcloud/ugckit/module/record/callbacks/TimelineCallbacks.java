/*
 * Declares a listener for timeline range and speed changes and for playback start, pause and end.
 */
package com.tencent.qcloud.ugckit.module.record.callbacks;

public interface TimelineCallbacks {


  interface TimelineListener {


    void onRangeChanged(long timestamp, long currentRange);

    void onSpeedChanged(float speedLevel);

    void onPlayStart();

    void onPlayPause();

    void onPlayEnd();

  }

}
