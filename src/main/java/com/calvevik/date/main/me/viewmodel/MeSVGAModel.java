package com.calvevik.date.main.me.viewmodel;

import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.opensource.svgaplayer.SVGAImageView;

public class MeSVGAModel extends BaseLifecycleImpl {
    private boolean attached;
    private boolean visible;
    private boolean autoPlay;
    private boolean pausedByHost;
    private boolean usingFirst;

    private SVGAImageView svgaFirst;
    private SVGAImageView svgaSecond;

    @Override
    public void onResume() {
        // Nothing happens unless the host is both attached and visible.
        if (!attached || !visible) {
            return;
        }
        if (svgaFirst == null) {
            return;
        }
        // after a pause, restart whichever animation was playing before
        if (pausedByHost) {
            pausedByHost = false;
            if (usingFirst) {
                svgaFirst.startAnimation();
            } else {
                svgaSecond.startAnimation();
            }
        } else {
            // Without autoPlay the second view is current. usingFirst is cleared so a later
            // onPause targets it.
            if (!autoPlay) {
                usingFirst = false;
                svgaSecond.startAnimation();
                return;
            }
            // With autoPlay, b() runs only when switching to the first view, not when it is
            // already current.
            if (!usingFirst) {
                usingFirst = true;
                svgaFirst.startAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        if (!attached || !visible) {
            return;
        }
        pausedByHost = true;
        if (usingFirst) {
            if (svgaFirst != null) {
                svgaFirst.pauseAnimation();
            }
        } else {
            if (svgaSecond != null) {
                svgaSecond.pauseAnimation();
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
