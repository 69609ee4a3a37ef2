// Stand-in for Tencent LiteAV/UGCKit BeautyParams: the default beauty and filter settings.
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

public class BeautyParams {
    public int mBeautyStyle = 0;
    public int mBeautyLevel = 4;
    public int mWhiteLevel = 1;
    public int mRuddyLevel = 0;
    public Bitmap mFilterBmp;
    public int mFilterIndex = 0;
    public int mFilterMixLevel = 0;
    public float mExposure = 0f;
}
