// Stand-in for the in-house com.pool BitmapProvider: where pooled bitmaps come from and go back to.
package com.pool.delegate;

import android.graphics.Bitmap;

public interface BitmapProvider {
    void putBitmap(Bitmap bitmap);

    Bitmap getBitmap(int width, int height, Bitmap.Config config);
}
