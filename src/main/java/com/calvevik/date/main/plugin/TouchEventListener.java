package com.calvevik.date.main.plugin;

import android.view.MotionEvent;

/** Told by EdgeSwipeTouchHandler about taps on the floating view and where a drag left it. */
public interface TouchEventListener {

    void onSingleTap(MotionEvent e);

    /** x, y: the view's top-left corner on screen after a drag settled at an edge. */
    void onPositionChanged(float x, float y);
}
