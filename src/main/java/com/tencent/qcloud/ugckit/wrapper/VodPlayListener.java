package com.tencent.qcloud.ugckit.wrapper;

/**
 * What a preview hears from VodPlayerWrapper; every call is optional.
 */
public interface VodPlayListener {
    default void onPlayBegin() {
    }

    /** Position and length in whole seconds. */
    default void onPlayProgress(int progress, int duration) {
    }

    default void onPlayEnd() {
    }
}
