package com.calvevik.date.preload;

/**
 * 预加载资源
 */
class PreloadSlot {
    // fresco Image
    com.facebook.datasource.DataSource<Void> dataSource;
    // exoplayer Video
    String downloadId;
}
