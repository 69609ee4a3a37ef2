// Stand-in for DanmuLib (dmlib2) OnDMAddListener: a danmaku went on screen / all queued ones are shown.
package com.xujiaji.dmlib2.callback;

import com.xujiaji.dmlib2.entity.DM;

public interface OnDMAddListener {
    void added(DM dm);

    void addedAll();
}
