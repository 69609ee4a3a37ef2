/*
 * Declares a listener for filter intensity changes, filter selection by position, and scrolling by
 * a position delta.
 */
package com.tencent.qcloud.ugckit.module.record.callbacks;

public interface FilterCallbacks {
  interface FilterListener {
    void onIntensityChanged(float intensity);

    void onFilterSelected(int position);

    void onFilterScrolled(int dPos);
  }
}
