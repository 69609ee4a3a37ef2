package com.calvevik.date.main.live.clearscreen;

/**
 * The two horizontal directions a slide can take.
 */
public enum SlideDirection {
    LEFT, RIGHT
}
