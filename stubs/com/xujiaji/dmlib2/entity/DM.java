// Stand-in for DanmuLib (dmlib2) DM: one danmaku on screen, its bitmap and where it is.
package com.xujiaji.dmlib2.entity;

import android.graphics.RectF;

import com.xujiaji.dmlib2.snapshot.ViewSnapshot;

public class DM {
    public final ViewSnapshot snapshot;
    public final RectF rect = new RectF();

    public DM(ViewSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
