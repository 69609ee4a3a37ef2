/*
 * Declares a listener that is told when an effect is applied over a start-to-end time span, or
 * when it is cancelled.
 */
package com.tencent.qcloud.ugckit.module.effect.settings;

public class EffectCallbacks {

  public interface EffectListener {

    void onEffectApplied(long startTimeUs, long endTimeUs, int resId);

    void onEffectCancel();
  }

}
