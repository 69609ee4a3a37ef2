package com.calvevik.date.callback;

import com.opensource.svgaplayer.SVGACallback;

/**
 * SVGA player callback with empty defaults, so callers override only what they need (mostly onFinished).
 */
public abstract class AnimationCallback implements SVGACallback {

    @Override
    public void onPause() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onStep(int frame, double percentage) {
    }
}
