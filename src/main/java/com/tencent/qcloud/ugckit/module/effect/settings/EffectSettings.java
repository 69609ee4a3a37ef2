/*
 * Process-wide holder of one set of effect parameters (id, path, type, stereo volumes, start and
 * end time, duration), reached through getInstance. It converts to and from MusicInfo. toClipInfo
 * copies every field out and turns the int type into text. applyMusicInfo copies path, id,
 * duration and type in, while resetting both volumes to 0.5 and the range to the whole clip. Every
 * caller shares the single instance, so values set by one are seen by all.
 */
package com.tencent.qcloud.ugckit.module.effect.settings;

import com.tencent.qcloud.ugckit.module.record.MusicInfo;

/**
 * 单例，保存当前效果参数，可与 MusicInfo 互相转换
 */
public class EffectSettings {


  private String effectId;
  private String effectPath;
  private int    effectType;
  private float  volumeLeft  = 0.5f;
  private float  volumeRight = 0.5f;
  private long   startTime;
  private long   endTime;
  private long   duration;

  private static EffectSettings instance;

  /**
   * The first call creates the instance under the class lock, and later calls return that same
   * object.
   */
  public static EffectSettings getInstance() {
    if (instance == null) {
      synchronized (EffectSettings.class) {
        if (instance == null) {
          instance = new EffectSettings();
        }
      }
    }
    return instance;
  }

  private EffectSettings() {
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
    // -1 marks type, start and end as unset. Volumes become 0 on the left and 1 on the right
    // rather than the 0.5 field defaults.
    setEffectPath(null);
    setEffectType(-1);
    setVolumeLeft(0);
    setVolumeRight(1);
    setStartTime(-1);
    setEndTime(-1);
  }

  public MusicInfo toClipInfo(){
    MusicInfo musicInfo = new MusicInfo();
    musicInfo.path = getEffectPath();
    musicInfo.id = getEffectId();
    musicInfo.duration = getDuration();
    // The int type becomes text, so -1 after reset yields "-1".
    musicInfo.type = String.valueOf(getEffectType());
    musicInfo.volumeRight = getVolumeRight();
    musicInfo.volumeLeft = getVolumeLeft();
    musicInfo.startTime = getStartTime();
    musicInfo.endTime = getEndTime();
    return musicInfo;
  }

  public void applyMusicInfo(MusicInfo musicInfo){
    setEffectPath(musicInfo.path);
    setEffectId(musicInfo.id);
    setDuration(musicInfo.duration);
    setEffectType(parseType(musicInfo.type));
    // Volumes and range are not read from musicInfo. For example, a duration of 30000 gives start
    // 0 and end 30000.
    setVolumeLeft(0.5f);
    setVolumeRight(0.5f);
    setStartTime(0);
    setEndTime(musicInfo.duration);
  }


  /** MusicInfo keeps the type as text; a non-number (e.g. "no_music") is type 0. */
  private static int parseType(String type) {
    try {
      // Surrounding whitespace is ignored, so " 2 " gives 2.
      return type == null ? 0 : Integer.parseInt(type.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
