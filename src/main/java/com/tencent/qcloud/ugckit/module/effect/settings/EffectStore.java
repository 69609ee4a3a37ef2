/*
 * Process-wide holder of effect parameters with the same fields, defaults, singleton access and
 * reset as EffectSettings, but with no MusicInfo conversion. The instance is created on the first
 * getInstance call and shared by every caller, so a reset clears the values for all of them.
 */
package com.tencent.qcloud.ugckit.module.effect.settings;

/**
 * 单例，保存效果参数
 */
public class EffectStore {


  private String effectId;
  private String effectPath;
  private int    effectType;
  private float  volumeLeft  = 0.5f;
  private float  volumeRight = 0.5f;
  private long   startTime;
  private long   endTime;
  private long   duration;

  private static EffectStore instance;

  /**
   * Creates the instance under the class lock on first use and afterwards returns the same object.
   */
  public static EffectStore getInstance() {
    if (instance == null) {
      synchronized (EffectStore.class) {
        if (instance == null) {
          instance = new EffectStore();
        }
      }
    }
    return instance;
  }

  private EffectStore() {
  }

  public String getEffectId() {
    return effectId;
  }

  public void setEffectId(String effectId) {
    this.effectId = effectId;
  }

  public String getEffectPath() {
    return effectPath;
  }

  public void setEffectPath(String path) {
    effectPath = path;
  }

  public int getEffectType() {
    return effectType;
  }

  public void setEffectType(int effectType) {
    this.effectType = effectType;
  }

  public float getVolumeLeft() {
    return volumeLeft;
  }

  public void setVolumeLeft(float volume) {
    volumeLeft = volume;
  }

  public float getVolumeRight() {
    return volumeRight;
  }

  public void setVolumeRight(float volume) {
    volumeRight = volume;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  /**
   * 重置效果参数（不含 id 和时长）
   */
  public void reset() {
    // Keeps id and duration. -1 marks type, start and end as unset, and the volumes become 0 left
    // and 1 right.
    setEffectPath(null);
    setEffectType(-1);
    setVolumeLeft(0);
    setVolumeRight(1);
    setStartTime(-1);
    setEndTime(-1);
  }
}
