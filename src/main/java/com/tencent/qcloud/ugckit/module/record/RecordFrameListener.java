package com.tencent.qcloud.ugckit.module.record;

import android.graphics.Bitmap;

/** Hears which filter (its image and index) the recorder now applies. */
public interface RecordFrameListener {
    void onFrame(Bitmap bitmap, int position);
}
