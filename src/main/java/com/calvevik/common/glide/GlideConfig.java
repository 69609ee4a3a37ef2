/*
 * Static entry points that each return GlideEngine.createGlideEngine(), which is the one shared
 * engine instance; no call creates a new engine, whatever its name suggests.
 */
package com.calvevik.common.glide;

/**
 * Hands the picker its image engine; all names return the one {@link GlideEngine}.
 */
public final class GlideConfig {

    private GlideConfig() {
    }

    public static GlideEngine createGlideEngine() {
        return GlideEngine.createGlideEngine();
    }

    public static GlideEngine getEngine() {
        return createGlideEngine();
    }

    public static GlideEngine create() {
        return createGlideEngine();
    }

    public static GlideEngine getInstance() {
        return createGlideEngine();
    }

    public static GlideEngine getOptions() {
        return createGlideEngine();
    }

    public static GlideEngine getRequestOptions() {
        return createGlideEngine();
    }
}
