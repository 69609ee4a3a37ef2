/*
 * Listener told when an animation starts and when it stops.
 */
package com.calvevik.date.view;

public interface AnimationCallback {
    void onStart();
    void onStop();
}
