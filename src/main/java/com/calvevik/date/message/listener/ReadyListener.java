package com.calvevik.date.message.listener;

/**
 * Told once the message caches have loaded.
 */
public interface ReadyListener {
    void onReady();
}
