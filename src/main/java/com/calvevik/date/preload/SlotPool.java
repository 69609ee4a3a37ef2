package com.calvevik.date.preload;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 维护预加载资源池
 */
class SlotPool {
    final Queue<PreloadSlot> slots;

    SlotPool(int maxSlots) {
        slots = new ArrayDeque<>(maxSlots);
        for (int i = 0; i < maxSlots; ++i) {
            slots.offer(new PreloadSlot());
        }
    }

    /* Acquires the next slot, pass null to just obtain the next one without
     * changing it's state. */
    public PreloadSlot acquire(com.facebook.datasource.DataSource<Void> dataSource, String id) {
        PreloadSlot preloadSlot = slots.poll();
        slots.offer(preloadSlot);
        if (preloadSlot != null) {
            if (dataSource != null) {
                preloadSlot.dataSource = dataSource;
            }
            if (id != null) {
                preloadSlot.downloadId = id;
            }
        }
        return preloadSlot;
    }
}
