// Stand-in for FaceUnity Nama com.faceunity.nama.FURenderer: the beauty renderer. Its licence check stays in force:
// the SDK needs an auth pack (authpack.A()) and this build has none, so initFURenderer reports not authorised
// (error 1, FU_ADM_NOT_AUTHORIZED), no bundle is loaded and frames pass through unchanged.
package com.faceunity.nama;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FURenderer implements IFURenderer {
    public static final int FU_ADM_NOT_AUTHORIZED = 1;

    private static boolean libraryInitialized;
    private static boolean authorized;
    private static int lastError;
    private static final Map<Integer, String> BUNDLE_PATHS = new HashMap<>();

    private final Context context;
    private final LinkedList<Runnable> events = new LinkedList<>();
    private boolean surfaceCreated;
    private int cameraFacing;
    private int cameraOrientation = 270;
    private final Map<String, Float> params = new HashMap<>();

    public FURenderer(Context context) {
        this.context = context;
    }

    /** Loads the library and checks the auth pack; without one the SDK stays unauthorised. */
    public static synchronized boolean initFURenderer(Context context) {
        libraryInitialized = context != null;
        byte[] authPack = null; // no auth pack is shipped with this build
        authorized = libraryInitialized && authPack != null && authPack.length > 0;
        lastError = authorized ? 0 : FU_ADM_NOT_AUTHORIZED;
        return authorized;
    }

    /** Records the AI model and graphics bundle paths; they are loaded only once authorised. */
    public static synchronized void setup(Context context, Map<Integer, String> dataPaths) {
        if (!libraryInitialized) {
            initFURenderer(context);
        }
        BUNDLE_PATHS.clear();
        if (dataPaths != null) {
            BUNDLE_PATHS.putAll(dataPaths);
        }
    }

    public static synchronized boolean isAuthorized() {
        return authorized;
    }

    public static synchronized int getLastError() {
        return lastError;
    }

    public static synchronized Map<Integer, String> getBundlePaths() {
        return Collections.unmodifiableMap(new HashMap<>(BUNDLE_PATHS));
    }

    public void setBundlePaths(Map<Integer, String> dataPaths) {
        synchronized (FURenderer.class) {
            BUNDLE_PATHS.clear();
            if (dataPaths != null) {
                BUNDLE_PATHS.putAll(dataPaths);
            }
        }
    }

    /** A beauty parameter (blur, white, red...). Kept, but only applied when authorised. */
    public void setParam(String name, float value) {
        params.put(name, value);
    }

    public Float getParam(String name) {
        return params.get(name);
    }

    @Override
    public void onSurfaceCreated() {
        surfaceCreated = true;
        runEvents();
    }

    @Override
    public int onDrawFrameSingleInput(int texId, int width, int height) {
        runEvents();
        // Not authorised: the input texture is returned unprocessed.
        return texId;
    }

    @Override
    public void onSurfaceDestroyed() {
        surfaceCreated = false;
        synchronized (events) {
            events.clear();
        }
    }

    /** True when there are no GL resources to release. */
    public boolean isReleased() {
        return !surfaceCreated;
    }

    @Override
    public void onCameraChanged(int cameraFacing, int cameraOrientation) {
        this.cameraFacing = cameraFacing;
        this.cameraOrientation = cameraOrientation;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    /** Runs r on the GL thread at the next frame (at once when called before any surface exists). */
    @Override
    public void queueEvent(Runnable r) {
        if (!surfaceCreated) {
            r.run();
            return;
        }
        synchronized (events) {
            events.add(r);
        }
    }

    private void runEvents() {
        while (true) {
            Runnable r;
            synchronized (events) {
                r = events.poll();
            }
            if (r == null) {
                return;
            }
            r.run();
        }
    }
}
