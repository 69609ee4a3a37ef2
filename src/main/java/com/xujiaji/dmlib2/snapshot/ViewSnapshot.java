/*
 * Renders a view to a bitmap through Util.viewToBitmap and keeps it with an index and bounds
 * covering the bitmap from the origin; equals and hashCode defer to Object, so equality is by
 * identity.
 */
package com.xujiaji.dmlib2.snapshot;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.xujiaji.dmlib2.Util;

public class ViewSnapshot {
    public final Bitmap bitmap;

    public final int index;

    public final RectF bounds = new RectF();

    public ViewSnapshot(View v) {
        this(v, 0);
    }

    public ViewSnapshot(View v, int i) {
        bitmap = Util.viewToBitmap(v);
        this.index = i;
        // A 200×50 bitmap gives bounds (0, 0, 200, 50).
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
