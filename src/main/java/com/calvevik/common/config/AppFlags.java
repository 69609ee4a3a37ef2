package com.calvevik.common.config;

/**
 * Build-time switches.
 */
public final class AppFlags {

    private AppFlags() {
    }

    /** The app draws under the status bar on every screen (global immersive mode). */
    public static final boolean IMMERSIVE = true;
}
