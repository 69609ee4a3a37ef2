/*
 * Groups three single-method listeners: a chosen music result given by id and key, a back event,
 * and preparation done.
 */
package com.tencent.qcloud.ugckit.module.record.callbacks;

public interface RecordPageCallbacks {


  /**
   * 接收选择音乐的结果
   */
  interface MusicListener {
    void onChooseMusic(int id, String key);
  }


  interface BackListener {
    void onBackEvent();
  }


  interface PrepareListener {
    void onPrepareDone();
  }
}
