/*
 * Declares three no-argument callbacks: start, stop and release.
 */
package com.calvevik.date.main.live.callback;

public interface LiveCallback {

    void onStart();

    void onStop();

    void onRelease();
}
